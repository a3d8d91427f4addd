package com.rennolix.tjp.yunzhong.utils.user;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;

import java.util.Collections;

/**
 * The mall service's user requests. Its address comes from the string resources yz_domain, yz_i and
 * yz_user_agreement_url.
 */
public class YzUserUtils {

    private final Context context;

    private YzUserUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static YzUserUtils getInstance(Context context) {
        return new YzUserUtils(context);
    }

    /** The user agreement as HTML in the model's data. */
    public void getUserAgreement(YzHttpCallback callback) {
        getAgreement("user", callback);
    }

    /** The privacy text as HTML in the model's data. */
    public void getPrivacyAgreement(YzHttpCallback callback) {
        getAgreement("privacy", callback);
    }

    private void getAgreement(String type, YzHttpCallback callback) {
        String url = String.format(context.getString(R.string.yz_user_agreement_url),
                context.getString(R.string.yz_domain), context.getString(R.string.yz_i));
        HttpHelper.request("GET", url, Collections.singletonMap("type", type), null, new YzBaseModel(), callback);
    }
}
