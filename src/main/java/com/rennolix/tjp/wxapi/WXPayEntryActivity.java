/*
 * Receives WeChat's callback intents and passes them to the open SDK, which calls back onReq or
 * onResp. A payment response's errCode is stored through WxSpImp, and any response closes the
 * activity; requests are ignored.
 */
package com.rennolix.tjp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennolix.tjp.R;
import com.rennolix.tjp.wxapi.sp.WxSpImp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat delivers a payment's result: stores its code for the paying page and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the wx_app_id string, then fed the launching intent right away.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity is reused for a later
        // callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types skip storing but still close the activity below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is stored as text, so a cancel of -2 becomes "-2".
            WxSpImp.getInstance(this).setPayCode(String.valueOf(resp.errCode));
        }
        finish();
    }
}
