package com.mm.android.direct.gdmssphone;

import android.app.Application;
import android.content.IntentFilter;

import com.cloud.buss.task.DeviceListTask;
import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.mm.android.account.AccountManager;
import com.mm.android.mobilecommon.eventbus.event.CommonEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.PushServer;
import com.mm.android.direct.cctv.push.AlarmPushReceiver;
import com.mm.core.media.session.DeviceSessionManager;

import org.greenrobot.eventbus.EventBus;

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
        AccountManager.getInstance().init(this);
        if (!AccountManager.getInstance().getToken().isEmpty()) {
            queryCloudDevices();
        }
    }

    /**
     * Fetches the signed-in account's cloud devices into the local cache; when it ends the query is
     * over and both "query over" events are posted.
     */
    public void queryCloudDevices() {
        deviceListIsRequest = true;
        queryDeviceListOver = false;
        new DeviceListTask(this, AccountManager.getInstance().getUsername(3), AccountManager.getInstance().getToken(),
                new DeviceListTask.DeviceListCallBack() {
                    @Override
                    public void deviceListResult(int result) {
                        queryDeviceListOver = true;
                        EventBus.getDefault().post(new DeviceQueryEvent("CODE_QUERY_DEVICE_OVER"));
                        EventBus.getDefault().post(new CommonEvent("CODE_QUERY_OVER"));
                    }
                }).execute("");
    }

    public boolean isQueryDeviceListOver() {
        return queryDeviceListOver;
    }
}
