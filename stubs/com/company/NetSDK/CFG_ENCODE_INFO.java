// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** Config "Encode": how a channel encodes its main and its sub stream. */
public class CFG_ENCODE_INFO {
    public int nChannelID;
    public CFG_VIDEO_FORMAT stuMainStream = new CFG_VIDEO_FORMAT();
    public CFG_VIDEO_FORMAT stuExtraStream = new CFG_VIDEO_FORMAT();
}
