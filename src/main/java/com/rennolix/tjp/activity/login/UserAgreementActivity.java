/*
 * Shows an agreement as HTML inside an AgentWeb-managed WebView placed in mLinearLayout. onCreate
 * runs init, which fetches the agreement text, and loadData renders the returned HTML string.
 * Subclasses change the title, URL and fetch by overriding getTitleString, getUrl and init. Back
 * first steps back through the WebView's history and closes the activity only when there is none
 * left.
 */
package com.rennolix.tjp.activity.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.rennolix.tjp.R;
import com.rennolix.tjp.base.BaseProjectFragmentActivity;
import com.rennolix.tjp.web.WebLayout;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;
import com.rennolix.tjp.yunzhong.utils.user.YzUserUtils;

/**
 * 用户注册协议
 */
public class UserAgreementActivity extends BaseProjectFragmentActivity {

    private LinearLayout mLinearLayout;

    private AgentWeb.PreAgentWeb preAgentWeb;

    private AgentWeb.AgentBuilder builder;

    /**
     * Turns on JavaScript, DOM storage, form saving and an app cache in the app's cache directory.
     * LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, before going to the
     * network.
     */
    private IAgentWebSettings agentWebSettings = new IAgentWebSettings() {
        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            //* 设置缓存
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setSaveFormData(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAllowFileAccess(true);
            // 设置 缓存模式
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            return this;
        }

        @Override
        public WebSettings getWebSettings() {
            return getWebSettings();
        }
    };

    /**
     * Set once in findViewById; onKeyDown relies on it for back navigation and falls back to
     * closing when it is null.
     */
    protected AgentWeb mAgentWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the request's callback can render into a web view that
        // already exists.
        init();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.user_agreement_activity);
    }

    @Override
    public void findViewById() {
        setSysTitleColor(R.color.white, true);
        // This is only the starting title; mWebChromeClient replaces it with the page's own title
        // when one is reported.
        setTitleView(getTitleString());

        mLinearLayout = findViewById(R.id.mLinearLayout);
        builder = AgentWeb.with(this);
        // MATCH_PARENT in both directions, so the WebView fills mLinearLayout.
        preAgentWeb = builder.setAgentWebParent(mLinearLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.error_404, -1)// 参数2 点击刷新控件ID
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)// 严格模式
                .setWebLayout(new WebLayout(this))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb();
        mAgentWeb = preAgentWeb.get();
    }


    protected String getUrl() {
        // Fills the format string resource with the domain resource and yz_i, in that order.
        return String.format(getResources().getString(R.string.yz_user_agreement_url), getResources().getString(R.string.yz_domain), getResources().getString(R.string.yz_i));
    }

    @Override
    public void setListener() {
        setLeft1Btn(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }


    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isIntentAnimation() {
        return true;
    }

    @Override
    public boolean initClipboard() {
        // Returns false for this screen instead of the base class's clipboard handling.
        return false;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    public void init() {
        // All failure callbacks are empty, so a failed request leaves the web view empty and shows
        // no message.
        YzUserUtils.getInstance(this).getUserAgreement(new YzHttpCallback() {
            @Override
            public void onSuccessCallback(String body, YzBaseModel dataModel) {
                loadData(dataModel.data);
            }

            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onFailureCallback(int code, String msg) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccessCallback(String body) {

            }
        });
    }

    public void loadData(String data) {
        // The HTML string is rendered directly with a null base URL, so relative links in it have
        // no origin to resolve against.
        preAgentWeb.get().getWebCreator().getWebView().loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Back goes back in the page's history, and closes the activity when there is none. Returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAgentWeb != null) {
                if (!mAgentWeb.back()) {
                    finishActivity();
                }
            } else {
                finishActivity();
            }
        }
        return false;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Keeps the default URL handling; the override only marks where navigation could be
            // intercepted.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

    };

    protected String getTitleString() {
        // Default title; subclasses override this to rename the screen.
        return "用户条款";
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored, so a document without a title keeps the one getTitleString
            // supplied.
            if (!TextUtils.isEmpty(title)) {
                setTitleView(title);
            }
        }
    };

}
