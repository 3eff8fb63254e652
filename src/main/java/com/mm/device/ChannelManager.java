/*
 * Lazy singleton over the channels table in DeviceDatabase. Each read runs SQL through query,
 * which maps cursor rows to Channel objects. Nothing is cached, so writes made elsewhere are seen
 * on the next call. Rows tie a channel to its device by did and to its position by num.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the local devices, read from the channels table on every call.
 */
public class ChannelManager {

    private static ChannelManager instance;

    /**
     * Synchronized so that concurrent first calls create one instance.
     */
    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public Channel getChannel(int deviceId, int num) {
        List<Channel> list = query("select id, num, name, did from channels where did = ? and num = ?",
                String.valueOf(deviceId), String.valueOf(num));
        // Null when no row matches; with several matches, the first row the cursor yields is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public Channel getChannelById(int id) {
        List<Channel> list = query("select id, num, name, did from channels where id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The channels of a device by number. */
    public List<Channel> getChannelList(int deviceId) {
        // Ordering by num makes list index equal num when the numbers run 0..n-1, as addChannels
        // writes them.
        return query("select id, num, name, did from channels where did = ? order by num", String.valueOf(deviceId));
    }

    /** Index i holds the name of channel i; empty for an unknown device. */
    public List<String> getChannelNames(int deviceId) {
        // Channels 0, 1 and 2 named A, B and C give [A, B, C].
        List<String> names = new ArrayList<String>();
        for (Channel channel : getChannelList(deviceId)) {
            names.add(channel.getName());
        }
        return names;
    }

    /** Adds channels 0..n-1 of the device with these names. */
    public void addChannels(int deviceId, String[] names) {
        SQLiteDatabase database = DeviceDatabase.get();
        // Every insert commits together; an exception before setTransactionSuccessful rolls all of
        // them back.
        database.beginTransaction();
        try {
            // Numbers start at 0 each call; rows the device already has are left as they are.
            for (int i = 0; i < names.length; i++) {
                ContentValues values = new ContentValues();
                values.put("did", deviceId);
                values.put("num", i);
                values.put("name", names[i]);
                database.insert("channels", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void removeChannels(int deviceId) {
        // Deletes every channel row of the device.
        DeviceDatabase.get().delete("channels", "did = ?", new String[] { String.valueOf(deviceId) });
    }

    private List<Channel> query(String sql, String... args) {
        List<Channel> list = new ArrayList<Channel>();
        // The args are bound in order to the ? placeholders.
        Cursor cursor = DeviceDatabase.get().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                // Reads columns by position, so every SQL given to query must select id, num,
                // name, did in that order.
                channel.setId(cursor.getInt(0));
                channel.setNum(cursor.getInt(1));
                channel.setName(cursor.getString(2));
                channel.setDeviceId(cursor.getInt(3));
                list.add(channel);
            }
        } finally {
            // Closed in finally so the cursor is freed even if mapping throws.
            cursor.close();
        }
        return list;
    }
}
