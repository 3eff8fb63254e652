package com.mm.android.direct.commonmodule.widget.timebar;

/**
 * A part of a time bar to shade: from start to end, in seconds from the bar's start.
 */
public class TimeBarClipRect {

    public final long start;
    public final long end;

    public TimeBarClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
