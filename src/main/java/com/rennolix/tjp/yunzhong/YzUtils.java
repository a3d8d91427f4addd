package com.rennolix.tjp.yunzhong;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.utils.TjpUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the mall URLs of the logged-in user: app key, user id, timestamp and sign (yz_sign_url).
 */
public class YzUtils {

    private static String timestamp;

    /** Now, in seconds; the next getSign signs it. */
    public static String getTimestamp() {
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return timestamp;
    }

    /** The signature the mall service checks: md5 of app key, V3 user id, the last timestamp and the app secret. */
    public static String getSign(Context context) {
        String text = context.getString(R.string.byn_app_key) + TjpUtils.getLoginUserId(context) + timestamp
                + context.getString(R.string.byn_app_secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
