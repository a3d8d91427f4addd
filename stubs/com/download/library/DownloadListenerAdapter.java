/*
 * Stands in for com.download.library.DownloadListenerAdapter: the callbacks of one download, all on
 * the main thread; each does nothing until overridden.
 */
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter implements DownloadingListener {

    /** The server answered and the file starts to arrive. */
    public void onStart(String url, String userAgent, String contentDisposition, String mimeType,
                        long contentLength, Extra extra) {
    }

    @Override
    @MainThread
    public void onProgress(String url, long loaded, long length, long usedTime) {
    }

    /**
     * The download ended: throwable is null on success, path the saved file. Returning true keeps the
     * downloader from opening the file itself.
     */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
