package com.rennolix.tjp.biyingniao.utils.login.v2;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.utils.BynBaseUtils;
import com.rennolix.tjp.biyingniao.utils.BynHttpCallback;

/**
 * The user service's V2 login.
 */
public class BynLoginUtils extends BynBaseUtils {

    private BynLoginUtils(Context context) {
        super(context);
    }

    public static BynLoginUtils getInstance(Context context) {
        return new BynLoginUtils(context);
    }

    /** Logs in with the form's phone and password, or phone and SMS code; the token is in the answer's data. */
    public void login(String jsonObject, BynHttpCallback callback) {
        post(R.string.byn_login_url, jsonObject, callback);
    }
}
