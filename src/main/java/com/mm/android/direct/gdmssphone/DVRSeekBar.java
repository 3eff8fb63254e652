/*
 * Maps seconds to pixels through xOf. The track starts half a thumb width in from each side, so
 * the thumb's centre stays inside the view at both 0 and max. onDraw paints the grey track, then
 * the blue clip rects over it, then the thumb at progress. onTouchEvent turns the finger's x back
 * into seconds, redraws and reports to the listener. The setters use postInvalidate, so they may
 * be called off the UI thread.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.widget.timebar.TimeBarClipRect;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear seek bar from 0 to max seconds: a track with shaded parts (clip rects) and a thumb
 * (R.drawable.thumb) at the progress. The thumb follows a finger while the bar can be touched.
 */
public class DVRSeekBar extends View {

    /** Told on touch down, move and up; x and y are the thumb's centre in the bar. */
    public interface DVRSeekBarListener {
        void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y);

        void onProgressChanged(DVRSeekBar seekBar, float x, float y);

        void onStopTrackingTouch(DVRSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable thumb;
    private DVRSeekBarListener listener;
    private List<TimeBarClipRect> clipRects = new ArrayList<TimeBarClipRect>();
    private long max;
    private float progress;
    private boolean dvr;
    private boolean canTouch = true;

    public DVRSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = context.getResources().getDrawable(R.drawable.thumb);
    }

    public void setOnSeekBarChangeListener(DVRSeekBarListener listener) {
        this.listener = listener;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..max, so with max 0 every value becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setClipRects(List<TimeBarClipRect> clipRects) {
        // Copies the caller's list, so later changes to that list do not reach the drawing until
        // it is set again.
        this.clipRects = new ArrayList<TimeBarClipRect>(clipRects);
        postInvalidate();
    }

    public void resetClipRects() {
        clipRects = new ArrayList<TimeBarClipRect>();
        postInvalidate();
    }

    /** Back to an empty bar: no range, parts or progress. */
    public void reset() {
        max = 0;
        progress = 0;
        resetClipRects();
    }

    /** The bar as a DVR time axis; the screens here keep it linear. */
    public void setDVR(boolean dvr) {
        this.dvr = dvr;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void release() {
        clipRects = new ArrayList<TimeBarClipRect>();
        // With the thumb gone, trackLeft is 0, the track spans the whole width and no thumb is
        // drawn.
        thumb = null;
    }

    private float trackLeft() {
        return thumb == null ? 0 : thumb.getIntrinsicWidth() / 2f;
    }

    private float trackWidth() {
        // At least 1, so xOf and the touch mapping never divide by zero or go negative on a view
        // narrower than the thumb.
        return Math.max(1, getWidth() - 2 * trackLeft());
    }

    private float xOf(float seconds) {
        // Example: a 40 px thumb in a 440 px view gives trackLeft 20 and trackWidth 400. With max
        // 100, 25 seconds maps to 20 + 400 * 25 / 100 = 120. Seconds outside 0..max stick to the
        // track's ends, and max 0 puts everything at trackLeft.
        return trackLeft() + (max <= 0 ? 0 : trackWidth() * Math.max(0, Math.min(seconds, max)) / max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        // A track 6 px tall, centred vertically.
        canvas.drawRect(trackLeft(), y - 3, trackLeft() + trackWidth(), y + 3, paint);
        paint.setColor(Color.rgb(58, 160, 255));
        for (TimeBarClipRect clip : clipRects) {
            // Start and end are seconds, mapped like the thumb, so ends outside the range are cut
            // at the track's ends.
            canvas.drawRect(xOf(clip.start), y - 3, xOf(clip.end), y + 3, paint);
        }
        if (thumb != null) {
            int half = thumb.getIntrinsicWidth() / 2;
            int x = (int) xOf(progress);
            // The thumb is drawn as a square the size of its intrinsic width, centred on the
            // progress x and the vertical middle.
            thumb.setBounds(x - half, (int) y - half, x + half, (int) y + half);
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the view takes no touch stream at all, and progress is left as it
        // was.
        if (!canTouch || max <= 0) {
            return false;
        }
        // The inverse of xOf. On the 40/440 bar with max 100, a touch at x 220 gives (220 - 20) *
        // 100 / 400 = 50, and touches past either end clamp to 0 or max. This runs for every
        // action, up and cancel included, before the listener is told.
        progress = Math.max(0, Math.min(max, (event.getX() - trackLeft()) * max / trackWidth()));
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) {
                    // The listener gets the thumb's centre in pixels, not seconds; it reads the
                    // seconds through getProgress.
                    listener.onStartTrackingTouch(this, xOf(progress), getHeight() / 2f);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onProgressChanged(this, xOf(progress), getHeight() / 2f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    // No position is passed here; progress already holds the value of the last
                    // touch.
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
