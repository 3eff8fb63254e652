// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** What a login learns about the device. */
public class NET_DEVICEINFO_Ex implements Serializable {
    public int nChanNum;
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
    public int nDiskNum;
    public int nDVRType;
    public String sSerialNumber = "";
}
