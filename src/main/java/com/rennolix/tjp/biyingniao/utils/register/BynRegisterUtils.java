package com.rennolix.tjp.biyingniao.utils.register;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.utils.BynBaseUtils;
import com.rennolix.tjp.biyingniao.utils.BynHttpCallback;

/**
 * The user service's register and password requests.
 */
public class BynRegisterUtils extends BynBaseUtils {

    private BynRegisterUtils(Context context) {
        super(context);
    }

    public static BynRegisterUtils getInstance(Context context) {
        return new BynRegisterUtils(context);
    }

    /** Has the service send a password-reset SMS code to the form's phone; its msg says so. */
    public void getPhoneValidateCodeByForgetPassword(String jsonObject, BynHttpCallback callback) {
        post(R.string.byn_forget_password_code_url, jsonObject, callback);
    }
}
