/*
 * Feeds every touch to a GestureDetector and turns its callbacks into VideoGestureListener calls.
 * The first scroll of each touch fixes the mode for the rest of that touch: seek if the finger
 * moved more sideways than up or down, otherwise brightness on the left half or volume on the
 * right. onDown resets the mode, and onTouchEvent sends onEndFF_REW when a seek touch lifts or is
 * cancelled. Single taps pass through only once confirmed not to be part of a double tap.
 */
package com.jalrator.com.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Turns touches into the player's gestures: a mostly sideways drag seeks (ended by lifting the
 * finger), an up/down drag on the left half sets the brightness and on the right half the volume,
 * plus single and double taps.
 */
public class VideoGestureRelativeLayout extends RelativeLayout {
    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int FF_REW = 3;

    public interface VideoGestureListener {
        void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onEndFF_REW(MotionEvent e);

        void onSingleTapGesture(MotionEvent e);

        void onDoubleTapGesture(MotionEvent e);

        void onDown(MotionEvent e);
    }

    private VideoGestureListener mListener;
    /**
     * Chosen on the first scroll and kept until the next down, so a drag that later changes
     * direction does not switch gesture.
     */
    private int mScrollMode = NONE;
    private final GestureDetector mDetector;

    public VideoGestureRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrollMode = NONE;
                if (mListener != null) mListener.onDown(e);
                // Returning true on down lets the detector go on to report scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 can be null when the detector did not see the down event; such scrolls are
                // not handled.
                if (mListener == null || e1 == null) {
                    return false;
                }
                if (mScrollMode == NONE) {
                    // Compares the whole movement since the down: 40 px right and 10 px down
                    // counts as a seek.
                    if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                        mScrollMode = FF_REW;
                    } else {
                        // A drag starting at x = 300 on an 800 px wide layout is left of 400, so
                        // it sets the brightness.
                        mScrollMode = e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                    }
                }
                if (mScrollMode == FF_REW) {
                    mListener.onFF_REWGesture(e1, e2, distanceX, distanceY);
                } else if (mScrollMode == BRIGHTNESS) {
                    mListener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                } else {
                    mListener.onVolumeGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) mListener.onSingleTapGesture(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) mListener.onDoubleTapGesture(e);
                return true;
            }
        });
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Checked after the detector has run, so the last scroll reaches the listener before the
        // end call.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrollMode == FF_REW) {
            mScrollMode = NONE;
            if (mListener != null) mListener.onEndFF_REW(event);
        }
        // Always consuming keeps the whole touch stream coming here, so up and cancel arrive.
        return true;
    }
}
