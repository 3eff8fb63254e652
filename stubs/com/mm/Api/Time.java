// Stand-in of the play SDK's time value (com.mm.Api): seconds since the epoch, shown as a clock.
package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {
    private final long seconds;

    public Time(long seconds) {
        this.seconds = seconds;
    }

    public long toSeconds() {
        return seconds;
    }

    /** HH:mm:ss in local time. */
    public String toShortString() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }
}
