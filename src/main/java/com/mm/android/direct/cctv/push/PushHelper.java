package com.mm.android.direct.cctv.push;

import android.app.NotificationManager;
import android.content.Context;

/** Push bookkeeping of the phone: the alarm notifications it shows, tagged "push" with the device id. */
public class PushHelper {

    private final Context context;

    private PushHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushHelper getInstance(Context context) {
        return new PushHelper(context);
    }

    /** Takes down the alarm notifications of a removed device. */
    public void removeDevice(int deviceId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("push", deviceId);
    }
}
