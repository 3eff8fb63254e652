package com.mm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.mm.device.DeviceDatabase;

/** The push rules of the local devices: the pushs table. */
public class PushRegistry {

    private static final PushRegistry instance = new PushRegistry();

    public static PushRegistry getInstance() {
        return instance;
    }

    /** True when the device has push rules. */
    public boolean isSubscribed(int deviceId) {
        Cursor cursor = DeviceDatabase.get().rawQuery("select id from pushs where deviceId = ?",
                new String[] { String.valueOf(deviceId) });
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Deletes all push rules of the device. */
    public void unregister(int deviceId) {
        DeviceDatabase.get().delete("pushs", "deviceId = ?", new String[] { String.valueOf(deviceId) });
    }

    public void addPushRule(PushRule rule) {
        ContentValues values = new ContentValues();
        values.put("deviceId", rule.getDeviceId());
        values.put("channelId", rule.getChannelId());
        values.put("pushUid", rule.getPushUid());
        values.put("eventType", rule.getEventType());
        values.put("pushType", rule.getPushType());
        values.put("expires", rule.getExpiresAtMs());
        DeviceDatabase.get().insert("pushs", null, values);
    }
}
