/*
 * Reads and writes rows of the channels table for one account user: every select binds that user
 * as its first argument, so rows of other accounts never come back, and updateChannel upserts by
 * serial number and channel number. Each getInstance call builds a new DAO over the shared handle
 * from CloudDatabase.get and keeps no cache, so every read goes to the table.
 */
package com.cloud.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.db.CloudDatabase;
import com.cloud.db.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the cloud account's devices, as last fetched from the cloud (DeviceListTask writes them).
 */
public class ChannelDao {

    private final SQLiteDatabase database;
    /**
     * The account whose rows this DAO sees; it is bound into every select and into the delete.
     */
    private final String user;

    private ChannelDao(Context context, String user) {
        database = CloudDatabase.get(context);
        this.user = user;
    }

    public static ChannelDao getInstance(Context context, String user) {
        return new ChannelDao(context, user);
    }

    /** Channel {@code num} of the device with serial number {@code sn}, or null. */
    public ChannelEntity getChannelBySNAndNum(String sn, int num) {
        // Only the first of any matching rows is returned.
        List<ChannelEntity> list = query("sn = ? and num = ?", sn, String.valueOf(num));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The channel of that row, or null. */
    public ChannelEntity getChannelEntityById(int rowId) {
        List<ChannelEntity> list = query("id = ?", String.valueOf(rowId));
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ChannelEntity> getChannelListBySN(String sn) {
        return query("sn = ?", sn);
    }

    /** Stores the channel's row (a new one when it has no row yet). */
    public void updateChannel(ChannelEntity channel) {
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("sn", channel.getDeviceSN());
        values.put("num", channel.getNum());
        values.put("name", channel.getName());
        values.put("cloudstate", channel.getCloudState());
        // The lookup is scoped to this user, so the same serial and number under another account
        // gets its own row instead of being overwritten.
        ChannelEntity old = getChannelBySNAndNum(channel.getDeviceSN(), channel.getNum());
        if (old == null) {
            database.insert("channels", null, values);
        } else {
            // Updating by the found row id keeps that id stable, and toChannel derives the app's
            // channel id from it.
            database.update("channels", values, "id = ?", new String[] {String.valueOf(old.getId())});
        }
    }

    public void deleteBySn(String sn) {
        database.delete("channels", "sn = ? and user = ?", new String[] {sn, user});
    }

    private List<ChannelEntity> query(String where, String... args) {
        // The user goes first because the SQL always starts with user = ?; e.g. query("sn = ? and
        // num = ?", "AB", "3") binds {user, "AB", "3"}, and rows come back sorted by channel
        // number.
        String[] all = new String[args.length + 1];
        all[0] = user;
        System.arraycopy(args, 0, all, 1, args.length);
        List<ChannelEntity> list = new ArrayList<ChannelEntity>();
        Cursor cursor = database.rawQuery("select id, sn, num, name, cloudstate from channels where user = ? and "
                + where + " order by num", all);
        try {
            while (cursor.moveToNext()) {
                ChannelEntity channel = new ChannelEntity();
                channel.setId(cursor.getInt(0));
                channel.setDeviceSN(cursor.getString(1));
                channel.setNum(cursor.getInt(2));
                channel.setName(cursor.getString(3));
                channel.setCloudState(cursor.getInt(4));
                list.add(channel);
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws.
            cursor.close();
        }
        return list;
    }
}
