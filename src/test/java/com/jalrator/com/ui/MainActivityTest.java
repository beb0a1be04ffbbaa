/*
 * Robolectric tests of MainActivity, the WebView host, with RecordingWebView as the WebView shadow
 * so that every loadUrl, including javascript: calls, is kept in RecordingWebView.loads. Each test
 * starts a stub Backend and clears both the load record and FileProvider's cache. The helpers
 * share one path: main builds and resumes an activity, sys unwraps its WebView, bridge calls a
 * method of the page's JsInterface by reflection and drains the main looper, and started checks
 * the next started screen. The tests cover the first page, page scripts and link routing, the back
 * key, the update check, broadcasts and results, bridge calls, shares, location, cropping and
 * saving images.
 */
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
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import com.jalrator.com.ui.pdf.PdfActivity;
import com.jalrator.com.ui.video.AudioActivity;
import com.jalrator.com.ui.video.FloatVideoActivity;
import com.jalrator.com.ui.video.PlayVideoOldActivity;
import com.jalrator.com.util.LocationManagerUtils;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.com.util.TakePhotoConfig;
import com.jalrator.stub.Backend;
import com.jalrator.stub.MainApi;
import com.yalantis.ucrop.UCropActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
        // loads is static on RecordingWebView, so it is cleared here to keep one test's loads out
        // of the next test.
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
        // setup runs create, start and resume, so the first page load has already been asked for
        // when the controller is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView sys(MainActivity a) {
        // The activity's web field yields its view through getView, and the cast to the platform
        // WebView is what lets the shadow be read.
        return (WebView) a.web.getView();
    }

    static Object bridge(MainActivity a, String name, Object... args) throws Exception {
        // This is the object the page reaches under the name JsInterface.
        Object js = shadowOf(sys(a)).getJavascriptInterface("JsInterface");
        for (Method m : js.getClass().getDeclaredMethods()) {
            // Methods are matched by name and argument count only, so the count picks the
            // saveMarker overload, and the first declared match wins if two share a count.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(js, args);
                // Idling after the call completes work the method posted to the UI thread, such as
                // a loadUrl or a started screen, before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Intent started(Activity a, Class<?> screen) {
        // This pops the oldest started intent, fails unless its component is the given class, and
        // returns it for checks on its extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loadsThePushedPageTheAddressOrTheHomePage() {
        WebView home = sys(main(new Intent()).get());
        // With no extras the home page is loaded from assets.
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(home).getLastLoadedUrl());
        assertEquals(Boolean.FALSE, RecordingWebView.debugging); // remote debugging only in debuggable builds
        // The page is never allowed to mix insecure content into a secure page.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.getSettings().getMixedContentMode());
        // A pushed address alone is loaded as it is.
        assertEquals("https://backend.example/p.html",
                shadowOf(sys(main(new Intent().putExtra("jp_http", "https://backend.example/p.html")).get())).getLastLoadedUrl());
        RecordingWebView.loads.clear();
        main(new Intent().putExtra("jp_url", "yhxx.html").putExtra("jp_http", "https://backend.example/p.html"));
        // When both are given, the pushed page name wins and is loaded under the asset www path.
        assertEquals("file:///android_asset/www/yhxx.html", RecordingWebView.loads.get(RecordingWebView.loads.size() - 1));
        // a pushed page that the app does not hold falls back to the home page
        MainActivity missing = main(new Intent().putExtra("jp_url", "nothere.html")).get();
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(sys(missing)).getLastLoadedUrl());
    }

    @Test
    public void afterEachPageItHandsThePageItsDataAndRoutesLinks() {
        // device_info is static application state, set before the page finishes so that
        // getDeviceInfo can carry it.
        MytyApplication.device_info = "devX";
        MainActivity a = main(new Intent()).get();
        WebView w = sys(a);
        RecordingWebView.loads.clear();
        // onPageFinished is called directly here. After the login page the activity makes three
        // script calls, in this order.
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/MytyLogin.html");
        assertTrue(RecordingWebView.loads.get(0).startsWith("javascript:getDevice('"));
        // The UUID call's argument starts with a fixed prefix followed by a dot.
        assertTrue(RecordingWebView.loads.get(1).startsWith("javascript:getKeyChainUUID('游客."));
        assertEquals("javascript:getDeviceInfo('devX')", RecordingWebView.loads.get(2));
        RecordingWebView.loads.clear();
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/myxs/myxs.html");
        // The home page instead gets settobh, and the application is marked as initialized.
        assertEquals("javascript:settobh()", RecordingWebView.loads.get(0));
        assertTrue(MytyApplication.getApplication().isInit);

        android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
        // A link with a non-web scheme leaves the view and goes out as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(w, new Request("alipays://platformapi/startApp?x=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        // A backend page named like a shop page opens OtherWebActivity with the URL as WebURL, and
        // that name is one OtherWebUrl.isExist accepts.
        client.shouldOverrideUrlLoading(w, new Request("https://backend.example/shop/my7s_goods.html"));
        assertEquals("https://backend.example/shop/my7s_goods.html", started(a, OtherWebActivity.class).getStringExtra("WebURL"));
        client.shouldOverrideUrlLoading(w, new Request("https://backend.example/next.html"));
        // Any other page on the app's site loads in the same view.
        assertEquals("https://backend.example/next.html", shadowOf(w).getLastLoadedUrl());
        // another site's page, even one named like the app's, goes to the browser, away from the bridge
        client.shouldOverrideUrlLoading(w, new Request("https://elsewhere.test/my7s_goods.html"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/my7s_goods.html", browser.getDataString());
        // The view still shows the last page, which proves the outside link was not loaded in it.
        assertEquals("https://backend.example/next.html", shadowOf(w).getLastLoadedUrl());
        // A load error, code -2 here, sends the view back to the home page.
        client.onReceivedError(w, -2, "down", "https://backend.example/next.html");
        assertEquals("file:///android_asset/www/myxs/myxs.html", shadowOf(w).getLastLoadedUrl());
        // a pushed page's links to its own site stay in the view
        WebView pushed = sys(main(new Intent().putExtra("jp_http", "https://api.host.example/news.html")).get());
        // The link is on the pushed address's own host, so it stays in the view even though that
        // host differs from the backend host used above.
        shadowOf(pushed).getWebViewClient().shouldOverrideUrlLoading(pushed, new Request("https://api.host.example/more.html"));
        assertEquals("https://api.host.example/more.html", shadowOf(pushed).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryOrAsksBeforeLeaving() {
        MainActivity a = main(new Intent().putExtra("jp_http", "https://backend.example/a.html")).get();
        // The shadow is told there is history, so the back key calls goBack instead of leaving.
        shadowOf(sys(a)).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(sys(a)).getGoBackInvocations());
        MainActivity home = main(new Intent()).get();
        // With no history, back opens an exit dialog, and confirming it finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.confirm_bt_id).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerServerVersionOpensTheUpdateDialog() {
        MainActivity a = main(new Intent()).get();
        // The stub's default release reply opens the update dialog, while the next test's version
        // 1 does not.
        Wait.until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        // An update that is not forced keeps its negative button so it can be skipped.
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button downloads the package and then starts the installer, so the test
        // waits for that start.
        Wait.until("installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a forced update whose download fails asks again and can't be skipped
        MainApi.release.addProperty("isforce", "1");
        MainApi.release.addProperty("url", "https://backend.example/mykh/download/missing.apk");
        main(new Intent());
        // Waiting for a dialog other than the first one makes sure this is the new activity's
        // dialog.
        Wait.until("forced dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides its negative button, so it cannot be dismissed.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until("download failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download a new forced dialog is showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != forced && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theSameVersionOpensNoDialog() throws Exception {
        // With release version 1 the check opens no dialog.
        MainApi.release.addProperty("version", "1");
        main(new Intent());
        Wait.until("version check", () -> backend.requests.stream().anyMatch(r -> r.path.endsWith("APP_Region.php")));
        // The wait only proves the request was made, so the sleep and idle give the reply time to
        // arrive and be handled before the test asserts that no dialog appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void broadcastsAndResultsReachThePage() {
        ActivityController<MainActivity> c = main(new Intent());
        MainActivity a = c.get();
        // the payment-result and close-video receiver takes broadcasts of this app only
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(MainActivity.CLOSE_Request) && r.flags == android.content.Context.RECEIVER_NOT_EXPORTED));
        // A refresh broadcast with jp_url loads that page from assets.
        a.sendBroadcast(new Intent("REFRESH_MAIN_RECEIVER").setPackage(a.getPackageName()).putExtra("jp_url", "yszc.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/www/yszc.html", shadowOf(sys(a)).getLastLoadedUrl());
        // Result code 0 becomes SUCCESS in the page's notification call and -1 becomes FAIL.
        a.sendBroadcast(new Intent("com.meiyuekh.com.resultcode.broadcast").putExtra("Resultcode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:notification('SUCCESS','1')", shadowOf(sys(a)).getLastLoadedUrl());
        a.sendBroadcast(new Intent("com.meiyuekh.com.resultcode.broadcast").putExtra("Resultcode", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:notification('FAIL','1')", shadowOf(sys(a)).getLastLoadedUrl());
        // CLOSE_Request with a stop URL makes the activity request that URL, which the wait then
        // finds on the stub.
        a.sendBroadcast(new Intent(MainActivity.CLOSE_Request).putExtra("url", "https://api.example/myxsApi/courseMsg.php?ktype=resource_stop&x=1"));
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until("stop report", () -> backend.requests.stream().anyMatch(r -> r.path.endsWith("courseMsg.php")));

        // Request code 53, the code the comment bridge call uses below, tells the page to run
        // reload_ks when the result is OK.
        a.onActivityResult(53, Activity.RESULT_OK, null);
        assertEquals("javascript:reload_ks()", shadowOf(sys(a)).getLastLoadedUrl());
        int reloads = shadowOf(sys(a)).getReloadInvocations();
        // A cancelled result for code 14 reloads the WebView once.
        a.onActivityResult(14, Activity.RESULT_CANCELED, null);
        assertEquals(reloads + 1, shadowOf(sys(a)).getReloadInvocations());

        Uri[][] chosen = new Uri[1][];
        // The callback stores the Uris it gets, and request code 0 brings the picked content Uri
        // back to it.
        shadowOf(sys(a)).getWebChromeClient().onShowFileChooser(sys(a), uris -> chosen[0] = uris, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/5")));
        assertEquals("content://media/external/images/5", chosen[0][0].toString());
        // a cancelled pick is answered once, not again by a later cancelled screen
        int[] answers = {0};
        shadowOf(sys(a)).getWebChromeClient().onShowFileChooser(sys(a), uris -> answers[0]++, null);
        a.onActivityResult(0, Activity.RESULT_CANCELED, null);
        // The first cancel answers the chooser's callback. The later cancelled result for code 53
        // must not answer it again, so the count stays at 1.
        a.onActivityResult(53, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers[0]);
    }

    @Test
    public void sessionCallsKeepTheUserAndTheToken() throws Exception {
        MainActivity a = main(new Intent()).get();
        // yshsb stores its second argument both as bh and as playShareMrsbh.
        bridge(a, "yshsb", "MRS", "b42", "u7", "30", "张三");
        assertEquals("b42", MySharePreferences.getString(a, "bh"));
        assertEquals("b42", MySharePreferences.getString(a, "playShareMrsbh"));
        bridge(a, "sendtoken", "tok-1");
        // sendtoken keeps the token in static application state.
        assertEquals("tok-1", MytyApplication.token);
        bridge(a, "setalias", "b42");
        assertTrue(MytyApplication.getApplication().isInit);
        bridge(a, "logout_zi");
        // logout_zi leaves bh as an empty string.
        assertEquals("", MySharePreferences.getString(a, "bh"));
        // saveMarker returns true the first time for a page and false for a repeat, and the
        // overload that takes a number returns true again.
        assertEquals(true, bridge(a, "saveMarker", "a.html"));
        assertEquals(false, bridge(a, "saveMarker", "a.html"));
        assertEquals(true, bridge(a, "saveMarker", "a.html", 2));
        assertEquals("1.0", bridge(a, "getVersion"));
        // called on the bridge's thread, it hands the version to the page on the UI thread
        Object js = shadowOf(sys(a)).getJavascriptInterface("JsInterface");
        Method version = js.getClass().getDeclaredMethod("getVersion");
        version.setAccessible(true);
        RecordingWebView.loads.clear();
        // getVersion is called on a separate thread, the way a page's bridge call would arrive,
        // and the join makes sure it has returned before the check.
        Thread bridgeThread = new Thread(() -> {
            try {
                version.invoke(js);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Nothing is loaded until the main looper runs, which proves the script call was posted to
        // the UI thread.
        assertTrue(RecordingWebView.loads.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.List.of("javascript:setVersion('1.0')"), RecordingWebView.loads);
        RecordingWebView.loads.clear();
        // Oauth with WX shows the missing-app toast when the app is absent and sends nothing to
        // the page.
        bridge(a, "Oauth", "WX");
        assertEquals("未检测到微信APP", ShadowToast.getTextOfLatestToast());
        assertTrue(RecordingWebView.loads.isEmpty());
    }

    @Test
    public void handOffsOpenTheScreensWithTheirExtras() throws Exception {
        MainActivity a = main(new Intent()).get();
        bridge(a, "yshsb", "MRS", "b42", "u7", "30", "张三");
        // playVideo reads its fields from JSON and passes vodaddress and fid on to the player.
        bridge(a, "playVideo", "{\"vdodv\":\"v\",\"width\":\"1\",\"sc\":\"1\",\"heigth\":\"1\",\"fid\":\"f9\",\"vodaddress\":\"https://files.example/v.mp4\"}");
        Intent video = started(a, PlayVideoOldActivity.class);
        assertEquals("https://files.example/v.mp4", video.getStringExtra("vodaddress"));
        assertEquals("f9", video.getStringExtra("fid"));
        // playVideoT and playVideoH take text with # in place of quotes, so #fid#:#f8# stands for
        // "fid":"f8".
        bridge(a, "playVideoT", "{#VideoURL#:#https://files.example/t.mp4#,#fid#:#f8#,#CourseName#:#c#,#techname#:#t#,#CourseImg#:#i#}");
        assertEquals("f8", started(a, PlayVideoOldActivity.class).getStringExtra("fid"));
        bridge(a, "playVideoH", "{#url#:#https://files.example/h.mp4#,#fid#:#f7#}");
        video = started(a, PlayVideoOldActivity.class);
        assertEquals("f7", video.getStringExtra("fid"));
        assertEquals("https://files.example/h.mp4", video.getStringExtra("vodaddress"));
        // ysvoClick takes plain arguments: the second is the fid and the third is the video URL.
        bridge(a, "ysvoClick", "zh", "f6", "https://files.example/y.mp4");
        assertEquals("f6", started(a, PlayVideoOldActivity.class).getStringExtra("fid"));
        // a single audio is played as its item's fid and reaches its power record, which the stop report names
        MySharePreferences.putMap(a, Map.of("UserKeyId", "K8e21", "playShareLogway", "mrs"));
        // The shadow media player is given a 60000 ms duration and no preparation delay for this
        // URL, so AudioActivity can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://files.example/a/A2.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        bridge(a, "playAudio_one", "{\"status\":1,\"data\":{\"fid\":\"A2\",\"gfid\":\"G10\",\"AudioAddress\":"
                + "\"https://files.example/a/A2.mp3\",\"CourseName\":\"课A2\"}}", "zh", "U1001");
        // The intent that started the audio screen is used to build a real AudioActivity.
        ActivityController<AudioActivity> audio = Robolectric.buildActivity(AudioActivity.class, started(a, AudioActivity.class)).setup();
        // powerid is private, so it is read by reflection until the record value from the stub
        // arrives.
        Field power = AudioActivity.class.getDeclaredField("powerid");
        power.setAccessible(true);
        Wait.until("the power record", () -> {
            try {
                return "P501".equals(power.get(audio.get()));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Pausing and stopping the audio screen sends the stop report, whose KeyValue names that
        // record.
        audio.pause().stop();
        Wait.until("the stop report", () -> backend.requests.stream().anyMatch(r -> "P501".equals(r.params.get("KeyValue"))));
        bridge(a, "playAudio", "[]", "a1", "zh", "kh");
        // playAudio passes its second argument on as data_fid.
        assertEquals("a1", started(a, AudioActivity.class).getStringExtra("data_fid"));
        bridge(a, "openwebview", "kv1", "k", "f1", "zh", "ub", "s");
        // Logway is MRS, the first argument given to yshsb at the start of this test.
        assertEquals("MRS", started(a, FloatVideoActivity.class).getStringExtra("Logway"));
        bridge(a, "jump", "https://backend.example/s.html", "m1", "y1", "MRS");
        assertEquals("m1", started(a, My7sActivity.class).getStringExtra("mrsbh"));
        bridge(a, "toURL", "https://backend.example/b.html", "标题", "");
        assertEquals("标题", started(a, BaseWebViewActivity.class).getStringExtra("title"));
        bridge(a, "comment", "n", "f2", "b42");
        // comment opens its screen for a result with request code 53.
        assertEquals(53, shadowOf(a).getNextStartedActivityForResult().requestCode);
        bridge(a, "showPDF", "https://files.example/a.pdf");
        assertEquals("https://files.example/a.pdf", started(a, PdfActivity.class).getStringExtra("FileURl"));

        // These permissions are granted before the live, scan and device calls below so that those
        // calls reach their screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        bridge(a, "sendtoken", "tok-2");
        // izb's data field is a JSON string nested inside JSON, hence the escaped quotes. The live
        // screen takes name from yshsb and token from sendtoken.
        bridge(a, "izb", "{\"fx\":\"1\",\"data\":\"{\\\"qn_json\\\":\\\"{}\\\",\\\"fid\\\":\\\"f3\\\",\\\"imid\\\":\\\"r3\\\",\\\"LiveID\\\":\\\"L3\\\",\\\"hx_name\\\":\\\"h\\\",\\\"CourseDescription\\\":\\\"d\\\",\\\"streamUrlString\\\":\\\"rtmp://s\\\"}\"}");
        Intent live = started(a, OnlinePlaySocketActivity.class);
        assertEquals("张三", live.getStringExtra("name"));
        assertEquals("tok-2", live.getStringExtra("token"));
        bridge(a, "mytysys", "https://backend.example", "jwt1");
        // mytysys opens the scanner and passes the jwt along.
        assertEquals("jwt1", started(a, ScanActivity.class).getStringExtra("jwt"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // mytyBLE needs the Bluetooth and location permissions above, and its fourth argument
        // becomes model_name.
        bridge(a, "mytyBLE", "https://backend.example", "jwt2", "dk", "LAN-SG 理疗仪", "mk", "CODE", "1");
        assertEquals("LAN-SG 理疗仪", started(a, BLEActivity2.class).getStringExtra("model_name"));
        // One template is filled with VideoSource: 1 opens PlayVideoOnlineSocketActivity and 2
        // opens PlayVideoSmallSocketActivity.
        String online = "{\"qn_rtmp\":\"rtmp://p\",\"CourseImg\":\"i\",\"CourseName\":\"n\",\"CourseDescription\":\"d\",\"fid\":\"f4\",\"dz\":\"https://share.example/l\","
                + "\"m3u8\":\"m\",\"callbackaction\":\"c\",\"MYTYLiveExitCode\":\"e\",\"imid\":\"r4\",\"VideoSource\":\"%s\"}";
        bridge(a, "playVideoOnline", String.format(online, "1"));
        Intent watch = started(a, PlayVideoOnlineSocketActivity.class);
        assertEquals("f4", watch.getStringExtra("fid"));
        // playShareText is taken from CourseDescription.
        assertEquals("d", watch.getStringExtra("playShareText"));
        bridge(a, "playVideoOnline", String.format(online, "2"));
        started(a, PlayVideoSmallSocketActivity.class);
    }

    @Test
    public void alipayAnswersUnpaidToThePage() throws Exception {
        MainActivity a = main(new Intent()).get();
        bridge(a, "aliPay", "o1", "课程", "学费", "9.90", "支付宝");
        // With the first pay method the page is told FAIL. The wait polls because that answer
        // arrives later.
        Wait.until("pay answer", () -> "javascript:notification('FAIL','1')".equals(shadowOf(sys(a)).getLastLoadedUrl()));
        bridge(a, "aliPay", "o2", "课程", "学费", "9.90", "微信");
        // The other method shows the not-installed string resource as a toast.
        assertEquals(a.getString(R.string.not_install_WeChat_or_version_is_too_low), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesHandTheLinkTitleTextAndImageToTheShareSheet() throws Exception {
        MainActivity a = main(new Intent()).get();
        // Each share call takes its arguments in a different order, but each one reaches the share
        // sheet as title, info and link joined by newlines, with the image URL in a separate
        // extra.
        bridge(a, "newShare", "师", "https://share.example/1", "课名", "https://files.example/1.png", "简介");
        assertShared(a, "课名\n简介\nhttps://share.example/1", "https://files.example/1.png");
        bridge(a, "Sharelearn", "qq", "https://share.example/2", "简介2", "课名2", "https://files.example/2.png");
        assertShared(a, "课名2\n简介2\nhttps://share.example/2", "https://files.example/2.png");
        bridge(a, "share_zx", "课名3", "简介3", "https://share.example/3", "https://files.example/3.png", "t", "MRS", "m", "y", "师", "s");
        assertShared(a, "课名3\n简介3\nhttps://share.example/3", "https://files.example/3.png");
        // sharejryh takes the WX title and info and the shareURL from the nested callbackpara
        // JSON, and the image from img.
        bridge(a, "sharejryh", "{\"img\":\"https://files.example/4.png\",\"url_dz\":\"p\",\"callbackpara\":\"{\\\"QQTitle\\\":\\\"q\\\","
                + "\\\"QQInfo\\\":\\\"qi\\\",\\\"WXTitle\\\":\\\"邀请\\\",\\\"WXInfo\\\":\\\"一起学\\\",\\\"PYQTitle\\\":\\\"p\\\","
                + "\\\"PYQInfo\\\":\\\"pi\\\",\\\"shareURL\\\":\\\"https://share.example/4\\\"}\"}");
        assertShared(a, "邀请\n一起学\nhttps://share.example/4", "https://files.example/4.png");
    }

    @Test
    public void locationAsksConsentOnceThenGoesToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainApi.release.addProperty("version", "1"); // no update dialog over the consent dialog
        MainActivity a = main(new Intent()).get();
        try {
            // reqAddress first shows a consent dialog. Its right button agrees and stores
            // addresslocation as 1 in the myty preferences.
            bridge(a, "reqAddress");
            Dialog consent = ShadowDialog.getLatestDialog();
            consent.findViewById(R.id.right_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", a.getSharedPreferences("myty", 0).getString("addresslocation", ""));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(121.5);
            fix.setLatitude(31.25);
            fix.setTime(System.currentTimeMillis());
            // A simulated GPS fix reaches the page as longitude then latitude, and the longitude
            // is also stored in MytyApplication.jd.
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:getParam('121.5','31.25')", shadowOf(sys(a)).getLastLoadedUrl());
            assertEquals(121.5, MytyApplication.jd, 0);
        } finally {
            // The finally runs even when an assertion fails, so the shared LocationManagerUtils
            // instance is always torn down.
            LocationManagerUtils.getInstance(app).onDestroyAddress();
        }
    }

    @Test
    public void journalPhotoIsCroppedAndHandedToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        File src = new File(app.getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 60 by 40 PNG serves as the album photo.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity a = main(new Intent()).get();
        bridge(a, "getJournalImg", "back");
        // getJournalImg shows a popup, and its albums button starts the image pick.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_round_photo_pop_window_albums).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // The picked Uri is sent on to cropping, which is a second activity started for a result.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // Building UCropActivity from the crop intent and feeding its result intent back completes
        // the crop.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        String js = shadowOf(sys(a)).getLastLoadedUrl();
        // The cropped image reaches the page as base64 text of at least 20 characters, with the
        // back tag passed through.
        assertTrue(js, js.matches("javascript:app.get_imgurl\\('[A-Za-z0-9+/=]{20,}','back'\\)"));
    }

    @Test
    public void savedImagesAreFetchedAndStored() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        // The route serves an 8 by 8 PNG as the poster.
        backend.route("/img/poster.png", r -> new Backend.Reply(200, "image/png", png.toByteArray()));
        MainActivity a = main(new Intent()).get();
        bridge(a, "saveImages", "https://backend.example/img/poster.png");
        Wait.until("the saved toast", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file is saved under the Images folder of the external cache dir, with photoSaveName
        // as its name.
        assertTrue(new File(TakePhotoConfig.getExternalCacheDir(a) + "Images/"
                + TakePhotoConfig.photoSaveName).exists());
    }

    static void assertShared(MainActivity a, String text, String image) {
        // The started intent is a chooser, and the share intent itself sits inside EXTRA_INTENT.
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, sent.getStringExtra("image"));
    }

    /** A page's link request as the WebView hands it over. */
    static final class Request implements android.webkit.WebResourceRequest {
        /**
         * Only the URL varies. Every request claims the main frame, no redirect, a user gesture,
         * GET and no headers.
         */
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
