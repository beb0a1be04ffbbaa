/*
 * Reads a QR code, either live from the camera through DIYCaptureManager and its
 * DecoratedBarcodeView, or from a gallery image decoded with ZXing on a worker thread. Either way
 * the text is returned to the caller as "qr_context" with RESULT_OK, and the "qr_type" extra it
 * was launched with is echoed back. Both paths post through handler to the main thread before
 * setResult and finish. The activity's lifecycle, state saving, permission results and key presses
 * are forwarded to the capture manager or the barcode view, which must exist from onCreate on.
 */
package com.jalrator.com.ble;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalrator.com.R;
import com.jalrator.com.dialog.OKAlertDialog;
import com.jalrator.com.scan.DIYCaptureManager;
import com.jalrator.com.util.CameraUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码界面，可以选择直接扫描二维码，也可以选择打开手机上的图片进行识别
 */
public class BLEScanQRActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int Photo_Scan = 966;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 0x029A;
    private DIYCaptureManager diy_capture;
    private DecoratedBarcodeView mBarcodeView;
    private ImageView backScanBT;
    private TextView photo_scan_tx;
    private String baseurl;
    private String jwt;
    private String type;
    private boolean isOpenShanGuang = false;
    /**
     * Used only to post runnables to the main thread, set up in onCreate.
     */
    private Handler handler;
    BarcodeCallback callback;
    ActivityResultLauncher<Intent> scanPhotoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ble_qr);
        // Locked to portrait, so the screen never rotates during a scan.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //初始化二维码扫码控件
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        initView();
        Intent intent = getIntent();
        baseurl = intent.getStringExtra("baseurl");
        jwt = intent.getStringExtra("jwt");
        // Kept only so it can be copied into the result intent on either path.
        type = intent.getStringExtra("qr_type");

        // The callback only sees plain messages; posted Runnables are run directly by the Handler
        // and bypass it, so the posts below still execute.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                return true;
            }
        });

        //注意点：stratForResult即将弃用，请使用ActivityResultLauncher 代替
        //打开系统相册，获取二维码中的文字
        scanPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 未选择图片时直接返回
            if (result.getData() == null || result.getData().getData() == null) {
                return;
            }
            // Loading and decoding the chosen image run on a new thread, keeping them off the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    // Stays empty if loading fails, and syncDecodeQRCode may return null;
                    // TextUtils.isEmpty below treats both as no code found.
                    String resultphoto = "";
                    try {
                        Bitmap bitmap = CameraUtils.getBitmapFormUri(BLEScanQRActivity.this, result.getData().getData());
                        resultphoto = syncDecodeQRCode(bitmap);
                    } catch (IOException e) {
                        // An image that can't be loaded is reported as "no code found".
                        e.printStackTrace();
                    }
                    // A final copy, so the anonymous Runnable can capture the result.
                    final String finalResultphoto = resultphoto;
                    // No result is posted if the user has already left while decoding ran.
                    if (isFinishing()) return;
                    // Goes back to the main thread for the Toast, setResult and finish.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(finalResultphoto)) {
                                //弹Toast窗：照片中未扫描到二维码
                                Toast.makeText(BLEScanQRActivity.this, "图片中未扫描到二维码", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("qr_context", finalResultphoto);
                                intent.putExtra("qr_type", type);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            }.start();
        });
        // Called for a code found in the camera preview.
        callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (mBarcodeView != null) {
                    // Pauses the camera view before returning, so no further scan results come in
                    // while the activity closes.
                    mBarcodeView.pause();
                }
                if (BLEScanQRActivity.this.isFinishing())
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The text passed back is the string form of the BarcodeResult.
                        intent.putExtra("qr_context", result.toString());
                        intent.putExtra("qr_type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
        // The manager is built on the barcode view, set up from the launching intent and any saved
        // state, and only then handed the callback; the lifecycle methods below call it and expect
        // it to be non-null.
        diy_capture = new DIYCaptureManager(BLEScanQRActivity.this, mBarcodeView);
        diy_capture.initializeFromIntent(getIntent(), savedInstanceState);
        diy_capture.decode(callback);
    }

    private void initView() {
        backScanBT = (ImageView) findViewById(R.id.back_scan_bt);
        photo_scan_tx = (TextView) findViewById(R.id.photo_scan_tx);
        backScanBT.setOnClickListener(this);
        photo_scan_tx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_scan_bt:
                finish();
                break;
            case R.id.photo_scan_tx:
                // Opens a picker over external images; the chosen image comes back through
                // scanPhotoLauncher.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                scanPhotoLauncher.launch(intent);
                break;
        }
    }

    /**
     * 同步解析bitmap二维码。该方法是耗时操作，请在子线程中调用。
     * @param bitmap 要解析的二维码图片
     * @return 返回二维码图片里的内容 或 null
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        // Both decode attempts share this source, so it is built once; it stays null if reading
        // the pixels fails, and that also turns off the second attempt.
        RGBLuminanceSource source = null;
        // An empty hint map means the reader runs with its default settings; the same map is
        // reused by the fallback.
        Map<DecodeHintType,String> map = new EnumMap(DecodeHintType.class);
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel: a 1080x1920 image needs 2,073,600 ints, about 8.3 MB, on top
            // of the bitmap itself.
            int[] pixels = new int[width*height];
            // A stride of width packs the rows end to end, matching the layout RGBLuminanceSource
            // expects.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            //新建一个RGBLuminanceSource对象
            source = new RGBLuminanceSource(width,height,pixels);
            // HybridBinarizer is tried first; a decode failure throws and is caught below, which
            // skips the return.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = new MultiFormatReader().decode(binaryBitmap,map);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果第1种算法无法识别二维码，换成第2种
        if (source != null) {
            try {
                // GlobalHistogramBinarizer picks a single threshold for the whole image, giving a
                // second chance on images the first binarizer misses.
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), map);
                return result.getText();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Null means neither binarizer found a code, or the bitmap couldn't be read.
        return null;
    }

    private void OKshowDialog(String str) {
        OKAlertDialog okAlertDialog = new OKAlertDialog(BLEScanQRActivity.this,str);
        okAlertDialog.okClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                okAlertDialog.dismiss();
            }
        });
        okAlertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture manager resumes and pauses along with the activity, so the camera runs only
        // while it is in front.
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
        handler.removeMessages(0);
        diy_capture.onDestroy();
        // Cleared after the manager's own teardown, so later calls can't reach a destroyed manager
        // or view.
        diy_capture = null;
        mBarcodeView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        diy_capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the capture manager.
        diy_capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses reach the barcode view first; the activity's default handling runs only if
        // the view doesn't consume them.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
