/*
 * Robolectric tests of TargetWebActivity's hosted TargetWebFragment. setUp starts the backend and
 * builds the mall URL by formatting yz_mall_url with yz_domain and yz_i. open starts the activity,
 * with an optional "1" extra holding url and title. It stores the controller, the fragment and the
 * WebView in fields that host, shareLink and the tests reuse. login writes a V3 token and user id
 * 1001, which then shows up as uid or mid in loaded and shared URLs. Pages are not really run:
 * tests call the shadow's recorded clients and listeners and the "cps" JavaScript interface
 * directly, then read the intents the activity starts.
 */
package com.rennolix.tjp.fragment.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennolix.tjp.R;
import com.rennolix.tjp.activity.login.LoginActivity;
import com.rennolix.tjp.activity.target.TargetWebActivity;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;
import com.rennolix.tjp.wxapi.WXPayEntryActivity;
import com.rennolix.tjp.wxapi.sp.WxSpImp;
import com.rennolix.tjp.yunzhong.activity.YzShareActivity;
import com.rennolix.tjp.yunzhong.activity.YzWebOrcImageActivity;
import com.rennolix.tjp.yunzhong.model.pay.wx.WxPayParaModel;
import com.rennolix.tjp.yunzhong.model.share.YzShareModel;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import support.TestSupport;

/** The web mall page and its JS bridge in TargetWebActivity against the stand-in mall service. */
@RunWith(RobolectricTestRunner.class)
public class TargetWebTest {

