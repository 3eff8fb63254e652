package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of a cloud account, as last fetched from the cloud.
 * Only the members LivePreviewFragment and DeviceManagerFragment call; its job (cloud devices) comes with a later issue: until then no device is kept.
 */
public class DeviceDao {

    private DeviceDao() {
    }

    public static DeviceDao getInstance(Context context, String user) {
        return new DeviceDao();
    }

    /** The device of that row, or null. */
    public DeviceEntity getDeviceById(int rowId) {
        return null;
    }

    /** The device of that serial number, or null. */
    public DeviceEntity getDeviceBySN(String sn) {
        return null;
    }

    /** The recorders and cameras. */
    public List<DeviceEntity> getDeviceList() {
        return new ArrayList<>();
    }

    public List<DeviceEntity> getDoorDeviceList() {
        return new ArrayList<>();
    }

    public List<DeviceEntity> getDeviceListLikeName(String name) {
        return new ArrayList<>();
    }

    public List<DeviceEntity> getDoorDeviceListLikeName(String name) {
        return new ArrayList<>();
    }

    public void deleteById(int rowId) {
    }
}
