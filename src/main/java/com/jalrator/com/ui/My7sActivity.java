/*
 * Hosts a web page in a portrait WebView and bridges it to native sharing and payment. The start
 * URL and three identifiers come from the launching Intent. After every page load the identifiers
 * are passed to the page's getBH function, and the page calls back through JsInterface to share or
 * pay. Link clicks are routed to payment apps, outside apps, OtherWebActivity or this view. Alipay
 * runs on a worker thread, and its result returns through mHandler, which reports SUCCESS or FAIL
 * to the page's notification function.
 */
package com.jalrator.com.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.jalrator.com.R;
import com.jalrator.com.alipay.PayResult;
import com.jalrator.com.alipay.PayUtils;
import com.jalrator.com.share.UmengShareUtils;
import com.jalrator.com.util.MyzxUtil;
import com.jalrator.com.wxpay.Util;
import com.jalrator.com.wxpay.WxPay;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class My7sActivity extends Activity {
    private static final int SDK_PAY_FLAG = 1;
    public WebView web;
    /**
     * Set to 1 by qszfClick before any order is built, and passed to PayUtils and WxPay.
     */
    private int isPayType = 0;
    private String mrsbh, mryyhbh, logway;
    /**
     * Created while the activity is constructed, so its messages run on the main thread, where the
     * WebView may be touched.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        web.loadUrl("javascript:notification('SUCCESS','1')");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(My7sActivity.this, R.string.payment_confirmation, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status, including a null one, is logged and reported to the
                        // page as FAIL; the 8000 case reports nothing to the page.
                        Log.i("appdev", "resultStatus:" + resultStatus);
                        web.loadUrl("javascript:notification('FAIL','1')");
                    }
                }
                break;
            }

            return true;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my7s_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String[] temp = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
        };
        // requestPermissions returns at once and the answer arrives later by callback, so the code
        // below runs before the user responds.
        ActivityCompat.requestPermissions(My7sActivity.this, temp, 100);
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        Intent intent = getIntent();
        // This start URL is also captured by the routing client below as the reference host that
        // decides which links stay in the app.
        String url = intent.getStringExtra("url");
        mrsbh = intent.getStringExtra("mrsbh");
        mryyhbh = intent.getStringExtra("mryyhbh");
        logway = intent.getStringExtra("logway");

        web = (WebView) this
                .findViewById(R.id.webView1);
        WebSettings webSettings = web.getSettings();
        // 设置支持缩放
        webSettings.setSupportZoom(false);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //支持加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        // Pages are always fetched from the network, ignoring the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.loadUrl(url);

        String ua = web.getSettings().getUserAgentString();
        // Every request from this view carries the myty_android marker after the default user
        // agent.
        web.getSettings().setUserAgentString(ua + ";" + "myty_android");
        // This plain client is replaced by the routing client set further down.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setJavaScriptEnabled(true);
        // Exposes JsInterface to page scripts as window.JsInterface; only its methods marked
        // @JavascriptInterface can be called.
        web.addJavascriptInterface(new com.jalrator.com.ui.My7sActivity.JsInterface(this), "JsInterface");

        //LocalStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 8M
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCacheEnabled(true);
        // never load plain http content into an https page
        web.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("appdev", "mrsbh::" + mrsbh);
                // Runs after each finished page, not just the first, calling getBH('myty', logway,
                // mrsbh, mryyhbh); jsString quotes each value so that quotes or backslashes in an
                // extra cannot break out of the JavaScript string.
                web.loadUrl("javascript:getBH('myty'," + jsString(logway) + "," + jsString(mrsbh) + "," + jsString(mryyhbh) + ")");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url1 = request.getUrl().toString();
                // Every branch returns true, so the view never navigates by itself. Payment-app
                // schemes go to an external app, other hosts go to the system viewer, own pages
                // whose path contains one of OtherWebUrl's three page names go to
                // OtherWebActivity, and any other own page loads here.
                if (url1.startsWith("alipays://platformapi/startApp?") || url1.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url1));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Starting an activity when no app handles the scheme throws
                        // ActivityNotFoundException, which is caught here.
                        Toast.makeText(My7sActivity.this, "未安装支付应用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // isOwn keeps file URLs under android_asset and compares hosts with the start
                    // URL case-insensitively. For example, a link on the start URL's host whose
                    // path ends in /my7s_goods.html passes isOwn and then isExist, and opens in
                    // OtherWebActivity.
                    if (!OtherWebUrl.isOwn(url1, url)) {
                        try {
                            // A link that no app can open is dropped silently.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
                        } catch (Exception e) {
                        }
                    } else if (OtherWebUrl.isExist(url1)) {
                        onOtherWeb(url1);
                    } else {
                        web.loadUrl(url1);
                    }
                }
                return true;
            }
            // String-based overload: it only hides the soft keyboard and returns the base client's
            // answer.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) My7sActivity.this.getSystemService(My7sActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(web.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            this.finish();
            // overridePendingTransition must follow finish to replace the default exit animation.
            My7sActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onOtherWeb(String specialUrl) {
        Intent intent = new Intent(this, OtherWebActivity.class);
        intent.putExtra("WebURL", specialUrl);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The method returns false for every key and never calls super, so no key reaches the
        // Activity's default handling here; back closes the screen with the slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            My7sActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return false;
        }
        return false;
    }

    private String getSignType() {
        // Suffix appended to the Alipay order string after the signature.
        return "sign_type=\"RSA\"";
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // Child views are removed before destroy, and the WebView must not be used after
            // destroy.
            web.removeAllViews();
            web.destroy();
        }

    }

    private final class JsInterface {
        Context curContext;

        JsInterface(Context context) {
            this.curContext = context;
        }

        @android.webkit.JavascriptInterface
        public void myqsshare(String fxfs, String productId, String subject, String productPrice, String ss) {
            Log.i("appdev", "jsonBody:" + ss);
            String QQTitle = null, QQInfo = null, WXTitle = null, WXInfo = null, PYQTitle = null, PYQInfo = null;
            try {
                // getString throws on a missing key, and the catch keeps whatever was read before
                // it. If WXInfo is missing, QQTitle, QQInfo and WXTitle are set, the other three
                // stay null, and sharing still runs.
                JSONObject jsonObject = new JSONObject(ss);
                QQTitle = jsonObject.getString("QQTitle");
                // Spaces are stripped from QQInfo only.
                QQInfo = jsonObject.getString("QQInfo").replace(" ", "");
                WXTitle = jsonObject.getString("WXTitle");
                WXInfo = jsonObject.getString("WXInfo");
                PYQTitle = jsonObject.getString("PYQTitle");
                PYQInfo = jsonObject.getString("PYQInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("appdev", "mryyhbh：" + mryyhbh);
            // The raw JSON is passed along with the parsed fields and the identifiers from the
            // Intent.
            new UmengShareUtils(My7sActivity.this, fxfs, productId, subject, productPrice, mrsbh, mryyhbh, logway,
                    "mytyqs", ss, QQTitle, QQInfo, WXTitle, WXInfo, PYQTitle, PYQInfo).share();
        }

        @android.webkit.JavascriptInterface
        public void qszfClick(String productId, String subject, String orderNo, String productPrice, String zhifufs) {
            // Delegates with an empty orderString.
            qszfClick(productId, subject, orderNo, productPrice, zhifufs, "");
        }

        @android.webkit.JavascriptInterface
        public void qszfClick(String productId,
                              String subject, String orderNo, String productPrice,
                              String zhifufs, String orderString) {
            isPayType = 1;
            // With no network, only a centred toast is shown and no payment starts.
            if (MyzxUtil.isNetworkConnected(My7sActivity.this)) {
                // zhifufs selects the channel by its Chinese name for Alipay, WeChat or UnionPay;
                // any other value does nothing.
                if (zhifufs.equals("支付宝")) {
                    // 4.0支付接口
                    String orderInfo = PayUtils.getOrderInfo(isPayType, subject, orderNo, productPrice, productId);
                    // The unencoded order info is signed, and only the signature is URL-encoded
                    // afterwards.
                    String sign = PayUtils.sign(orderInfo);
                    try {
                        /**
                         * 仅需对sign 做URL编码
                         */
                        sign = URLEncoder.encode(sign, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, the raw signature is used unchanged.
                        e.printStackTrace();
                    }
                    /**
                     * 完整的符合支付宝参数规范的订单信息
                     */
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                            + getSignType();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(My7sActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payInfo, true);

                            // The result string is handed to mHandler, which parses it on the main
                            // thread.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if ("微信".equals(zhifufs)) {
                    // WeChat Pay starts only if the app is installed and supported; otherwise a
                    // centred toast is shown.
                    boolean b = Util.isWXAppInstalledAndSupported(My7sActivity.this);
                    if (b) {
                        new WxPay(My7sActivity.this, productId, subject, orderNo, productPrice, isPayType).startPay();
                    } else {
                        Toast toast = Toast.makeText(My7sActivity.this, R.string.not_install_WeChat_or_version_is_too_low, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else if ("银联".equals(zhifufs)) {
                    // UnionPay is not offered, and the user is only told so.
                    Toast.makeText(curContext, "未开通银联支付", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast toast = Toast.makeText(My7sActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
