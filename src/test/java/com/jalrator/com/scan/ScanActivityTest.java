/*
 * Robolectric tests for ScanActivity that feed it a scan and watch the stub Backend for the
 * request and the dialog or toast that follows each reply. A fresh Backend is started before each
 * test and stopped after it. The camera helper hands a decoded text straight to the activity's
 * callback. The picked-image test encodes a real QR bitmap so that the activity's own decoding is
 * exercised. Results show up later, so dialog and Wait.until poll for them instead of asserting at
 * once.
 */
package com.jalrator.com.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        // The camera permission is granted before any activity is built, so each scanner starts
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static ScanActivity scan(String jwt) {
        // The extras turn off the barcode image and the beep, and they carry the base URL and the
        // jwt that is sent as auth.
        Intent intent = new Intent().putExtra("baseurl", "https://api.example").putExtra("jwt", jwt)
                .putExtra("BARCODE_IMAGE_ENABLED", false).putExtra("BEEP_ENABLED", false);
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** Waits for a new dialog and returns its text. */
    private static String dialog(Dialog before, int textId) {
        // A dialog counts as new only when it is not the one passed as before, is showing and
        // contains textId. Passing the current latest dialog keeps an older dialog with the same
        // view from matching.
        Wait.until("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(textId) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    private static void camera(ScanActivity a, String code) {
        // The ZXing result carries only the text and the QR format, with no raw bytes or points,
        // and it is passed to the callback the way a camera decode would be.
        a.callback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void pickedImageIsDecodedAndSent() throws Exception {
        // This encodes the sign text as a 200 by 200 module matrix, so the picked image has a real
        // code to decode.
        BitMatrix m = new QRCodeWriter().encode("sign:1001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Each set module becomes a black pixel and each unset module a white one, which
                // turns the BitMatrix into an ordinary bitmap.
                qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The bitmap is written as a lossless PNG into the cache dir, so the activity can read
            // it back through a file Uri.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanActivity a = scan("jwt-1");
        a.findViewById(R.id.photo_scan_tx).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // This replays the picker's result with the PNG's file Uri, as if the user had chosen it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("签到成功", dialog(ShadowDialog.getLatestDialog(), R.id.alert_text));
        Backend.Request sent = backend.requests.get(0);
        // The three request fields are joined into one string. is_confirm is 0 on a first,
        // unconfirmed request.
        assertEquals("jwt-1|sign:1001|0", sent.get("auth") + "|" + sent.get("qr_code_content") + "|" + sent.get("is_confirm"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        // Tapping ok on the result dialog closes the scanner.
        assertTrue(a.isFinishing());
    }

    @Test
    public void repliesTakeTheirBranches() {
        ScanActivity a = scan("jwt-2");
        camera(a, "course:2001");
        // For a course code the reply asks for confirmation in a two-button dialog instead of
        // reporting a result.
        assertEquals("确定报名该课程吗？", dialog(null, R.id.confim_text));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The left button declines, and the activity stays open for another scan.
        ask.findViewById(R.id.left_tv).performClick();
        assertFalse(a.isFinishing());
        camera(a, "course:2001");
        assertEquals("确定报名该课程吗？", dialog(ask, R.id.confim_text));
        Dialog again = ShadowDialog.getLatestDialog();
        // The right button confirms, which sends one more request before the result dialog
        // appears.
        again.findViewById(R.id.right_tv).performClick();
        assertEquals("报名成功", dialog(again, R.id.alert_text));
        // The requests were the first course scan (0), the repeated scan (1) and the confirmation
        // (2), and only the confirmation carries is_confirm 1.
        assertEquals("1", backend.requests.get(2).get("is_confirm"));

        camera(a, "course:2001");
        // Scanning the already confirmed course code again shows a different result text.
        assertEquals("该二维码已使用", dialog(ShadowDialog.getLatestDialog(), R.id.alert_text));
        camera(a, "nothing");
        assertEquals("无效的二维码", dialog(ShadowDialog.getLatestDialog(), R.id.alert_text));
        // A second activity built with an empty jwt gets the request-error text. That text ends in
        // a comma.
        camera(scan(""), "sign:1001");
        assertEquals("请求异常,", dialog(ShadowDialog.getLatestDialog(), R.id.alert_text));
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedRequestToastsAndScansOn() {
        ScanActivity a = scan("jwt-3");
        // With the backend stopped, the request fails and shows a toast instead of a dialog, and
        // the scanner stays open.
        backend.stop();
        camera(a, "sign:1001");
        Wait.until("the failure", () -> "扫描操作失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreadablePickedImageIsReported() {
        ScanActivity a = scan("jwt-4");
        a.findViewById(R.id.photo_scan_tx).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The file is never written, so reading the picked Uri fails before any request can be
        // made.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        Wait.until("the message", () -> "图片读取失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void replyWithoutItsDataFailsAndScansOn() {
        ScanActivity a = scan("jwt-5");
        // This route replaces the scan handler with a 200 OK reply that carries no data, and the
        // activity handles that like a failed request.
        backend.route("/api/action_message/scanQR", r -> Backend.api(200, "OK", null));
        camera(a, "sign:1001");
        Wait.until("the failure", () -> "扫描操作失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
