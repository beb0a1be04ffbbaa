/*
 * These Robolectric tests cover OtherWebActivity, a general web screen that loads a URL or an
 * asset page, keeps its own host's links, sends foreign links to the browser and answers a
 * JavaScript bridge. Most tests take the JsInterface object straight from the WebView shadow and
 * call its methods as the page would. Bridge effects that land on the main thread are checked only
 * after the main looper has been idled. Several tests change process-wide state: the SDK level,
 * MytyApplication statics, granted permissions, and the geocoder inside the LocationManagerUtils
 * singleton. Each such test sets that state first and restores what later tests depend on in a
 * finally block.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.application.MytyApplication;
import com.jalrator.com.ui.pdf.PdfActivity;
import com.jalrator.com.util.LocationManagerUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OtherWebActivityTest {

    /**
     * Returns the controller rather than the activity, so a test can later call destroy() and
     * check what the activity does on teardown.
     */
    static ActivityController<OtherWebActivity> start(String url) {
        return Robolectric.buildActivity(OtherWebActivity.class,
                new Intent().putExtra(OtherWebActivity.WebURL, url)).setup();
    }

    static WebView sys(OtherWebActivity a) {
        return (WebView) a.web.getView();
    }

    /**
     * The cast to OtherWebActivity.JsInterface lets the tests call bridge methods directly and
     * with type checking.
     */
    static OtherWebActivity.JsInterface js(OtherWebActivity a) {
        return (OtherWebActivity.JsInterface) shadowOf(sys(a)).getJavascriptInterface("JsInterface");
    }

    /**
     * Runs every task queued on the main looper. Bridge calls that post their work to the UI
     * thread show no effect until this runs.
     */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void loadsWebAddressesAsGivenAndOtherNamesUnderTheAssets() {
        assertEquals("https://backend.example/m.html", shadowOf(sys(start("https://backend.example/m.html").get())).getLastLoadedUrl());
        assertEquals("file:///android_asset/x/a.html", shadowOf(sys(start("file:///android_asset/x/a.html").get())).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/H5/a.html", shadowOf(sys(start("H5/a.html").get())).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void keepsItsSitesPagesSendsOtherSitesToTheBrowserAndAllowsNoMixedContentNorDebugging() {
        OtherWebActivity a = start("https://backend.example/m.html").get();
        WebView w = sys(a);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        assertEquals(Boolean.FALSE, RecordingWebView.debugging);
        // A link to the same host as the start page loads in place.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, My7sActivityTest.request("https://backend.example/n.html"));
        assertEquals("https://backend.example/n.html", shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, My7sActivityTest.request("https://elsewhere.test/x.html"));
        // A link to another host goes out as a VIEW intent, and the WebView keeps showing n.html.
        Intent browser = started(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/x.html", browser.getDataString());
        assertEquals("https://backend.example/n.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void onAndroid11ThePhotoChoiceNeedsTheCameraAndReadingOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Only these two permissions are granted. On Android 11 the photo popup must still appear,
        // so no other permission is needed at that level.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        OtherWebActivity a = start("H5/a.html").get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to R around the bridge call and restored in finally, so later tests
        // run at the real emulated level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            js(a).gethponeImg("front");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void afterEachPageHandsThePageItsDataAndClosesOnTheLeavingPages() {
        // device_info is static and must be set before the page finishes, because onPageFinished
        // reads it into the getDeviceInfo call.
        MytyApplication.device_info = "dev1";
        OtherWebActivity a = start("H5/a.html").get();
        WebView w = sys(a);
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/H5/a.html");
        assertEquals("javascript:getDeviceInfo('dev1')", shadowOf(w).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        // Finishing the kbindex page starts a permission request, shown by the XXPermissions
        // fragment that appears once the looper has idled.
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/ERP/H5_myzg_kbindex.html");
        idle();
        assertTrue(a.getFragmentManager().findFragmentByTag("XXPermissions") != null);
        // Finishing the myxs page closes the activity.
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/www/myxs/myxs.html");
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryOrClosesAndClosingLogsThePageOut() {
        ActivityController<OtherWebActivity> c = start("H5/a.html");
        WebView w = sys(c.get());
        shadowOf(w).setCanGoBack(true);
        // With history available, back calls goBack exactly once and keeps the activity open.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(c.get().isFinishing());
        shadowOf(w).setCanGoBack(false);
        // With no history, back finishes the activity.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        // Destroying the activity loads logoutClear() into the page.
        c.destroy();
        assertEquals("javascript:logoutClear()", shadowOf(w).getLastLoadedUrl());

        OtherWebActivity login = start("MytyLogin.html").get();
        shadowOf(sys(login)).setCanGoBack(true);
        // On the login page, back finishes the activity even though history exists, so that page
        // never steps back.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void bridgeClosesOrGoesBack() {
        // Each round builds a fresh activity, because each of the four bridge methods must finish
        // it on its own.
        for (int i = 0; i < 4; i++) {
            OtherWebActivity a = start("H5/a.html").get();
            OtherWebActivity.JsInterface js = js(a);
            if (i == 0) js.pageBack();
            if (i == 1) js.toHome();
            if (i == 2) js.to_home();
            if (i == 3) js.toFinish();
            idle();
            assertTrue(a.isFinishing());
        }
        OtherWebActivity a = start("H5/a.html").get();
        shadowOf(sys(a)).setCanGoBack(true);
        // myBack follows the same rule as the back key: it steps back when there is history and
        // finishes otherwise.
        js(a).myBack();
        idle();
        assertEquals(1, shadowOf(sys(a)).getGoBackInvocations());
        shadowOf(sys(a)).setCanGoBack(false);
        js(a).myBack();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeOpensTheAppsScreens() {
        OtherWebActivity a = start("H5/a.html").get();
        OtherWebActivity.JsInterface js = js(a);
        // getBackName returns the package name at once, and it also posts a setBackName call to
        // the page, which only shows after idle().
        assertEquals("com.jalrator.com", js.getBackName());
        idle();
        assertEquals("javascript:setBackName('com.jalrator.com')", shadowOf(sys(a)).getLastLoadedUrl());

        js.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // An empty PDF address shows an error toast and starts nothing.
        js.showPDF("");
        assertEquals("PDF地址异常", ShadowToast.getTextOfLatestToast());
        js.showPDF("https://files.example/a.pdf");
        Intent pdf = started(a);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The URL goes to PdfActivity under the key "FileURl", spelled exactly so.
        assertEquals("https://files.example/a.pdf", pdf.getStringExtra("FileURl"));

        // The four arguments arrive in AttendanceActivity as emp_keyid, sign_ip, device_info and
        // url_port, in that order.
        js.getSignDaKai("e1", "10.0.0.9", "dev", "backend.example:80");
        Intent sign = started(a);
        assertEquals(AttendanceActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("e1", sign.getStringExtra("emp_keyid"));
        assertEquals("10.0.0.9", sign.getStringExtra("sign_ip"));
        assertEquals("dev", sign.getStringExtra("device_info"));
        assertEquals("backend.example:80", sign.getStringExtra("url_port"));

        js.callPhone("13800000000");
        Dialog d = ShadowDialog.getLatestDialog();
        // callPhone only opens a confirm dialog. The dial intent starts only after its right_tv
        // button is clicked.
        d.findViewById(R.id.right_tv).performClick();
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        // hideFromWind has no assertion, so the test only checks that it returns without throwing.
        js.hideFromWind();
    }

    @Test
    public void sharesHandTheLinkWithTitleTextAndImageToTheShareSheet() {
        OtherWebActivity a = start("H5/a.html").get();
        // newShare takes its arguments as (extra, link, title, image, text). The shared text is
        // title, text and link joined by newlines, and the image URL rides along as the "image"
        // extra.
        js(a).newShare("extra", "https://share.example/l", "Title", "https://files.example/i.png", "Text");
        Intent sent = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title\nText\nhttps://share.example/l", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://files.example/i.png", sent.getStringExtra("image"));

        // Sharelearn orders its arguments differently, as (channel, link, text, title, image), and
        // maps "pyq" to the WEIXIN_CIRCLE platform.
        js(a).Sharelearn("pyq", "https://share.example/2", "Text2", "Title2", "https://files.example/j.png");
        sent = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title2\nText2\nhttps://share.example/2", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://files.example/j.png", sent.getStringExtra("image"));
        assertEquals("WEIXIN_CIRCLE", sent.getStringExtra("platform"));
    }

    @Test
    public void locationGoesToThePageOrDeniedOpensTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OtherWebActivity denied = start("H5/a.html").get();
        js(denied).reqAddress("");
        idle();
        // Delivering an empty permission result to the request fragment counts as a denial, which
        // sends the user to the location source settings.
        denied.getFragmentManager().findFragmentByTag("XXPermissions")
                .onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(denied).getAction());

        // Both location permissions and an enabled GPS provider are needed before the fix is
        // delivered to the page.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州");
        address.setAddressLine(0, "西湖区文三路1号");
        // The geocoder is private inside the LocationManagerUtils singleton, so the test reaches
        // it by reflection and controls its answers.
        Field g = LocationManagerUtils.class.getDeclaredField("geocoder");
        g.setAccessible(true);
        Geocoder geocoder = (Geocoder) g.get(LocationManagerUtils.getInstance(app));
        // An empty geocoder answer means the first request can only report coordinates, not an
        // address.
        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        try {
            OtherWebActivity a = start("H5/a.html").get();
            js(a).reqAddress("");
            idle();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(120.5);
            fix.setLatitude(30.25);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            idle();
            // The coordinates reach getParam longitude first, then latitude, each as a quoted
            // string.
            assertEquals("javascript:getParam('120.5','30.25')", shadowOf(sys(a)).getLastLoadedUrl());
            shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
            js(a).reqAddress("");
            // The address lookup finishes asynchronously, so the test waits for the static address
            // before checking the JavaScript and the other statics.
            Wait.until("the address", () -> "西湖区文三路1号".equals(MytyApplication.address));
            assertEquals("javascript:getaddress('西湖区文三路1号')", shadowOf(sys(a)).getLastLoadedUrl());
            assertEquals("杭州", MytyApplication.city);
            assertEquals(120.5, MytyApplication.jd, 0);
            assertEquals(30.25, MytyApplication.wd, 0);
        } finally {
            // Address updates are stopped and the static address is cleared, so a later wait on
            // MytyApplication.address cannot pass early.
            LocationManagerUtils.getInstance(app).onDestroyAddress();
            MytyApplication.address = "";
        }
    }

    @Test
    public void photoIsCroppedAndHandedToThePageAsBase64() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are the camera and per-media read permissions that newer Android levels ask for.
        // Granting them keeps the flow from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        File src = new File(app.getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 60x40 PNG in the cache directory gives the picker result a real image file to
            // crop.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OtherWebActivity a = start("H5/a.html").get();
        js(a).gethponeImg("front", "true");
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.take_round_photo_pop_window_albums).performClick();
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picker's result carries the file URI in its data, and the activity answers it by
        // starting UCrop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));

        Intent crop = started(a);
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Running UCropActivity with the crop intent writes the cropped image to a.outPath and
        // sets RESULT_OK with the output in its result intent.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        File out = new File(a.outPath);
        assertTrue(out.exists());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        String js = shadowOf(sys(a)).getLastLoadedUrl();
        // The page receives the crop as one quoted base64 string of at least 20 characters,
        // followed by the side tag passed to gethponeImg.
        assertTrue(js, js.matches("javascript:setphoneImg\\('[A-Za-z0-9+/=]{20,}','front'\\)"));
        // The cropped file is deleted once its base64 has been handed to the page.
        assertFalse(out.exists());

        // after a journal call, the avatar call crops an avatar again; the camera's photo goes through the crop
        js(a).getJournalImg("rear", "true");
        js(a).gethponeImg("side");
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_round_photo_pop_window_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names a.uriPhoto as EXTRA_OUTPUT, so the camera writes there and
        // returns no data.
        assertEquals(a.uriPhoto, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A 50x30 JPEG written to a.uriPhoto becomes the captured photo. Its result is then
        // delivered with null data, since the image is already at that URI.
        try (java.io.OutputStream photo = app.getContentResolver().openOutputStream(a.uriPhoto)) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        crop = started(a);
        cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        js = shadowOf(sys(a)).getLastLoadedUrl();
        // The camera photo is cropped and sent back the same way, this time tagged 'side'.
        assertTrue(js, js.matches("javascript:setphoneImg\\('[A-Za-z0-9+/=]{20,}','side'\\)"));
    }
}
