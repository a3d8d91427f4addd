package com.rennolix.tjp.biyingniao;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class BynUtils {

    /**
     * Puts the text on the clipboard; true when it did.
     */
    public static boolean copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || TextUtils.isEmpty(text)) {
            return false;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /** The URL with a scheme: https for one without ("//host/..." or "host/..."); others stay as they are. */
    public static String getHttpsUrl(String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        return (url.startsWith("//") ? "https:" : "https://") + url;
    }
}
