package com.mm.android.mobilecommon.utils;

import java.util.Locale;

/**
 * Times as text.
 */
public class TimeTextUtils {

    /** A length in seconds as HH:mm:ss. */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
