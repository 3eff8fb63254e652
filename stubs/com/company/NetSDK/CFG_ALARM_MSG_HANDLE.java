// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/**
 * What an alarm triggers. The masks hold 16 words = 512 channels, channel i is bit i%32 of word i/32.
 */
public class CFG_ALARM_MSG_HANDLE implements Serializable {
    public boolean abFlashEn;
    public boolean bFlashEnable;
    public int nFlashLatch;
    public boolean bRecordEnable;
    public int nRecordLatch;
    public int[] dwRecordMask = new int[16];
    public boolean abRecordMask;
    public boolean bAlarmOutEn;
    public int nAlarmOutLatch;
    public int[] dwAlarmOutMask = new int[16];
    public boolean abAlarmOutMask;
    public int[] dwSnapshot = new int[16];
    public boolean abSnapshot;
    public boolean bSnapshotEn;
    public int nEventLatch;
    public CFG_TIME_SCHEDULE stuTimeSection = new CFG_TIME_SCHEDULE();
}
