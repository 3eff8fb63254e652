package com.cloud.db.entity;

import com.mm.model.DeviceInfo;

import java.io.Serializable;

/**
 * A device of the cloud account (a row of the cloud cache).
 */
public class DeviceEntity implements Serializable {

    private int id;
    private String sn;
    private String deviceName;
    /** The device password, encrypted with the account key. */
    private String passWord;
    /** 2 = a device of the cloud platform that streams by RTSP. */
    private int devPlatform;
    /** The cloud capabilities, e.g. "CloudUpdate". */
    private String capacity;
    /** The stream it previews on: 2 = clear (main), else smooth (sub). */
    private int previewType;
    /** A door station of the account. */
    private boolean door;
    /** The password of the device's cloud streams ("" for none). */
    private String cloudFreePwd;

    public int getId() {
        return id;
    }

    public String getSN() {
        return sn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPassWord() {
        return passWord;
    }

    public int getDevPlatform() {
        return devPlatform;
    }

    public String getCapacity() {
        return capacity;
    }

    public int getPreviewType() {
        return previewType;
    }

    public boolean isDoor() {
        return door;
    }

    public String getCloudFreePwd() {
        return cloudFreePwd;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setDevPlatform(int devPlatform) {
        this.devPlatform = devPlatform;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public void setDoor(boolean door) {
        this.door = door;
    }

    public void setCloudFreePwd(String cloudFreePwd) {
        this.cloudFreePwd = cloudFreePwd;
    }

    /** The device as the app's device record: id = row id + 1000000, address = serial number. */
    public DeviceInfo toDevice() {
        DeviceInfo device = new DeviceInfo();
        device.setId(id + 1000000);
        device.setDeviceName(deviceName);
        device.setAddress(sn);
        device.setPassword(passWord);
        device.setCloud(true);
        device.setDeviceEntity(this);
        return device;
    }
}
