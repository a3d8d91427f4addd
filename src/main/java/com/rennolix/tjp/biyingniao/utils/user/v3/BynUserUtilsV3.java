package com.rennolix.tjp.biyingniao.utils.user.v3;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;
import com.rennolix.tjp.biyingniao.utils.BynBaseUtils;
import com.rennolix.tjp.biyingniao.utils.BynHttpCallback;

import java.util.Collections;

/**
 * The user service's V3 user requests, sent with the token stored last.
 */
public class BynUserUtilsV3 extends BynBaseUtils {

    private BynUserUtilsV3(Context context) {
        super(context);
    }

    public static BynUserUtilsV3 getInstance(Context context) {
        return new BynUserUtilsV3(context);
    }

    /** The logged-in user's profile in the answer's data. */
    public void getUserInfo(BynHttpCallback callback) {
        request("GET", R.string.byn_user_info_v3_url, null,
                Collections.singletonMap("token", BynSpImp.getCurrentToken(context)), callback);
    }
}
