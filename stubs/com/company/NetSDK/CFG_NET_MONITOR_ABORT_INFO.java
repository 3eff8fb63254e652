// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** Config "NetMonitorAbort": the alarm raised when the network link of a camera breaks. */
public class CFG_NET_MONITOR_ABORT_INFO implements Serializable {
    public boolean bEnable;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
