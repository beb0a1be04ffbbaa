/*
 * Restyles an activity's window so its status bar has an opaque white background with dark icons.
 */
package com.jalrator.com.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Common {

    /** A white status bar with dark icons above the screen's content. */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // While the translucent flag is set, the status bar colour set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window must draw the system bar backgrounds itself for setStatusBarColor to apply.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // OR-ing into the current flags keeps the other system UI flags; the light flag makes the
        // icons dark so they show on white.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
