// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** Device messages (lCommand 0x3008: a playback refused, pBuf a DEV_PLAY_RESULT). */
public interface CB_fMessageCallBack {
    boolean invoke(int lCommand, long lLoginID, Object pBuf, String ip, int port);
}
