// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** The disks of a device: their count and, for the first dwDiskNum entries, each disk's state. */
public class SDK_HARDDISK_STATE implements Serializable {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[0];
}
