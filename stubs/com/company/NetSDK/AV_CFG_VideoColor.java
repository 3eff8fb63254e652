// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** Colour settings of a video input. */
public class AV_CFG_VideoColor implements Serializable {
    public int nBrightness;
    public int nContrast;
    public int nHue;
    public int nSaturation;
}
