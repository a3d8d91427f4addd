/*
 * Stands in for com.download.library.DownloadingListener: progress of a running download.
 */
package com.download.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface DownloadingListener {

    /** Marks a callback the downloader delivers on the main thread. */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MainThread {
    }

    /** Bytes loaded of length (-1 when the server gave none), after usedTime ms. */
    @MainThread
    void onProgress(String url, long loaded, long length, long usedTime);
}
