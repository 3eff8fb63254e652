package com.mm.android.direct.commonmodule.widget.timebar;

/**
 * A part of a time bar, in seconds from the bar's start (a recording, or the played part).
 */
public class TimeBarClipRect {

    public final long start;
    public final long end;

    public TimeBarClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
