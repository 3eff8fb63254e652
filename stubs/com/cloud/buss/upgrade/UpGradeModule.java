// Stand-in of the cloud server calls (com.cloud.buss): no cloud server can be had here; no account signs in yet.
package com.cloud.buss.upgrade;

import android.os.Handler;
import android.os.Looper;

import com.cloud.db.entity.DeviceEntity;

/** Cloud firmware upgrades; without a signed-in account no state can be read (a null version). */
public class UpGradeModule {

    private static final UpGradeModule INSTANCE = new UpGradeModule();

    public static UpGradeModule instance() {
        return INSTANCE;
    }

    public void queryDeviceStatue(DeviceEntity device, final QueryDeviceStatusTask.QueryDeviceStatueListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryDeviceStatueResult(-1, null, null, null);
            }
        });
    }
}
