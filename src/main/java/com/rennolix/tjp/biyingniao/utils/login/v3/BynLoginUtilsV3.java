package com.rennolix.tjp.biyingniao.utils.login.v3;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.utils.BynBaseUtils;
import com.rennolix.tjp.biyingniao.utils.BynHttpCallback;

/**
 * The user service's V3 login.
 */
public class BynLoginUtilsV3 extends BynBaseUtils {

    private BynLoginUtilsV3(Context context) {
        super(context);
    }

    public static BynLoginUtilsV3 getInstance(Context context) {
        return new BynLoginUtilsV3(context);
    }

    /** Logs in with the form's phone and password, or phone and SMS code; the token is in the answer's data. */
    public void login(String jsonObject, BynHttpCallback callback) {
        post(R.string.byn_login_v3_url, jsonObject, callback);
    }
}
