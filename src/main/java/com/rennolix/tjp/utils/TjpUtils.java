package com.rennolix.tjp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rennolix.tjp.biyingniao.model.user.v3.BynUserModelV3;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;

/**
 * The app's V3 login as the pages read it.
 */
public class TjpUtils {

    /** True when no V3 token is stored: the user is logged out. */
    public static boolean isEmptyBynToken(Context context) {
        return TextUtils.isEmpty(new BynSpImp(context, BynSpImp.V3).getToken());
    }

    /** The logged-in V3 user's id, "" when logged out. */
    public static String getLoginUserId(Context context) {
        BynUserModelV3 user = new BynSpImp(context, BynSpImp.V3).getUserModel(BynUserModelV3.class);
        return user == null ? "" : user.getId();
    }
}
