/*
 * Checks whether a page exists as a bundled asset under www by trying to open it.
 */
package com.jalrator.com.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ScreenSwitchUtils {

    /** True when www/page is among the app's assets. */
    public static boolean isEmptyHTML(Context context, String page) {
        if (page == null || page.isEmpty()) {
            return false;
        }
        // Drops any query or fragment: "index.html?id=3#top" is checked as "www/index.html".
        String path = page.split("[?#]")[0];
        try (InputStream in = context.getAssets().open("www/" + path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
