/*
 * Derives a scroll state from touch events and a polling check. A move sets TOUCH_SCROLL; lifting
 * the finger records the position and posts scrollCheck, which reposts itself as long as the
 * scroll position keeps changing between checks (FLING) and settles on IDLE once two checks see
 * the same position. setState filters out repeated states, so the listener hears each change once.
 */
package com.mm.android.direct.commonmodule.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll state: TOUCH_SCROLL while the finger moves it,
 * FLING while it keeps moving after the finger is lifted, IDLE once it stops. The stop is found by
 * checks posted on the given handler (or on the view) every 50 ms.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public enum State {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(State type);
    }

    private static final int CHECK_DELAY = 50;

    private Handler handler;
    private OnScrollStateChangedListener listener;
    private State state = State.IDLE;
    /**
     * Scroll position seen at the last check; it is set on each lift before the first check runs.
     */
    private int lastScrollX = -1;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            // No movement during the last 50 ms means the scroll has stopped.
            if (x == lastScrollX) {
                setState(State.IDLE);
                return;
            }
            lastScrollX = x;
            // Still moving after the lift: the check repeats until the position stays put.
            setState(State.FLING);
            postCheck();
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    private void postCheck() {
        if (handler != null) {
            // Removing first keeps a single check pending, so repeated lifts restart the delay
            // instead of stacking checks.
            handler.removeCallbacks(scrollCheck);
            handler.postDelayed(scrollCheck, CHECK_DELAY);
        } else {
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, CHECK_DELAY);
        }
    }

    private void setState(State newState) {
        // Repeated states, such as TOUCH_SCROLL on every move, do not reach the listener.
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onScrollStateChanged(newState);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setState(State.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the view does not move after the lift, the first check finds the same x and
                // goes straight to IDLE without FLING.
                lastScrollX = getScrollX();
                postCheck();
                break;
            default:
                break;
        }
        // The base class still performs the scrolling itself.
        return super.onTouchEvent(ev);
    }
}
