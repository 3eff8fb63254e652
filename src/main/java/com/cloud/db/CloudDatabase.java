/*
 * Opens the app-private cloud.db and shares one handle among the cloud DAOs, creating the devices
 * and channels tables whenever it opens; each table has an autoincrement id and a user column that
 * scopes its rows to an account.
 */
package com.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local cache of the cloud accounts' devices and channels, cloud.db (rows per account user);
 * its tables are created on first use.
 */
public final class CloudDatabase {

    private static SQLiteDatabase database;
    private static Context owner;

    private CloudDatabase() {
    }

    public static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // Reopens when nothing is open yet, when a different application context asks, or when the
        // handle was closed; otherwise every caller gets the same connection.
        if (database == null || owner != app || !database.isOpen()) {
            database = app.openOrCreateDatabase("cloud.db", Context.MODE_PRIVATE, null);
            owner = app;
            database.execSQL("CREATE TABLE IF NOT EXISTS devices (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, "
                    + "sn TEXT, name TEXT, password TEXT, platform INTEGER, door INTEGER, capacity TEXT, "
                    + "cloudpwd TEXT, previewtype INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS channels (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, "
                    + "sn TEXT, num INTEGER, name TEXT, cloudstate INTEGER)");
        }
        return database;
    }
}
