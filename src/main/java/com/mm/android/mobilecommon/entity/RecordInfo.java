package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** A cloud recording of a device's channel. */
public class RecordInfo implements Serializable {

    private final String deviceSn;
    private final int channel;
    /** 0 = clear, else kept with the device's cloud password. */
    private final int encryptMode;
    /** Start and end (ms). */
    private final long startTime;
    private final long endTime;

    public RecordInfo(String deviceSn, int channel, int encryptMode, long startTime, long endTime) {
        this.deviceSn = deviceSn;
        this.channel = channel;
        this.encryptMode = encryptMode;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getChannel() {
        return channel;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
