package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The alarm settings kept in the app's preferences: whether the user is to be asked to subscribe
 * the alarm pushes again (nothing sets that request yet, so it is off), and per device name the
 * local alarm inputs chosen for the push and the channel count of each alarm box.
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

    /** Keeps the chosen local alarm inputs (their indexes) of the device. */
    public static void saveLocalAlarmChannels(Context context, String deviceName, List<Integer> indexes) {
        HashSet<String> set = new HashSet<String>();
        for (Integer index : indexes) {
            set.add(String.valueOf(index));
        }
        prefs(context).edit().putStringSet("localAlarm_" + deviceName, set).apply();
    }

    /** The chosen local alarm inputs of the device, as index strings. */
    public static HashSet<String> getLocalAlarmChannels(Context context, String deviceName) {
        return new HashSet<String>(prefs(context).getStringSet("localAlarm_" + deviceName, new HashSet<String>()));
    }

    /** The channel count of each alarm box of the device, in box order; null when never stored. */
    public static ArrayList<Integer> getAlarmBoxChannelCounts(String deviceName, Context context) {
        String value = prefs(context).getString("alarmBoxCounts_" + deviceName, null);
        if (value == null) {
            return null;
        }
        ArrayList<Integer> counts = new ArrayList<Integer>();
        for (String count : value.split(",")) {
            if (!count.isEmpty()) {
                counts.add(Integer.valueOf(count));
            }
        }
        return counts;
    }

    public static void saveAlarmBoxChannelCounts(String deviceName, Context context, ArrayList<Integer> counts) {
        StringBuilder value = new StringBuilder();
        for (Integer count : counts) {
            value.append(count).append(',');
        }
        prefs(context).edit().putString("alarmBoxCounts_" + deviceName, value.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
