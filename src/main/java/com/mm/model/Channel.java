package com.mm.model;

import java.io.Serializable;

/**
 * A channel of a device: a row of the channels table.
 */
public class Channel implements Serializable {

    private int id;
    private int num;
    private String name;
    private int deviceId;

    /** The row id. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The 0-based number of the channel on its device. */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /** A door station's call channel; the channels of recorders and cameras are video channels. */
    public boolean isCallChannel() {
        return false;
    }
}
