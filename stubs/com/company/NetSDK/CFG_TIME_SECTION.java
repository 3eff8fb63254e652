// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** One time section of a day: begin and end time and a record mask. */
public class CFG_TIME_SECTION implements Serializable {
    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;

    /** Sections [d][0] of a fresh table cover the whole day, the others are empty. */
    static CFG_TIME_SECTION[][] newTable(int days, int sections) {
        CFG_TIME_SECTION[][] table = new CFG_TIME_SECTION[days][sections];
        for (int d = 0; d < days; d++) {
            for (int s = 0; s < sections; s++) {
                table[d][s] = new CFG_TIME_SECTION();
            }
            table[d][0].nEndHour = 24;
        }
        return table;
    }
}
