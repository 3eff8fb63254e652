/*
 * Lazy singleton over the devices table. Reads go through query, which builds a DoorDevice for
 * mode 1 rows and a plain DeviceInfo otherwise. Writes build their columns with toValues.
 * addDevice also stores the channels through ChannelManager under the new id. isNoPermission is
 * the only call that reaches the device itself: it logs in through DeviceSessionManager and
 * releases the session afterwards.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local devices, read from the devices table on every call (rows may be deleted behind its back).
 */
public class DeviceManager {

    /**
     * query reads these by index 0..9 (mode 8, pushuid 9), so a reorder here must be matched
     * there.
     */
    private static final String COLUMNS = "id, name, address, port, type, username, password, channelcount, mode, pushuid";

    private static DeviceManager instance;

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public DeviceInfo getDeviceById(int id) {
        List<DeviceInfo> list = query("select " + COLUMNS + " from devices where id = ?", String.valueOf(id));
        // Null for an unknown id.
        return list.isEmpty() ? null : list.get(0);
    }

    public DeviceInfo getDeviceByChannelId(int channelId) {
        // An unknown channel id makes the subquery null, so no row matches and null is returned.
        List<DeviceInfo> list = query("select " + COLUMNS + " from devices where id = (select did from channels where id = ?)",
                String.valueOf(channelId));
        return list.isEmpty() ? null : list.get(0);
    }

    public int getDeviceCount() {
        Cursor cursor = DeviceDatabase.get().rawQuery("select count(*) from devices", null);
        try {
            // count(*) always yields one row; the 0 covers a cursor with none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The devices of one side, by id: 0 = recorders and cameras, 1 = door stations. */
    public List<DeviceInfo> getDevices(int mode) {
        // The bound text is compared as a number because mode has INTEGER affinity, so "1" matches
        // 1.
        return query("select " + COLUMNS + " from devices where mode = ? order by id", String.valueOf(mode));
    }

    /** The devices of one side whose name holds {@code name}, by id. */
    public List<DeviceInfo> searchByName(String name, int mode) {
        // Case-insensitive substring match: "door" finds "Front Door". Rows with a null name never
        // match.
        return query("select " + COLUMNS + " from devices where mode = ? and instr(lower(name), lower(?)) > 0 order by id",
                String.valueOf(mode), name);
    }

    /** True when the device says its user has no right to change its settings ("Config"); false if it cannot be asked. */
    public boolean isNoPermission(DeviceInfo device) {
        // Waits for the login and the query, with a 5000 ms timeout, so it blocks its thread.
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return false;
        }
        List<String> rights = new ArrayList<String>();
        // The SDK fills rights with the names the device grants.
        boolean answered = INetSDK.QueryUserRights(login.handle, rights, 5000);
        DeviceSessionManager.getInstance().closeSession(device.getId());
        // A failed query gives false, the same as a failed login.
        return answered && !rights.contains("Config");
    }

    /** Stores the device and its channels; returns the new id, also set on the device. */
    public int addDevice(DeviceInfo device, int mode, String[] channelNames) {
        ContentValues values = toValues(device);
        // mode is set only here; toValues leaves it out, so updateDevice keeps a device's side.
        values.put("mode", mode);
        // The inserted row id becomes the device's id.
        int id = (int) DeviceDatabase.get().insert("devices", null, values);
        device.setId(id);
        // Channels are written after the device so they carry its new id. They are committed in
        // their own transaction.
        ChannelManager.getInstance().addChannels(id, channelNames);
        return id;
    }

    public void updateDevice(DeviceInfo device) {
        // Matches on the device's id; every column but id and mode is overwritten.
        DeviceDatabase.get().update("devices", toValues(device), "id = ?", new String[] { String.valueOf(device.getId()) });
    }

    public void removeDevice(int id) {
        // Deletes only the device row; its channel rows stay until ChannelManager.removeChannels
        // is called.
        DeviceDatabase.get().delete("devices", "id = ?", new String[] { String.valueOf(id) });
    }

    private ContentValues toValues(DeviceInfo device) {
        ContentValues values = new ContentValues();
        values.put("name", device.getDeviceName());
        values.put("address", device.getAddress());
        values.put("port", device.getPort());
        values.put("type", device.getType());
        values.put("username", device.getUserName());
        values.put("password", device.getPassword());
        values.put("channelcount", device.getChannelCount());
        values.put("pushuid", device.getPushUid());
        return values;
    }

    private List<DeviceInfo> query(String sql, String... args) {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        SQLiteDatabase database = DeviceDatabase.get();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // door-side rows (mode 1) are door stations
                DeviceInfo device = cursor.getInt(8) == 1 ? new DoorDevice() : new DeviceInfo();
                // Fields follow the COLUMNS order. Index 8, mode, only picks the class above.
                device.setId(cursor.getInt(0));
                device.setDeviceName(cursor.getString(1));
                device.setAddress(cursor.getString(2));
                device.setPort(cursor.getInt(3));
                device.setType(cursor.getInt(4));
                device.setUserName(cursor.getString(5));
                device.setPassword(cursor.getString(6));
                device.setChannelCount(cursor.getInt(7));
                // Index 9 is pushuid, after mode.
                device.setPushUid(cursor.getString(9));
                list.add(device);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
