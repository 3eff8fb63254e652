/*
 * Reads and writes rows of the devices table for one account user and maps each row to a
 * DeviceEntity. Every select goes through query, which binds the user ahead of the caller's
 * condition. saveDevice upserts by serial number, so writes made through it keep one row per
 * serial for each user. The door column separates door stations (1) from other devices (0) for the
 * list and name-search methods.
 */
package com.cloud.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.db.CloudDatabase;
import com.cloud.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of a cloud account, as last fetched from the cloud (DeviceListTask writes them).
 */
public class DeviceDao {

    /**
     * query reads the cursor by position in this list, so adding or moving a column here means
     * changing the getter indexes to match.
     */
    private static final String COLUMNS = "id, sn, name, password, platform, door, capacity, cloudpwd, previewtype";

    private final SQLiteDatabase database;
    private final String user;

    public DeviceDao(Context context, String user) {
        database = CloudDatabase.get(context);
        this.user = user;
    }

    public static DeviceDao getInstance(Context context, String user) {
        return new DeviceDao(context, user);
    }

    /** The account's devices that are not door stations. */
    public List<DeviceEntity> getDeviceList() {
        return query("door = 0");
    }

    public List<DeviceEntity> getDoorDeviceList() {
        return query("door = 1");
    }

    /** The devices (not door stations) whose name holds {@code name}, in any case. */
    public List<DeviceEntity> getDeviceListLikeName(String name) {
        // Both sides are lowercased before instr looks for a substring, so searching "cam" finds
        // "Front CAM".
        return query("door = 0 and instr(lower(name), lower(?)) > 0", name);
    }

    public List<DeviceEntity> getDoorDeviceListLikeName(String name) {
        return query("door = 1 and instr(lower(name), lower(?)) > 0", name);
    }

    /** The device of that row, or null. */
    public DeviceEntity getDeviceById(int rowId) {
        List<DeviceEntity> list = query("id = ?", String.valueOf(rowId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The device of that serial number, or null. */
    public DeviceEntity getDeviceBySN(String sn) {
        List<DeviceEntity> list = query("sn = ?", sn);
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteById(int rowId) {
        // The user condition stops this DAO from deleting a row id that belongs to another
        // account.
        database.delete("devices", "id = ? and user = ?", new String[] {String.valueOf(rowId), user});
    }

    /** Stores a device of the account (a new row, or the row of its serial number); returns its row id. */
    public int saveDevice(DeviceEntity device) {
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("sn", device.getSN());
        values.put("name", device.getDeviceName());
        values.put("password", device.getPassWord());
        values.put("platform", device.getDevPlatform());
        // Stored as 1 or 0 so that the door = 1 and door = 0 filters and the read-back in query
        // agree.
        values.put("door", device.isDoor() ? 1 : 0);
        values.put("capacity", device.getCapacity());
        values.put("cloudpwd", device.getCloudFreePwd());
        values.put("previewtype", device.getPreviewType());
        DeviceEntity old = getDeviceBySN(device.getSN());
        if (old == null) {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; the cast
            // keeps it an int, like the entity id.
            return (int) database.insert("devices", null, values);
        }
        database.update("devices", values, "id = ?", new String[] {String.valueOf(old.getId())});
        return old.getId();
    }

    private List<DeviceEntity> query(String where, String... args) {
        String[] all = new String[args.length + 1];
        all[0] = user;
        System.arraycopy(args, 0, all, 1, args.length);
        List<DeviceEntity> list = new ArrayList<DeviceEntity>();
        // Rows come back in id order, which for these autoincrement ids is the order they were
        // inserted.
        Cursor cursor = database.rawQuery("select " + COLUMNS + " from devices where user = ? and " + where
                + " order by id", all);
        try {
            while (cursor.moveToNext()) {
                DeviceEntity device = new DeviceEntity();
                device.setId(cursor.getInt(0));
                device.setSN(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setPassWord(cursor.getString(3));
                device.setDevPlatform(cursor.getInt(4));
                // Any stored value other than 1 reads back as not a door station.
                device.setDoor(cursor.getInt(5) == 1);
                device.setCapacity(cursor.getString(6));
                device.setCloudFreePwd(cursor.getString(7));
                device.setPreviewType(cursor.getInt(8));
                list.add(device);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
