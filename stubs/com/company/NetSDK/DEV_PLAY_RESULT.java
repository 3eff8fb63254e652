// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** The payload of message 0x3008: a device refused a playback stream. */
public class DEV_PLAY_RESULT {
    /** 1 = no right. */
    public int dwResultCode;
    public long lPlayHandle;
}
