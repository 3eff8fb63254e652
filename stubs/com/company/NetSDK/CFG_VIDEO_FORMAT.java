// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** The encoding of one stream: picture size, frames a second and bit rate in kbit/s. */
public class CFG_VIDEO_FORMAT {
    public int nWidth;
    public int nHeight;
    public int nFrameRate;
    public int nBitRate;
}
