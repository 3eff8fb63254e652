// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** Config "NetAlarm": one network alarm input. */
public class CFG_NETALARMIN_INFO implements Serializable {
    public int nChannelID;
    public boolean bEnable;
    public int nAlarmType;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.newTable(7, 6);
}
