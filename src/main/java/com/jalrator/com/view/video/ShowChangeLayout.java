/*
 * Inflates a layout with an icon, a text and a progress bar scaled 0..1000, and starts hidden.
 * Callers set the three parts and then call show, which makes the layout visible and schedules it
 * to hide one second later.
 */
package com.jalrator.com.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrator.com.R;

/** The preview of a gesture's change: an icon, a text and a 0..1000 bar, hiding itself after a moment. */
public class ShowChangeLayout extends RelativeLayout {
    private static final int HIDE_DELAY = 1000;
    private final ImageView mImage;
    private final TextView mText;
    private final ProgressBar mProgress;
    /**
     * Posted on the view's own queue, so show can cancel a hide that is still pending.
     */
    private final Runnable mHide = () -> setVisibility(GONE);

    public ShowChangeLayout(Context context) {
        this(context, null);
    }

    public ShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.show_change_layout, this);
        mImage = findViewById(R.id.scl_image);
        mText = findViewById(R.id.scl_text);
        mProgress = findViewById(R.id.scl_progress);
        mProgress.setMax(1000);
        setVisibility(GONE);
    }

    public void setTv(String text) {
        mText.setText(text);
    }

    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Dropping the pending hide before posting a new one restarts the one-second delay, so
        // repeated show calls during a gesture keep the layout up until a second after the last
        // one.
        removeCallbacks(mHide);
        postDelayed(mHide, HIDE_DELAY);
    }
}
