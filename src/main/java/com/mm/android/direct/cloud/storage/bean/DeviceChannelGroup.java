/*
 * Pairs a device entity with its channel list and gives the pair its identity by the device's
 * serial number, so lists and sets of groups treat two groups for one device as the same.
 */
package com.mm.android.direct.cloud.storage.bean;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;

import java.util.List;

/** A cloud device with its channels; two groups are equal when their devices' serial numbers are. */
public class DeviceChannelGroup {

    public DeviceEntity device;
    private List<ChannelEntity> channelList;

    public void setDevice(DeviceEntity device) {
        this.device = device;
    }

    public List<ChannelEntity> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelEntity> channelList) {
        this.channelList = channelList;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceChannelGroup && device.getSN().equals(((DeviceChannelGroup) o).device.getSN());
    }

    @Override
    public int hashCode() {
        // Hashes the same serial number that equals compares, so equal groups always hash alike.
        return device.getSN().hashCode();
    }
}
