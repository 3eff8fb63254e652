// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** A date and time. */
public class NET_TIME implements Serializable {
    public long dwYear;
    public long dwMonth;
    public long dwDay;
    public long dwHour;
    public long dwMinute;
    public long dwSecond;
}
