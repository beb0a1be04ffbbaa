package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.ble.BLEActivity2;
import com.jalrator.com.onlineplay.OnlinePlaySocketActivity;
import com.jalrator.com.onlineplay.PlayVideoOnlineSocketActivity;
import com.jalrator.com.onlineplay.PlayVideoSmallSocketActivity;
import com.jalrator.com.scan.ScanActivity;
import com.jalrator.com.ui.video.AudioActivity;
import com.jalrator.com.ui.video.FloatVideoActivity;
import com.jalrator.com.ui.video.PlayVideoOldActivity;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.stub.Backend;
import com.jalrator.stub.MainApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
    private Backend backend;

    @Before
    public void up() throws Exception {
        backend = Backend.start();
        RecordingWebView.loads.clear();
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void down() {
        backend.stop();
    }

    static ActivityController<MainActivity> main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView sys(MainActivity a) {
        return (WebView) a.web.getView();
    }

    static Object bridge(MainActivity a, String name, Object... args) throws Exception {
        Object js = shadowOf(sys(a)).getJavascriptInterface("JsInterface");
        for (Method m : js.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(js, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loadsThePushedPageTheAddressOrTheHomePage() {
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(sys(main(new Intent()).get())).getLastLoadedUrl());
        assertEquals("https://backend.example/p.html",
                shadowOf(sys(main(new Intent().putExtra("jp_http", "https://backend.example/p.html")).get())).getLastLoadedUrl());
        RecordingWebView.loads.clear();
        main(new Intent().putExtra("jp_url", "yhxx.html").putExtra("jp_http", "https://backend.example/p.html"));
        assertEquals("file:///android_asset/www/yhxx.html", RecordingWebView.loads.get(RecordingWebView.loads.size() - 1));
        // a pushed page that the app does not hold falls back to the home page
        MainActivity missing = main(new Intent().putExtra("jp_url", "nothere.html")).get();
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(sys(missing)).getLastLoadedUrl());
    }

    @Test
    public void afterEachPageItHandsThePageItsDataAndRoutesLinks() {
        MytyApplication.device_info = "devX";
        MainActivity a = main(new Intent()).get();
        WebView w = sys(a);
        RecordingWebView.loads.clear();
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/MytyLogin.html");
        assertTrue(RecordingWebView.loads.get(0).startsWith("javascript:getDevice('"));
        assertTrue(RecordingWebView.loads.get(1).startsWith("javascript:getKeyChainUUID('游客."));
        assertEquals("javascript:getDeviceInfo('devX')", RecordingWebView.loads.get(2));
        RecordingWebView.loads.clear();
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/myxs/myxs.html");
        assertEquals("javascript:settobh()", RecordingWebView.loads.get(0));
        assertTrue(MytyApplication.getApplication().isInit);

        android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
        client.shouldOverrideUrlLoading(w, new Request("alipays://platformapi/startApp?x=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(w, new Request("https://backend.example/shop/my7s_goods.html"));
        assertEquals("https://backend.example/shop/my7s_goods.html", started(a, OtherWebActivity.class).getStringExtra("WebURL"));
        client.shouldOverrideUrlLoading(w, new Request("https://backend.example/next.html"));
        assertEquals("https://backend.example/next.html", shadowOf(w).getLastLoadedUrl());
        client.onReceivedError(w, -2, "down", "https://backend.example/next.html");
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryOrAsksBeforeLeaving() {
        MainActivity a = main(new Intent().putExtra("jp_http", "https://backend.example/a.html")).get();
        shadowOf(sys(a)).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(sys(a)).getGoBackInvocations());
        MainActivity home = main(new Intent()).get();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.confirm_bt_id).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerServerVersionOpensTheUpdateDialog() {
        MainActivity a = main(new Intent()).get();
        Wait.until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until("installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theSameVersionOpensNoDialog() throws Exception {
        MainApi.release.addProperty("version", "1");
        main(new Intent());
        Wait.until("version check", () -> backend.requests.stream().anyMatch(r -> r.path.endsWith("APP_Region.php")));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void broadcastsAndResultsReachThePage() {
        ActivityController<MainActivity> c = main(new Intent());
        MainActivity a = c.get();
        a.sendBroadcast(new Intent("REFRESH_MAIN_RECEIVER").setPackage(a.getPackageName()).putExtra("jp_url", "yszc.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/www/yszc.html", shadowOf(sys(a)).getLastLoadedUrl());
        a.sendBroadcast(new Intent("com.meiyuekh.com.resultcode.broadcast").putExtra("Resultcode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:notification('SUCCESS','1')", shadowOf(sys(a)).getLastLoadedUrl());
        a.sendBroadcast(new Intent("com.meiyuekh.com.resultcode.broadcast").putExtra("Resultcode", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:notification('FAIL','1')", shadowOf(sys(a)).getLastLoadedUrl());
        a.sendBroadcast(new Intent(MainActivity.CLOSE_Request).putExtra("url", "https://api.example/myxsApi/courseMsg.php?ktype=resource_stop&x=1"));
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until("stop report", () -> backend.requests.stream().anyMatch(r -> r.path.endsWith("courseMsg.php")));

        a.onActivityResult(53, Activity.RESULT_OK, null);
        assertEquals("javascript:reload_ks()", shadowOf(sys(a)).getLastLoadedUrl());
        int reloads = shadowOf(sys(a)).getReloadInvocations();
        a.onActivityResult(14, Activity.RESULT_CANCELED, null);
        assertEquals(reloads + 1, shadowOf(sys(a)).getReloadInvocations());

        Uri[][] chosen = new Uri[1][];
        shadowOf(sys(a)).getWebChromeClient().onShowFileChooser(sys(a), uris -> chosen[0] = uris, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/5")));
        assertEquals("content://media/external/images/5", chosen[0][0].toString());
    }

    @Test
    public void sessionCallsKeepTheUserAndTheToken() throws Exception {
        MainActivity a = main(new Intent()).get();
        bridge(a, "yshsb", "MRS", "b42", "u7", "30", "张三");
        assertEquals("b42", MySharePreferences.getString(a, "bh"));
        assertEquals("b42", MySharePreferences.getString(a, "playShareMrsbh"));
        bridge(a, "sendtoken", "tok-1");
        assertEquals("tok-1", MytyApplication.token);
        bridge(a, "setalias", "b42");
        assertTrue(MytyApplication.getApplication().isInit);
        bridge(a, "logout_zi");
        assertEquals("", MySharePreferences.getString(a, "bh"));
        assertEquals(true, bridge(a, "saveMarker", "a.html"));
        assertEquals(false, bridge(a, "saveMarker", "a.html"));
        assertEquals(true, bridge(a, "saveMarker", "a.html", 2));
        assertEquals("1.0", bridge(a, "getVersion"));
        RecordingWebView.loads.clear();
        bridge(a, "Oauth", "WX");
        assertEquals("未检测到微信APP", ShadowToast.getTextOfLatestToast());
        assertTrue(RecordingWebView.loads.isEmpty());
    }

    @Test
    public void handOffsOpenTheScreensWithTheirExtras() throws Exception {
        MainActivity a = main(new Intent()).get();
        bridge(a, "yshsb", "MRS", "b42", "u7", "30", "张三");
        bridge(a, "playVideo", "{\"vdodv\":\"v\",\"width\":\"1\",\"sc\":\"1\",\"heigth\":\"1\",\"fid\":\"f9\",\"vodaddress\":\"https://files.example/v.mp4\"}");
        Intent video = started(a, PlayVideoOldActivity.class);
        assertEquals("https://files.example/v.mp4", video.getStringExtra("vodaddress"));
        assertEquals("f9", video.getStringExtra("fid"));
        bridge(a, "playVideoT", "{#VideoURL#:#https://files.example/t.mp4#,#fid#:#f8#,#CourseName#:#c#,#techname#:#t#,#CourseImg#:#i#}");
        assertEquals("f8", started(a, PlayVideoOldActivity.class).getStringExtra("fid"));
        bridge(a, "playAudio_one", "{}", "zh", "kh");
        assertEquals("kh", started(a, AudioActivity.class).getStringExtra("khbh"));
        bridge(a, "openwebview", "kv1", "k", "f1", "zh", "ub", "s");
        assertEquals("MRS", started(a, FloatVideoActivity.class).getStringExtra("Logway"));
        bridge(a, "jump", "https://backend.example/s.html", "m1", "y1", "MRS");
        assertEquals("m1", started(a, My7sActivity.class).getStringExtra("mrsbh"));
        bridge(a, "toURL", "https://backend.example/b.html", "标题", "");
        assertEquals("标题", started(a, BaseWebViewActivity.class).getStringExtra("title"));
        bridge(a, "comment", "n", "f2", "b42");
        assertEquals(53, shadowOf(a).getNextStartedActivityForResult().requestCode);
        bridge(a, "showPDF", "https://files.example/a.pdf");
        assertEquals("https://files.example/a.pdf", started(a, com.jalrator.com.ui.pdf.PdfActivity.class).getStringExtra("FileURl"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        bridge(a, "sendtoken", "tok-2");
        bridge(a, "izb", "{\"fx\":\"1\",\"data\":\"{\\\"qn_json\\\":\\\"{}\\\",\\\"fid\\\":\\\"f3\\\",\\\"imid\\\":\\\"r3\\\",\\\"LiveID\\\":\\\"L3\\\",\\\"hx_name\\\":\\\"h\\\",\\\"CourseDescription\\\":\\\"d\\\",\\\"streamUrlString\\\":\\\"rtmp://s\\\"}\"}");
        Intent live = started(a, OnlinePlaySocketActivity.class);
        assertEquals("张三", live.getStringExtra("name"));
        assertEquals("tok-2", live.getStringExtra("token"));
        bridge(a, "mytysys", "https://backend.example", "jwt1");
        assertEquals("jwt1", started(a, ScanActivity.class).getStringExtra("jwt"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        bridge(a, "mytyBLE", "https://backend.example", "jwt2", "dk", "LAN-SG 理疗仪", "mk", "CODE", "1");
        assertEquals("LAN-SG 理疗仪", started(a, BLEActivity2.class).getStringExtra("model_name"));
        String online = "{\"qn_rtmp\":\"rtmp://p\",\"CourseImg\":\"i\",\"CourseName\":\"n\",\"CourseDescription\":\"d\",\"fid\":\"f4\",\"dz\":\"https://share.example/l\","
                + "\"m3u8\":\"m\",\"callbackaction\":\"c\",\"MYTYLiveExitCode\":\"e\",\"imid\":\"r4\",\"VideoSource\":\"%s\"}";
        bridge(a, "playVideoOnline", String.format(online, "1"));
        assertEquals("f4", started(a, PlayVideoOnlineSocketActivity.class).getStringExtra("fid"));
        bridge(a, "playVideoOnline", String.format(online, "2"));
        started(a, PlayVideoSmallSocketActivity.class);
    }

    @Test
    public void alipayAnswersUnpaidToThePage() throws Exception {
        MainActivity a = main(new Intent()).get();
        bridge(a, "aliPay", "o1", "课程", "学费", "9.90", "支付宝");
        Wait.until("pay answer", () -> "javascript:notification('FAIL','1')".equals(shadowOf(sys(a)).getLastLoadedUrl()));
        bridge(a, "aliPay", "o2", "课程", "学费", "9.90", "微信");
        assertEquals(a.getString(R.string.not_install_WeChat_or_version_is_too_low), ShadowToast.getTextOfLatestToast());
    }

    /** A page's link request as the WebView hands it over. */
    static final class Request implements android.webkit.WebResourceRequest {
        private final Uri url;

        Request(String url) {
            this.url = Uri.parse(url);
        }

        public Uri getUrl() { return url; }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return true; }
        public String getMethod() { return "GET"; }
        public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
    }
}
