package cn.jiguang.junion.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.util.AppContext;

/**
 * The app key the host app is set up with (string resource {@code jg_app_key}) and the uid the
 * library keeps for this install.
 */
public class AppInfo {

    public static String getAppKey() {
        return AppContext.getContext().getString(R.string.jg_app_key);
    }

    /** Made once per install and kept in the library's preferences. */
    public static synchronized long getUid() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("jg_app", Context.MODE_PRIVATE);
        long uid = prefs.getLong("uid", 0);
        if (uid == 0) {
            uid = new Random().nextLong() & Long.MAX_VALUE;
            prefs.edit().putLong("uid", uid).apply();
        }
        return uid;
    }
}
