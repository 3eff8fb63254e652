/*
 * Draws a page indicator from state shared by its setters, measure and draw. setPageInfo stores
 * total, current and orientation; each setter invalidates, and those that can change the size also
 * request layout. onMeasure and onDraw both ask showDots whether to use a row of dots (landscape
 * with indicator drawables) or the centred "current/total" text, so the measured size always fits
 * what is drawn. The background drawable follows orientation alone, even when landscape falls back
 * to text.
 */
package com.mm.android.direct.commonmodule.widget.pageTips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Page indicator of the play window. Portrait shows the text "current/total" on the text
 * background; landscape shows one dot a page (the current one highlighted) on the background
 * given by {@link #setBackGroud(int)}, or the text when no dots were given. The text is also the
 * content description.
 */
public class PageTips extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total = 1;
    private int current = 1;
    private boolean portrait = true;
    private Drawable textBackground;
    private Drawable background;
    private Drawable indicatorNormal;
    private Drawable indicatorHighlight;

    public PageTips(Context context) {
        this(context, null);
    }

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
    }

    /** current is 1-based: page 0 of 3 is given as (3, 1, ...). */
    public void setPageInfo(int total, int current, boolean portrait) {
        this.total = total;
        this.current = current;
        this.portrait = portrait;
        // Screen readers then announce the same text that is drawn, e.g. "2/5".
        setContentDescription(getText());
        // Layout is needed because total and orientation change the measured width.
        requestLayout();
        invalidate();
    }

    public void setTextBackground(int resId) {
        textBackground = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBackGroud(int resId) {
        background = getResources().getDrawable(resId);
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** size in sp */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setIndicatorResource(int normal, int highlight) {
        // Both drawables are loaded together, so the highlight is present whenever showDots sees
        // the normal one.
        indicatorNormal = getResources().getDrawable(normal);
        indicatorHighlight = getResources().getDrawable(highlight);
        requestLayout();
        invalidate();
    }

    private String getText() {
        return current + "/" + total;
    }

    private boolean showDots() {
        // Dots need landscape and an indicator; otherwise the text is used in either orientation.
        return !portrait && indicatorNormal != null;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2, dp(10) is 20 and dp(6) is 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (showDots()) {
            // Each page gets a 10 dp slot, plus 8 dp of padding; 3 pages at density 2 measure
            // 3*20+16 = 76 px wide and 28 px high.
            width = total * dp(10) + dp(8);
            height = dp(14);
        } else {
            // Text width plus 8 dp on each side; the height is the font's ascent-to-descent span
            // plus 4 dp.
            width = (int) paint.measureText(getText()) + dp(16);
            height = (int) (paint.descent() - paint.ascent()) + dp(4);
        }
        // resolveSize lets an exact or at-most size from the parent override the wanted one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable back = portrait ? textBackground : background;
        if (back != null) {
            back.setBounds(0, 0, getWidth(), getHeight());
            back.draw(canvas);
        }
        if (showDots()) {
            int size = dp(6);
            // Centres the row of slots, then insets 2 dp so each 6 dp dot sits in the middle of
            // its 10 dp slot: width 76, 3 pages, density 2 gives (76-60)/2+4 = 12, so the dots
            // start at 12, 32 and 52.
            int left = (getWidth() - total * dp(10)) / 2 + dp(2);
            int top = (getHeight() - size) / 2;
            // i counts from 1 so it can be compared directly with the 1-based current.
            for (int i = 1; i <= total; i++) {
                Drawable dot = i == current ? indicatorHighlight : indicatorNormal;
                dot.setBounds(left, top, left + size, top + size);
                dot.draw(canvas);
                left += dp(10);
            }
        } else {
            // Ascent is negative, so this baseline puts the middle of the glyphs at the view's
            // vertical centre.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(getText(), getWidth() / 2f, y, paint);
        }
    }
}
