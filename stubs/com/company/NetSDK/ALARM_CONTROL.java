// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** One alarm output of a device: its index and state (1 = on, 0 = off). */
public class ALARM_CONTROL implements Serializable {
    public int index;
    public int state;
}
