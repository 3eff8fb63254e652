package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the cloud account's devices, as last fetched from the cloud.
 * Only the members LivePreviewFragment and DeviceManagerFragment call; its job (cloud devices) comes with a later issue: until then no channel is kept.
 */
public class ChannelDao {

    private ChannelDao() {
    }

    public static ChannelDao getInstance(Context context, String user) {
        return new ChannelDao();
    }

    /** Channel {@code num} of the device with serial number {@code sn}, or null. */
    public ChannelEntity getChannelBySNAndNum(String sn, int num) {
        return null;
    }

    /** The channel of that row, or null. */
    public ChannelEntity getChannelEntityById(int rowId) {
        return null;
    }

    public List<ChannelEntity> getChannelListBySN(String sn) {
        return new ArrayList<>();
    }

    public void deleteBySn(String sn) {
    }
}
