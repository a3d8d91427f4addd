/*
 * Downloads a video on the background executor into a .part file next to its final name in the
 * cache folder's jg_video directory. The part is renamed to the final name only after the copy
 * ends, and getCached checks only the final file. A synchronized set of ids in flight keeps two
 * downloads of one video from running together. An id leaves that set however its download ends.
 */
package cn.jiguang.junion.af;

import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.dispatch.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Videos fetched ahead of play into the app's cache folder, one file per video id. A file appears
 * only once it is complete.
 */
public class VideoCacheStore {

    private static final String TAG = "VideoCache";
    private static final VideoCacheStore INSTANCE = new VideoCacheStore();

    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public static VideoCacheStore getInstance() {
        return INSTANCE;
    }

    /** Fetches the video in the background unless it is cached or being fetched. */
    public void preCache(final String uri, final String videoId) {
        // add returns false for an id already in flight, so a second call for the same video
        // returns here instead of starting another download.
        if (getCached(videoId) != null || !loading.add(videoId)) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = file(videoId);
                // Written under a separate name so the final name exists only once the whole body
                // is copied.
                File part = new File(file.getPath() + ".part");
                HttpURLConnection conn = null;
                try {
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(uri).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Any status but 200 leaves no file; the finally block still frees the id.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.warn(TAG, "video " + uri + " answered " + conn.getResponseCode());
                        return;
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[16384];
                        // Copies in 16 KB chunks until the stream ends.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    // Reached only after the copy closes without error; a failed read jumps to
                    // catch before any rename.
                    part.renameTo(file);
                } catch (Exception e) {
                    Logger.error(TAG, "video " + uri + " failed", e);
                } finally {
                    // After a successful rename the part is gone, so this removes only what a
                    // failed download left behind.
                    part.delete();
                    // Freed on every path, so a later preCache can retry the same video.
                    loading.remove(videoId);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** The complete cached file of the video, or null. */
    public File getCached(String videoId) {
        File file = file(videoId);
        return file.exists() ? file : null;
    }

    private File file(String videoId) {
        // Example: id abc maps to the file jg_video/abc inside the app's cache directory.
        return new File(new File(AppContext.getContext().getCacheDir(), "jg_video"), videoId);
    }
}
