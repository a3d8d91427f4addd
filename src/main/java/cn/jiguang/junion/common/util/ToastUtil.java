/*
 * Shows a short-duration toast whose text comes from a string resource id.
 */
package cn.jiguang.junion.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
