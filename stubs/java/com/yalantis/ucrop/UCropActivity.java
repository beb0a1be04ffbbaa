/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity); see UCrop. It shows no
 * gestures: it reads the source, cuts the centred largest area of the asked aspect ratio (the whole
 * image when none is asked), scales it down to the maximum result size, writes it to the output
 * Uri (PNG, or JPEG for a .jpg name) and returns RESULT_OK, or UCrop.RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.OUTPUT);
        try {
            Bitmap bitmap = crop(read(in.getParcelableExtra(UCrop.INPUT), in.getIntExtra(UCrop.MAX_BITMAP, 0)),
                    in.getFloatExtra(UCrop.RATIO_X, 0), in.getFloatExtra(UCrop.RATIO_Y, 0),
                    in.getIntExtra(UCrop.MAX_W, 0), in.getIntExtra(UCrop.MAX_H, 0));
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                boolean jpeg = output.getPath() != null && output.getPath().toLowerCase().matches(".*\\.jpe?g");
                // The format is picked from the output name here, while uCrop's crop screen takes
                // it from the options it is given and writes JPEG when none is set, so a result
                // Uri without a .jpg or .jpeg name gets PNG bytes in this stub.
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.ERROR, e));
        }
        finish();
    }

    private Bitmap read(Uri source, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSide > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            return bitmap;
        }
    }

    static Bitmap crop(Bitmap src, float ratioX, float ratioY, int maxW, int maxH) {
        int w = src.getWidth(), h = src.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                w = Math.round(h * ratioX / ratioY);
            } else {
                h = Math.round(w * ratioY / ratioX);
            }
        }
        Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        float scale = 1f;
        if (maxW > 0 && maxH > 0) {
            scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
        }
        return scale < 1f ? Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true) : cut;
    }
}
