/*
 * Reads a serialized share model from the intent and wires three buttons: friends, moments and
 * cancel. Each share tap builds one WeChat send request for the chosen scene. A non-empty path
 * takes priority over the link, so one model can carry either kind of share. When sendReq reports
 * true the activity returns RESULT_OK and closes; otherwise it shows a toast and stays open, so
 * the user can try again or cancel.
 */
package com.rennolix.tjp.yunzhong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.rennolix.tjp.R;
import com.rennolix.tjp.yunzhong.model.share.YzShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares its "0" YzShareModel to WeChat friends or moments: the image saved at its path, else its link
 * with title and description. Started without a model, it closes at once.
 */
public class YzShareActivity extends Activity {

    /**
     * Set once in onCreate before any listener exists, so the click handlers never see it null.
     */
    private YzShareModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yz_share_activity);
        model = (YzShareModel) getIntent().getSerializableExtra("0");
        if (model == null) {
            // Nothing to share: closed at once, as the cancel button does.
            finish();
            return;
        }
        findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.share_wx_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * scene is WXSceneSession for a friend chat or WXSceneTimeline for moments, as the two buttons
     * pass.
     */
    private void share(int scene) {
        WXMediaMessage message;
        // An image share gets no title or description; only the link branch sets them. For
        // example, a path of "" with a link set gives a web page message.
        if (!TextUtils.isEmpty(model.getPath())) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(model.getPath());
            message = new WXMediaMessage(image);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(model.getLink()));
            message.title = model.getTitle();
            message.description = model.getDesc();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tagged with the current time, so taps in different milliseconds get different
        // transaction ids.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // Created again on each tap with the app id from resources. The false argument turns off
        // the WeChat SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false);
        // On false nothing is finished and no result is set, so the screen stays for a retry.
        if (api.sendReq(req)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
