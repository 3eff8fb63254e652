// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** A week schedule: rows 0-6 are the weekdays, row 7 the holiday. */
public class CFG_TIME_SCHEDULE implements Serializable {
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.newTable(8, 6);
}
