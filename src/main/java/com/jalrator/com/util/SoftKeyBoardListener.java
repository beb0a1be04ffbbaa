/*
 * Watches each global layout pass of the activity's decor view and compares the visible window
 * height with the last settled height. A drop or rise of more than 200 px is reported as the
 * keyboard showing or hiding, with the size of the change.
 */
package com.jalrator.com.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard shows or hides, from the change in the window's visible height. */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /**
     * Zero until the first layout pass records the starting height.
     */
    private int visibleHeight;

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The instance is not kept; the registered layout listener holds it, and nothing here
        // removes that listener.
        new SoftKeyBoardListener(activity, listener);
    }

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            if (visibleHeight == 0) {
                visibleHeight = height;
            } else if (visibleHeight - height > 200) {
                listener.keyBoardShow(visibleHeight - height);
                visibleHeight = height;
            } else if (height - visibleHeight > 200) {
                listener.keyBoardHide(height - visibleHeight);
                visibleHeight = height;
            }
        });
    }
}
