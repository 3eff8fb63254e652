package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's app settings, kept in the app's preferences.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** "true" when the user turned the alarm pushes on, else "false" (the default). */
    public String getPushSwitch() {
        return prefs().getString("pushSwitch", "false");
    }

    /** Set "true" when the user turns a device's pushes on (the push settings saved). */
    public void setPushSwitch(String on) {
        prefs().edit().putString("pushSwitch", on).apply();
    }

    /** Whether the cloud side is on ("cloudEnabled", on by default): the device manager then lists cloud and local devices apart. */
    public boolean isCloudEnabled() {
        return prefs().getBoolean("cloudEnabled", true);
    }

    /** "false" when the user turned the unanswered-call pushes off, else "true" (the default). */
    public String getNoAnswerCallSetting() {
        return prefs().getString("noAnswerCall", "true");
    }

    /** Whether this edition offers the cloud storage (it does). */
    public boolean isCloudStorageSupported() {
        return true;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    }
}
