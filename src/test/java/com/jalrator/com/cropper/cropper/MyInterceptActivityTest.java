/*
 * Exercises the image cropper with a photo built on the fly: a 600x300 red-and-blue JPEG whose
 * EXIF asks for a 90° turn, passed under the extra "path". One test confirms the crop and reads
 * back the saved file, then checks that cancel finishes with RESULT_CANCELED. The other lays the
 * crop view out at a fixed size, drags its window, and measures the window through the side of the
 * cropped bitmap. Colour checks go through near, which snaps JPEG-shifted pixels to pure red or
 * blue.
 */
package com.jalrator.com.cropper.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalrator.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInterceptActivityTest {

    /** A 600x300 photo, left half red and right half blue, whose EXIF says to turn it 90°. */
    private static Uri sidewaysPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 300, 300, p);
        p.setColor(Color.BLUE);
        c.drawRect(300, 0, 600, 300, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "side.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written after compression, so the stored pixels stay landscape
        // and only the EXIF asks for the turn.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Uri.fromFile(f);
    }

    private static MyInterceptActivity crop(Uri photo) {
        return Robolectric.buildActivity(MyInterceptActivity.class, new Intent().putExtra("path", photo)).setup().get();
    }

    @Test
    public void confirmSavesTheUprightSquareAt200() throws Exception {
        MyInterceptActivity a = crop(sidewaysPhoto());
        // Confirm returns RESULT_OK with the saved file's path under RESULT_PATH; the file decodes
        // to 200x200.
        a.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(shadowOf(a).getResultIntent().getStringExtra(MyInterceptActivity.RESULT_PATH))) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // turned upright, red is on top and blue below
        assertEquals(Color.RED, near(saved.getPixel(170, 30)));
        assertEquals(Color.BLUE, near(saved.getPixel(30, 170)));

        MyInterceptActivity b = crop(sidewaysPhoto());
        b.findViewById(R.id.cancel).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    /**
     * JPEG shifts colours, so a pixel with one channel above 200 and the other below 60 counts as
     * pure red or pure blue; any other colour is returned unchanged and fails the comparison.
     */
    private static int near(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60 ? Color.RED : Color.blue(c) > 200 && Color.red(c) < 60 ? Color.BLUE : c;
    }

    @Test
    public void draggedCornerKeepsTheWindowSquareInsideTheImage() throws Exception {
        MyInterceptActivity a = crop(sidewaysPhoto());
        CropImageView view = a.findViewById(R.id.cropImageView_my);
        // Measured and laid out by hand at 400x800, which fixes the scale: 1500 image pixels
        // across 400 view pixels, 3.75 per view pixel.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        // the 1500x3000 image fills 400x800; its square window starts at (0, 200) in the view
        assertEquals(1500, side(view));
        // Drags the top-left corner from (0,200) to (200,300); the window side becomes 1125 = 300
        // view pixels × 3.75.
        drag(view, 0, 200, 200, 300);
        assertEquals(1125, side(view));
        // Drags from (100,300) to (-100,700), beyond the left edge; the window grows back only to
        // the full 1500, not past the image.
        drag(view, 100, 300, -100, 700);
        assertEquals(1500, side(view));
    }

    /**
     * Reads the window's size from the cropped bitmap, asserting that it is square.
     */
    private static int side(CropImageView view) {
        Bitmap crop = view.getCroppedImage();
        assertEquals(crop.getWidth(), crop.getHeight());
        return crop.getWidth();
    }

    /**
     * Down, one move and up share a timestamp, so the move jumps straight to the end point.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
