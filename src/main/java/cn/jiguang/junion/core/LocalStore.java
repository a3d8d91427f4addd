package cn.jiguang.junion.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last control config the server sent and when it was stored.
 */
public class LocalStore {

    private static SharedPreferences prefs;

    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("jg_control", Context.MODE_PRIVATE);
    }

    /** The stored control JSON. */
    public static String getString(String defaultValue) {
        return prefs.getString("control", defaultValue);
    }

    /** When the control JSON was stored (ms). */
    public static long getLong(long defaultValue) {
        return prefs.getLong("time", defaultValue);
    }

    public static void saveControl(String content) {
        prefs.edit().putString("control", content).putLong("time", System.currentTimeMillis()).apply();
    }
}
