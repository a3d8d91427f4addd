/*
 * Puts images into views. load tags the view with the URL, then shows a cached bitmap at once, or
 * else a placeholder, and fetches on the pool. It posts the result back to the main thread. fetch
 * downloads and decodes an image and stores it in a shared LRU cache bounded by bytes; preload
 * calls fetch alone to warm that cache. The tag written first lets a late answer for an older URL
 * be dropped.
 */
package cn.jiguang.junion.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.dispatch.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP on a background thread, keeps them in a memory cache and sets them on
 * image views on the main thread. A view shows the image of the last URL asked for it.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * The bound is 8,388,608 bytes, because sizeOf counts getByteCount. A 1000x1000 ARGB_8888
     * bitmap counts 4,000,000 bytes, so two fit; a single bitmap larger than the bound is evicted
     * right after put.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void load(ImageView view, String url) {
        load(view, url, 0);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url, 0);
    }

    /** Shows the placeholder (if not 0) until the image arrives. */
    public static void load(final ImageView view, final String url, int placeholderRes) {
        // The tag is set before any early return, so an in-flight fetch for the previous URL finds
        // a mismatch and can't overwrite this one; a null or empty url still replaces the tag.
        view.setTag(R.id.jg_image_url, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        // With no url no request is made, and the view keeps the placeholder or, with placeholder
        // 0, its previous image.
        if (TextUtils.isEmpty(url)) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch gives a null bitmap and leaves the view untouched.
                        if (bitmap != null && url.equals(view.getTag(R.id.jg_image_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Fetches the image into the cache so a later load shows it at once. */
    public static void preload(Context context, final String url) {
        if (TextUtils.isEmpty(url) || CACHE.get(url) != null) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "image " + url + " answered " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // A body that doesn't decode as an image gives null, which is neither cached nor
            // shown.
            Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            if (bitmap != null) {
                CACHE.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.error(TAG, "image " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
