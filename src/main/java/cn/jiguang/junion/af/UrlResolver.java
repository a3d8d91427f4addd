package cn.jiguang.junion.af;

import android.net.Uri;

import java.io.File;

/**
 * The address a video plays from: its cached file when VideoCacheStore holds it, else its uri.
 */
public class UrlResolver {

    private static final UrlResolver INSTANCE = new UrlResolver();

    public static UrlResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(String uri, String videoId) {
        File cached = VideoCacheStore.getInstance().getCached(videoId);
        return cached != null ? Uri.fromFile(cached).toString() : uri;
    }
}
