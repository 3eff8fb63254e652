// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** Image settings of a video input (config 1302): mirror, flip and quarter turns. */
public class NET_VIDEOIN_IMAGE_INFO implements Serializable {
    public boolean bMirror;
    public boolean bFlip;
    /** 0 upright; 1 and 2 a quarter turn one way or the other. */
    public int nRotate90;
}
