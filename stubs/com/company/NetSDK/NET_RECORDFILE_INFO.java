// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** A recording found by QueryRecordFile. */
public class NET_RECORDFILE_INFO implements Serializable {
    /** 0-based channel. */
    public int ch;
    public NET_TIME starttime;
    public NET_TIME endtime;
    /** 0 all (plain), 1 alarm, 2 motion. */
    public int nRecordFileType;
}
