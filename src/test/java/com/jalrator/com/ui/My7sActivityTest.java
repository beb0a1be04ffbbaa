/*
 * These Robolectric tests drive My7sActivity as its web page would, through the "JsInterface"
 * object registered on its WebView and through the WebViewClient callbacks. Each test builds the
 * activity with a page URL and three identifier extras, then either calls a bridge method by
 * reflection or feeds the client a synthetic request. The tests check what comes back: the
 * JavaScript the activity loads into the page, the intents it starts or broadcasts, and its
 * toasts. Payment answers come from a static PayTask.answer that one test changes and then puts
 * back in a finally block.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.jalrator.com.R;
import com.jalrator.com.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class My7sActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the WebView has already
     * loaded the "url" extra when the test gets it.
     */
    static My7sActivity start() {
        return Robolectric.buildActivity(My7sActivity.class, new Intent()
                .putExtra("url", "https://backend.example/my7s/index.html").putExtra("mrsbh", "s1")
                .putExtra("mryyhbh", "y1").putExtra("logway", "w")).setup().get();
    }

    /**
     * The activity's web field wraps a view, and the test casts it to WebView so Robolectric's
     * shadow can report loads, clients and bridge objects.
     */
    static WebView sys(My7sActivity a) {
        return (WebView) a.web.getView();
    }

    /** Calls a bridge method as the page does. */
    static void call(My7sActivity a, String name, String... args) throws Exception {
        Object js = shadowOf(sys(a)).getJavascriptInterface("JsInterface");
        // Every parameter type is String and the count matches the arguments, so passing six
        // strings selects a six-argument overload rather than the five-argument one.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = js.getClass().getDeclaredMethod(name, types);
        // Reflection on an object of a non-public class fails without this.
        m.setAccessible(true);
        m.invoke(js, (Object[]) args);
    }

    /**
     * Builds a minimal top-frame GET request with a user gesture and null headers, which is enough
     * for shouldOverrideUrlLoading to decide where a URL goes.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadsThePageHandsItTheNumbersAndHomeCloses() {
        My7sActivity a = start();
        WebView w = sys(a);
        assertEquals("https://backend.example/my7s/index.html", shadowOf(w).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        shadowOf(w).getWebViewClient().onPageFinished(w, "https://backend.example/my7s/index.html");
        // The page receives logway, mrsbh and mryyhbh in that order, each as a double-quoted
        // JavaScript string after the fixed 'myty' tag.
        assertEquals("javascript:getBH('myty',\"w\",\"s1\",\"y1\")", shadowOf(w).getLastLoadedUrl());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
        // Finishing must also queue the slide-in-from-right enter animation.
        assertEquals(R.anim.slide_right_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void routesPayLinksOutOtherWebPagesToTheirScreenAndTheRestInPlace() {
        My7sActivity a = start();
        WebView w = sys(a);
        // A true return means the WebView does not load the alipays link, and the activity hands
        // it to the system as a VIEW intent instead.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request("alipays://platformapi/startApp?x=1")));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("alipays://platformapi/startApp?x=1", pay.getDataString());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request("weixin://wap/pay?p=2"));
        assertEquals("weixin://wap/pay?p=2", shadowOf(a).getNextStartedActivity().getDataString());

        // A goods page on the app's own host leaves this screen for OtherWebActivity, carrying the
        // full URL under OtherWebActivity.WebURL.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request("https://backend.example/www/my7s_goods.html?id=3"));
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://backend.example/www/my7s_goods.html?id=3", other.getStringExtra(OtherWebActivity.WebURL));

        // Any other page on the app's host loads inside the same WebView, and no activity is
        // started.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request("https://backend.example/my7s/list.html"));
        assertEquals("https://backend.example/my7s/list.html", shadowOf(w).getLastLoadedUrl());
        // another site's page, even one named like the app's, goes to the browser, away from the pay bridge
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, request("https://elsewhere.test/my7s_goods.html"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/my7s_goods.html", browser.getDataString());
        // The WebView stays on list.html, which shows the foreign page was never loaded into it.
        assertEquals("https://backend.example/my7s/list.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void alipayAnswersMapToThePageOrAToast() throws Exception {
        My7sActivity a = start();
        WebView w = sys(a);
        try {
            call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "支付宝");
            // The pay answer arrives off the calling thread, so the test polls with Wait.until
            // instead of checking right after the call. The default answer maps to FAIL.
            Wait.until("the unpaid answer", () -> "javascript:notification('FAIL','1')".equals(shadowOf(w).getLastLoadedUrl()));
            // "9000" must produce SUCCESS. The second call also shows the six-argument overload
            // reaches the same pay path.
            PayTask.answer = "9000";
            call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "支付宝", "");
            Wait.until("the paid answer", () -> "javascript:notification('SUCCESS','1')".equals(shadowOf(w).getLastLoadedUrl()));
            PayTask.answer = "8000";
            call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "支付宝");
            String waiting = a.getString(R.string.payment_confirmation);
            Wait.until("the waiting toast", () -> waiting.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The static answer is put back so that other tests start from the same default.
            PayTask.answer = "6001";
        }
    }

    @Test
    public void weChatUnionPayAndNoNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        My7sActivity a = start();
        call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "微信");
        // With no WeChat package installed, the WeChat choice stops at a toast and sends nothing.
        assertEquals(a.getString(R.string.not_install_WeChat_or_version_is_too_low), ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is enough for the installed check to pass.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "微信");
        Wait.until("the WeChat answer", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.meiyuekh.com.resultcode.broadcast", answer.getAction());
        // The WeChat result comes back as a broadcast and not as JavaScript, and -2 is the result
        // code expected in this environment.
        assertEquals(-2, answer.getIntExtra("Resultcode", 0));

        call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "银联");
        assertEquals("未开通银联支付", ShadowToast.getTextOfLatestToast());
        // With no active network, even the Alipay choice stops at the network toast, so the
        // network check runs before the pay method is chosen.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        call(a, "qszfClick", "p1", "Goods", "o1", "9.90", "支付宝");
        assertEquals(a.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheWeChatTitleAndTextToTheShareSheet() throws Exception {
        My7sActivity a = start();
        // The "wx" channel must pick WXTitle and WXInfo out of the JSON and ignore the QQ and PYQ
        // fields.
        call(a, "myqsshare", "wx", "p1", "Goods", "9.90", "{\"QQTitle\":\"q\",\"QQInfo\":\"qi\",\"WXTitle\":\"wt\","
                + "\"WXInfo\":\"wi\",\"PYQTitle\":\"pt\",\"PYQInfo\":\"pi\",\"shareURL\":\"https://share.example/g\"}");
        // The activity starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, the info and shareURL, joined by newlines.
        assertEquals("wt\nwi\nhttps://share.example/g", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
