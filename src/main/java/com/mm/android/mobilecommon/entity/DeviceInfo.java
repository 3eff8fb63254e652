package com.mm.android.mobilecommon.entity;

/** The accessory devices the cloud messages come from. */
public class DeviceInfo {

    /** An accessory model (WD1 …) or category (MAGNETOMER …); its value is the name the cloud sends. */
    public enum Type {
        WD1, MAGNETOMER, WM1, WM2, WR1, MOBILESENSOR, WP2, DEFENCE, WP3, CURTAINSENSOR, WE1, URGENCYBUTTON, LOCK,
        SMARTLOCK, WL1, WATERDETECTOR, WS1, SMOKEDETECTOR, SAK923, SmokeAlarmDetector, GASK9A,
        CombustibleGasDetector, AD2;

        public String getValue() {
            return name();
        }
    }
}
