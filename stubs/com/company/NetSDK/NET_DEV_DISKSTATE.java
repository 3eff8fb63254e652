// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** One disk of a device: its size in MB and its state (0 = working). */
public class NET_DEV_DISKSTATE implements Serializable {
    public long dwVolume;
    public int dwStatus;
}
