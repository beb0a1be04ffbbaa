/*
 * Renders the camera preview and turns touches into tap and zoom callbacks. Taps go through a
 * GestureDetector; pinches go through a ScaleGestureDetector that updates a running zoom level.
 */
package com.jalrator.com.onlineplay;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The broadcaster's camera preview surface. Taps and pinches go to the listener: a pinch reports
 * the zoom as a factor from 0 to 1.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    public interface Listener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomValueChanged(float factor);
    }

    private Listener listener;
    /**
     * The zoom level last reported, kept between 0 and 1 across pinches; it starts at 0.
     */
    private float scale = 0f;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;

    public CameraPreviewFrameView(Context context) {
        this(context, null);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, taps and zoom steps are reported as unhandled.
                return listener != null && listener.onSingleTapUp(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale step adds its change to the level rather than multiplying it.
                // Example: from 0.3, a step with factor 1.1 gives 0.4. The result is then clamped
                // to 0..1.
                scale = Math.max(0f, Math.min(1f, scale + detector.getScaleFactor() - 1f));
                return listener != null && listener.onZoomValueChanged(scale);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees only the events the tap detector didn't report as handled.
        // Always returning true keeps the whole gesture coming to this view.
        if (!tapDetector.onTouchEvent(event)) {
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }
}
