// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** The body of a tracking rule (type 366): on/off and its weekly time sections. */
public class CFG_IVS_LETRACK_INFO implements Serializable {
    public boolean bRuleEnable;
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.newTable(7, 10);
}
