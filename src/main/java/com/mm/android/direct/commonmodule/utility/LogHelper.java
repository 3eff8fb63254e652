/*
 * Passes each message and throwable straight to android.util.Log at debug, info or error level,
 * under the caller's tag.
 */
package com.mm.android.direct.commonmodule.utility;

import android.util.Log;

/**
 * The app's log, written to the system log.
 */
public class LogHelper {

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
