package com.rennolix.tjp.biyingniao.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennolix.tjp.R;
import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.biyingniao.model.BynBaseModel;

import java.util.Map;

/**
 * The user service's requests share this: the address from the string resources (byn_domain and a
 * url format per request) and the answer handed to a {@link BynHttpCallback}.
 */
public abstract class BynBaseUtils {

    protected final Context context;

    protected BynBaseUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    protected String url(int urlRes) {
        return String.format(context.getString(urlRes), context.getString(R.string.byn_domain));
    }

    /** Posts the fields of the JSON object as a form. */
    protected void post(int urlRes, String jsonObject, BynHttpCallback callback) {
        Map<String, String> params = new Gson().fromJson(jsonObject, new TypeToken<Map<String, String>>() {
        }.getType());
        request("POST", urlRes, params, null, callback);
    }

    protected void request(String method, int urlRes, Map<String, String> params, Map<String, String> headers,
                           BynHttpCallback callback) {
        HttpHelper.request(method, url(urlRes), params, headers, new BynBaseModel(), callback);
    }
}
