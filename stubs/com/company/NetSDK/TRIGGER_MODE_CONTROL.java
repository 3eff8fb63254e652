// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** The trigger mode of one alarm output of a device. */
public class TRIGGER_MODE_CONTROL implements Serializable {
    public int index;
    public int mode;
}
