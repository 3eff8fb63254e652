package com.mm.android.direct.gdmssphone;

import android.app.Application;
import android.content.IntentFilter;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.PushServer;
import com.mm.android.direct.cctv.push.AlarmPushReceiver;
import com.mm.core.media.session.DeviceSessionManager;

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
        FirebaseApp.initializeApp(this);
        // the alarm pushes of the devices, delivered to this install's token while the app runs
        registerReceiver(new AlarmPushReceiver(), new IntentFilter(PushServer.ACTION_RECEIVE));
        // The SDK reports dropped device links to the session manager, which tells the screens.
        INetSDK.Init(new CB_fDisConnect() {
            @Override
            public void invoke(long loginHandle, String ip, int port) {
                DeviceSessionManager.getInstance().onDisconnect(loginHandle, ip, port);
            }
        });
    }

    public boolean isQueryDeviceListOver() {
        return queryDeviceListOver;
    }
}
