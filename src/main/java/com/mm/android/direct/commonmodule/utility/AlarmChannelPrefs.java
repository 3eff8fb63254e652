package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The alarm settings kept in the app's preferences: whether the user is to be asked to subscribe
 * the alarm pushes again. Nothing sets that request yet, so it is off.
 */
public class AlarmChannelPrefs {

    private static final String PREFS = "dss_config";
    private static final String KEY_SHOW_REPUSH = "showRepush";
    private static final String KEY_REPUSHED = "repushed";

    public static boolean shouldShowRepush(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_REPUSH, false);
    }

    public static void clearRepushFlag(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_REPUSH, false).apply();
    }

    /** The user went to subscribe the pushes again. */
    public static void markRepushed(Context context) {
        prefs(context).edit().putBoolean(KEY_REPUSHED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
