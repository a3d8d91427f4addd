package com.rennolix.tjp.yunzhong.utils.order;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The mall service's order requests.
 */
public class YzOrderUtils {

    private static YzOrderUtils instance;

    private final Context context;

    private YzOrderUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized YzOrderUtils getInstance(Context context) {
        if (instance == null) {
            instance = new YzOrderUtils(context);
        }
        return instance;
    }

    /** The WeChat pay parameters of the user's order and the page to show once paid; data is a WxPayParaModel. */
    public void orderPayByWx(String userId, String orderPayId, YzHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("order_pay_id", orderPayId);
        params.put("i", context.getString(R.string.yz_i));
        String url = context.getString(R.string.yz_order_pay_wx_url, context.getString(R.string.yz_domain));
        HttpHelper.yz("POST", url, params, null, callback);
    }
}
