/*
 * Lets the user frame part of a bitmap shown fit-centred, and returns that part as a new bitmap.
 * The window is kept in bitmap pixels: touches are mapped back through the inverted image matrix,
 * and drawing maps the window forward through it. ACTION_DOWN decides between a corner drag and a
 * whole-window move. ACTION_MOVE applies it, and any other action ends it. Setting a bitmap or
 * changing the ratio mode resets the window.
 */
package com.jalrator.com.cropper.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrator.com.cropper.cropper.cropwindow.edge.Edge;
import com.jalrator.com.cropper.cropper.cropwindow.edge.EdgePair;

/**
 * Shows an image with a crop window over it: a corner dragged resizes the window (kept square
 * when the aspect ratio is fixed), a drag inside moves it; getCroppedImage returns that part of
 * the image. The window is held in the bitmap's own pixels, indexed by Edge.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Each pair holds a horizontal edge as primary and a vertical edge as secondary; the hit test
     * and dragCorner rely on that order.
     */
    private static final EdgePair[] CORNERS = {
            new EdgePair(Edge.LEFT, Edge.TOP), new EdgePair(Edge.RIGHT, Edge.TOP),
            new EdgePair(Edge.LEFT, Edge.BOTTOM), new EdgePair(Edge.RIGHT, Edge.BOTTOM)};
    /**
     * Left, top, right and bottom in bitmap pixels, indexed by Edge ordinal through get and set.
     */
    private final float[] window = new float[4];
    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    /**
     * Gesture state set on ACTION_DOWN: the corner being dragged, or whether the whole window
     * moves. lastX and lastY hold the previous touch point in bitmap pixels and are used only
     * while moving.
     */
    private EdgePair pressed;
    private boolean moving;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dim.setColor(Color.argb(0x99, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetWindow();
    }

    /** The part of the image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(get(Edge.LEFT));
        int top = Math.round(get(Edge.TOP));
        // Rounded edges are clipped to the bitmap and kept at least one pixel wide. Example: a
        // 100-wide bitmap with left 90.4 and right 100.6 gives left 90 and width min(10, 11) = 10.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(get(Edge.RIGHT)) - left));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(get(Edge.BOTTOM)) - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private float get(Edge edge) {
        return window[edge.ordinal()];
    }

    private void set(Edge edge, float value) {
        window[edge.ordinal()] = value;
    }

    /** The whole image, or the largest centred square when the ratio is fixed. */
    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Example: a 400×300 bitmap with a fixed ratio gets side 300 and the window 50, 0, 350,
        // 300.
        float side = Math.min(w, h);
        set(Edge.LEFT, fixedAspectRatio ? (w - side) / 2 : 0);
        set(Edge.TOP, fixedAspectRatio ? (h - side) / 2 : 0);
        set(Edge.RIGHT, fixedAspectRatio ? (w + side) / 2 : w);
        set(Edge.BOTTOM, fixedAspectRatio ? (h + side) / 2 : h);
        invalidate();
    }

    /** The view's point in the bitmap's pixels. */
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Padding comes off first because the image matrix maps into the content area, not the
        // whole view.
        float[] p = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(p);
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A 24 dp touch radius, converted to bitmap pixels by dividing by the matrix's
                // scale. The loop doesn't stop at a hit, so if the window is small enough for
                // several corners to be in reach, the last one in CORNERS wins.
                float reach = 24 * getResources().getDisplayMetrics().density / getImageMatrix().mapRadius(1);
                pressed = null;
                for (EdgePair corner : CORNERS) {
                    if (Math.hypot(p[0] - get(corner.primary), p[1] - get(corner.secondary)) <= reach) {
                        pressed = corner;
                    }
                }
                moving = pressed == null && p[0] > get(Edge.LEFT) && p[0] < get(Edge.RIGHT)
                        && p[1] > get(Edge.TOP) && p[1] < get(Edge.BOTTOM);
                lastX = p[0];
                lastY = p[1];
                // Returning false leaves the gesture to other views when the touch misses both the
                // corners and the window's inside.
                return pressed != null || moving;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null) {
                    dragCorner(pressed, p[0], p[1]);
                } else if (moving) {
                    // Clamps the shift so no edge leaves the bitmap. Example: left 10, right 90,
                    // width 100 and a finger moved 20 right give dx 10.
                    float dx = Math.max(-get(Edge.LEFT), Math.min(bitmap.getWidth() - get(Edge.RIGHT), p[0] - lastX));
                    float dy = Math.max(-get(Edge.TOP), Math.min(bitmap.getHeight() - get(Edge.BOTTOM), p[1] - lastY));
                    for (Edge edge : Edge.values()) {
                        set(edge, get(edge) + (edge == Edge.LEFT || edge == Edge.RIGHT ? dx : dy));
                    }
                    lastX = p[0];
                    lastY = p[1];
                }
                invalidate();
                return true;
            default:
                // Any other action, whether up, cancel or a second pointer, ends the gesture.
                pressed = null;
                moving = false;
                return true;
        }
    }

    /** Moves a corner to (x, y) while the opposite corner stays, within the image. */
    private void dragCorner(EdgePair corner, float x, float y) {
        // Adding 2 to the ordinal picks the opposite edge (LEFT↔RIGHT, TOP↔BOTTOM), which stays
        // fixed as the anchor.
        Edge oppositeX = Edge.values()[(corner.primary.ordinal() + 2) % 4];
        Edge oppositeY = Edge.values()[(corner.secondary.ordinal() + 2) % 4];
        float ax = get(oppositeX), ay = get(oppositeY);
        int sx = corner.primary == Edge.LEFT ? -1 : 1;
        int sy = corner.secondary == Edge.TOP ? -1 : 1;
        float roomX = sx < 0 ? ax : bitmap.getWidth() - ax;
        float roomY = sy < 0 ? ay : bitmap.getHeight() - ay;
        // The size is the finger's distance past the anchor. It is at least one pixel (or the room
        // left, if less), so the corner can't cross the anchor, and at most the room up to the
        // image edge. Example: dragging top-left with right 80, bottom 60 and the finger at (30,
        // 100) gives w 50 and h 1. A fixed ratio makes both min(50, 60) = 50, so left becomes 30
        // and top becomes 10.
        float w = Math.max(Math.min(1, roomX), Math.min(roomX, (x - ax) * sx));
        float h = Math.max(Math.min(1, roomY), Math.min(roomY, (y - ay) * sy));
        if (fixedAspectRatio) {
            w = h = Math.min(Math.max(w, h), Math.min(roomX, roomY));
        }
        set(corner.primary, ax + sx * w);
        set(corner.secondary, ay + sy * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(get(Edge.LEFT), get(Edge.TOP), get(Edge.RIGHT), get(Edge.BOTTOM));
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(crop);
        image.offset(getPaddingLeft(), getPaddingTop());
        crop.offset(getPaddingLeft(), getPaddingTop());
        // Four dim strips cover the image outside the window without overlapping: full width above
        // and below, then left and right beside the window.
        canvas.drawRect(image.left, image.top, image.right, crop.top, dim);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dim);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dim);
        canvas.drawRect(crop, border);
    }
}
