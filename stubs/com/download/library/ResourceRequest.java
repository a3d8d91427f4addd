/*
 * Stands in for com.download.library.ResourceRequest: one download, set up through its chain and
 * started by enqueue. The file is fetched with HttpURLConnection on the downloader's background threads
 * into the app's storage (its external files' Download folder), retried on failure; start, progress and
 * result reach the listener on the main thread; with the indicator on, a notification shows the
 * progress; with auto-open, the saved file is handed to an app that views it.
 */
package com.download.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ResourceRequest {

    private static final String CHANNEL = "download";

    private final DownloadImpl downloader;
    private final Context context;
    private final Extra extra = new Extra();
    private final Handler main = new Handler(Looper.getMainLooper());

    ResourceRequest(DownloadImpl downloader, Context context) {
        this.downloader = downloader;
        this.context = context;
    }

    public ResourceRequest url(String url) {
        extra.url = url;
        return this;
    }

    /** Progress on every block read, not once a second. */
    public ResourceRequest quickProgress() {
        extra.quickProgress = true;
        return this;
    }

    public ResourceRequest addHeader(String name, String value) {
        extra.headers.put(name, value);
        return this;
    }

    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        extra.enableIndicator = enableIndicator;
        return this;
    }

    /** Opens the file once saved, without checking an MD5. */
    public ResourceRequest autoOpenIgnoreMD5() {
        extra.autoOpen = true;
        return this;
    }

    public ResourceRequest setRetry(int retry) {
        extra.retry = retry;
        return this;
    }

    /** The longest wait for the next block, in ms. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        extra.blockMaxTime = blockMaxTime;
        return this;
    }

    public void enqueue(final DownloadListenerAdapter listener) {
        downloader.pool.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Throwable error = null;
                for (int attempt = 0; file == null && attempt <= extra.retry; attempt++) {
                    try {
                        file = download(listener);
                        error = null;
                    } catch (IOException e) {
                        error = e;
                    }
                }
                final File saved = file;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        indicate(saved != null ? 100 : -1);
                        Uri path = saved != null ? Uri.fromFile(saved) : null;
                        if (!listener.onResult(failure, path, extra.url, extra) && saved != null && extra.autoOpen) {
                            open(saved);
                        }
                    }
                });
            }
        });
    }

    private File download(final DownloadListenerAdapter listener) throws IOException {
        final long begin = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(extra.url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout((int) extra.blockMaxTime);
        for (Map.Entry<String, String> header : extra.headers.entrySet()) {
            if (!TextUtils.isEmpty(header.getKey())) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + extra.url);
        }
        final String disposition = connection.getHeaderField("Content-Disposition");
        final String mimeType = connection.getContentType();
        final long length = connection.getContentLengthLong();
        final String userAgent = connection.getRequestProperty("User-Agent");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(extra.url, userAgent, disposition, mimeType, length, extra);
            }
        });
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, fileName(disposition));
        long loaded = 0;
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                loaded += n;
                long now = System.currentTimeMillis();
                if (extra.quickProgress || now - reported >= 1000) {
                    reported = now;
                    final long done = loaded;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(extra.url, done, length, System.currentTimeMillis() - begin);
                            indicate(length > 0 ? (int) (done * 100 / length) : 0);
                        }
                    });
                }
            }
        }
        return file;
    }

    /** The name the server gives, else the URL's last path segment. */
    private String fileName(String disposition) {
        if (disposition != null && disposition.contains("filename=")) {
            return disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
        }
        String segment = Uri.parse(extra.url).getLastPathSegment();
        return TextUtils.isEmpty(segment) ? "download" : segment;
    }

    /** The progress notification: a percentage, 100 when saved, -1 when failed. */
    private void indicate(int percent) {
        if (!extra.enableIndicator) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(CHANNEL).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(fileName(null))
                .setOnlyAlertOnce(true);
        if (percent < 0) {
            builder.setContentText("下载失败");
        } else if (percent < 100) {
            builder.setProgress(100, percent, false);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("下载完成");
        }
        manager.notify(extra.url.hashCode(), builder.build());
    }

    private void open(File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".download", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, context.getContentResolver().getType(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device views this kind of file: it stays saved.
        }
    }
}
