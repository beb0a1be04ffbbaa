/*
 * Hosts the app's main hybrid screen. A Tencent X5 WebView shows bundled HTML pages or remote
 * URLs, and a bridge object registered as "JsInterface" lets those pages call native code for
 * login, payment, location, photo capture, scanning, media playback and sharing. Native results go
 * back by loading "javascript:" URLs into the same WebView, so the page must define the functions
 * named there (notification, getaddress, setphoneImg and so on). Background work for payment, the
 * version check and live-play lookups posts Message codes to mHandler, which was created on the
 * main thread. Identity and share fields set by bridge calls are read later when building Intents
 * for the player, scan and share screens.
 */
package com.jalrator.com.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jalrator.com.R;
import com.jalrator.com.UpdateManager;
import com.jalrator.com.alipay.PayResult;
import com.jalrator.com.alipay.PayUtils;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.ble.BLEActivity2;
import com.jalrator.com.client.MyHttpClient;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.dialog.ConfimDialog;
import com.jalrator.com.dialog.OKAlertDialog;
import com.jalrator.com.onlineplay.OnlinePlaySocketActivity;
import com.jalrator.com.onlineplay.PlayVideoOnlineSocketActivity;
import com.jalrator.com.onlineplay.PlayVideoSmallSocketActivity;
import com.jalrator.com.scan.ScanActivity;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.ui.pdf.PdfActivity;
import com.jalrator.com.ui.video.AudioActivity;
import com.jalrator.com.ui.video.FloatVideoActivity;
import com.jalrator.com.ui.video.PlayVideoOldActivity;
import com.jalrator.com.util.BaseUtil;
import com.jalrator.com.util.CameraUtils;
import com.jalrator.com.util.Common;
import com.jalrator.com.util.FixMemLeak;
import com.jalrator.com.util.LocationManagerUtils;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.MyWebSettings;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.util.ScreenSwitchUtils;
import com.jalrator.com.util.TakePhotoConfig;
import com.jalrator.com.util.touxiang.ImageUtil;
import com.jalrator.com.wxpay.Util;
import com.jalrator.com.wxpay.WxPay;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge methods run on a thread other than the UI thread, so the ones that touch views or show
 * dialogs switch over with runOnUiThread or web.post. Many others only write fields that
 * main-thread code reads later. Two receivers are registered in onCreate and unregistered in
 * onDestroy, so their lifetime matches this activity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Debounce window in milliseconds for XXlocation. A request within 1000 ms of the last
     * accepted one is dropped.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    //当前的shared
    private SharedPreferences sharePre;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the activity
     * reaches STARTED. Its result lambda is empty, so nothing from ScanActivity's result is read
     * here.
     */
    ActivityResultLauncher<Intent> scanresultLauncher;
    /**
     * Broadcast action that myReceiver handles by passing the "url" extra to playTime.
     */
    public static final String CLOSE_Request = "com.jalrator.com.closeVideo";
    //支付类型
    private int isPayType = 0;
    //版本号
    private String newVersion = "";
    /**
     * Passed unchanged to UpdateManager. It stays "0" until getNewVersion parses a server reply.
     */
    private String isforce = "0";//服务端返回
    /**
     * getNewVersion fetches this URL. shouldOverrideUrlLoading also passes it to OtherWebUrl.isOwn
     * as the first of two reference URLs.
     */
    private String serverPath = "https://backend.example/mykh/mykhAPI/APP_Region.php?ktype=GetMytyBanben0530";
    private String apkUrl;
    private String newinfo;//升级信息
    /**
     * Shown and updated by onProgressChanged, and hidden once a page reports 100.
     */
    public ProgressBar myProgressBar;
    /**
     * 设置使用文件选择器
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Set when the popup's camera option starts a capture. Read back when request code 6 returns
     * and handed to UCrop.
     */
    public Uri uriPhoto;
    /**
     * Bottom popup with camera, album and cancel options. Each option dismisses it itself.
     */
    private PopupWindow mPop;
    private BroadcastReceiver myReceiver;
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String lasturlJson = intent.getStringExtra("jp_url");
            String mUrl = intent.getStringExtra("jp_http");
            if (TextUtils.isEmpty(lasturlJson) && TextUtils.isEmpty(mUrl)) {
                return;
            }
            if (!TextUtils.isEmpty(lasturlJson)) {
                web.loadUrl("file:///android_asset/www/" + lasturlJson);
            } else if (!TextUtils.isEmpty(mUrl)) {
                web.loadUrl(mUrl);
            } else {
                web.loadUrl("file:///android_asset/www/myxs/myxiaoxi.html");
            }
        }
    };
    /**
     * Filled by the yshsb or gettobh bridge calls, or restored from MySharePreferences in
     * onPageFinished. bh also forms the fallback "only" value for the login page.
     */
    private String name, bh;
    public WebView web;
    //设置使用文件选择器
    private ValueCallback<Uri> mUploadMsg;
    private Intent mIntent;
    /**
     * Assigned in initWeb. onPageFinished calls setBlockNetworkImage on it, so initWeb must run
     * before any page finishes loading.
     */
    private WebSettings webSettings;
    /**
     * Both forwarded to the live player as "hxUserName" and "chatRoomId". playVideoOnline builds
     * the user name as lowercase UType, "_", then bh.
     */
    private String mHxUserName = null;
    private String mChatRoomId = null;
    private String MYTYLiveExitCode;//回调 关播
    private String PollUserKey;//使用UserKey
    private String UType;//登入类型
    private String UserKeyId;//用户Key
    private String token;
    private String onllineFX;
    private String mFid;
    private String courseDescription;
    //视频分享相关字段
    private String playShareImage;
    private String playShareContent;
    private String playShareDZ;
    private String playShareLogway;
    private String playShareMrsbh;
    private String playShareMryyhbh;
    /**
     * Crop output path shared by startPhotoZoom and startPhotoUCrop. onActivityResult decodes the
     * finished image from this same path.
     */
    public String outPath;
    /**
     * Chooses the page callback (get_imgurl when true, setphoneImg when false) and the UCrop
     * limits (800x800 free ratio when true, 1:1 capped at 390 when false).
     */
    private boolean isJournal = false;
    /**
     * Tag from the page that comes back unchanged as the second argument of the image callbacks.
     * An empty tag makes gethponeImg stop before showing the popup.
     */
    private String camera;//标识
    /**
     * "1" selects PlayVideoOnlineSocketActivity in the PLAYING_OK case. Any other value, including
     * null, selects PlayVideoSmallSocketActivity.
     */
    private String videoResouce = null;
    /**
     * Both set by playVideoOnline and forwarded to the live player as "callBack" and "jsonBody".
     */
    private String mCallBack = null;
    private String mJsonBody = null;
    private String jsonData;
    private String streamUrlString;
    private String playVideoOnlineFid;
    private String hx_name;
    private String imid;
    /**
     * Defaults to "0" until yshsb or the restore in onPageFinished replaces it.
     */
    private String UriinvSecond = "0";//推荐人记录表second
    /**
     * HTTP_ERROR, SDK_PAY_FLAG and the PLAYING_* values are Message.what codes for mHandler.
     * REQUESTCODE_*, REFRESH, REQUEST_CODE_PICK_IMAGE and REQUEST_CODE are activity request codes.
     * The two sets never meet, so HTTP_ERROR and REQUEST_CODE_PICK_IMAGE can both be 0.
     */
    private static final int SDK_PAY_FLAG = 1;
    public static final int REQUESTCODE_PICK = 2; // 相册选图标记2
    public static final int REQUESTCODE_CUTTING = 4; // 图片裁切标记4
    private static final int HTTP_ERROR = 0;
    private static final int PLAYING_NO = 12;
    private static final int PLAYING_OK = 11;
    private static final int PLAYING_NETERROR = 13;
    private static final int REFRESH = 53;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    /**
     * Per-page counters for saveMarker. Held only in memory, so they start empty again whenever
     * the activity is recreated.
     */
    public Map<String, Integer> mHtmlFirst = new HashMap<>();
    /**
     * Sequence number passed to every JPush alias and tag call. It is never changed here.
     */
    public int sequence = 1;
    public static final String REFRESH_MAIN = "REFRESH_MAIN_RECEIVER";
    /**
     * Preferences file that setalias writes "alias" into. It is separate from the "myty" file
     * behind sharePre and the "SharedPreferences_Myty" file written by sendtoken.
     */
    public static final String PREFERENCES = "SharedPreferences_MYTY";
    /**
     * Time of the last accepted XXlocation call. It is updated only when a call passes the
     * debounce.
     */
    private long lastClickTime = 0;
    /**
     * Set by mytysys or mytyBLE. reqscan builds its request URL from mBaseUrl and sends mJwt as
     * "auth", so one of those must run first.
     */
    private String mBaseUrl;
    private String mJwt;
    /**
     * True only after a continuous location request has delivered an address. onPageFinished then
     * stops location once a page outside "/ERP/H5/" finishes.
     */
    private boolean isGPSopen = false;
    /**
     * Request code for the live player. A non-OK result for it reloads the WebView in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 14;// 直播页面请求码
    /**
     * Passed to UCrop's setCircleDimmedLayer. The page turns it off only by passing the exact
     * string "false".
     */
    public boolean crop = true;

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the status bar style and then locks portrait before the layout is inflated.
        Common.setStatusBar(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main_webview);
        // The returned registration ID is discarded here. onPageFinished reads it again when the
        // login page loads.
        JPushInterface.getRegistrationID(MainActivity.this);
        Log.i("caohai", "onCreate-mainactivity");
        web = findViewById(R.id.webView1);
        myProgressBar = findViewById(R.id.myProgressBar);
        // Must run before the first loadUrl: it installs the JsInterface bridge and assigns
        // webSettings, which onPageFinished depends on.
        initWeb(web);
        //注册广播接收登入页返回信息；
        IntentFilter mainFilter = new IntentFilter(REFRESH_MAIN);
        // From Android O the flags overload of registerReceiver is used, asking for a receiver
        // that is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(myBroadcastReceiver, mainFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, mainFilter);
        }
        String lasturlJson = getIntent().getStringExtra("jp_url");
        String mUrl = getIntent().getStringExtra("jp_http");
        // Clearing with true also removes disk-cached files, so the first page is fetched again
        // instead of served from an older cache.
        web.clearCache(true);
        if (!TextUtils.isEmpty(lasturlJson)) {
            web.clearFocus();
            web.loadUrl("file:///android_asset/www/" + lasturlJson);
        } else if (!TextUtils.isEmpty(mUrl)) {
            web.loadUrl(mUrl);
        } else {
            web.loadUrl("file:///android_asset/www/myxs/myxs.html");
        }
        // Downloads are not handled in the WebView. The URL is handed to whatever app handles
        // ACTION_VIEW for it.
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The result lambda is empty, so launching ScanActivity through this launcher only starts
        // the screen.
        scanresultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        // The "myty" preferences file holds "isfirsts", "addresslocation" and the "only" value
        // read on the login page.
        sharePre = getSharedPreferences("myty", Activity.MODE_PRIVATE);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(url)) {
                    // Login page: sends the JPush registration ID and versionCode to getDevice,
                    // then sends getKeyChainUUID the stored "only" value. With no stored value it
                    // falls back to bh followed by "_only", for example bh "12" gives "12_only"
                    // after the fixed prefix.
                    if (url.indexOf("MytyLogin.html") > 0) {
                        String rID = JPushInterface.getRegistrationID(MainActivity.this);
                        Log.i("caohai", "registrationID:" + rID);
                        String versionCode = "" + getNowVersion();
                        web.loadUrl("javascript:getDevice('" + rID + "','" + versionCode + "')");
                        String shared = sharePre.getString("only", bh + "_only");
                        web.loadUrl("javascript:getKeyChainUUID('游客." + shared + "')");
                    } else if (url.indexOf("myxs.html") > 0) {
                        web.loadUrl("javascript:settobh()");
                        MytyApplication.getApplication().Initialization();
                        //清除缓存
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web.clearHistory();
                                web.clearCache(true);
                            }
                        });
                    } else if (url.indexOf("www/ERP/H5_myzg_kbindex.html") > 0) {
                        // This page gets a single-shot location (false), so isGPSopen stays false
                        // for it.
                        XXlocationAddress(false);
                    }
                    // Any finished page outside "/ERP/H5/" stops continuous location if it was
                    // started, and resets the flag so this runs once.
                    if (url.indexOf("/ERP/H5/") < 0) {
                        if (isGPSopen) {
                            isGPSopen = false;
                            LocationManagerUtils.getInstance(MainActivity.this).onDestroyAddress();
                        }
                    }
                }
                webSettings.setBlockNetworkImage(false); // 解决图片不显示
                if (TextUtils.isEmpty(MytyApplication.address)) {
                }
                // getDeviceInfo is sent after every finished page, so each page can read the
                // device info without asking for it.
                web.loadUrl("javascript:getDeviceInfo('" + MytyApplication.device_info + "')");
                // An empty playShareLogway means a fresh process or a logout_zi. In that case the
                // identity fields are reloaded from the values yshsb saved through
                // MySharePreferences.putMap, using the same keys.
                if (TextUtils.isEmpty(playShareLogway)) {
                    UType = MySharePreferences.getString(MainActivity.this, "UType");
                    bh = MySharePreferences.getString(MainActivity.this, "bh");
                    UserKeyId = MySharePreferences.getString(MainActivity.this, "UserKeyId");
                    UriinvSecond = MySharePreferences.getString(MainActivity.this, "UriinvSecond");
                    name = MySharePreferences.getString(MainActivity.this, "name");
                    playShareLogway = MySharePreferences.getString(MainActivity.this, "playShareLogway");

                    playShareMrsbh = MySharePreferences.getString(MainActivity.this, "playShareMrsbh");
                    playShareMryyhbh = MySharePreferences.getString(MainActivity.this, "playShareMryyhbh");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // 支付宝、微信支付跳转外部应用，其他站点的网址交给系统浏览器，本站及当前页所在站点的网址另开页面或当前页加载
                if (url.startsWith("alipays://platformapi/startApp?") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "未安装支付应用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A URL that OtherWebUrl.isOwn rejects against both serverPath and the current
                    // page goes to an external app. If no app can open it, the exception is
                    // swallowed and nothing happens.
                    if (!OtherWebUrl.isOwn(url, serverPath) && !OtherWebUrl.isOwn(url, view.getUrl())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                    } else if (OtherWebUrl.isExist(url)) {
                        onOtherWeb(url);
                    } else {
                        web.loadUrl(url);
                    }
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The string overload only hides the soft keyboard and defers to the base class.
                // The routing above applies only when the request overload is invoked.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error sends the WebView back to the bundled home page.
                web.loadUrl("file:///android_asset/www/myxs/myxs.html");
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

            //监听加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //打开文件选择器
            @Override
            public boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
                return true;
            }

            // Older WebView versions call these openFileChooser overloads with a single-Uri
            // callback. All of them launch the same picker with the same request code.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMsg = valueCallback;
                Intent intent = ImageUtil.choosePicture();
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                mIntent = intent;
            }
        });
        // Handles two actions. A payment result broadcast reads "Resultcode", defaulting to -2, so
        // a missing extra counts as failure and only 0 reports SUCCESS to the page. CLOSE_Request
        // forwards its "url" extra to playTime.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.meiyuekh.com.resultcode.broadcast")) {
                    int resultCode = intent.getIntExtra("Resultcode", -2);
                    if (resultCode == 0) {
                        web.loadUrl("javascript:notification('SUCCESS','1')");
                    } else {
                        web.loadUrl("javascript:notification('FAIL','1')");
                        Toast.makeText(MainActivity.this, R.string.payment_failure, Toast.LENGTH_SHORT).show();
                    }
                } else if (action.equals(CLOSE_Request)) {
                    String url = intent.getStringExtra("url");
                    playTime(url);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meiyuekh.com.resultcode.broadcast");
        intentFilter.addAction(CLOSE_Request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
        // Starts the background version check. Its result arrives later as message 25 on mHandler.
        getNewVersion();
    }

    public void initWeb(WebView web) {
        // Remote debugging of web content is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        MyWebSettings.MainInitWebSettings(web);
        // Exposes the bridge to page scripts as window.JsInterface. Only its @JavascriptInterface
        // methods are callable from JavaScript.
        web.addJavascriptInterface(new JsInterface(this), "JsInterface");//自定义拦截
        webSettings = web.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        String appCachePath = appCacheDir + "/" + "webviewCache.db";
        Log.i("caohai", "appCachePath:" + appCachePath);
        //直接用这句 代替Database.setAppCachePath()
        if (Build.VERSION.SDK_INT < 28) {
            File file = getDatabasePath(appCachePath);
            webSettings.setAppCachePath(file.getPath());
        }
        CookieManager instance = CookieManager.getInstance();
        // Third-party cookies are accepted for this WebView.
        instance.setAcceptThirdPartyCookies(web, true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.w("MainActivity", "DFF_MainActivity-onSaveInstanceState 被回收了");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from another screen. getIntent keeps the
        // launching intent, so the same jp_url page is reloaded each time. A path that
        // ScreenSwitchUtils.isEmptyHTML accepts is loaded, and any other path falls back to the
        // home page.
        if (null != getIntent().getStringExtra("jp_url")) {
            String lasturlJson = getIntent().getStringExtra("jp_url");
            if (!TextUtils.isEmpty(lasturlJson)) {
                if (ScreenSwitchUtils.isEmptyHTML(MainActivity.this, lasturlJson)) {
                    web.loadUrl("file:///android_asset/www/" + lasturlJson);
                } else {
                    web.loadUrl("file:///android_asset/www/myxs/myxs.html");
                }
            }
        }
        //首先判断是否是第一次进入
        String first = sharePre.getString("isfirsts", "0");
        // First-launch flag: "0" (the default when missing) becomes "1". commit writes
        // synchronously before onStart continues.
        if ("0".equals(first)) {
            // 第一次进入程序
            SharedPreferences.Editor edit = sharePre.edit();
            edit.putString("isfirsts", "1");
            edit.commit();
        }
    }

    public void XXlocationAddress() {
        // The no-argument form asks for continuous location. The reqAddress bridge calls use it.
        XXlocationAddress(true);
    }

    /**
     * 获取当前定位
     *
     * @param isContinuous 定位方式  true-持续定位 false-单次定位
     */
    public void XXlocationAddress(boolean isContinuous) {
        // Consent gate. "addresslocation" equal to "0" shows the consent dialog. Agreeing stores
        // "1" and proceeds, while disagreeing only dismisses, so the dialog appears again on the
        // next request. Once "1" is stored, location starts directly.
        String locationStatusCode = sharePre.getString("addresslocation", "0");
        //对用户权限进行校验 0未启用 1已启用
        if (TextUtils.equals(locationStatusCode, "0")) {
            ConfimDialog confimDialog = new ConfimDialog(this, "你好！是否同意APP使用手机定位获取包括通过gps、wifi信号接入点和GNSS信息、IP地址、基站信息以及其他能够用于定位的传感器信息获取当前位置，");
            confimDialog.leftClick("【不同意】", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confimDialog.dismiss();
                }
            }).rightClick("【同意】", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confimDialog.dismiss();
                    //启动定位的状态码存储
                    SharedPreferences.Editor edit = sharePre.edit();
                    edit.putString("addresslocation", "1");
                    edit.commit();
                    XXlocation(isContinuous);
                }
            }).show();
        } else {
            XXlocation(isContinuous);
        }
    }

    /**
     * 获取当前定位
     *
     * @param isContinuous 定位方式  true-持续定位 false-单次定位
     */
    public void XXlocation(boolean isContinuous) {
        // Debounce: with accepted calls at 5000 ms, a call at 5600 is dropped (600 < 1000) and one
        // at 6100 is accepted. Location starts only when both fine and coarse permissions are
        // granted. A denial shows a toast only when it is permanent.
        long currentTime = java.util.Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;
        List<String> mNormal = new ArrayList<>();
        mNormal.add(Manifest.permission.ACCESS_FINE_LOCATION);
        mNormal.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        XXPermissions.with(this).permission(mNormal).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    locationAddress(isContinuous);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    Toast.makeText(MainActivity.this, "定位、被拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 定位获取当前地理位置：输出
     */
    public void locationAddress(boolean isContinuous) {
        // The isContinuous flag reaches LocationManagerUtils through getInstance. Address results
        // are handled on the UI thread because they load URLs into the WebView.
        LocationManagerUtils.getInstance(MainActivity.this, isContinuous).setAddressCallback(new LocationManagerUtils.AddressCallback() {
            @Override
            public void onGetAddress(Address address) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MytyApplication.city = address.getLocality();
                        //控制定位是否持续 默认单次定位
                        if (isContinuous) {
                            isGPSopen = true;
                        }
                        // Sends every address line to getaddress in order until getAddressLine
                        // returns null. MytyApplication.address ends up holding the last line.
                        for (int i = 0; address.getAddressLine(i) != null; i++) {
                            MytyApplication.address = address.getAddressLine(i);
                            web.loadUrl("javascript:getaddress('" + MytyApplication.address + "')");
                        }
                    }
                });
            }

            @Override
            public void onGetLocation(double j, double w) {
                // Stores j and w in MytyApplication and sends them to getParam in that order.
                MytyApplication.jd = j;
                MytyApplication.wd = w;
                web.loadUrl("javascript:getParam('" + MytyApplication.jd + "','" + MytyApplication.wd + "')");
            }

            @Override
            public void onSatellites(String satellite) {
            }
        });

    }

    /**
     * 自定义的导航键 监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always routed through mFinish. The method returns false for every key, including
        // Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mFinish();
        }
        return false;
    }

    /**
     * Decides Back from the current URL. The login and home pages always show the exit dialog.
     * Otherwise the app goes back in history, except when the page was first reached from the
     * login page. For example, a course page with history whose original URL is not the login page
     * simply goes back. With no history the exit dialog appears.
     */
    public void mFinish() {
        if (null == web) showDialog();
        String originalUrl = web.getOriginalUrl();
        Log.i("caohai", "url:" + originalUrl);
        String url = web.getUrl();
        if (url.indexOf("MytyLogin.html") != -1 || url.indexOf("myxs.html") != -1) {
            showDialog();
        } else {
            if (web.canGoBack()) {
                // These three pages always go back even when their original URL was the login
                // page, so that check is applied only to other pages.
                if (url.indexOf("conceal.html") != -1 || url.indexOf("register.html") != -1 || url.indexOf("mrsgetpass.html") != -1) {
                    web.goBack();
                } else if (originalUrl.indexOf("MytyLogin.html") != -1) {
                    showDialog();
                } else {
                    web.goBack();
                }
            } else {
                showDialog();
            }
        }
    }

    private boolean myLastUrl() {
        // True when the history entry just before the current one has "MytyLogin" in its URL.
        WebBackForwardList webBackForwardList = web.copyBackForwardList();
        if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
            WebHistoryItem item = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
            if (item != null && item.getUrl().indexOf("MytyLogin") != -1) {
                return true;
            }
        }
        return false;
    }

    // 设置推送别名
    public void setAlias(String alias) {
        // Reinitializes the application object, binds the JPush alias with the shared sequence
        // number, and attaches the alias to Bugly crash reports as "bh" together with a fixed
        // scene tag.
        MytyApplication.getApplication().Initialization();
        JPushInterface.setAlias(MainActivity.this, sequence, alias);//极光推送别名
        CrashReport.putUserData(MainActivity.this, "bh", alias);
        CrashReport.setUserSceneTag(this, 5555);
    }

    // QQ、微信登录认证
    private void authorization(SHARE_MEDIA platform) {
        // Umeng OAuth. On completion QQ sends data's "uid" and WeChat sends "unionid" to getQQWX
        // with the label "QQ" or "WX". Error and cancel only log, so the page gets no callback in
        // those cases.
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //授权开始的回调
                Log.d("Share", "onStart 授权开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.d("Share", "onComplete 授权完成");
                //usid用户在APP下的唯一标识,openid是用户在APP下的唯一标识
                if (SHARE_MEDIA.QQ.equals(platform)) {
                    web.loadUrl("javascript:getQQWX('" + data.get("uid") + "','" + "QQ" + "')");
                } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                    web.loadUrl("javascript:getQQWX('" + data.get("unionid") + "','" + "WX" + "')");
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.d("Share", "onError 授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.d("Share", "onCancel 授权取消");
            }
        });
    }

    public void onOtherWeb(String loadUrl) {
        // Opens the URL in OtherWebActivity, passed as the "WebURL" extra.
        Intent intent = new Intent(MainActivity.this, OtherWebActivity.class);
        intent.putExtra("WebURL", loadUrl);
        startActivity(intent);
    }

    /**
     * 提交评论
     */
    public void commentSumbit(String url, Map<String, String> params) {
        // commentSuccess('1') is sent as soon as the request succeeds, before the reply is parsed.
        // The parsed "data" object is discarded, so a malformed reply only logs. A failed request
        // shows a toast and sends nothing to the page.
        new TaskCon("name", url, params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String msg) {
                web.loadUrl("javascript:commentSuccess('1')");
                Log.i("caohai", "msghaohaoa:" + msg);
                try {
                    String data = new JSONObject(msg).getString("data").toString();
                    new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                showToast("请求失败");
            }
        }).execute();
    }

    /**
     * 查询直播是否正在进行
     */
    private void isPlaying(String fid, final String playurl) {
        // Runs on OkHttp's thread and reports through mHandler. A network failure sends
        // PLAYING_NETERROR. A reply whose data.isOK is "1" sends PLAYING_OK with playurl as obj,
        // and any other isOK sends PLAYING_NO. MYTYLiveExitCode is stored before the message goes
        // out. A parse error sends no message at all.
        MyHttpClient.toGet("https://backend.example/myxs2/myxsAPI/Myxs_insertzb.php?kType=get_zb_isOK&fid=" + fid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = PLAYING_NETERROR;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Log.i("caohai", "msghaohaoa:" + msg);
                try {
                    String data = new JSONObject(msg).getString("data").toString();
                    JSONObject json = new JSONObject(data);
                    String isOK = json.getString("isOK");
                    MYTYLiveExitCode = json.getString("MYTYLiveExitCode");
                    Log.i("caohai", "MYTYLiveExitCode:" + MYTYLiveExitCode);
                    Message message = new Message();
                    message.obj = playurl;
                    if (isOK.equals("1")) {
                        message.what = PLAYING_OK;
                    } else {
                        message.what = PLAYING_NO;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出确认弹窗
     */
    private void showDialog() {
        // Exit confirmation. Confirm dismisses and finishes the activity, and cancel only
        // dismisses.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_layout);
        Button confirmButton = (Button) dialog.findViewById(R.id.confirm_bt_id);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_bt_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取服务端最新版本信息
     */
    private void getNewVersion() {
        // Reads "data", "isforce", "url" and "info" from the reply. Message 25 is sent only while
        // the activity is not finishing. A network failure is ignored, and a missing key throws
        // JSONException before any message, so no update prompt appears in either case.
        MyHttpClient.toGet(serverPath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                try {
                    JSONObject json = new JSONObject(msg);
                    newVersion = json.getString("data").toString();
                    isforce = json.getString("isforce").toString();
                    apkUrl = json.getString("url").toString();
                    newinfo = json.getString("info").toString();
                    Log.i("caohai", "apkUrl:" + apkUrl);
                    if (!isFinishing()) {
                        Message message = new Message();
                        message.what = 25;
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 升级前申请读取媒体权限
     */
    public void getNewVersionPermission() {
        // Asks for the media read permissions. When all are granted it sends message 25 again, so
        // the stored newVersion is compared once more.
        List<String> mVersionList = new ArrayList<>();
        mVersionList.add(Manifest.permission.READ_MEDIA_VIDEO);
        mVersionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        XXPermissions.with(this).permission(mVersionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    Message message = new Message();
                    message.what = 25;
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(MainActivity.this, "权限受限，部分权限未正常授予", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    Toast.makeText(MainActivity.this, "拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "获取权限失败，无法获得相机和文件读取权限，", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * js交互类
     */
    private final class JsInterface {
        Context curContext;

        // 继承上下文
        JsInterface(Context context) {
            this.curContext = context;
        }

        /**
         * QQ微信登入
         */
        @JavascriptInterface
        public void Oauth(String type) {
            // Config is applied before the check. "QQ" proceeds only when QQ is installed and
            // otherwise does nothing. "WX" checks WeChat support and shows a toast when missing.
            // Any other type is ignored.
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI shareAPI = UMShareAPI.get(MainActivity.this);
            shareAPI.setShareConfig(config);
            if ("QQ".equals(type)) {
                if (shareAPI.isInstall(MainActivity.this, SHARE_MEDIA.QQ)) {
                    authorization(SHARE_MEDIA.QQ);
                }
            } else if ("WX".equals(type)) {
                if (Util.isWXAppInstalledAndSupported(MainActivity.this)) {
                    authorization(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(MainActivity.this, "未检测到微信APP", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @JavascriptInterface
        public void showPDF(String fileUrl) {
            // An empty URL shows a toast and returns without opening PdfActivity.
            if (TextUtils.isEmpty(fileUrl)) {
                showToast("PDF地址异常");
                return;
            }
            Intent intent = new Intent(MainActivity.this, PdfActivity.class);
            intent.putExtra("FileURl", fileUrl);
            startActivity(intent);
        }

        /**
         * 定位获取当前地理位置
         */
        @JavascriptInterface
        public void reqAddress(String arg) {
            // The argument is ignored and both overloads do the same. They switch to the UI thread
            // because XXlocationAddress may show a dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XXlocationAddress();
                }
            });
        }

        /**
         * 定位获取当前地理位置
         */
        @JavascriptInterface
        public void reqAddress() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XXlocationAddress();
                }
            });
        }

        @JavascriptInterface
        public void gettobh(String PollUserKey, String UType, String bh) {
            // Stores the three values in memory only. Unlike yshsb, nothing is persisted, so they
            // are gone once the process restarts.
            MainActivity.this.bh = bh;
            MainActivity.this.UType = UType;
            MainActivity.this.PollUserKey = PollUserKey;
        }

        /**
         * 返回
         */
        @JavascriptInterface
        public void toFinish() {
            // mFinish reads the WebView and may show a dialog, so it is posted to the UI thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFinish();
                }
            });
        }

        /**
         * 新增直播
         */
        public void XXOnlinePlaySocket(String json) {
            try {
                JSONObject obj = new JSONObject(json);//获取Json对象
                String data = obj.getString("data");
                onllineFX = obj.getString("fx");
                JSONObject jsonOBJ = new JSONObject(data);
                jsonData = jsonOBJ.getString("qn_json");
                mFid = jsonOBJ.getString("fid");
                imid = jsonOBJ.getString("imid");
                String LiveID = jsonOBJ.getString("LiveID");
                hx_name = jsonOBJ.getString("hx_name");
                courseDescription = jsonOBJ.getString("CourseDescription");
                streamUrlString = jsonOBJ.getString("streamUrlString");//拉流地址
                mHxUserName = hx_name;
                Intent intent = new Intent(MainActivity.this, OnlinePlaySocketActivity.class);
                intent.putExtra("jsonData", jsonData);
                intent.putExtra("streamUrlString", streamUrlString);
                intent.putExtra("fid", mFid);
                intent.putExtra("imid", imid);
                intent.putExtra("LiveID", LiveID);
                intent.putExtra("hx_name", hx_name);
                intent.putExtra("onlinefx", onllineFX);
                intent.putExtra("token", token);
                intent.putExtra("playShareLogway", playShareLogway);
                intent.putExtra("playShareMryyhbh", playShareMryyhbh);
                intent.putExtra("playShareMrsbh", playShareMrsbh);
                intent.putExtra("bh", bh);
                intent.putExtra("UserKeyId", UserKeyId);
                intent.putExtra("UriinvSecond", UriinvSecond);
                intent.putExtra("name", name);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 新增直播
         */
        @JavascriptInterface
        public void izb(String json) {
            List<String> mIzbList = new ArrayList<>();
            mIzbList.add(Manifest.permission.RECORD_AUDIO);
            mIzbList.add(Manifest.permission.CAMERA);
            XXPermissions.with(MainActivity.this).permission(mIzbList).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    //是否获取所有的权限
                    if (all) {
                        XXOnlinePlaySocket(json);
                    } else {
                        //提示用户部分权限被授予，检测到了用户勾选了不在提示
                        Toast.makeText(MainActivity.this, "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    //是否也获取权限被永久拒绝，如果追加提示成功是否不在提示字段，即禁止弹授权框
                    if (never) {
                        Toast.makeText(MainActivity.this, "录音、摄像权被拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                        ConfimDialogT("录音、摄像权限受限，是否跳转到应用权限设置", permissions);
                        XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                    } else {
                        //权限获取失败
                        Toast.makeText(MainActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * 返回token
         */
        @JavascriptInterface
        public void sendtoken(String datatoken) {
            // Keeps the token in three places: this field (forwarded to the live screen),
            // MytyApplication.token, and the "SharedPreferences_Myty" file, written synchronously
            // with commit.
            Log.i("caohai", "token received");
            SharedPreferences myty = getSharedPreferences("SharedPreferences_Myty", MODE_PRIVATE);
            SharedPreferences.Editor edit = myty.edit();
            token = datatoken;
            MytyApplication.token = datatoken;
            edit.putString("token", datatoken);
            edit.commit();
        }

        /**
         * 照片
         */
        @JavascriptInterface
        public void getJournalImg(String camera, String crop) {
            // Only the exact string "false" turns off the circular crop overlay. Any other value,
            // including null, leaves it on. isJournal true sends the result to the journal
            // callback with an 800x800 crop limit.
            if (TextUtils.equals(crop, "false")) {
                MainActivity.this.crop = false;
            } else {
                MainActivity.this.crop = true;
            }
            MainActivity.this.camera = camera;
            isJournal = true;
            gethponeImg();
        }

        @JavascriptInterface
        public void getJournalImg(String camera) {
            MainActivity.this.crop = true;
            MainActivity.this.camera = camera;
            isJournal = true;
            gethponeImg();
        }

        @JavascriptInterface
        public void gethponeImg(String camera, String crop) {
            // isJournal false sends the result to setphoneImg and crops 1:1 at up to 390 px.
            if (TextUtils.equals(crop, "false")) {
                MainActivity.this.crop = false;
            } else {
                MainActivity.this.crop = true;
            }
            isJournal = false;
            MainActivity.this.camera = camera;
            gethponeImg();
        }

        @JavascriptInterface
        public void gethponeImg(String camera) {
            MainActivity.this.crop = true;
            isJournal = false;
            MainActivity.this.camera = camera;
            gethponeImg();
        }

        /**
         * 图片处理
         */
        public void gethponeImg() {
            List<String> mImgList = new ArrayList<>();
            mImgList.add(Manifest.permission.CAMERA);
            mImgList.add(Manifest.permission.READ_MEDIA_AUDIO);
            mImgList.add(Manifest.permission.READ_MEDIA_VIDEO);
            mImgList.add(Manifest.permission.READ_MEDIA_IMAGES);
            XXPermissions.with(MainActivity.this).permission(mImgList).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    //是否获取所有的权限
                    if (all) {
                        if (TextUtils.isEmpty(camera)) return;
                        showPopWindow();//弹出选择图片窗口
                    } else {
                        //提示用户部分权限被授予，检测到了用户勾选了不在提示
                        Toast.makeText(MainActivity.this, "摄像头权限受限，部分权限未正常授予", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    //是否也获取权限被永久拒绝，如果追加提示成功是否不在提示字段，即禁止弹授权框
                    if (never) {
                        Toast.makeText(MainActivity.this, "摄像头拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                        ConfimDialogT("摄像头权限受限，是否跳转到应用权限设置", permissions);
                    } else {
                        //权限获取失败
                        Toast.makeText(MainActivity.this, "获取权限失败，无法获得相机和文件读取权限，", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * 保存用户身份信息
         */
        @JavascriptInterface
        public void yshsb(String UType, String bh, String UserKeyId, String UriinvSecond, String name) {
            // Keeps identity in memory and persists it under the keys onPageFinished restores
            // from. playShareLogway mirrors UType.
            MainActivity.this.UType = UType;
            MainActivity.this.bh = bh;
            MainActivity.this.UserKeyId = UserKeyId;
            MainActivity.this.UriinvSecond = UriinvSecond;
            MainActivity.this.name = name;
            playShareLogway = MainActivity.this.UType;
            //存入sharePreferences
            Map<String, String> saveMgs = new HashMap<>();
            saveMgs.put("UType", UType);
            saveMgs.put("bh", bh);
            saveMgs.put("UserKeyId", UserKeyId);
            saveMgs.put("UriinvSecond", UriinvSecond);
            saveMgs.put("name", name);
            saveMgs.put("playShareLogway", playShareLogway);
            // Whatever the UType, both playShareMrsbh and playShareMryyhbh become bh. With an
            // empty UType neither value is changed or saved.
            if (!TextUtils.isEmpty(UType)) {
                if ("mrs".equals(UType.toLowerCase())) {
                    playShareMrsbh = MainActivity.this.bh;
                    playShareMryyhbh = MainActivity.this.bh;
                    saveMgs.put("playShareMrsbh", playShareMrsbh);
                    saveMgs.put("playShareMryyhbh", playShareMryyhbh);
                } else {
                    playShareMrsbh = MainActivity.this.bh;
                    saveMgs.put("playShareMrsbh", playShareMrsbh);
                    playShareMryyhbh = MainActivity.this.bh;
                    saveMgs.put("playShareMryyhbh", playShareMryyhbh);
                }
            }
            MySharePreferences.putMap(MainActivity.this, saveMgs);
        }

        /**
         * 播放视频
         */
        @JavascriptInterface
        public void ysvoClick(String mytyzh, String fid, String vodaddress) {
            // Opens the old video player, passing the page's fid, mytyzh and vodaddress plus the
            // identity fields held in memory.
            Intent intent = new Intent(MainActivity.this, PlayVideoOldActivity.class);
            intent.putExtra("fid", fid);
            intent.putExtra("UriinvSecond", UriinvSecond);
            intent.putExtra("UserKeyId", UserKeyId);
            intent.putExtra("playShareLogway", playShareLogway);
            intent.putExtra("bh", bh);
            intent.putExtra("mytyzh", mytyzh);
            intent.putExtra("vodaddress", vodaddress);
            startActivity(intent);
        }

        /**
         * 跳转
         *
         * @param url  地址
         * @param mrsbh 商编号
         * @param mryyhbh 用户号
         * @param logway 类型
         */
        @JavascriptInterface
        public void jump(String url, String mrsbh, String mryyhbh, String logway) {
            //创建意图对象
            Intent intent = new Intent(MainActivity.this, My7sActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("mrsbh", mrsbh);
            intent.putExtra("mryyhbh", mryyhbh);
            intent.putExtra("logway", logway);
            startActivity(intent);
        }

        /**
         * 播放视频H
         */
        @JavascriptInterface
        public void playVideoH(String json) {
            // The page writes JSON with "#" in place of double quotes. For example
            // {#url#:#a.mp4#,#fid#:#7#} becomes {"url":"a.mp4","fid":"7"}. A "#" inside a value is
            // replaced as well. The URL is sent as both "videourl" and "vodaddress".
            String data = json.replace("#", "\"");
            try {
                JSONObject obj = new JSONObject(data);//获取Json对象
                String playviewurl = obj.getString("url");
                String fid = obj.getString("fid");
                Intent intent = new Intent(MainActivity.this, PlayVideoOldActivity.class);
                Log.i("caohai", "playviewurl:" + playviewurl);
                intent.putExtra("videourl", playviewurl);
                intent.putExtra("vodaddress", playviewurl);
                intent.putExtra("fid", fid);
                intent.putExtra("UriinvSecond", UriinvSecond);
                intent.putExtra("UserKeyId", UserKeyId);
                intent.putExtra("playShareLogway", playShareLogway);
                intent.putExtra("bh", bh);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 解除推送绑定
         */
        @JavascriptInterface
        public void logout_zi() {
            // Clears the share identity, removes the JPush alias and tags, and clears
            // MySharePreferences. Because playShareLogway is now empty, the next finished page
            // re-reads the cleared preferences.
            playShareLogway = "";
            playShareMrsbh = "";
            playShareMryyhbh = "";
            JPushInterface.deleteAlias(MainActivity.this, sequence);
            JPushInterface.cleanTags(MainActivity.this, sequence);
            //清除缓存sharepreferences
            MySharePreferences.clear(MainActivity.this);
        }


        /**
         * 播放视频
         */
        @JavascriptInterface
        public void playVideo(String json) {
            // Requires the keys vdodv, width, sc, heigth (spelled that way), fid and vodaddress to
            // all be present, but forwards only vodaddress and fid. When any key is missing, the
            // raw JSON is shown in a toast instead.
            try {
                JSONObject obj = new JSONObject(json);//获取Json对象
                String data = obj.getString("vdodv");
                String srctitle = obj.getString("vdodv");
                String vdoWidth = obj.getString("width");
                String bitrate = obj.getString("sc");
                String vdoHeight = obj.getString("heigth");
                String fid = obj.getString("fid");
                String playviewurl = obj.getString("vodaddress");
                Intent intent = new Intent(MainActivity.this, PlayVideoOldActivity.class);
                Log.i("caohai", "playviewurl:" + playviewurl);
                intent.putExtra("vodaddress", playviewurl);
                intent.putExtra("fid", fid);
                intent.putExtra("UriinvSecond", UriinvSecond);
                intent.putExtra("UserKeyId", UserKeyId);
                intent.putExtra("playShareLogway", playShareLogway);
                intent.putExtra("bh", bh);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(json);
            }
        }

        /**
         * 直播
         */
        @JavascriptInterface
        public void playVideoOnline(String json) {
            // Builds playShareDZ as dz plus query parts. For example dz "s.html", CourseImg
            // "a.jpg", fid "9", m3u8 "v.m3u8" gives "s.html?imgs=a.jpg&rsid=9&vod=v.m3u8", with
            // the values not URL-encoded.
            Log.i("DFFjson", "json:" + json);
            try {
                JSONObject obj = new JSONObject(json);//获取Json对象
                Log.i("caohai", "url:" + obj);
                String rtmp = obj.getString("qn_rtmp");
                playShareImage = obj.getString("CourseImg");
                playShareContent = obj.getString("CourseName");
                courseDescription = obj.getString("CourseDescription");
                playVideoOnlineFid = obj.getString("fid");
                String dz = obj.getString("dz");
                playShareDZ = dz + "?imgs=" + playShareImage + "&rsid=" + playVideoOnlineFid + "&vod=" + obj.getString("m3u8");
                playShareLogway = UType;
                // Case-insensitive "mrs" puts bh into playShareMrsbh and clears playShareMryyhbh.
                // Any other UType does the reverse. These values then go into jsonBody.
                if ("mrs".equals(UType.toLowerCase())) {
                    playShareMrsbh = bh;
                    playShareMryyhbh = "";
                } else {
                    playShareMrsbh = "";
                    playShareMryyhbh = bh;
                }
                mCallBack = obj.getString("callbackaction");
                MYTYLiveExitCode = obj.getString("MYTYLiveExitCode");
                JSONObject jsonBody = new JSONObject();
                //向后台点赞传入参数
                jsonBody.put("kType", "myxs");//固定
                jsonBody.put("logway", UType);//传入
                jsonBody.put("mrsbh", playShareMrsbh);//传入
                jsonBody.put("mryyhbh", playShareMryyhbh);//传入
                jsonBody.put("fid", playVideoOnlineFid);//传入
                jsonBody.put("type", "");//固定
                jsonBody.put("shareURL", playShareDZ);//传入
                mJsonBody = jsonBody.toString();

                // For example UType "MRS" and bh "12" give "mrs_12".
                mHxUserName = UType.toLowerCase() + "_" + bh;
                mChatRoomId = obj.getString("imid");
                videoResouce = obj.getString("VideoSource");
                //回调处
                Message message = new Message();
                message.obj = obj.getString("qn_rtmp");
                message.what = PLAYING_OK;
                mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * htmlcache标识位
         */
        @JavascriptInterface
        public boolean saveMarker(String htmlName) {
            // The one-argument form uses minver 1, so it returns true only the first time a page
            // name is seen.
            return saveMarker(htmlName, 1);
        }

        @JavascriptInterface
        public boolean saveMarker(String htmlName, int minver) {
            if (mHtmlFirst.containsKey(htmlName)) {
                int number = mHtmlFirst.get(htmlName);
                if (minver > mHtmlFirst.get(htmlName)) {
                    mHtmlFirst.put(htmlName, number + 1);
                    return true;
                } else {
                    return false;
                }
            } else {
                mHtmlFirst.put(htmlName, 1);
                return true;
            }
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void share_zx(String CourseName, String CourseDescription, String dz, String CourseImg, String courType,
                             String UType, String playShareMrsbh, String playShareMryyhbh, String techname, String shareType) {
            // Hands eight of the arguments to UmengShareUtils in the order the constructor takes
            // them. The two share-identity arguments are not among them.
            new UmengShareUtils(MainActivity.this, CourseName, CourseDescription, dz, CourseImg,
                    courType, UType, techname, shareType).share();
        }

        /**
         * 新版本分享
         */
        @JavascriptInterface
        public void newShare(String techname, String dz, String CourseName, String CourseImg, String CourseDescription) {
            // The arguments are reordered for this constructor: image, name, description, dz,
            // techname.
            new UmengShareUtils(MainActivity.this, CourseImg, CourseName, CourseDescription, dz, techname).share();
        }

        @JavascriptInterface
        public void Sharelearn(String clickType, String dz, String CourseDescription, String CourseName, String CourseImg) {
            // Shares straight to the platform named by clickType instead of opening the general
            // share flow.
            new UmengShareUtils(MainActivity.this, CourseImg, CourseName, CourseDescription, dz).sharepPlatform(clickType);
        }

        /**
         * 扫一扫
         */
        @JavascriptInterface
        public void mytysys(String baseurl, String jwt) {
            //保存数据
            mBaseUrl = baseurl;
            mJwt = jwt;
            List<String> mrzxScanList = new ArrayList<>();
            mrzxScanList.add(Manifest.permission.CAMERA);
            mrzxScanList.add(Manifest.permission.READ_MEDIA_AUDIO);
            mrzxScanList.add(Manifest.permission.READ_MEDIA_VIDEO);
            mrzxScanList.add(Manifest.permission.READ_MEDIA_IMAGES);
            XXPermissions.with(MainActivity.this).permission(mrzxScanList).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    //是否获取所有的权限
                    if (all) {
                        if (TextUtils.isEmpty(mBaseUrl)) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //启动我的专属二维码扫码界面
                                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                                intent.putExtra("BARCODE_IMAGE_ENABLED", false);
                                intent.putExtra("BEEP_ENABLED", false);
                                intent.putExtra("BARCODE_IMAGE_ENABLED", false);
                                intent.putExtra("baseurl", mBaseUrl);
                                intent.putExtra("jwt", mJwt);
                                scanresultLauncher.launch(intent);
                            }
                        });
                    } else {
                        //提示用户部分权限被授予，检测到了用户勾选了不在提示
                        Toast.makeText(MainActivity.this, "摄像头权限受限，部分权限未正常授予", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    //是否也获取权限被永久拒绝，如果追加提示成功是否不在提示字段，即禁止弹授权框
                    if (never) {
                        Toast.makeText(MainActivity.this, "摄像头拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                        ConfimDialogT("摄像头权限受限，是否跳转到应用权限设置", permissions);
                    } else {
                        //权限获取失败
                        Toast.makeText(MainActivity.this, "获取权限失败，无法获得相机和文件读取权限，", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * 蓝牙
         */
        @JavascriptInterface
        public void mytyBLE(String baseurl, String jwt, final String device_keyid, final String model_name,
                            final String model_keyid, final String device_code, final String status) {
            //保存数据
            mBaseUrl = baseurl;
            mJwt = jwt;
            if (TextUtils.isEmpty(mBaseUrl)) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BLEActivity2.startPermissionBLEActivity(MainActivity.this, mBaseUrl, mJwt, device_keyid, model_name, model_keyid, device_code, status);
                }
            });
        }

        /**
         * 自定义跳转
         */
        @JavascriptInterface
        public void toURL(String url, String title, String home) {
            // Opens BaseWebViewActivity with the title and url. The home argument is not
            // forwarded.
            Intent intent = new Intent(MainActivity.this, BaseWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        /**
         * 播放音频数组
         */
        @JavascriptInterface
        public void playAudio(String group_data, String data_fid, String mytyzh, String khbh) {
            // Delegates with an empty user-head value.
            playAudio(group_data, data_fid, mytyzh, khbh, "");
        }

        /**
         * 播放音频 支持多个fm数组
         */
        @JavascriptInterface
        public void playAudio(String group_data, String data_fid, String mytyzh, String khbh, String data_userhead) {
            // Sets group_data and leaves "data" empty. playAudio_one does the reverse, so
            // AudioActivity gets one of the two and the other as an empty string.
            Intent intent = new Intent(MainActivity.this, AudioActivity.class);
            intent.putExtra("group_data", group_data);
            intent.putExtra("data_fid", data_fid);
            intent.putExtra("data", "");
            intent.putExtra("mytyzh", mytyzh);
            intent.putExtra("khbh", khbh);
            startActivity(intent);
        }

        /**
         * 播放音频 支持一个fm
         */
        @JavascriptInterface
        public void playAudio_one(String data, String mytyzh, String khbh) {
            // Delegates with an empty user-head value.
            playAudio_one(data, mytyzh, khbh, "");
        }

        /**
         * 播放音频 支持一个fm
         */
        @JavascriptInterface
        public void playAudio_one(String data, String mytyzh, String khbh, String data_userhead) {
            Intent intent = new Intent(MainActivity.this, AudioActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("group_data", "");
            try {
                // fid comes from the JSON text nested under "data". For example
                // {"data":"{\"fid\":\"5\"}"} gives "5". When parsing fails, data_fid is left unset
                // but the screen still opens.
                intent.putExtra("data_fid", new JSONObject(new JSONObject(data).getString("data")).getString("fid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("mytyzh", mytyzh);
            intent.putExtra("khbh", khbh);
            startActivity(intent);
        }

        /**
         * 打开视频窗口
         */
        @JavascriptInterface
        public void openwebview(String kv, String k, String fid, String mytyzh, String ubh, String sta) {
            Intent i = new Intent(MainActivity.this, FloatVideoActivity.class);
            i.putExtra("kv", kv);
            i.putExtra("k", k);
            i.putExtra("fid", fid);
            i.putExtra("mytyzh", mytyzh);
            i.putExtra("ubh", ubh);
            i.putExtra("sta", sta);
            // Adds the in-memory UType as "Logway" on top of the six page arguments.
            i.putExtra("Logway", UType);
            startActivity(i);
        }

        /**
         * 播放视频T
         */
        @JavascriptInterface
        public void playVideoT(String json) {
            // Uses the same "#"-for-quote convention as playVideoH. CourseDescription is optional:
            // it is read only when the raw text contains the key past position 0, and defaults to
            // "" otherwise. The other five keys are required, and a missing one makes the method
            // log and open nothing.
            String data = json.replace("#", "\"");
            try {
                JSONObject obj = new JSONObject(data);//获取Json对象
                String playviewurl = obj.getString("VideoURL");
                String fid = obj.getString("fid");
                String CourseName = obj.getString("CourseName");
                String techname = obj.getString("techname");
                String CourseImg = obj.getString("CourseImg");
                String courseDescription = "";
                if (data.indexOf("CourseDescription") > 0) {
                    courseDescription = obj.getString("CourseDescription");
                }
                Intent intent = new Intent(MainActivity.this, PlayVideoOldActivity.class);
                Log.i("caohai", "playviewurl:" + playviewurl);
                intent.putExtra("videourl", playviewurl);
                intent.putExtra("vodaddress", playviewurl);
                intent.putExtra("fid", fid);
                intent.putExtra("UriinvSecond", UriinvSecond);
                intent.putExtra("CourseName", CourseName);
                intent.putExtra("CourseImg", CourseImg);
                intent.putExtra("techname", techname);
                intent.putExtra("concise", courseDescription);
                intent.putExtra("UriinvSecond", UriinvSecond);
                intent.putExtra("UserKeyId", UserKeyId);
                intent.putExtra("playShareLogway", playShareLogway);
                intent.putExtra("bh", bh);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getVersion() {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // 可以得到版本信息,getPackageName()包名
                packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 版本名称，版本号等等
            final String versionName = packageInfo.versionName.toString();
            web.post(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setVersion('" + versionName + "')");
                }
            });
            return packageInfo.versionName.toString();
        }

        @JavascriptInterface
        public String getBackName() {
            try {
                web.post(new Runnable() {
                    @Override
                    public void run() {
                        web.loadUrl("javascript:setBackName('" + getPackageName() + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getPackageName();
        }

        /**
         * 保存图片
         */
        @JavascriptInterface
        public void saveImages(String image_url) {
            // Glide loads the URL as a bitmap and CameraUtils writes it under the cache dir's
            // "Images/" folder with TakePhotoConfig.photoSaveName. The success toast appears only
            // after a non-null bitmap is saved. The toast in onLoadCleared runs whenever Glide
            // clears this target.
            final String imgPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) + "Images/" + TakePhotoConfig.photoSaveName;
            Glide.with(MainActivity.this)
                    .asBitmap()
                    .load(image_url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                CameraUtils.saveBitmapGlide(resource, imgPath);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("保存成功");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("加载异常");
                                }
                            });
                        }
                    });
        }

        @JavascriptInterface
        public void showToastTop(String mytyzh) {
            // A long toast near the top, centred horizontally, 200 px down.
            Toast toast = Toast.makeText(MainActivity.this, mytyzh, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
        }

        @JavascriptInterface
        public void showToast(String mytyzh) {
            Toast.makeText(MainActivity.this, mytyzh, Toast.LENGTH_LONG).show();
        }

        /**
         * @param orderNumber 订单号
         * @param course_name 商品名字
         * @param tuition     商品描述
         * @param puy_price   订单总金额，单位为元
         * @param Logway      支付方式
         * 描    述：支付调用
         */
        @JavascriptInterface
        public void aliPay(String orderNumber, final String course_name, final String tuition, final String puy_price, final String Logway) {
            aliPay(orderNumber, course_name, tuition, puy_price, Logway, "");
        }

        /**
         * @param orderNumber 订单号
         * @param course_name 商品名字
         * @param tuition     商品描述
         * @param puy_price   订单总金额，单位为元
         * @param Logway      支付方式
         * @param mrsbh       传值
         * 描    述：支付调用
         */
        @JavascriptInterface
        public void aliPay(String orderNumber, final String course_name, final String tuition, final String puy_price, final String Logway, String mrsbh) {
            // isPayType 1 goes to PayUtils and WxPay. With no network only a toast appears. Logway
            // picks the route: the Alipay label, the WeChat label, or the union-pay label, which
            // only reports that it is not enabled. Any other value does nothing.
            isPayType = 1;
            if (MyzxUtil.isNetworkConnected(MainActivity.this)) {
                if (Logway.equals("支付宝")) {
                    String orderInfo = PayUtils.getOrderInfo(isPayType, course_name, tuition, puy_price, orderNumber);
                    String sign = PayUtils.sign(orderInfo);
                    try {
                        // 仅需对sign 做URL编码
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // For example orderInfo X and sign "ab+c" give
                    // X&sign="ab%2Bc"&sign_type="RSA", because the signature is the only part
                    // URL-encoded.
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                    // PayTask.pay blocks until the payment finishes, so it runs on a new thread.
                    // The result string reaches the UI thread as SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MainActivity.this);
                            String result = alipay.pay(payInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if ("微信".equals(Logway)) {
                    if (Util.isWXAppInstalledAndSupported(MainActivity.this)) {
                        new WxPay(MainActivity.this, orderNumber, course_name,
                                tuition, puy_price, isPayType).startPay();
                    } else {
                        Toast toast = Toast.makeText(MainActivity.this, R.string.not_install_WeChat_or_version_is_too_low, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else if ("银联".equals(Logway)) {
                    showToast("未开通银联支付");
                }
            } else {
                Toast toast = Toast.makeText(MainActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * 微信和支付宝调用
         */
        @JavascriptInterface
        public void aliPays(String orderNumber, final String course_name, final String tuition, final String puy_price, final String Logway) {
            // Same flow as aliPay with isPayType 2. Here Logway "0" selects Alipay, and any other
            // value goes to WeChat when it is installed and supported.
            isPayType = 2;
            if (MyzxUtil.isNetworkConnected(MainActivity.this)) {
                if (Logway.equals("0")) {
                    String orderInfo = PayUtils.getOrderInfo(isPayType, course_name, tuition, puy_price, orderNumber);
                    String sign = PayUtils.sign(orderInfo);
                    try {
                        // 仅需对sign 做URL编码
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MainActivity.this);
                            String result = alipay.pay(payInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (Util.isWXAppInstalledAndSupported(MainActivity.this)) {
                    Log.i("caohai", "orderNumber:" + orderNumber);
                    Log.i("caohai", "subject:" + course_name);
                    Log.i("caohai", "body:" + tuition);
                    Log.i("caohai", "price:" + puy_price);
                    Log.i("caohai", "isPayType:" + isPayType);
                    new WxPay(MainActivity.this, orderNumber, course_name,
                            tuition, puy_price, isPayType).startPay();
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, R.string.not_install_WeChat_or_version_is_too_low, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(MainActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @JavascriptInterface
        public void callPhone(final String phoneNum) {
            // ACTION_DIAL only opens the dialer with the number filled in, and only after the user
            // confirms the dialog. No call is placed without the user.
            ConfimDialog callPhoneDialog = new ConfimDialog(MainActivity.this, "是否确定呼叫手机号：" + phoneNum);
            callPhoneDialog.leftClick("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhoneDialog.dismiss();
                }
            }).rightClick("呼叫", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                    callPhoneDialog.dismiss();
                }
            });
            callPhoneDialog.show();
        }

        @JavascriptInterface
        public void setalias(final String alias) {
            //存入sharePreferences
            SharedPreferences sp = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("alias", alias);
            editor.commit();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAlias(alias);
                }
            });
        }

        /**
         * 教员邀请
         */
        @JavascriptInterface
        public void sharejryh(String obj) {
            // "callbackpara" is nested JSON text carrying the per-platform titles and texts, and
            // spaces are removed from the QQ text. If parsing fails partway, fields read before
            // the failure keep their values, the rest stay null, and the share still starts.
            String img = null, shareURL = null, dz = null,
                    QQShareTitle = null, QQShareInfo = null,
                    WXShareTitle = null, WXShareInfo = null, PYQTitle = null, PYQShareInfo = null;
            String callbackparaString = null;
            try {
                JSONObject json = new JSONObject(obj);
                callbackparaString = json.getString("callbackpara");
                img = json.getString("img");
                dz = json.getString("url_dz");
                JSONObject callbackpara = new JSONObject(callbackparaString);
                QQShareTitle = callbackpara.getString("QQTitle");
                QQShareInfo = callbackpara.getString("QQInfo").replace(" ", "");//QQ分享内容去空
                WXShareTitle = callbackpara.getString("WXTitle");
                WXShareInfo = callbackpara.getString("WXInfo");
                PYQTitle = callbackpara.getString("PYQTitle");
                PYQShareInfo = callbackpara.getString("PYQInfo");
                shareURL = callbackpara.getString("shareURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new UmengShareUtils(MainActivity.this, img, shareURL, dz, "jryh", callbackparaString,
                    QQShareTitle, QQShareInfo, WXShareTitle, WXShareInfo, PYQTitle, PYQShareInfo).share();
        }


        /**
         * 过渡页
         */
        @JavascriptInterface
        public void comment(String name, String fid, String bh) {
            // Started with request code REFRESH. A RESULT_OK return makes onActivityResult call
            // reload_ks on the page.
            final Intent intent = new Intent(MainActivity.this, CommentActivActivity.class);
            intent.putExtra("Activity", "Main");
            intent.putExtra("CoursefID", fid);
            intent.putExtra("Name", name);
            intent.putExtra("bh", bh);
            startActivityForResult(intent, REFRESH);
        }

        @JavascriptInterface
        public void hideFromWind() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
        }

        @JavascriptInterface
        public void share(String CourseName, String CourseDescription, String dz, String CourseImg, String techname, String courType) {
        }

    }

    /**
     * 停止播放
     */
    public void playTime(String closeurl) {
        // Sends a GET to the URL from the CLOSE_Request broadcast. The reply is only logged and
        // failures are ignored.
        MyHttpClient.toGet(closeurl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Log.i("caohai", "msghaohaoa:" + msg);
            }
        });
    }

    /**
     * Inside JsInterface, unqualified showToast and showToastTop calls resolve to that class's own
     * methods of the same name, not to these.
     */
    public void showToastTop(String content) {
        Toast toast = Toast.makeText(MainActivity.this, content, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }

    public void showToast(String toastcontent) {
        Toast.makeText(MainActivity.this, toastcontent, Toast.LENGTH_LONG).show();
    }

    /**
     * 权限
     */
    public void ConfimDialogT(String content, List<String> permissions) {
        // Cancel only dismisses. Confirm opens the app's permission settings for the given list
        // through XXPermissions.
        final ConfimDialog confimDialog = new ConfimDialog(MainActivity.this, content);
        confimDialog.leftClick("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimDialog.dismiss();
            }
        }).rightClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                confimDialog.dismiss();
            }
        }).show();
    }

    /**
     * 图片裁剪
     */
    public void startPhotoZoom(Uri uri) {
        // System crop intent: a 1:1, 300x300 JPEG written to outPath. The parent folder is created
        // first because the cropper writes there. return-data is false, so the REQUESTCODE_CUTTING
        // result is read from the file, not from the intent.
        outPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) + TakePhotoConfig.photoSaveName;
        Intent intent = new Intent("com.android.camera.action.CROP");
        File file = new File(outPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri outputUri = Uri.fromFile(new File(outPath));
        intent.putExtra("noFaceDetection", false);//使用人脸识别 这个给false
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 读取相册权限
        //service将权限授予其他程序
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri); // 图片保存到该文件
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("circleCrop", "false");// 是否是圆形裁剪区域，设置了也不一定有效
        intent.putExtra("return-data", false);
        // 设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * UCrop图片裁剪
     */
    public void startPhotoUCrop(Uri uri) {
        // Uses the same outPath as startPhotoZoom. UCrop returns with UCrop.REQUEST_CROP and
        // onActivityResult then decodes that file.
        outPath = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) + TakePhotoConfig.photoSaveName;
        Uri outputUri = Uri.fromFile(new File(outPath));
        //初始UCrop配置
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
        options.setToolbarTitle("移动和缩放");//标题
        options.setCropGridStrokeWidth(1);//网格线宽
        options.setCropFrameStrokeWidth(2);//裁剪框线宽
        options.setMaxScaleMultiplier(4);//最大缩放比例
        options.setHideBottomControls(false);//隐藏放大或者旋转控件
        options.setShowCropGrid(false);//隐藏网格
        options.setShowCropFrame(false);//隐藏线框
        options.setCircleDimmedLayer(crop);//显示圆形
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));//标题颜色
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));//裁剪颜色
        options.setToolbarColor(Color.parseColor("#000000"));//标题栏颜色
        options.setStatusBarColor(Color.parseColor("#000000"));//状态栏颜色
        options.setCropGridColor(Color.parseColor("#ffffff"));//网格颜色
        options.setCropFrameColor(Color.parseColor("#ffffff"));//线框颜色
        options.setMaxBitmapSize(240);
        // Journal images keep their own ratio and are capped at 800x800. Other images are forced
        // to 1:1 and capped at 390x390.
        if (isJournal) {
            UCrop.of(uri, outputUri).withMaxResultSize(800, 800).withOptions(options).start(MainActivity.this);
        } else {
            UCrop.of(uri, outputUri).withAspectRatio(1, 1).withMaxResultSize(390, 390).withOptions(options).start(MainActivity.this);
        }
    }

    /**
     * 扫一扫回调
     */
    public void reqscan(String content) {
        //扫一扫请求地址
        String url = mBaseUrl + "/api/action_message/scanQR";
        // For example mBaseUrl "base" posts to "base/api/action_message/scanQR" with the token as
        // "auth".
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("auth", mJwt);
        bodyMap.put("qr_code_content", content);//扫一扫
        new TaskCon("", url,
                bodyMap, new TaskCon.TaskHttpUrlCallback() {

            @Override
            public void Success(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int statusCode = json.getInt("status");
                    String content = "";
                    // Status 200 shows data.msg, 422 shows statusText, and any other status a
                    // generic message. A reply that is not the expected JSON rethrows as
                    // RuntimeException.
                    if (statusCode == 200) {
                        JSONObject data = json.getJSONObject("data");
                        content = data.getString("msg");
                    } else if (statusCode == 422) {
                        content = json.getString("statusText");
                    } else {
                        content = "请求异常";
                    }
                    OKAlertDialog okAlertDialog = new OKAlertDialog(MainActivity.this, content);
                    okAlertDialog.okClick("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            okAlertDialog.dismiss();
                        }
                    });
                    okAlertDialog.show();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void fail(String msg) {
                showToast("扫描信息异常，请联系管理员");
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FixMemLeak.fixInputMethodManagerLeak(this);
        Log.i("caohai", "ondestroy-mainactivity");
        // Unregisters both receivers from onCreate and stops location. It then tears the WebView
        // down (stop, disable JavaScript, clear, destroy) and nulls the reference.
        unregisterReceiver(myReceiver);
        unregisterReceiver(myBroadcastReceiver);
        LocationManagerUtils.getInstance(MainActivity.this).onDestroyAddress();
        if (null != web) {
            web.stopLoading();
            web.getSettings().setJavaScriptEnabled(false);
            web.clearHistory();
            web.removeAllViews();
            web.destroy();
            web = null;
        }
    }

    // 签名类型
    private String getSignType() {
        // Appended after the signature when building payInfo for Alipay.
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    /**
     * 处理子线程发来的消息
     */

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case HTTP_ERROR:
                    Toast.makeText(MainActivity.this, R.string.failed_to_load_live_data, Toast.LENGTH_SHORT).show();
                    break;
                case SDK_PAY_FLAG: {
                    // Only the page callback or a toast follows. The 8000 status gives a toast but
                    // no page callback.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        web.loadUrl("javascript:notification('SUCCESS','1')");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(MainActivity.this, R.string.payment_confirmation, Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Log.i("caohai", "resultStatus:" + resultStatus);
                        web.loadUrl("javascript:notification('FAIL','1')");
                    }
                    break;
                }
                case 25://升级
                    // The server value is compared with versionCode, first as strings and then as
                    // numbers. For example server "105" and local 104 differ, and 104 <= 105 shows
                    // the update dialog. Server "104" equals "104" and is skipped, as is "-1".
                    if (!newVersion.equals("" + getNowVersion()) && !newVersion.equals("-1")) {
                        int sv = Integer.parseInt(newVersion);
                        int lv = getNowVersion();
                        if (lv <= sv) {
                            UpdateManager mUpdateManager = new UpdateManager(MainActivity.this, apkUrl, isforce, newinfo);// 弹窗
                            mUpdateManager.checkUpdateInfo();
                        }
                    }
                    break;
                case PLAYING_OK:
                    Intent intent;
                    // videoResouce and the other fields come from playVideoOnline. obj carries the
                    // stream URL from either playVideoOnline or isPlaying.
                    if ("1".equals(videoResouce)) {
                        intent = new Intent(MainActivity.this, PlayVideoOnlineSocketActivity.class);
                    } else {
                        intent = new Intent(MainActivity.this, PlayVideoSmallSocketActivity.class);
                    }
                    intent.putExtra("videourl", ((String) msg.obj));
                    intent.putExtra("fid", playVideoOnlineFid);
                    intent.putExtra("playShareDZ", playShareDZ);
                    intent.putExtra("playShareImage", playShareImage);
                    intent.putExtra("playShareContent", playShareContent);
                    intent.putExtra("playShareLogway", playShareLogway);
                    intent.putExtra("playShareMrsbh", playShareMrsbh);
                    intent.putExtra("playShareMryyhbh", playShareMryyhbh);
                    intent.putExtra("hxUserName", mHxUserName);
                    intent.putExtra("chatRoomId", mChatRoomId);
                    intent.putExtra("MYTYLiveExitCode", MYTYLiveExitCode);
                    intent.putExtra("callBack", mCallBack);
                    intent.putExtra("jsonBody", mJsonBody);
                    intent.putExtra("courseDescription", courseDescription);
                    intent.putExtra("playShareText", courseDescription);
                    intent.putExtra("UriinvSecond", UriinvSecond);
                    intent.putExtra("UserKeyId", UserKeyId);
                    intent.putExtra("name", name);
                    intent.putExtra("bh", bh);
                    Log.i("caohai", "hxUserName:" + mHxUserName);
                    // Started for a result with REQUEST_CODE, so a non-OK return reloads the page.
                    startActivityForResult(intent, REQUEST_CODE);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case PLAYING_NO:
                    Toast.makeText(MainActivity.this, R.string.live_has_been_closed, Toast.LENGTH_SHORT).show();
                    break;
                case PLAYING_NETERROR:
                    Toast.makeText(MainActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 获取当前程序的版本号
     */
    private int getNowVersion() {
        try {
            // Returns 0 when the package info cannot be read.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //显示拍照或从相册选图弹窗
    private void showPopWindow() {
        //引用window弹窗，xml
        View view = LayoutInflater.from(this).inflate(R.layout.take_round_photo_pop_window, null);
        //获取屏幕宽度
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Full-width, 400 px tall and focusable, anchored at the bottom of the WebView. The camera
        // option stores the capture Uri and uses request code 6, which onActivityResult handles.
        // The album option uses REQUESTCODE_PICK.
        mPop = new PopupWindow(view, screenWidth, 400, true);
        TextView mTvCamera = (TextView) view.findViewById(R.id.take_round_photo_pop_window_camera);
        TextView mTvAlbum = (TextView) view.findViewById(R.id.take_round_photo_pop_window_albums);
        TextView mTvCancel = (TextView) view.findViewById(R.id.take_round_photo_pop_window_cancel);
        //给每一个控件添加监听
        mTvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uriPhoto = CameraUtils.takePhoto(MainActivity.this, 6);
                mPop.dismiss();
            }
        });
        mTvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUESTCODE_PICK);
                mPop.dismiss();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        //显示PopupWindow
        mPop.showAtLocation(web, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //用于自动登入绑定
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // On any non-OK result, pending file-chooser callbacks are answered (null or an empty
        // array) and cleared, so the page's file input is not left waiting. The live player's code
        // also reloads the page.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                mUploadCallbackAboveL = null;
            }
            if (requestCode == REQUEST_CODE) {
                web.reload();
            }
            return;
        }
        // Any RESULT_OK return carrying "result_data" reports SUCCESS to the page, whatever the
        // request code.
        if (data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("pay_result");
            if (data.hasExtra("result_data")) {
                String payTitle = data.getExtras().getString("result_data");
                web.loadUrl("javascript:notification('SUCCESS','1')");
            }
        }
        Bitmap bitmap = null;
        switch (requestCode) {
            case REQUESTCODE_PICK://相册照片
                if (data == null || data.getData() == null) {
                    return;
                }
                Uri uri = data.getData();
                startPhotoUCrop(uri);
                break;
            // Reads the crop result from outPath and sends it as base64 with the camera tag.
            // Unlike the UCrop branch, the journal callback here is the global get_imgurl.
            case REQUESTCODE_CUTTING: // 图片裁切
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(outPath)) {
                    bitmap = BitmapFactory.decodeFile(outPath);
                    if (bitmap != null) {
                        if (isJournal) {
                            web.loadUrl("javascript:get_imgurl('" + BaseUtil.bitmapToBase64(bitmap) + "','" + camera + "')");
                        } else {
                            web.loadUrl("javascript:setphoneImg('" + BaseUtil.bitmapToBase64(bitmap) + "','" + camera + "')");
                        }
                        // The base64 string has already been built, so the bitmap can be freed
                        // right away.
                        if (null != bitmap && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
                break;
            //Android拍照
            case 6:
                if (uriPhoto == null) {
                    return;
                }
                 /*根据路径得到file*/
                new File(uriPhoto.getPath());
                // Photos taken with the camera go through the same UCrop step as album picks.
                startPhotoUCrop(uriPhoto);
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(outPath)) {
                    bitmap = BitmapFactory.decodeFile(outPath);
                    if (bitmap != null) {
                        // For journal images this branch calls app.get_imgurl, not the global
                        // function.
                        if (isJournal) {
                            web.loadUrl("javascript:app.get_imgurl('" + BaseUtil.bitmapToBase64(bitmap) + "','" + camera + "')");
                        } else {
                            web.loadUrl("javascript:setphoneImg('" + BaseUtil.bitmapToBase64(bitmap) + "','" + camera + "')");
                        }
                        if (null != bitmap && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
                break;
            case UCrop.RESULT_ERROR:
                if (resultCode == RESULT_OK) {
                    showToast("剪切异常");
                }
                break;
            case REFRESH:
                web.loadUrl("javascript:reload_ks()");
                break;
            case REQUEST_CODE_PICK_IMAGE:
                // Only the array callback from onShowFileChooser is answered on a successful pick.
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // ClipData items are gathered first, but a non-null data string replaces them with that
        // single Uri. For example, two clip items plus data string A give [A]. With no usable
        // result an empty array is sent, and the callback is then cleared.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
        } else {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
        }
        mUploadCallbackAboveL = null;
    }
}
