package com.mm.android.direct.commonmodule.widget.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A time axis of one day from its start date: the recordings as clips in the fill colour, the cut
 * marks, and a marker at the progress (seconds after the start date). The scale zooms in around the
 * progress. A finger on the bar moves the marker to the time under it; on release the listener
 * hears onSeekStop, then onSeekTimeChanged with the picked time.
 */
public class DateSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onSeekStart(DateSeekBar bar, float startProgress, float progress);

        void onSeekProgress(DateSeekBar bar, float progress);

        void onSeekStop(DateSeekBar bar, float startProgress, float progress);

        /** The picked time in seconds since the epoch, for the bar's window. */
        void onSeekTimeChanged(DateSeekBar bar, long timeStamp, int winIndex);
    }

    private static final float DAY = 24 * 3600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private Date startDate = new Date();
    private float scale = 1f;
    private ArrayList<TimeBarClipRect> clips;
    private int fillColor = Color.GREEN;
    private float progress;
    private float cutStart = -1;
    private float cutStop = -1;
    private int winIndex;
    private boolean canTouch = true;
    /** The first second shown while a finger is down (the axis stays put under it). */
    private float shownFrom;
    private float startProgress;

    public DateSeekBar(Context context) {
        super(context);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        invalidate();
    }

    /** 1 shows the whole day, 2 half of it, and so on. */
    public void setScale(float scale) {
        this.scale = Math.max(1f, scale);
        invalidate();
    }

    public void setClipRects(ArrayList<TimeBarClipRect> clips) {
        this.clips = clips;
        invalidate();
    }

    public void setFillColoe(int color) {
        fillColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public Date getDateByProgress(float progress) {
        return new Date(startDate.getTime() + (long) (progress * 1000));
    }

    public void setCutStartProgress(float progress) {
        cutStart = progress;
        invalidate();
    }

    public void setCutStopProgress(float progress) {
        cutStop = progress;
        invalidate();
    }

    public void clearCut() {
        cutStart = -1;
        cutStop = -1;
        invalidate();
    }

    /** No clips, no cut, the marker at the start. */
    public void reset() {
        clips = null;
        progress = 0;
        clearCut();
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    private float shown() {
        return DAY / scale;
    }

    /** The first second shown: the progress in the middle, within the day. */
    private float from() {
        if (isPressed()) {
            return shownFrom;
        }
        return Math.max(0, Math.min(DAY - shown(), progress - shown() / 2));
    }

    private float x(float seconds) {
        return (seconds - from()) / shown() * getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(34, 38, 44));
        paint.setStyle(Paint.Style.FILL);
        if (clips != null) {
            paint.setColor(fillColor);
            for (TimeBarClipRect clip : clips) {
                canvas.drawRect(Math.max(0, x(clip.start)), h * 0.35f, Math.min(w, x(clip.end)), h * 0.7f, paint);
            }
        }
        if (cutStart >= 0) {
            paint.setColor(Color.argb(120, 58, 160, 255));
            float end = cutStop >= 0 ? cutStop : progress;
            canvas.drawRect(x(Math.min(cutStart, end)), 0, x(Math.max(cutStart, end)), h, paint);
        }
        // hour marks, labelled every few hours so that the labels do not overlap
        float sp = getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(9 * sp);
        paint.setTextAlign(Paint.Align.CENTER);
        int every = Math.max(1, (int) Math.ceil(paint.measureText("00:00") * 2 / (w * 3600f / shown())));
        for (int hour = 0; hour <= 24; hour++) {
            float x = x(hour * 3600);
            canvas.drawLine(x, h * 0.7f, x, h * 0.75f, paint);
            if (hour % every == 0) {
                canvas.drawText(String.format(Locale.US, "%02d:00", hour), x, h * 0.98f, paint);
            }
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(2f, w / 300f));
        float marker = x(progress);
        canvas.drawLine(marker, h * 0.33f, marker, h * 0.72f, paint);
        paint.setTextSize(10 * sp);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getDateByProgress(progress)),
                w / 2f, h * 0.3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        float at = from() + event.getX() / Math.max(1, getWidth()) * shown();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                shownFrom = from();
                setPressed(true);
                startProgress = progress;
                setProgress(at);
                if (listener != null) {
                    listener.onSeekStart(this, startProgress, progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(at);
                if (listener != null) {
                    listener.onSeekProgress(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(at);
                setPressed(false);
                if (listener != null) {
                    listener.onSeekStop(this, startProgress, progress);
                    listener.onSeekTimeChanged(this, getDateByProgress(progress).getTime() / 1000, winIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
