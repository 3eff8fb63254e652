package com.mm.android.direct.gdmssphone;

import android.app.Application;

/**
 * The application: a process-wide instance and the flags the screens read.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** True while the app shows demo devices; a device list in demo mode is not queried. */
    public boolean demoMode;

    /** True once the cloud device list has been asked for in this process. */
    public boolean deviceListIsRequest;

    private boolean queryDeviceListOver;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isQueryDeviceListOver() {
        return queryDeviceListOver;
    }
}
