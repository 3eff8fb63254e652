// Stand-in of the cloud-server calls (com.cloud.buss): the device upgrade module of the simulated cloud.
package com.cloud.buss.upgrade;

import com.cloud.db.entity.DeviceEntity;

public class UpGradeModule {

    private static final UpGradeModule INSTANCE = new UpGradeModule();

    public static UpGradeModule instance() {
        return INSTANCE;
    }

    /** Asks the cloud for the device's firmware; the answer goes to the listener on the main thread. */
    public void queryDeviceStatue(DeviceEntity device, QueryDeviceStatusTask.QueryDeviceStatueListener listener) {
        new QueryDeviceStatusTask(listener).execute(device.getSN());
    }
}