    private Context app;
    private String mall;
    /**
     * Kept so tests can reach the activity and drive its lifecycle, for example with pause and
     * resume.
     */
    private ActivityController<TargetWebActivity> controller;
    private TargetWebFragment fragment;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // yz_mall_url is a format string whose arguments are yz_domain and yz_i.
        mall = app.getString(R.string.yz_mall_url, app.getString(R.string.yz_domain), app.getString(R.string.yz_i));
    }

    private void login() {
        BynSpImp v3 = new BynSpImp(app, BynSpImp.V3);
        v3.setToken("v3-token");
        // The id given here is the 1001 expected as uid and mid throughout the tests.
        v3.setUserModel(Map.of("id", "1001"));
    }

    private ShadowWebView open(String url, String title) {
        Intent intent = new Intent(app, TargetWebActivity.class);
        if (url != null) {
            // HashMap is Serializable, so the map goes through putExtra(String, Serializable).
            HashMap<String, String> target = new HashMap<>(Map.of("url", url, "title", title));
            intent.putExtra("1", target);
        }
        controller = Robolectric.buildActivity(TargetWebActivity.class, intent).setup();
        fragment = (TargetWebFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.target_web_container);
        // The fragment is looked up by its container id, and its WebView is taken from mAgentWeb.
        web = fragment.mAgentWeb.getWebCreator().getWebView();
        return shadowOf(web);
    }

    private ShadowActivity host() {
        return shadowOf(controller.get());
    }

    /** Shares the page at url (its title received) with the title bar's share button; the link shared. */
    private String shareLink(ShadowWebView shadow, String url) {
        web.loadUrl(url);
        // ShadowWebView loads nothing, so the page title is delivered by calling the chrome client
        // directly.
        shadow.getWebChromeClient().onReceivedTitle(web, "淘券铺首页");
        controller.get().findViewById(R.id.title_right1_btn).performClick();
        // Sharing must start YzShareActivity with a YzShareModel in extra "0".
        Intent share = host().getNextStartedActivity();
        assertEquals(YzShareActivity.class.getName(), share.getComponent().getClassName());
        return ((YzShareModel) share.getSerializableExtra("0")).getLink();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For a status of 400 or more, the error stream is read instead, so a 401 reply is
        // returned rather than thrown. The "\A" delimiter reads the whole body as one token,
        // giving results like "200 <body>".
        try (Scanner in = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            return connection.getResponseCode() + " " + in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void launcherOpensSignedMallPageForLoggedInUser() throws Exception {
        login();
        // With no "1" extra the activity opens the mall itself, signed with app_key, uid and
        // timestamp.
        String loaded = open(null, null).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(mall + "&app_key=tjp-cps-01&uid=1001&timestamp="));
        // The stand-in checks the signature YzUtils computed.
        assertTrue(fetch(loaded).startsWith("200 "));
        assertTrue(fetch(loaded).contains("会员 1001"));
        // Replacing the sign value with 0 must give 401, which shows the backend verifies the
        // signature.
        assertTrue(fetch(loaded.replaceAll("sign=\\w+", "sign=0")).startsWith("401 "));
    }

    @Test
    public void loggedOutLoadsPlainUrlAndShowsTargetTitle() {
        // Without a login, the target URL is loaded unchanged.
        ShadowWebView shadow = open(mall, "淘券铺");
        assertEquals(mall, shadow.getLastLoadedUrl());
        assertEquals("淘券铺", ((TextView) controller.get().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void shareLinksImagesAndDownloads() throws Exception {
        login();
        ShadowWebView shadow = open(mall, "淘券铺");
        String link = shareLink(shadow, shadow.getLastLoadedUrl());
        assertEquals("淘券铺首页", ((TextView) controller.get().findViewById(R.id.title_text)).getText().toString());
        // The shared mall link carries the user's id right after the mall URL.
        assertTrue(link, link.startsWith(mall + "1001&app_key="));
        // A mall page without mid gets the user's; another member's mid is replaced, not repeated.
        String order = app.getString(R.string.yz_domain) + "/mall/order?i=1&order_pay_id=P20240001";
        // Worked examples: the order URL gains "&mid=1001", while mall + "2002" becomes mall +
        // "1001" instead of gaining a second mid.
        assertEquals(order + "&mid=1001", shareLink(shadow, order));
        assertEquals(mall + "1001", shareLink(shadow, mall + "2002"));

        // A tel: link must be handed to the dialer as ACTION_DIAL with the same URI.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, request("tel:10086"));
        Intent dial = host().getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // A long-pressed base64 image is saved (once the permissions are granted) and shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The hit test result is what the long-click listener reads to find the pressed image's
        // data URL.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        shadow.getOnLongClickListener().onLongClick(web);
        Intent image = host().getNextStartedActivity();
        assertEquals(YzWebOrcImageActivity.class.getName(), image.getComponent().getClassName());
        // The image is written to a file whose path is passed in the share model, and that file
        // must be non-empty.
        assertTrue(new File(((YzShareModel) image.getSerializableExtra("0")).getPath()).length() > 0);

        // The content length -1 means unknown. The file name comes from the URL's last path
        // segment, and the test waits for a started activity as the sign that the download
        // finished.
        shadow.getDownloadListener().onDownloadStart(app.getString(R.string.yz_domain) + "/mall/download/coupon-guide.txt",
                "", "", "text/plain", -1);
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "coupon-guide.txt");
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("淘券商城领券指南"));
    }

    /** The user cancels the screen capture dialog: the page stays open. */
    @Test
    public void cancelledScreenCaptureKeepsPage() {
        open(mall, "淘券铺");
        // The screenshot is requested with startActivityForResult, and the cancelled result is fed
        // back to that same intent.
        fragment.takeScreenShot();
        host().receiveResult(host().getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void bridgeLogsInAndShares() {
        ShadowWebView shadow = open(mall, "淘券铺");
        // "cps" is the name under which the fragment registers its JavaScript interface.
        TargetWebFragment.JSInterface cps = (TargetWebFragment.JSInterface) shadow.getJavascriptInterface("cps");

        cps.toLogin();
        Intent login = host().getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login();
        // After login() has stored a token, an OK result from LoginActivity makes the page reload
        // as the signed mall URL.
        host().receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(shadow.getLastLoadedUrl().startsWith(mall + "&app_key=tjp-cps-01&uid=1001&"));

        // The JSON argument is parsed into the YzShareModel passed to YzShareActivity.
        cps.shareByH5Android("{\"title\":\"满减券\",\"link\":\"" + mall + "\"}");
        Intent share = host().getNextStartedActivityForResult().intent;
        assertEquals(YzShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("满减券", ((YzShareModel) share.getSerializableExtra("0")).getTitle());
    }

    @Test
    public void wxPayBuildsRequestAndRedirectsWhenPaid() throws Exception {
        login();
        ShadowWebView shadow = open(mall, "淘券铺");
        TargetWebFragment.JSInterface cps = (TargetWebFragment.JSInterface) shadow.getJavascriptInterface("cps");
        cps.wxPayAndroid("{\"order_pay_id\":\"P20240001\"}");
        // wxPayParaModel is private and set only after the pay parameters come back
        // asynchronously, so it is read by reflection and polled.
        java.lang.reflect.Field field = TargetWebFragment.class.getDeclaredField("wxPayParaModel");
        field.setAccessible(true);
        TestSupport.waitFor(() -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WxPayParaModel pay = (WxPayParaModel) field.get(fragment);
        assertEquals("wx20240001a1b2c3d4e5f6", pay.getConfig().getPrepayId());

        PayResp resp = new PayResp();
        // An errCode of 0 is the SDK's success code.
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        // The pause and resume let the fragment act on the stored pay result: it loads
        // redirect_url and clears the pay code to "".
        controller.pause().resume();
        assertEquals(pay.getRedirect_url(), shadow.getLastLoadedUrl());
        assertTrue(fetch(pay.getRedirect_url()).contains("满减券礼包"));
        assertEquals("", WxSpImp.getInstance(app).getPayCode());
    }

    @Test
    public void wxPayRefusesOthersOrdersAndEmptyParameters() throws Exception {
        login();
        TargetWebFragment.JSInterface cps = (TargetWebFragment.JSInterface) open(mall, "淘券铺").getJavascriptInterface("cps");
        // This order belongs to another member, so the backend answers "订单不存在".
        cps.wxPayAndroid("{\"order_pay_id\":\"P20240002\"}");
        TestSupport.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Empty parameters are rejected at once, so the toast is checked without waiting.
        cps.wxPayAndroid("");
        assertEquals("支付参数错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: a main-frame GET that is not a redirect, has
     * a user gesture and carries no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
