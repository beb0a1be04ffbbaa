/*
 * Wraps one endlessly repeating, linear rotation animator. roatateStart starts it or resumes it
 * after a pause, roatatePause freezes it at its current angle, and resetRoatate stops it and sets
 * the view upright.
 */
package com.jalrator.com.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/** An image that turns round while the audio plays: start or go on, pause, and back to upright. */
public class RotateImageView extends ImageView {
    private final ObjectAnimator mAnimator;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn every 20 seconds at constant speed, repeated without end.
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mAnimator.setDuration(20000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void roatateStart() {
        // A paused animator still counts as started, so it takes the resume branch; a running one
        // is left alone.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        } else if (mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    public void roatatePause() {
        mAnimator.pause();
    }

    public void resetRoatate() {
        mAnimator.cancel();
        setRotation(0f);
    }
}
