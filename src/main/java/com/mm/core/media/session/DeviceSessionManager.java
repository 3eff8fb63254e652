package com.mm.core.media.session;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.model.DeviceInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logins to the local devices (shared per device id) and the news of dropped links.
 */
public class DeviceSessionManager {

    private static DeviceSessionManager instance;

    private final List<DeviceSessionListener> listeners = new CopyOnWriteArrayList<DeviceSessionListener>();

    public static synchronized DeviceSessionManager getInstance() {
        if (instance == null) {
            instance = new DeviceSessionManager();
        }
        return instance;
    }

    /** Logs in to the device, or shares its open login; handle 0 and the SDK's error code on failure. */
    public LoginHandle login(DeviceInfo device) {
        return LoginManager.instance().getLoginHandle(String.valueOf(device.getId()), device.getAddress(),
                device.getPort(), device.getUserName(), device.getPassword());
    }

    /** Logs in to a cloud device by its cloud id (serial number) with the account's password. */
    public LoginHandle loginCloud(String cloudLoginId, String password) {
        return LoginManager.instance().getLoginHandle(cloudLoginId, cloudLoginId, 0, "", password);
    }

    public void closeSession(int deviceId) {
        LoginManager.instance().release(String.valueOf(deviceId));
    }

    /** Drops the device's login so that the next login reconnects. */
    public void update(int deviceId) {
        LoginManager.instance().logoutAll(String.valueOf(deviceId));
    }

    public void addListener(DeviceSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceSessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the SDK when a login's link drops: the device's session is dropped, then on the main
     * thread the listeners, the "disconnect" broadcast and the "DisConnect" event tell the screens.
     */
    public void onDisconnect(long loginHandle, final String ip, int port) {
        String id = LoginManager.instance().findDeviceId(loginHandle);
        if (id == null) {
            return;
        }
        final int deviceId = Integer.parseInt(id);
        update(deviceId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DeviceSessionListener listener : listeners) {
                    listener.onDisconnect(ip, 0, deviceId);
                }
                MyApplication.getInstance().sendBroadcast(new Intent("disconnect"));
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", deviceId);
                bundle.putString("ip", ip);
                EventBus.getDefault().post(new MessageEvent("DisConnect", bundle));
            }
        });
    }
}
