package com.mm.device;

import com.mm.model.DeviceInfo;

/**
 * A door station the user added (a row of the devices table on the door side).
 */
public class DoorDevice extends DeviceInfo {

    /** 0 = a station with video, 1 = sound only (it has no video channel). */
    public int getDeviceType() {
        return getChannelCount() > 0 ? 0 : 1;
    }
}
