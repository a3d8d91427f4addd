/*
 * Stands in for the downloader library com.download.library (DownloadImpl): the entry that starts a
 * download request for a context. The downloads run on its background threads.
 */
package com.download.library;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImpl {

    private static DownloadImpl instance;

    final ExecutorService pool = Executors.newCachedThreadPool();

    private DownloadImpl() {
    }

    public static synchronized DownloadImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImpl();
        }
        return instance;
    }

    /** A new request whose file lands in that context's app storage. */
    public ResourceRequest with(Context context) {
        return new ResourceRequest(this, context.getApplicationContext());
    }
}
