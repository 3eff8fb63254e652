package com.mm.android.direct.door;

import com.mm.android.direct.cctv.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;

/** The first step of adding a door station; the form's result goes back to the caller as it is. */
public class DoorDeviceConnectTypeActivity extends DeviceTypeActivity {

    @Override
    protected Class<?> detailScreen() {
        return DoorDeviceDetailActivity.class;
    }
}
