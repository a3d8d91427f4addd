package cn.jiguang.junion.common.util;

import android.content.Context;

/**
 * The application context the library was started with.
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
