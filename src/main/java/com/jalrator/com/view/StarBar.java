/*
 * Draws five five-pointed stars in equal slots across the view, filling as many as the rounded
 * mark and greying the rest. A touch down or drag maps the finger's x to a whole mark from 1 to 5.
 * setStarMark stores the mark and redraws, and the listener hears only changes made by touch.
 */
package com.jalrator.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of five stars; a touch sets the mark (1 to 5 whole stars) and tells the listener. */
public class StarBar extends View {
    private static final int COUNT = 5;
    private float starMark;
    private OnStarChangeListener listener;
    private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint off = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        on.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        off.setColor(Color.LTGRAY);
    }

    public void setStarMark(float mark) {
        // Clamped to 0..5; fractional marks are kept but drawn rounded, so 2.5 fills three stars.
        starMark = Math.max(0, Math.min(COUNT, mark));
        invalidate();
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp-square slots: at density 2 that is 240 by 48 px, which resolveSize may
        // shrink to the parent's limits.
        int side = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side * COUNT, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is zero, which would make the slot width below zero.
        if (getWidth() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The slot index is rounded up: on a 500 px bar each slot is 100 px, so x = 230 gives
            // ceil(2.3) = 3 stars, and x = 0 gives 0, which the clamp raises to 1.
            float mark = (float) Math.ceil(event.getX() / (getWidth() / (float) COUNT));
            mark = Math.max(1, Math.min(COUNT, mark));
            // The listener fires only when the mark actually changes, not for every move event.
            if (mark != starMark) {
                setStarMark(mark);
                if (listener != null) {
                    listener.onStarChange(mark);
                }
            }
            return true;
        }
        // Up is consumed as well; other actions such as cancel are not.
        return action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COUNT;
        // The outer radius fits the smaller of slot width and view height.
        float r = Math.min(w, getHeight()) / 2f;
        for (int i = 0; i < COUNT; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                // Ten points alternate between the outer radius and 0.45 of it, 36 degrees apart,
                // starting straight up because of the minus 90 degrees.
                double a = Math.PI / 5 * p - Math.PI / 2;
                float len = p % 2 == 0 ? r : r * 0.45f;
                float x = w * i + w / 2 + (float) (len * Math.cos(a));
                float y = getHeight() / 2f + (float) (len * Math.sin(a));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            canvas.drawPath(star, i < Math.round(starMark) ? on : off);
        }
    }
}
