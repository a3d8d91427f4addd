package com.rennolix.tjp.yunzhong.utils.order;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The mall service's order requests.
 */
public class YzOrderUtils {

    private final Context context;

    private YzOrderUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static YzOrderUtils getInstance(Context context) {
        return new YzOrderUtils(context);
    }

    /** The WeChat pay parameters of the user's order and the page to show once paid; data is a WxPayParaModel. */
    public void orderPayByWx(String userId, String orderPayId, YzHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("order_pay_id", orderPayId);
        params.put("i", context.getString(R.string.yz_i));
        String url = context.getString(R.string.yz_order_pay_wx_url, context.getString(R.string.yz_domain));
        HttpHelper.request("POST", url, params, null, new YzBaseModel(), callback);
    }
}
