package com.mm.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The alarm outputs last read from each device, kept in preferences with their names. */
public class AlarmOutManager {

    private static final AlarmOutManager instance = new AlarmOutManager();

    public static AlarmOutManager getInstance() {
        return instance;
    }

    /** Replaces the device's stored outputs; each is named {@code namePrefix} and its number from 01. */
    public void save(int deviceId, List<AlarmOutItem> items, String namePrefix) {
        SharedPreferences.Editor editor = prefs(deviceId).edit().clear();
        editor.putInt("count", items.size());
        for (int i = 0; i < items.size(); i++) {
            AlarmOutItem item = items.get(i);
            editor.putInt("index" + i, item.getIndex());
            editor.putInt("state" + i, item.getState());
            editor.putString("name" + i, namePrefix + String.format(Locale.US, " %02d", item.getIndex() + 1));
        }
        editor.apply();
    }

    /** The device's stored outputs, empty if none. */
    public List<AlarmOutItem> load(int deviceId) {
        SharedPreferences prefs = prefs(deviceId);
        List<AlarmOutItem> items = new ArrayList<AlarmOutItem>();
        for (int i = 0; i < prefs.getInt("count", 0); i++) {
            AlarmOutItem item = new AlarmOutItem();
            item.setIndex(prefs.getInt("index" + i, i));
            item.setState(prefs.getInt("state" + i, 0));
            item.setName(prefs.getString("name" + i, ""));
            items.add(item);
        }
        return items;
    }

    private SharedPreferences prefs(int deviceId) {
        return MyApplication.getInstance().getSharedPreferences("alarm_out_" + deviceId, Context.MODE_PRIVATE);
    }
}
