package com.mm.model;

import com.cloud.db.entity.DeviceEntity;

import java.io.Serializable;

/**
 * A device the user added: a row of the devices table.
 */
public class DeviceInfo implements Serializable {

    private int id;
    private String deviceName;
    private String address;
    private int port;
    /** 0 and 4 are P2P devices (the address is the serial number), the others are reached by IP. */
    private int type;
    private String userName;
    private String password;
    private int channelCount;
    /** The name this app gave its push subscription on the device, or null. */
    private String pushUid;
    /** A row of the cloud account's devices (with its entity), not of the devices table. */
    private boolean cloud;
    private DeviceEntity deviceEntity;
    /** Ticked in the device manager's select mode; not stored. */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The serial number: a P2P or cloud device's address is its serial number. */
    public String getSN() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getPushUid() {
        return pushUid;
    }

    public void setPushUid(String pushUid) {
        this.pushUid = pushUid;
    }

    /** Recorders and cameras have no call channels; door stations push unanswered calls through their own subscription. */
    public boolean supportsNoAnswerCall() {
        return false;
    }

    /** The id a cloud device is reached by: its serial number. */
    public String getCloudLoginId() {
        return address;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
