/*
 * Reads the system brightness setting through the activity's content resolver on every call, with
 * no caching.
 */
package com.jalrator.com.util;

import android.app.Activity;
import android.provider.Settings;

/** Reads the system's screen brightness (0..255). */
public class BrightnessHelper {
    private final Activity mActivity;

    public BrightnessHelper(Activity activity) {
        mActivity = activity;
    }

    public int getBrightness() {
        // 255, the top of the range, is returned when the setting is absent.
        return Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
