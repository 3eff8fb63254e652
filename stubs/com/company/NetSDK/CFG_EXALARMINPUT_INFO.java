// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** Config "ExAlarm": an alarm input of an extension box. */
public class CFG_EXALARMINPUT_INFO implements Serializable {
    public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();
}
