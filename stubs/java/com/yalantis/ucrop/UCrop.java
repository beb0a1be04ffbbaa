/*
 * Stand-in for uCrop (com.yalantis.ucrop.UCrop). The registry serves uCrop only as 2.2.0-native,
 * built on the old support library (com.android.support:appcompat-v7, which Maven Central doesn't
 * serve and which can't share one resource table with androidx). This builder starts the
 * stand-in UCropActivity for REQUEST_CROP.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String INPUT = "ucrop.input", OUTPUT = "ucrop.output", RATIO_X = "ucrop.ratioX",
            RATIO_Y = "ucrop.ratioY", MAX_W = "ucrop.maxWidth", MAX_H = "ucrop.maxHeight",
            MAX_BITMAP = "ucrop.maxBitmapSize", CIRCLE = "ucrop.circle", ERROR = "ucrop.error";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(INPUT, source);
        extras.putParcelable(OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Width to height of the crop; without it the whole image is kept. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(RATIO_X, x);
        extras.putFloat(RATIO_Y, y);
        return this;
    }

    /** The result is scaled down to fit width × height. */
    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(MAX_W, width);
        extras.putInt(MAX_H, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The crop screen's settings; the stand-in uses the bitmap size, the others only look. */
    public static class Options {
        final Bundle bundle = new Bundle();

        public void setAllowedGestures(int scale, int rotate, int all) {
            bundle.putIntArray("ucrop.gestures", new int[]{scale, rotate, all});
        }

        public void setToolbarTitle(String title) {
            bundle.putString("ucrop.title", title);
        }

        public void setCropGridStrokeWidth(int width) {
            bundle.putInt("ucrop.gridWidth", width);
        }

        public void setCropFrameStrokeWidth(int width) {
            bundle.putInt("ucrop.frameWidth", width);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat("ucrop.maxScale", multiplier);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("ucrop.hideControls", hide);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("ucrop.grid", show);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean("ucrop.frame", show);
        }

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean(CIRCLE, circle);
        }

        /** The longest side the source is read at. */
        public void setMaxBitmapSize(int size) {
            bundle.putInt(MAX_BITMAP, size);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt("ucrop.widgetColor", color);
        }

        public void setDimmedLayerColor(int color) {
            bundle.putInt("ucrop.dimmedColor", color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("ucrop.toolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("ucrop.statusBarColor", color);
        }

        public void setCropGridColor(int color) {
            bundle.putInt("ucrop.gridColor", color);
        }

        public void setCropFrameColor(int color) {
            bundle.putInt("ucrop.frameColor", color);
        }
    }
}
