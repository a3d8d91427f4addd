/*
 * Shows a web page in this fragment through AgentWeb and connects page events to native features.
 * The page URL comes from the serialized target argument; it is signed when it belongs to
 * yz_domain and a token exists. The page's JavaScript reaches native code through the "cps"
 * object, which covers login, sharing, back navigation, WeChat mini-program launch and WeChat pay.
 * The WebViewClient sends mailto, tel, weixin and Alipay links to other apps and gives http(s)
 * links to the Alipay H5 interceptor first. WeChat pay results are read from WxSpImp on each
 * onResume, so they only act after wxPay has stored its parameters.
 */
package com.rennolix.tjp.fragment.target;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jfc.app.customviewlibs.utils.SoftKeyBoardListener;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.rennolix.tjp.R;
import com.rennolix.tjp.base.BaseProjectFragment;
import com.rennolix.tjp.biyingniao.BynUtils;
import com.rennolix.tjp.biyingniao.model.target.TargetType1;
import com.rennolix.tjp.utils.TjpUtils;
import com.rennolix.tjp.utils.Utils;
import com.rennolix.tjp.web.WebLayout;
import com.rennolix.tjp.wxapi.sp.WxSpImp;
import com.rennolix.tjp.yunzhong.YzUtils;
import com.rennolix.tjp.yunzhong.activity.YzShareActivity;
import com.rennolix.tjp.yunzhong.activity.YzWebOrcImageActivity;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.model.pay.OrderPayInfoModel;
import com.rennolix.tjp.yunzhong.model.pay.wx.WxPayParaModel;
import com.rennolix.tjp.yunzhong.model.share.YzShareModel;
import com.rennolix.tjp.yunzhong.model.target.YzTargetType;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;
import com.rennolix.tjp.yunzhong.utils.order.YzOrderUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetWebFragment extends BaseProjectFragment {
    /**
     * Request code passed to startActivityForResult for the screen-capture consent screen;
     * onActivityResult matches on it.
     */
    public static final int EVENT_SCREENSHOT = 22;
    /**
     * Request code used when checkPublishPermission asks for its missing runtime permissions.
     */
    public static final int REQ_PERMISSION_CODE = 256;

    /**
     * Returns false for every URL and permission set, so AgentWeb keeps its own handling of
     * permission requests from the page.
     */
    protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };

    @Override
    protected boolean isIntentAnimation() {
        return true;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }


    @Override
    public void onFragmentCreate() {
        // Argument "1" holds the target object. Jackson's convertValue re-maps it into
        // TargetType1, so any object whose properties Jackson can read is accepted. This must run
        // before findFragmentViewById, because getUrl reads targetType1 when the page first loads.
        if(getArguments() != null){
            target = getArguments().getSerializable("1");
            targetType1 = new ObjectMapper().convertValue(target, TargetType1.class);
        }
    }

    @Override
    public void post() {

    }

    @Override
    public void post(Object o) {

    }


    private Object target;
    private TargetType1 targetType1;

    @Override
    public int setFragmentContentView() {
        return R.layout.target_web_fragment;
    }

    private String title;

    private LinearLayout mLinearLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
        // The AgentWeb chain below ends with go(getUrl()), so the first page load starts here. If
        // there is no target URL, the empty string returned by getUrl is loaded.
        mLinearLayout = rootView.findViewById(R.id.mLinearLayout);

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setAgentWebWebSettings(getSettings())
                .setPermissionInterceptor(permissionInterceptor) //权限拦截
                .setMainFrameErrorView(R.layout.error_404,-1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(getActivity()))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(getUrl());


        // Appends a fixed suffix to the WebView's default user agent, so requests from this
        // WebView carry that marker after this point.
        String mUA = mAgentWeb.getWebCreator().getWebView().getSettings().getUserAgentString() + "yz_cps01";
        //修改UA
        mAgentWeb.getWebCreator().getWebView().getSettings().setUserAgentString(mUA);
        mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);
        mAgentWeb.getWebCreator().getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // Registers JSInterface under the name "cps"; page scripts call its @JavascriptInterface
        // methods as cps.methodName(...).
        mAgentWeb.getJsInterfaceHolder().addJavaObject("cps", new JSInterface());
    }

    @Override
    public void setFragmentListener() {
        // Title priority: the target's title (or "网页" when it is empty), then the String argument
        // "2", then "网页". onReceivedTitle later overwrites it with the page's own title when that
        // is non-empty.
        if (targetType1 != null) {
            setTitleView(TextUtils.isEmpty(targetType1.getTitle()) ? "网页" : targetType1.getTitle());
        } else if(getArguments() != null){
            title = getArguments().getString("2");
            setTitleView(title);
        } else {
            setTitleView("网页");
        }

        // The close button leaves the page immediately, without walking web history. It uses
        // finishCallback when one is set and otherwise finishes the activity.
        setLeft1Btn(R.drawable.icon_close_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishCallback == null){
                    finishActivity();
                } else{
                    finishCallback.finishCallback();
                }

            }
        });

        setRight1Btn(R.drawable.icon_share_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path means the shared model carries no local image, only the page title
                // and link.
                shareWebPage("");
            }
        });

        SoftKeyBoardListener.setListener(getActivity(),new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

        mAgentWeb.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                // Only image hits are handled. For those, getExtra holds the image source: an
                // http(s) address is passed on as a URL, and anything else goes through
                // Utils.stringToBitmap and is saved as <current millis>.png.
                WebView webView = (WebView) v;
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Map<String, Object> data = new HashMap<>();
                    YzShareModel model = new YzShareModel();
                    if (hitTestResult.getExtra().startsWith("https") || hitTestResult.getExtra().startsWith("HTTPS") || hitTestResult.getExtra().startsWith("http") || hitTestResult.getExtra().startsWith("HTTP")) {
                        model.setImgUrl(hitTestResult.getExtra());
                    } else {
                        // Saving a file needs storage permission. When any of the four checked
                        // permissions is missing, they are requested and this long press does
                        // nothing; the user must long-press again after granting.
                        if(!checkPublishPermission()){
                            return false;
                        }
                        Bitmap bitmap = Utils.stringToBitmap(hitTestResult.getExtra());
                        model.setPath(Utils.saveBitmap(bitmap, System.currentTimeMillis() + ".png"));
                    }

                    data.put("0", model);
                    jumpActivity(YzWebOrcImageActivity.class, false, data);
                }
                // Returns false on every path, so the WebView's default long-press handling still
                // runs.
                return false;
            }
        });


    }

    @Override
    public void onFragmentActivityCreated() {
        setSysTranslucentTitleColor(Color.TRANSPARENT, getRootView(), true);
    }

    private IWXAPI api;
    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private Image image;

    @Override
    public void onResume() {
        super.onResume();
        setSysTranslucentTitleColor(Color.TRANSPARENT, getRootView(), true);
        wxPayCallback();
    }

    public String getUrl() {
        // When the URL starts with yz_domain and a Byn token exists, it is wrapped by the
        // yz_sign_url format with the app key, login user id, timestamp and sign. Because the
        // result depends on the login user, onActivityResult calls this again after login. Returns
        // "" when there is no target URL.
        if(targetType1 != null && !TextUtils.isEmpty(targetType1.getUrl())){
            String url = targetType1.getUrl();
            if(url.startsWith(getString(R.string.yz_domain)) && !TjpUtils.isEmptyBynToken(getContext())){
                url = String.format(getString(R.string.yz_sign_url),url,getResources().getString(R.string.byn_app_key),getLoginUserId(), YzUtils.getTimestamp(),YzUtils.getSign(getContext()));
            }

            url = BynUtils.getHttpsUrl(url);

            return url;
        }
        return "";
    }

    private void startAlipayActivity(String url) {
        try {
            // Parses an intent: URI. Adding CATEGORY_BROWSABLE and clearing any component named in
            // the URI means the intent resolves only through intent filters that accept browsable
            // intents. Parse failures or a missing target app are printed and ignored.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches return false; the back key is handled by back(), which first walks web
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return false;
    }



    private void back() {
        // Runs on the UI thread because back() is also called from
        // JSInterface.routeBackUrlAndroid, which WebView invokes on a background thread.
        // mAgentWeb.back() returns false when there is no history left, and only then is the page
        // closed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAgentWeb != null){
                    if (!mAgentWeb.back()) {
                        if(finishCallback == null){
                            finishActivity();
                        } else{
                            finishCallback.finishCallback();
                        }
                    }
                } else{
                    if(finishCallback == null){
                        finishActivity();
                    } else{
                        finishCallback.finishCallback();
                    }
                }

            }
        });

    }

    /**
     * Lets a host replace "finish the activity" with its own close action, used by the close
     * button and by back().
     */
    public interface ConnectCallback{
        void finishCallback();
    }

    private ConnectCallback finishCallback;

    public void   setFinishCallback(ConnectCallback finishCallback){
        this.finishCallback = finishCallback;
    }


    protected AgentWeb mAgentWeb;

    /**
     * shouldOverrideUrlLoading returns true on every path, so the WebView never loads a link by
     * itself. Links it should still show are loaded explicitly by this code.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                Uri uri = request.getUrl();
                if (uri.toString().startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    return true;
                } else if (uri.toString().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    return true;
                } else if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", getResources().getString(R.string.yz_domain));
                    view.loadUrl(url, extraHeaders);
                } else if (url.startsWith("weixin://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays://") || url.contains("platformapi/startapp")) {
                    startAlipayActivity(url);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    toPay(url, view);
                } else{
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };
    /**
     * Last page URL reported by onReceivedTitle, used as the share link. It stays null until the
     * first title arrives, and shareWebPage then falls back to getUrl.
     */
    private String url;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            System.out.println("url=" + view.getUrl());
            // 记录当前页面地址，供分享使用
            url = view.getUrl();
            if (!TextUtils.isEmpty(title)) {
                TargetWebFragment.this.title =title;
                setTitleView(title);
            }
        }

    };

    /**
     * Methods here are called by WebView on a background thread, not the UI thread. Code that
     * touches views must therefore post to the main thread, as back() and wxPay do.
     */
    class JSInterface {


        /**
         * 跳转到登录页面
         */
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void toLogin() {
            // Request code 1000 is handled in onActivityResult. A successful login reloads the
            // page with a freshly signed URL.
            onStartActivityForResult(1000, getLoginActivity());
        }

        /**
         * 带分享的参数
         */
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void shareByH5Android(String shareContent) {
            Map<String,Object> args = new HashMap<>();
            // Parses the page's JSON into a YzShareModel and opens the share screen with it under
            // key "0".
            args.put("0",gson.fromJson(shareContent,YzShareModel.class));
            onStartActivityForResult(2000, YzShareActivity.class,args);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void routeBackUrlAndroid() {
            back();
        }

        /**
         * 微信跳转小程序 miniContent
         */

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void miniWXAndroid(String miniContent) {
            miniWxPay(miniContent);
        }

        /**
         * 微信支付 payContent 传递过来的参数
         */
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void wxPayAndroid(String payContent) {
            wxPayInitPara(payContent);
        }
    }

    /**
     * Builds AgentWeb settings whose only change is the downloader. bindAgentWebSupport stores the
     * AgentWeb instance first, so its permission interceptor can be handed to DefaultDownloadImpl
     * when setDownloader runs.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;
            }

            /**
             * 自定义下载，开启AgentWeb 自动下载后将会回调这里
             */
            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                return super.setDownloader(webView,
                        new DefaultDownloadImpl(TargetWebFragment.this.getActivity(), webView, mAgentWeb.getPermissionInterceptor()) {
                            @Override
                            protected ResourceRequest createResourceRequest(String url) {
                                // Each download retries up to 5 times, opens the file when
                                // finished without an MD5 check, and allows a block time of 10 *
                                // 10000 = 100000 ms.
                                return DownloadImpl.getInstance(TargetWebFragment.this.getContext())
                                        .with(TargetWebFragment.this.getActivity().getApplicationContext())
                                        .url(url)
                                        .quickProgress()
                                        .addHeader("", "")
                                        .setEnableIndicator(true)
                                        .autoOpenIgnoreMD5()
                                        .setRetry(5)
                                        .setBlockMaxTime(10 * 10000L);
                            }

                            @Override
                            protected void taskEnqueue(ResourceRequest resourceRequest) {
                                // The listener overrides only pass through to the adapter, which
                                // keeps the library's default start, progress and result
                                // behaviour.
                                resourceRequest.enqueue(new DownloadListenerAdapter() {
                                    @Override
                                    public void onStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength, Extra extra) {
                                        super.onStart(url, userAgent, contentDisposition, mimeType, contentLength, extra);
                                    }

                                    @Override
                                    @DownloadingListener.MainThread
                                    public void onProgress(String url, long loaded, long length, long usedTime) {
                                        super.onProgress(url, loaded, length, usedTime);
                                    }

                                    @Override
                                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                        return super.onResult(throwable, path, url, extra);
                                    }
                                });
                            }
                        });
            }
        };
    }

    /**
     * Starts the system screen-capture consent screen. The manager is stored in a field because
     * onActivityResult needs it to turn the granted result into a MediaProjection, so this must
     * run before that branch.
     */
    public void takeScreenShot() {
        mediaProjectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, EVENT_SCREENSHOT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 1000 comes from toLogin; reloading getUrl picks up the new user id and sign.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (mAgentWeb != null) {
                mAgentWeb.getWebCreator().getWebView().loadUrl(getUrl());
            }
        } else if (requestCode == EVENT_SCREENSHOT && resultCode == Activity.RESULT_OK) {


            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int windowWidth = metrics.widthPixels;
            int windowHeight = metrics.heightPixels;
            int screenDensity = metrics.densityDpi;

            // Holds at most 2 frames at full screen size in RGBA_8888. The virtual display mirrors
            // the screen into this reader's surface.
            final ImageReader mImageReader = ImageReader.newInstance(windowWidth, windowHeight, PixelFormat.RGBA_8888, 2);

            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);

            final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", windowWidth, windowHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

            final Handler mHandler = new Handler();

            // Waits 100 ms so the mirrored display can produce a frame before acquireLatestImage
            // is called. If no frame is ready yet, image is null and nothing is shared, but
            // cleanup still runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // acquireLatestImage()每次都会获取最新的Image
                        image = mImageReader.acquireLatestImage();

                        if (null != image) {
                            Image.Plane[] planes = image.getPlanes();

                            ByteBuffer buffer = planes[0].getBuffer();

                            int width = image.getWidth();

                            int height = image.getHeight();

                            Log.e("whh0914", "image width=" + width + ", height=" + height);
                            // 每个像素的间距
                            int pixelStride = planes[0].getPixelStride();
                            // 总的间距
                            int rowStride = planes[0].getRowStride();

                            // Rows may be padded in the buffer. For example, with width 1080,
                            // pixelStride 4 and rowStride 4352, rowPadding = 4352 - 4320 = 32
                            // bytes. The temporary bitmap is then 1080 + 32/4 = 1088 pixels wide,
                            // so copyPixelsFromBuffer fits, and the next line crops it back to
                            // 1080.
                            int rowPadding = rowStride - pixelStride * width;

                            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);

                            bitmap.copyPixelsFromBuffer(buffer);

                            Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                            if (null != screenshot) {
                                Log.e("whh0914", "屏幕截图成功!");
                                String path = Utils.saveBitmap(screenshot, System.currentTimeMillis() + ".png");
                                // Shares the page with the saved screenshot file as the model's
                                // local image path.
                                shareWebPage(path);
                            }
                            screenshot.recycle();
                        }
                    } catch (Exception e) {
                        Log.e("whh0914", "截图出现异常：" + e.toString());
                    } finally {
                        // Cleanup runs whether or not capture succeeded. It closes the image,
                        // reader and virtual display and stops the projection, so each capture
                        // needs a new consent from takeScreenShot.
                        if (null != image) {

                            image.close();

                        }

                        if (null != mImageReader) {

                            mImageReader.close();
                        }
                        if (null != virtualDisplay) {

                            virtualDisplay.release();

                        }

                        mImageReader.setOnImageAvailableListener(null, null);

                        mediaProjection.stop();

                    }

                }

            }, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareWebPage(String path) {
        try {
            YzShareModel model = new YzShareModel();
            model.setTitle(mAgentWeb.getWebCreator().getWebView().getTitle());
            model.setDesc("");
            model.setImgUrl("");
            model.setPath(path);
            // Uses the last URL reported by onReceivedTitle, or the starting URL when none has
            // arrived yet. Request code 2000 is also used by shareByH5Android.
            model.setLink(getShareUrl(url != null ? url : getUrl()));
            Map<String, Object> data = new HashMap<>();
            data.put("0", model);
            onStartActivityForResult(2000, YzShareActivity.class, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For yz_domain links the share link carries the current user as mid. For example,
     * "…?a=1&mid=7" becomes "…?a=1&mid=42" for user 42, and "…?a=1" becomes "…?a=1&mid=42". Other
     * links are returned unchanged.
     */
    private String getShareUrl(String url) {
        if(url.startsWith(getString(R.string.yz_domain))){
            if(Uri.parse(url).getQueryParameter("mid") != null){
                return replace(url,"mid",String.valueOf(getLoginUserId()));
            }

            return url + "&mid=" + getLoginUserId();
        }
        return url;
    }


    /**
     * Replaces every "name=…" run up to the next '&' with "name=value". Because the name is placed
     * into a regular expression unescaped, regex characters in name act as patterns. An empty url
     * or name returns url untouched.
     */
    public static String replace(String url, String name, String value) {
        if ((TextUtils.isEmpty(url)) || (TextUtils.isEmpty(name)))
            return url;
        return url.replaceAll("(" + name + "=[^&]*)", name +"="+ value);
    }

    public boolean checkPublishPermission() {
        List<String> data = new ArrayList<>();
        // Collects only the permissions among these four that are not yet granted. If any are
        // missing it requests them all at once and returns false; it returns true only when all
        // four are already granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            data.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            data.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            data.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            data.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (data.size() != 0) {
            ActivityCompat.requestPermissions(getActivity(), data.toArray(new String[1]), REQ_PERMISSION_CODE);
        } else {
            return true;
        }
        return false;
    }


    // 支付宝处理成功失败的状态码
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("支付失败");
                    mAgentWeb.getWebCreator().getWebView().loadUrl(getUrl());
                    break;
                case 1:
                    showToast("支付成功");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    private void toPay(final String content,WebView webView) {
        PayTask task = new PayTask(getActivity());
        // payInterceptorWithUrl returns true when the SDK takes over the URL as an Alipay H5
        // payment. Its callback reports result code "9000" as success (message 1); any other code
        // sends failure (message 0). When not intercepted, the URL is loaded normally.
        boolean isIntercepted = task.payInterceptorWithUrl(content, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                // 获取状态码
                String resultCode = result.getResultCode();
                // 向payHandler中传递数值
                if (resultCode.equals("9000")) {
                    payHandler.sendEmptyMessage(1);
                } else {
                    payHandler.sendEmptyMessage(0);
                }
            }
        });
        if(!isIntercepted){
            webView.loadUrl(content);
        }
    }

    /**
     * An empty string or unparseable JSON shows "支付参数错误". A parsed target missing either the mini
     * id or the route is dropped without any message.
     */
    private void miniWxPay(String param){
        if(TextUtils.isEmpty(param)){
            showToast("支付参数错误");
            return;
        }

        try{
            YzTargetType yzTargetType = gson.fromJson(param,YzTargetType.class);
            if(TextUtils.isEmpty(yzTargetType.getMini_id()) || TextUtils.isEmpty(yzTargetType.getMini_route())){
                return;
            }

            intentWXMiniProgram(yzTargetType);
        } catch(Exception e){
            e.getMessage();
            showToast("支付参数错误");
        }
    }

    private void intentWXMiniProgram(YzTargetType yzTargetType){
        // A new IWXAPI is created per call with the app id from resources. The launch request,
        // release version with the route as path, is sent from a separate thread.
        api = WXAPIFactory.createWXAPI(getContext(), getResources().getString(R.string.wx_app_id), false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = yzTargetType.getMini_id();
                req.path = yzTargetType.getMini_route();                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        }).start();
    }

    private void wxPayInitPara(String param){
        if(TextUtils.isEmpty(param)){
            showToast("支付参数错误");
            return;
        }

        // Only order_pay_id from the page's JSON is used. The server call returns the WeChat pay
        // parameters, and onComplete closes the loading dialog whether the call succeeded or
        // failed.
        OrderPayInfoModel orderPayInfoModel = gson.fromJson(param,OrderPayInfoModel.class);

        showSweetDialogLoading("处理中...");
        YzOrderUtils.getInstance(getContext()).orderPayByWx(getLoginUserId(), orderPayInfoModel.getOrder_pay_id(), new YzHttpCallback() {
            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onFailureCallback(int code, String error) {
                showToast(error);
            }

            @Override
            public void onSuccessCallback(String body) {

            }

            @Override
            public void onSuccessCallback(String body, YzBaseModel yzBaseModel) {
                // The pay parameters are taken from the data part of the response and passed to
                // wxPay. Failures show the server's error text as a toast.
                WxPayParaModel model = gson.fromJson(yzBaseModel.data,WxPayParaModel.class);
                wxPay(model);
            }

            @Override
            public void onComplete() {
                dismissSweetAlertLoadingDialog();
            }
        });

    }

    private WxPayParaModel wxPayParaModel;
    public void wxPay(WxPayParaModel wxPayParaModel) {

        // Stored so that wxPayCallback, run from onResume after returning from WeChat, knows a
        // payment was started here and can read its redirect URL.
        this.wxPayParaModel = wxPayParaModel;

        api = WXAPIFactory.createWXAPI(getContext(), getResources().getString(R.string.wx_app_id), false);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = wxPayParaModel.getConfig().getAppId();
                req.partnerId = wxPayParaModel.getConfig().getPartnerid();
                req.prepayId = wxPayParaModel.getConfig().getPrepayId();
                // Package value and sign type are fixed. The remaining fields, including the
                // signature, come from the server's config without changes.
                req.packageValue = "Sign=WXPay";
                req.signType = "MD5";
                req.nonceStr = wxPayParaModel.getConfig().getNonceStr();
                req.timeStamp = wxPayParaModel.getConfig().getTimestamp();
                req.sign = wxPayParaModel.getConfig().getPaySign();
                api.sendReq(req);

            }
        });
    }

    private void wxPayCallback() {
        // Reads the pay code saved by the WeChat result handling. init() clears it right away, so
        // each result is handled on one resume only. Only code 0 with stored pay parameters
        // navigates the WebView.
        String errCode = WxSpImp.getInstance(getContext()).getPayCode();

                if(!TextUtils.isEmpty(errCode)){
                    WxSpImp.getInstance(getContext()).init();
                    if(Integer.parseInt(errCode) == 0 && wxPayParaModel != null){
                        String redirectUrl = wxPayParaModel.getRedirect_url();
                        if(TextUtils.isEmpty(redirectUrl)){
                            // When the server gave no redirect URL, the mall URL is built from
                            // yz_domain and yz_i. It is signed in the same way as getUrl when a
                            // Byn token exists.
                            redirectUrl = String.format(getResources().getString(R.string.yz_mall_url),getResources().getString(R.string.yz_domain),getResources().getString(R.string.yz_i));

                            if(redirectUrl.startsWith(getString(R.string.yz_domain)) && !TjpUtils.isEmptyBynToken(getContext())){
                                redirectUrl = String.format(getString(R.string.yz_sign_url),redirectUrl,getResources().getString(R.string.byn_app_key),getLoginUserId(), YzUtils.getTimestamp(),YzUtils.getSign(getContext()));
                            }
                        }

                        mAgentWeb.getWebCreator().getWebView().loadUrl(redirectUrl);
                    }

        }
    }

}
