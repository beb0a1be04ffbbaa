/*
 * Shows an image passed as the Uri extra "path" in a fixed-ratio crop view, after turning it
 * upright by the degree read from its file. Confirm saves the crop, scaled to 200x200, into the
 * app's external cache directory and returns that file path under RESULT_PATH with RESULT_OK.
 * Cancel returns RESULT_CANCELED with no data.
 */
package com.jalrator.com.cropper.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.util.CameraUtils;
import com.jalrator.com.util.GetImagePath;
import com.jalrator.com.util.TakePhotoConfig;

import java.io.File;
import java.io.IOException;

public class MyInterceptActivity extends Activity {

    /**
     * Extra key the caller reads the saved file path from in the result intent.
     */
    public static final String RESULT_PATH = "RESULT_PATH";
    private CropImageView cropImageView_my;
    private TextView cancel, confirm;
    private Uri oldpath;

    public Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_intercept_activity);
        // Must run before initData, which uses these views right away.
        initView();
        initData();
    }

    private void initData() {
        cropImageView_my.setFixedAspectRatio(true);

        Bitmap bitmap = null;
        oldpath = getIntent().getParcelableExtra("path");
        if (oldpath != null) {
            try {
                // The Uri is turned into a file path so the rotation degree can be read from the
                // file itself.
                int degree = CameraUtils.getBitmapDegree(new File(GetImagePath.getPath(MyInterceptActivity.this, oldpath)).getAbsolutePath());
                bitmap = CameraUtils.rotateBitmapByDegree(CameraUtils.getBitmapFormUri(MyInterceptActivity.this, oldpath), degree);
            } catch (IOException e) {
                // On failure bitmap stays null, so no image is shown, but both buttons still get
                // their listeners.
                e.printStackTrace();
            }
        }

        // No image to show when no path was passed or it could not be read
        if (bitmap != null) {
            // Small images are enlarged five times before cropping
            if (bitmap.getWidth() < 400) {
                // For example, a 300x200 image is shown as 1500x1000.
                cropImageView_my.setImageBitmap(
                        CameraUtils.zoomImg(bitmap, bitmap.getWidth() * 5, bitmap.getHeight() * 5));
            } else {
                cropImageView_my.setImageBitmap(bitmap);
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fixed, so each confirm overwrites the file saved by the one
                // before.
                String path = TakePhotoConfig.getExternalCacheDir(getApplicationContext()) + TakePhotoConfig.photoSaveName;
                croppedBitmap = cropImageView_my.getCroppedImage();
                // The crop is always scaled to 200x200 before saving, whatever its cropped size.
                CameraUtils.saveBitmap(CameraUtils.zoomImg(croppedBitmap, 200, 200), path);
                Intent intent = new Intent();
                intent.putExtra(RESULT_PATH, path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);
        cropImageView_my = (CropImageView) findViewById(R.id.cropImageView_my);
    }
}
