/*
 * Shows a window of up to five entries around the selected index, with the middle one at full
 * opacity. onTouchEvent turns horizontal drag distance into whole steps that move the selection,
 * clamped to the list, and onDraw reads the same index. downX is the reference point for counting
 * steps and is moved forward after each step.
 */
package com.mm.android.direct.commonmodule.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker of strings: the selected entry is drawn in the middle with its neighbours
 * to the sides; dragging sideways moves the selection one entry per 40 dp.
 */
public class HorizontalselectedView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;
    private float downX;

    public HorizontalselectedView(Context context) {
        this(context, null);
    }

    public HorizontalselectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp, scaled by the user's font size setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<String> data) {
        this.data = data;
        // The selection resets to the first entry so the index is valid for the new list.
        selected = 0;
        invalidate();
    }

    public String getSelectedString() {
        // An empty list has no selection.
        return data.isEmpty() ? null : data.get(selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !data.isEmpty()) {
            float step = 40 * getResources().getDisplayMetrics().density;
            // Dragging left gives a positive count and moves to later entries; the cast truncates
            // toward zero, so at density 2 (80 px per step) a 170 px drag moves 2 entries.
            int moved = (int) ((downX - event.getX()) / step);
            if (moved != 0) {
                selected = Math.max(0, Math.min(data.size() - 1, selected + moved));
                // The leftover distance (10 px in that example) is dropped, and the next step is
                // measured from here.
                downX = event.getX();
                invalidate();
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // Five slots, each a fifth of the width, hold the selection and two neighbours on each
        // side.
        float gap = getWidth() / 5f;
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            // Slots before the first entry or past the last one stay blank.
            if (index >= 0 && index < data.size()) {
                paint.setAlpha(i == 0 ? 255 : 110);
                canvas.drawText(data.get(index), getWidth() / 2f + i * gap, y, paint);
            }
        }
    }
}
