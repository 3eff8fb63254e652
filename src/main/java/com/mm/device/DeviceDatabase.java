/*
 * get() lazily opens the file and shares one static handle. It reopens when the handle is missing
 * or closed, or when MyApplication's instance has changed. On each open it creates the devices,
 * channels and pushs tables if they are absent, so existing rows survive.
 */
package com.mm.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * The database of the local devices, devicechannel.db; its tables are created on first use.
 */
public final class DeviceDatabase {

    private static SQLiteDatabase database;
    /**
     * The application the handle was opened through.
     */
    private static MyApplication owner;

    private DeviceDatabase() {
    }

    public static synchronized SQLiteDatabase get() {
        MyApplication app = MyApplication.getInstance();
        // A closed handle or a new application instance forces a fresh open.
        if (database == null || owner != app || !database.isOpen()) {
            database = app.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
            owner = app;
            // IF NOT EXISTS lets these statements run on every open without error or data loss.
            database.execSQL("CREATE TABLE IF NOT EXISTS devices (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "address TEXT, port INTEGER, type INTEGER, username TEXT, password TEXT, channelcount INTEGER, "
                    + "mode INTEGER, pushuid TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS channels (id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, "
                    + "num INTEGER, name TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS pushs (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId INTEGER, "
                    + "channelId INTEGER, pushUid TEXT, eventType TEXT, pushType INTEGER, expires INTEGER)");
        }
        // Synchronized, so threads never open the file twice at once.
        return database;
    }
}
