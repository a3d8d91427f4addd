package com.rennolix.tjp.wxapi.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The result code of the last WeChat payment, stored by WXPayEntryActivity until the paying page reads
 * it on resume and clears it with init().
 */
public class WxSpImp {

    private static final String PAY_CODE = "pay_code";

    private static WxSpImp instance;

    private final SharedPreferences sp;

    private WxSpImp(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("wx_pay", Context.MODE_PRIVATE);
    }

    public static synchronized WxSpImp getInstance(Context context) {
        if (instance == null) {
            instance = new WxSpImp(context);
        }
        return instance;
    }

    public void setPayCode(String payCode) {
        sp.edit().putString(PAY_CODE, payCode).apply();
    }

    /** The stored result code ("0" paid, "-1" failed, "-2" cancelled), or "" when none. */
    public String getPayCode() {
        return sp.getString(PAY_CODE, "");
    }

    public void init() {
        sp.edit().remove(PAY_CODE).apply();
    }
}
