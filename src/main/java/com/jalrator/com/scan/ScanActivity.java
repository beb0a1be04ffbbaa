/*
 * Reads a QR code from the live camera preview or from an image picked in the gallery, and sends
 * its text to the server's scan endpoint. Camera results come through the BarcodeCallback handed
 * to diy_capture, which pauses the preview. Gallery images are decoded on a worker thread and
 * posted back through the handler. Both paths end in reqscan, whose reply opens a message dialog,
 * opens a confirmation dialog that resends with is_confirm "1", or shows a toast and re-arms
 * camera scanning. Lifecycle and permission callbacks are forwarded to the capture manager.
 */
package com.jalrator.com.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.dialog.ConfimDialog;
import com.jalrator.com.dialog.OKAlertDialog;
import com.jalrator.com.util.CameraUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate around mBarcodeView; every lifecycle override below dereferences it.
     */
    private DIYCaptureManager diy_capture;
    private DecoratedBarcodeView mBarcodeView;
    private ImageView backScanBT;
    private TextView photo_scan_tx;
    /**
     * Read from the "baseurl" and "jwt" intent extras and used to build every reqscan request.
     */
    private String baseurl, jwt;
    private final static int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private final static int Photo_Scan = 966;
    /**
     * Constructed without a Looper on the main thread, so it is bound to the main looper; its
     * callback swallows messages, and only post() is used to move work onto the UI thread.
     */
    private Handler handler;

    /**
     * Registered in onCreate because an activity result launcher must exist before the activity
     * starts.
     */
    ActivityResultLauncher<Intent> scanPhotoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        initView();
        Intent mintent = getIntent();
        baseurl = mintent.getStringExtra("baseurl");
        jwt = mintent.getStringExtra("jwt");
        //图片扫码的handler消息通知
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        // A new thread is started for each picked image because decoding a full bitmap is slow;
        // results and errors are posted back through handler because toasts and dialogs need the
        // main thread.
        scanPhotoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> new Thread(){
                    @Override
                    public void run() {
                        // 未选择图片（如取消选择）时没有返回数据
                        if (result.getData() == null || result.getData().getData() == null) {
                            return;
                        }
                        try {
                            // An IOException from loading the picked image is caught below; a
                            // failed decode yields null rather than an exception.
                            String data = syncDecodeQRCode(CameraUtils.getBitmapFormUri(ScanActivity.this, result.getData().getData()));  //获取选择图片
                            ScanActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // TextUtils.isEmpty is true for null, so a failed decode shows
                                    // the not-found toast instead of sending a request.
                                    if (TextUtils.isEmpty(data)) {
                                        Toast.makeText(ScanActivity.this, "图片中未扫描到二维码", Toast.LENGTH_SHORT).show();
                                    } else {
                                        reqscan(data,"0");
                                    }
                                }
                            });
                        } catch (IOException e) {
                            ScanActivity.this.handler.post(() -> Toast.makeText(ScanActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show());
                        }
                    }
                }.start()
        );
        //扫描回调
        callback =new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Pausing stops further results while the request is pending; fail() and the
                // confirm dialog's cancel button resume it and call decode again.
                if (mBarcodeView != null) {
                    mBarcodeView.pause();  //停止扫码
                }
                // Posting runs the request and any dialog it opens on the main thread.
                ScanActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reqscan(result.toString(),"0");
                    }
                });
            }
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        };
        // The callback field is assigned above, before the manager is created and decode receives
        // it.
        diy_capture = new DIYCaptureManager(this, mBarcodeView);
        diy_capture.initializeFromIntent(getIntent(), savedInstanceState);
        diy_capture.decode(callback);

    }
    /**
     * Shared by every place that re-arms camera scanning after a failure or a cancelled
     * confirmation.
     */
    BarcodeCallback callback ;
    private void initView() {
        backScanBT = (ImageView) findViewById(R.id.back_scan_bt);
        photo_scan_tx = (TextView) findViewById(R.id.photo_scan_tx);
        backScanBT.setOnClickListener(this);
        photo_scan_tx.setOnClickListener(this);
    }

    private boolean isOpenShanGuang = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_scan_bt) {
            finish();
        }else if (id == R.id.photo_scan_tx) {
            // The picked image's content URI comes back in the scanPhotoLauncher callback; the
            // flag grants read access to that URI.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            scanPhotoLauncher.launch(intent);
        }
    }



    /**
     * 同步解析图片二维码。该方法是耗时操作，请在子线程中调用。
     *
     * @param scanBitmap 要解析的二维码图片
     * @return 返回二维码图片里的内容 或 null
     */
    public static String syncDecodeQRCode(Bitmap scanBitmap) {
        // Declared outside the try so the catch block can retry on the same luminance data.
        RGBLuminanceSource source = null;
        try {
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();
            // One ARGB int per pixel, so a 1000 by 800 image needs 800,000 ints.
            int[] pixels = new int[width * height];
            // A stride equal to width packs the rows with no gaps.
            scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
            // HybridBinarizer is tried first; any exception falls through to a retry with
            // GlobalHistogramBinarizer. If the bitmap itself fails, source is still null and the
            // method returns null.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // An empty hint map leaves the reader on its default set of formats.
            return new MultiFormatReader().decode(binaryBitmap, new EnumMap<DecodeHintType, Object>(DecodeHintType.class)).getText();
        } catch (Exception e) {
            e.printStackTrace();
            if (source != null) {
                try {
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    return new MultiFormatReader().decode(binaryBitmap, new EnumMap<DecodeHintType, Object>(DecodeHintType.class)).getText();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Reached only when both binarizers fail or the pixels could not be read.
        return null;
    }
    /**
     * Sends the decoded text with the auth token. isConfirm is "0" on the first attempt and "1"
     * after the user accepts the confirmation dialog.
     */
    public void reqscan(String scan_txt,String isConfirm) {  //扫码请求
        String url = baseurl + "/api/action_message/scanQR";
        Map<String, String> params = new HashMap<>();
        params.put("auth", jwt);
        params.put("qr_code_content", scan_txt);
        params.put("is_confirm", isConfirm);
        new TaskCon("", url, params, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String data) {
                try {
                    Log.i("scanActivity", "reqscan:" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    // For example, {"status":200,"data":{"code":"199","msg":"..."}} opens the
                    // confirmation dialog with the same scan_txt, and code "200" or any other code
                    // shows msg. Status 422 shows statusText, and other statuses show a generic
                    // message.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");   //data 对象
                        String code = dataobj.getString("code");
                        if (TextUtils.equals(code, "200")) {
                            String  msg =dataobj.getString("msg");
                            // Each OKshowDialog outcome closes the activity when its button is
                            // pressed.
                            OKshowDialog(msg);
                        } else if (TextUtils.equals(code, "199")) {
                            String  msg =dataobj.getString("msg");
                            mConfimDialog(msg,scan_txt);
                        } else { //错误
                            String msg = dataobj.getString("msg");
                            OKshowDialog(msg);
                        }
                    } else if (status == 422) {
                        String statusText = jsonObject.getString("statusText");
                        OKshowDialog(statusText);
                    } else {
                        OKshowDialog("请求异常,");
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is a failed request.
                    fail(data);
                }
            }

            @Override
            public void fail(String data) {
                // Also reached when the reply is missing an expected key, because getInt and
                // getString throw JSONException.
                Toast.makeText(ScanActivity.this, "扫描操作失败", Toast.LENGTH_SHORT).show();
                if (mBarcodeView != null) {
                    // Resuming alone is not enough; decode(callback) is called again so the next
                    // barcode reaches barcodeResult.
                    mBarcodeView.resume();
                    diy_capture.decode(callback);
                }
            }
        }).execute();
    }
    /**
     * Its only button finishes the activity, so these replies end the scan screen.
     */
    private void OKshowDialog(String msg) {
        OKAlertDialog dialog = new OKAlertDialog(this, msg);
        dialog.okClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Cancel returns to camera scanning. Confirm resends the same text with "1", and that reply
     * goes through the same branching in reqscan.
     */
    public void mConfimDialog(String msg,String scan_txt) {
        ConfimDialog confimDialog = new ConfimDialog(this, msg);
        confimDialog.leftClick("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimDialog.dismiss();
                mBarcodeView.resume();
                diy_capture.decode(callback );

            }
        });
        confimDialog.rightClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimDialog.dismiss();
                reqscan(scan_txt,"1");
            }
        });
        confimDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture manager is kept in step with the activity so the camera is opened and
        // released with it.
        diy_capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        diy_capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        diy_capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the capture manager store its state so initializeFromIntent can restore it on
        // recreation.
        diy_capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera permission results are passed on to the capture manager.
        diy_capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the barcode view first; only keys it does not consume reach the default
        // handling.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
