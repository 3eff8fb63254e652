package com.mm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.mm.device.DeviceDatabase;

import java.util.ArrayList;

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

    /** The first rule of the subscription pushUid, or null when this phone no longer keeps it. */
    public PushRule findRule(String pushUid) {
        ArrayList<PushRule> rules = rules("pushUid", pushUid);
        return rules.isEmpty() ? null : rules.get(0);
    }

    /** The device's push rules, in the order they were added. */
    public ArrayList<PushRule> getPushRules(int deviceId) {
        return rules("deviceId", String.valueOf(deviceId));
    }

    private ArrayList<PushRule> rules(String column, String value) {
        ArrayList<PushRule> rules = new ArrayList<PushRule>();
        Cursor cursor = DeviceDatabase.get().rawQuery("select channelId, deviceId, pushUid, eventType, pushType, expires "
                + "from pushs where " + column + " = ? order by id", new String[] { value });
        try {
            while (cursor.moveToNext()) {
                rules.add(new PushRule(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getLong(5)));
            }
        } finally {
            cursor.close();
        }
        return rules;
    }
}
