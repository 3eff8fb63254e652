package com.mm.core.media.session;

import com.mm.Component.Login.LoginHandle;
import com.mm.model.DeviceInfo;

/**
 * The logins to the local devices and the news of dropped links.
 */
public class DeviceSessionManager {

    private static DeviceSessionManager instance;

    public static synchronized DeviceSessionManager getInstance() {
        if (instance == null) {
            instance = new DeviceSessionManager();
        }
        return instance;
    }

    public LoginHandle login(DeviceInfo device) {
        return new LoginHandle();
    }

    public void closeSession(int deviceId) {
    }

    public void update(int deviceId) {
    }

    public void addListener(DeviceSessionListener listener) {
    }

    public void removeListener(DeviceSessionListener listener) {
    }

    public void onDisconnect(long loginHandle, String ip, int port) {
    }
}
