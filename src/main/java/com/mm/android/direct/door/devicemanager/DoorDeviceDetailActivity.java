package com.mm.android.direct.door.devicemanager;

import android.content.Intent;

import com.mm.android.direct.cctv.devicemanager.DeviceDetailActivity;
import com.mm.model.DeviceInfo;

/** The form of a door station: saved (added or edited), it returns 100 with its id ("gIds") for the door preview. */
public class DoorDeviceDetailActivity extends DeviceDetailActivity {

    @Override
    protected int mode() {
        return 1;
    }

    @Override
    protected void setResult(DeviceInfo device, boolean added) {
        setResult(100, new Intent().putExtra("gIds", device.getId()));
    }
}
