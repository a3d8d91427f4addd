package com.rennolix.tjp.yunzhong.utils.coupon;

import android.content.Context;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;

import java.util.Collections;

/**
 * The mall service's coupon requests, made for the logged-in user (its token). The address comes from the string
 * resources yz_domain, yz_i and yz_coupon_order_url.
 */
public class YzCouponUtils {

    private final Context context;

    private YzCouponUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static YzCouponUtils getInstance(Context context) {
        return new YzCouponUtils(context);
    }

    /** One page (1-based) of the user's coupon orders: the model's data holds the page, its orders under "data". */
    public void getCouponOrderList(int page, YzHttpCallback callback) {
        String url = String.format(context.getString(R.string.yz_coupon_order_url),
                context.getString(R.string.yz_domain), context.getString(R.string.yz_i));
        HttpHelper.request("GET", url, Collections.singletonMap("page", String.valueOf(page)),
                Collections.singletonMap("token", BynSpImp.getCurrentToken(context)), new YzBaseModel(), callback);
    }
}
