/*
 * Draws a bitmap through an image matrix that fits it inside the view, multiplies that fit by a
 * zoom factor clamped to 1–4, and offsets it by a pan. Step zoom, pinch and a one-finger drag each
 * change the scale or pan and then rebuild the matrix in applyMatrix. applyMatrix also clamps the
 * pan so that a zoomed picture keeps covering the view.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image that zooms in and out, by steps (zoomIn, zoomOut) or by a pinch, about its centre;
 * a zoomed image is dragged with one finger. A single tap goes to the GestureClickListener.
 */
public class GestureImageView extends ImageView {

    public interface GestureClickListener {
        void onClick(View view);
    }

    private static final float MAX_SCALE = 4f;
    /**
     * Each step multiplies or divides the scale by 1.5, so from 1 three steps reach 3.375 and a
     * fourth is clamped to 4.
     */
    private static final float STEP = 1.5f;

    private GestureClickListener clickListener;
    private float scale = 1f;
    private float panX;
    private float panY;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps for
                // that gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(GestureImageView.this);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distance is the old position minus the new one, so subtracting it
                // moves the picture with the finger.
                panX -= dx;
                panY -= dy;
                applyMatrix();
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnGestureClickListener(GestureClickListener listener) {
        clickListener = listener;
    }

    /** Shows the bitmap (null for none) at its fitted size. */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        applyMatrix();
    }

    public void zoomIn() {
        setScale(scale * STEP);
    }

    public void zoomOut() {
        setScale(scale / STEP);
    }

    private void setScale(float newScale) {
        // Clamps the scale to 1–4; back at 1 the pan is reset so the picture recentres.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        if (scale == 1f) {
            panX = 0;
            panY = 0;
        }
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /** Fits the picture in the view, then scales it about the centre and moves it by the drag (within the picture). */
    private void applyMatrix() {
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0) {
            return;
        }
        float w = getDrawable().getIntrinsicWidth();
        float h = getDrawable().getIntrinsicHeight();
        // E.g. a 200x100 picture in a 400x400 view: fit is min(2, 4) × scale 2 = 4, so it is drawn
        // at 800x400 and may pan 200 px sideways and 0 up or down.
        float fit = Math.min(getWidth() / w, getHeight() / h) * scale;
        float limitX = Math.max(0, (w * fit - getWidth()) / 2);
        float limitY = Math.max(0, (h * fit - getHeight()) / 2);
        panX = Math.max(-limitX, Math.min(limitX, panX));
        panY = Math.max(-limitY, Math.min(limitY, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - w * fit) / 2 + panX, (getHeight() - h * fit) / 2 + panY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
