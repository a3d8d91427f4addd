package cn.jiguang.junion.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jiguang.junion.jgad.entity.JGAdEntity;

/**
 * Opens where a tapped own ad leads: its first material's click URL, in whatever app handles it.
 */
public class AdClickHandler {

    public static void handle(Context context, JGAdEntity entity) {
        String url = entity.getMaterials().get(0).getClickUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
