/*
 * Hosts a full-screen WebView that loads its page from a local caching proxy on localhost, and
 * exposes this activity to that page as the JavaScript object "Android". Page calls download
 * covers and videos into private cache directories, load ads through TTAdSdk, and start WeChat
 * login, sharing, payment and order-confirmation requests. Results go back to the page through
 * callJs, which builds a guarded call to a window function and runs it on the UI thread. The
 * request maps, ad flags and WeChat helpers are shared state, and the bridge methods that use the
 * helpers expect onCreate to have run first. A payment result arrives as an Intent extra and is
 * handled both at creation and in onNewIntent.
 */
package com.solrivo.jinrui;

import callback.AdInitCallback;

import core.BackPressCallback;
import core.CacheProxyServer;
import core.DramaWebViewClient;
import core.ExitRunnable;
import core.FullScreenAdListener;
import core.ImageVideoDownloader;
import core.InsetsListener;
import core.JsResultCallback;
import core.PayConstants;
import core.RewardVideoListener;
import core.SplashAdListener;
import core.WxLoginHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import services.AppUpdateChecker;
import services.WxShareHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import util.AdManagerHolder;
import util.NavBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import pay.WXPay;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    // 缓存请求映射
    public final HashMap<String, JSONObject> videoRequests = new HashMap<>();
    /**
     * Both maps are keyed by the page's "id" string, and putting the same id again replaces the
     * earlier request object. imageRequests receives every parsed cover request, even one later
     * rejected by the path check; videoRequests receives only requests that actually start a
     * download.
     */
    public final HashMap<String, JSONObject> imageRequests = new HashMap<>();

    /**
     * This is an instance field, so every new activity instance starts with true and runs the
     * WebView setup once during its own onCreate.
     */
    public Boolean firstLaunch = true;
    public WebView webView;
    /**
     * The local port of its serverSocket becomes the WebView's start URL; a null socket gives port
     * -1.
     */
    public CacheProxyServer proxyServer;

    public WxLoginHelper wxLoginHelper;

    /**
     * Used for the WeChat login API, as WXPay's initial appId, and for order confirmation;
     * webChatPay later overwrites WXPay.appId with the app id sent by the page.
     */
    public final String wxAppId = "YOUR_WECHAT_APP_ID"; // 自行申请

    public TTAdNative adNative;          // 广告加载器
    /**
     * startFullScreenAd and startAdPangle return early while this is false; startSplashScreenAd
     * does not check it.
     */
    public boolean adSdkReady = false;
    /**
     * Written only by setAgreementAgreed, with a value from the page.
     */
    public boolean agreementAgreed = false;
    public boolean rewardAdLoaded = false;
    public boolean fullScreenAdLoaded = false;




    /**
     * The order matters: window flags are applied before setContentView, the layout is inflated
     * before any findViewById, and the WebView is configured and given its JavaScript bridge
     * before loadUrl starts the page.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // 检查版本更新
        if (AppUpdateChecker.instance == null) {
            // The checker is a static singleton, so it is built by the first activity instance and
            // reused by later ones, while prepare() runs on every creation.
            AppUpdateChecker.instance = new AppUpdateChecker(this);
        }
        AppUpdateChecker updateChecker = AppUpdateChecker.instance;
        updateChecker.prepare();
        // The version request is enqueued on OkHttp's own threads, so onCreate does not wait for
        // it; the response goes to HttpCallback with code 1 and the shared checker.
        new OkHttpClient()
                .newCall(new Request.Builder().addHeader("Content-Type", "application/json")
                        .url("https://api.example/api/version/latest").build())
                .enqueue(new HttpCallback(1, updateChecker));

        // Passing the same value as flags and mask sets both bits and leaves the window's other
        // flags untouched.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

// 布局延伸到系统栏下方
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );


// 支持刘海屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // SHORT_EDGES lets content draw into a display cutout on the short edges of the screen;
        // the change applies only after setAttributes.
        lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);

// 沉浸式全屏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE //  系统栏显示或隐藏时布局保持稳定
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION         //  布局延伸到导航栏下方
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN              // 布局延伸到状态栏下方
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION                  // 隐藏系统导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN                       // 隐藏状态栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY                // 允许用户“滑出”显示系统 UI，之后会自动再隐藏
        );

        // The second setSystemUiVisibility above replaces the whole flag set of the first, which
        // is why it repeats the three layout flags before adding hide and immersive-sticky.
        setContentView(R.layout.activity_main);
        // The WXPay instance is created with this activity before its static appId is set to
        // wxAppId.
        WXPay.getInstance(this);
        WXPay.appId = wxAppId;
        if (firstLaunch) {
            // Cleared before setup so the block cannot run twice on the same instance.
            firstLaunch = false;
            // 初始化webView
            webView = findViewById(R.id.webview);

            // 检测导航栏：手势导航模式下视为没有导航栏
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                Context context = decorView.getContext();
                boolean hasNavigationBar;
                // The labelled block decides hasNavigationBar: gesture navigation, value 2 in a
                // settings key, counts as no bar, while an explicit 1, a failed lookup or an
                // exception defers to NavBarUtils.hasNavigationBar.
                detect:
                {
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        String[] keys = {"system_navigation_keys_enabled", "navigation_mode", "gesture_navigation",
                                "swipe_up_to_switch_apps_enabled"};
                        // Keys are tried in order, and the first one holding 1 or 2 decides the
                        // result; for example, values -1 then 2 skip the first key and then set
                        // the flag to false.
                        int index = 0;
                        while (true) {
                            if (index < keys.length) {
                                // With a default of -1, an absent key yields -1 instead of
                                // throwing, so it falls into the skip branch.
                                int mode = Settings.Secure.getInt(resolver, keys[index], -1);
                                if (mode != 2 && mode != 1) {
                                    index++;
                                    continue;
                                }
                                // Value 1 means button navigation, so the loop breaks and the
                                // result comes from NavBarUtils.
                                if (mode != 2) {
                                    break;
                                }
                            } else if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
                                // Reached only after every key was skipped and the device reports
                                // a permanent menu key; a missing resource id or any mode other
                                // than 2 defers to NavBarUtils.
                                int modeId = context.getResources()
                                        .getIdentifier("config_navBarInteractionMode", "integer", "android");
                                if (modeId <= 0 || context.getResources().getInteger(modeId) != 2) {
                                    break;
                                }
                            }
                            // Reached for value 2 in a key, for interaction mode 2, or when all
                            // keys were skipped and there is no permanent menu key.
                            hasNavigationBar = false;
                            break detect;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after any break out of the while loop and after a caught exception.
                    hasNavigationBar = NavBarUtils.hasNavigationBar(context);
                }
                if (hasNavigationBar) {
                    // getRootWindowInsets returns null while the decor view is not yet attached,
                    // hence the null check before reading the bottom inset.
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (insets == null || insets.getSystemWindowInsetBottom() <= 0
                            || !NavBarUtils.hasNavigationBar(decorView.getContext())) {
                        int heightId = decorView.getResources()
                                .getIdentifier("navigation_bar_height", "dimen", "android");
                        if (heightId > 0 && decorView.getResources().getDimensionPixelSize(heightId) > 0) {
                            NavBarUtils.hasNavigationBar(decorView.getContext());
                        }
                    }
                }
            }

            // 启用JavaScript
            webView.getSettings().setJavaScriptEnabled(true);

            // 允许自动播放媒体
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // 设置WebViewClient、
            webView.setWebViewClient(new DramaWebViewClient(this));

            // 允许DOM存储
            webView.getSettings().setDomStorageEnabled(true);
            // Together with DOM storage, this lets the page keep its own data between sessions.
            webView.getSettings().setDatabaseEnabled(true);

            // 缓存设置
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // 启用本地访问
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

            // Every @JavascriptInterface method of this activity becomes callable from the page as
            // window.Android.
            webView.addJavascriptInterface(this, "Android");

            // 加载本地资源到WebView

            try {
                // These are the same directory names that downloadVideo and downloadDramaImage
                // write into, and they are created before the proxy is given them.
                File vFiles = new File(getFilesDir(), "video_cache");
                File iFiles = new File(getFilesDir(), "image_cache");

                if (!vFiles.exists()) vFiles.mkdirs();
                if(!iFiles.exists()) iFiles.mkdirs();

                proxyServer = new CacheProxyServer(this,vFiles, iFiles);
                String url = "http://localhost:"
                        + (proxyServer.serverSocket == null ? -1 : proxyServer.serverSocket.getLocalPort());
                webView.loadUrl(url);

            } catch (IOException e) {
                e.printStackTrace();
                String url = "http://localhost:"
                        + (proxyServer != null && proxyServer.serverSocket != null ? proxyServer.serverSocket.getLocalPort() : -1);
                webView.loadUrl(url);
            }
        }

        // 支付回调：处理启动 Intent 中的支付结果
        handlePayResult(getIntent());

        // 返回键监听器
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

        // 初始化微信登录
        wxLoginHelper = new WxLoginHelper();
        // The application context is stored so the helper does not hold this activity.
        wxLoginHelper.context = getApplicationContext();
        wxLoginHelper.api = WXAPIFactory.createWXAPI(wxLoginHelper.context, wxAppId, true);
        wxLoginHelper.api.registerApp(wxAppId);
        // 初始化微信分享
        wxShareHelper = new WxShareHelper();
        // Sharing gets its own IWXAPI instance, registered separately from the login helper's
        // instance.
        wxShareHelper.context = getApplicationContext();
        wxShareHelper.api = WXAPIFactory.createWXAPI(wxShareHelper.context, "YOUR_WECHAT_APP_ID", true);
        wxShareHelper.api.registerApp("YOUR_WECHAT_APP_ID");

        // 处理安全软根视图
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.safeRoot), new InsetsListener(0)
        );

        // 初始化广告容器
        adContainer = findViewById(R.id.ad_container);
        // 注册广告SDK初始化回调
        AdInitCallback initCallback = new AdInitCallback(1, this);
        // Only the first callback registered stays in the static holder, so a later activity
        // instance does not replace the one created by the first.
        if (AdManagerHolder.initCallback == null) {
            AdManagerHolder.initCallback = initCallback;
        }


    }

    /**
     * A payment result sent to an activity that is already running arrives here and follows the
     * same path as the launch Intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePayResult(intent);
    }

    /**
     * Matches a substring anywhere in the lowercased URL, query included, testing jpg/jpeg, png,
     * gif, webp and bmp in that order. For example, "a.png?x=.jpg" gives "jpg" because jpg is
     * tested first. A null, empty or unmatched URL gives "".
     */
    public static String getImageExtension(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }

        String lowerUrl = url.toLowerCase();

        if (lowerUrl.contains(".jpg") || lowerUrl.contains(".jpeg")) {
            return "jpg";
        } else if (lowerUrl.contains(".png")) {
            return "png";
        } else if (lowerUrl.contains(".gif")) {
            return "gif";
        } else if (lowerUrl.contains(".webp")) {
            return "webp";
        } else if (lowerUrl.contains(".bmp")) {
            return "bmp";
        }

        return "";
    }
    @JavascriptInterface
    public void downloadDramaImage(String jsonString){
        try{
            JSONObject request = new JSONObject(jsonString);
            String url = request.getString("cover");
            String id = request.getString("id");

            // Stored before the path check and the cache check, so even a rejected or
            // already-cached request stays in the map.
            imageRequests.put(id, request);

            File dir = new File(getFilesDir(), "image_cache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String ext = getImageExtension(url);
            if (ext.isEmpty()) {
                // An unknown extension falls back to png, so id "9" with no match is saved as
                // image_cache/9.png.
                ext = "png";
            }
            File file = new File(dir, id + '.' + ext);
            // Rejects ids such as "../x" whose file would resolve outside the cache directory;
            // such a request ends silently.
            if (!isInsideDir(dir, file)) {
                return;
            }
            // An existing file counts as a hit, and the page gets the original request JSON
            // immediately, without a download.
            if(file.exists()){
                callJs("onImageDownloaded", request.toString());
                return;
            }

            // Mode 0 marks an image download for ImageVideoDownloader; mode 1 in downloadVideo
            // marks a video.
            new ImageVideoDownloader(this, file, 0).execute(url);

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @JavascriptInterface
    public void downloadVideo(String jsonString){

        try{
            JSONObject request = new JSONObject(jsonString);

            String url = request.getString("videoUrl");
            String id = request.getString("id");

            File dir = new File(getFilesDir(), "video_cache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, id + ".mp4");
            if (!isInsideDir(dir, file)) {
                return;
            }
            if(file.exists()){
                callJs("onVideoDownloaded", request.toString());
                return;
            }

            // Unlike images, the request is recorded only once a download will actually start.
            videoRequests.put(id, request);

            new ImageVideoDownloader(this, file, 1).execute(url);

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The separator is added to the prefix so that a sibling such as "video_cache2" does not pass
     * as inside "video_cache", and the directory itself is rejected. Canonical paths resolve ".."
     * and symbolic links first, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * func is inserted unescaped and must be a plain identifier. A non-empty params string is
     * passed as one quoted string argument, so callJs("webPayFile", "取消支付") runs
     * window.webPayFile("取消支付"). Null or empty params call the function with no arguments. The
     * typeof guard makes a missing function a no-op.
     */
    public final void callJs(String func,String params) {
        String js;
        if (params!=null&&!params.isEmpty()){
            // 参数作为转义后的JS字符串字面量传入
            js ="javascript:if(typeof window." + func + " === 'function') { "
                    + "window." + func + "(" + JSONObject.quote(params) + "); "
                    + "}";
        }else{
            js ="javascript:if(typeof window." + func + " === 'function') { "
                    + "window." + func + "(); "
                    + "}";
        }
        Log.d("WebView", "执行JS: " + js);

        // 页面经 JavaBridge 线程调用时，WebView 只能在主线程执行
        runOnUiThread(() -> webView.evaluateJavascript(js, new JsResultCallback()));
    }
    @JavascriptInterface
    public void exit(){
        // Mode 0 of ExitRunnable, run on the UI thread; initAdSdk uses mode 1 of the same class.
        runOnUiThread(new ExitRunnable(this, 0));
    }

    @JavascriptInterface
    public String getClipboard(String string){
        ClipboardManager cm =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if(clip!=null){
            ClipData.Item item = clip.getItemAt(0);
            String text = item.coerceToText(this).toString();
            Log.i("test","剪切板内容为 = " + text);
            return text;
        }
        return "";
    }

    @JavascriptInterface
    public void initAdSdk(){
        // 在主线程初始化广告SDK
        runOnUiThread(new ExitRunnable(this, 1));
    }

    @JavascriptInterface
    public void setAuthorization(String object){
    }

    // 实现JavaScript接口方法，用于设置协议同意状态
    @JavascriptInterface
    public void setAgreementAgreed(boolean value) {
        // The page sends a JavaScript boolean, which arrives here as a Java boolean.
        agreementAgreed = value;
        Log.d("AdInit", "用户协议同意状态: " + value);
    }

    @JavascriptInterface
    public void startBannerAd(){
    }

    @JavascriptInterface
    public void startFullScreenAd(String object){
        if (!adSdkReady) {
            return;
        }

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(object)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // A new TTAdNative is created for each call, and the load result goes to
        // FullScreenAdListener.
        TTAdSdk.getAdManager().createAdNative(this).loadFullScreenVideoAd(slot, new FullScreenAdListener(this));
    }

    /**
     * Set in onCreate from R.id.ad_container.
     */
    public RelativeLayout adContainer;
    public TTFullScreenVideoAd fullScreenVideoAd;
    public TTRewardVideoAd rewardVideoAd;
    public final String rewardActivityName = "RewardVideoActivity";

    @JavascriptInterface
    public void startSplashScreenAd(String object){
        TTAdNative splashAdNative = TTAdSdk.getAdManager().createAdNative(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(object)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(
                        (int) (width / density), (int) (height / density))
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        splashAdNative.loadSplashAd(adSlot, new SplashAdListener(this), 5000);
    }

    @JavascriptInterface
    public void startAdPangle(String object){
        try {

            JSONObject adSlot = new JSONObject(object);
            String codeId = adSlot.getString("codeId");
            String userId = adSlot.getString("userId");
            System.out.println("showAd");
            if (!adSdkReady) {
                Toast.makeText(this, "广告sdk未初始化成功", Toast.LENGTH_SHORT).show();
                callJs("adFailFun","广告SDK未初始化");
                return;
            }

            // loadRewardVideo reads this field, so it must be assigned before that call.
            adNative = TTAdSdk.getAdManager().createAdNative(this);
            loadRewardVideo(codeId, userId);
        }catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Requires adNative to be set, as startAdPangle does first. It uses a fixed 1080x1920 express
     * size and orientation 1, and the listener receives the slot id.
     */
    public final void loadRewardVideo(String adSlotId, String userId){

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setExpressViewAcceptedSize(1080, 1920)
                .setUserID(userId)
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        adNative.loadRewardVideoAd(
                adSlot,
                new RewardVideoListener(this,adSlotId)
        );
    }

    /**
     * The extra is read only when present; the -10 default applies only when it cannot be read as
     * an int. ERR_OK (0) calls webPaySuccess with no arguments, ERR_USER_CANCEL (-2) calls
     * webPayFile with "取消支付", and every other code calls it with "支付失败".
     */
    public final void handlePayResult(Intent intent) {
        int wxPayResult = -10;

        if (intent != null && intent.hasExtra("wechat_pay_result")) {
            wxPayResult = intent.getIntExtra("wechat_pay_result",-10);
            switch (wxPayResult){
                case BaseResp.ErrCode.ERR_OK:
                    callJs("webPaySuccess","");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callJs("webPayFile","取消支付");
                    break;
                default:
                    callJs("webPayFile","支付失败");

            }
        }
    }
    @JavascriptInterface
    public void startPay4alipay(String object){
        try {
            JSONObject order = new JSONObject(object);
            String orderInfo = order.getString("orderInfo");
            System.out.println(orderInfo);
            int payFlag = PayConstants.PAY_FLAG;
        }catch (JSONException e){
            System.out.println(e.getMessage());
        }

    }

    @JavascriptInterface
    public void webChatLogin(String object){

        if (wxLoginHelper !=null){
            // 方法1：通过API检测
            boolean wxInstalled = wxLoginHelper.api.isWXAppInstalled();

            // 方法2：如果API检测失败，再通过包名检查并记录日志
            if (!wxInstalled) {
                Log.d("WechatLogin", "Wechat is not detected as installed");
                // The package lookup only writes log lines; it does not change wxInstalled.
                Context context = wxLoginHelper.context.getApplicationContext();
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                    Log.d("WechatLogin", "Wechat found via package check");
                } catch (PackageManager.NameNotFoundException e) {
                    // 包名检查也未找到微信
                }
            }


            if (!wxInstalled) {
                Toast.makeText(
                        this,
                        "微信未安装或不支持",
                        Toast.LENGTH_LONG
                ).show();
            } else {
                if (!wxLoginHelper.api.isWXAppInstalled()) {
                    Toast.makeText(wxLoginHelper.context, "请先安装微信", Toast.LENGTH_SHORT).show();
                } else {
                    // The snsapi_userinfo scope and the "wechat_login" state go to WeChat with the
                    // request, and the outcome is not returned by this method.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_login";
                    wxLoginHelper.api.sendReq(req);
                }
            }
        }

    }

    public WxShareHelper wxShareHelper;

    /**
     * Needs contentId, episodeNumber, dramaTitle, descriptionText and invitationCode; any missing
     * key becomes a RuntimeException. Values are concatenated without URL encoding, so ids "7" and
     * "3" with code "AB" give ...?dramaId=7&episodeId=3&invitationCode=AB.
     */
    public final void shareArticle(String text,Boolean isTimeline){
        try{
            JSONObject object = new JSONObject(text);
            String id = object.getString("contentId");
            String number = object.getString("episodeNumber");
            String title = object.getString("dramaTitle");
            String description = object.getString("descriptionText");
            String code = object.getString("invitationCode");
            String shareUrl = "https://share.example/h5/?dramaId="+id+"&episodeId="+number+"&invitationCode="+code;

            // 使用缩略图
            Bitmap thumbnailBitmap = BitmapFactory.decodeResource(wxShareHelper.context.getResources(), R.drawable.share_thumb);

            /* ===== 分享到微信 ===== */
            wxShareHelper.shareWebPage(
                    shareUrl,
                    title,
                    description,
                    thumbnailBitmap,
                    isTimeline // true=朋友圈, false=微信好友
            );

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    @JavascriptInterface
    public void shareToWebMoments(String text){
        shareArticle(text,true);
    }
    @JavascriptInterface
    public void shareToWebChat(String text) {
        shareArticle(text,false);
    }

    @JavascriptInterface
    public void shareQRCode(String text){
        // 生成 400x400 的二维码图片
        Bitmap bitmap;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row, so point (x, y) lands at index y*width + x.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // 置位的点为黑色，其余为白色
                    boolean set = matrix.get(x, y);
                    pixels[offset + x] = set ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            throw new RuntimeException("Failed to create QR image from text due to underlying exception", e);
        }
        // 确认微信已安装
        if (!wxShareHelper.isWXInstalled()) {
            return;
        }
        // 1. 准备图片数据
        WXImageObject imageObject = new WXImageObject(bitmap);

        // 2. 构造消息
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        message.description = "";

        // 3. 生成缩略图数据
        message.thumbData = WxShareHelper.bitmapToBytes(bitmap);

        // 4. 创建请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction id distinct.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // Sent to a WeChat chat session, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 5. 发送
        wxShareHelper.api.sendReq(req);
    }

    @JavascriptInterface
    public void webChatPay(String object){
        try {
            JSONObject wechatPay = new JSONObject(object);
            String appid = wechatPay.getString("appid");
            WXPay.appId = appid;
            String nonceStr = wechatPay.getString("noncestr");
            String partnerId = wechatPay.getString("partnerid");
            String prepayId = wechatPay.getString("prepayid");
            String sign = wechatPay.getString("sign");
            String timestamp = wechatPay.getString("timestamp");
            WXPay.getInstance(this).pay(prepayId, partnerId, nonceStr, timestamp, sign);
        }catch (JSONException e){
            System.out.println(e.getMessage());
        }

    }
    @JavascriptInterface
    public void webChatOrderConfirmation(String string){
        // The page's string is passed unchanged as the query. A new IWXAPI built from wxAppId is
        // created for each call, and any exception is rethrown as a RuntimeException.
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = "requestMerchantTransfer";
        try {
            req.query = string;
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, wxAppId);
            iwxapi.sendReq(req);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
