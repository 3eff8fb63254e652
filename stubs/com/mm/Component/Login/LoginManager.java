// Stand-in of the login component (com.mm.Component.Login): logins to the devices the device SDK stand-in simulates.
package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.HashMap;
import java.util.Map;

/** Reference-counted device logins over INetSDK.LoginEx2, keyed by device id. */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<String, LoginHandle> handles = new HashMap<String, LoginHandle>();
    private final Map<String, Integer> references = new HashMap<String, Integer>();

    public static LoginManager instance() {
        return INSTANCE;
    }

    /** The held login of the device, else a new one; a failed login (handle 0) is not kept. */
    public synchronized LoginHandle getLoginHandle(String deviceId, String ip, int port, String user, String pwd) {
        LoginHandle held = handles.get(deviceId);
        if (held != null) {
            references.put(deviceId, references.get(deviceId) + 1);
            return held;
        }
        LoginHandle login = new LoginHandle();
        NET_DEVICEINFO_Ex info = new NET_DEVICEINFO_Ex();
        // a cloud device (port 0) is addressed by its serial number and reached through the cloud
        login.handle = port == 0 ? Easy4IpComponentApi.instance().LoginDevice(ip, pwd, info)
                : INetSDK.LoginEx2(ip, port, user, pwd, 20, null, info, null);
        if (login.handle == 0) {
            login.errorCode = INetSDK.GetLastError();
            return login;
        }
        login.deviceInfo = info;
        handles.put(deviceId, login);
        references.put(deviceId, 1);
        INameSolution.instance().addPreLoginDevice(deviceId, ip, port);
        return login;
    }

    /** Drops one reference; the last one logs out. */
    public synchronized void release(String deviceId) {
        Integer count = references.get(deviceId);
        if (count == null) {
            return;
        }
        if (count > 1) {
            references.put(deviceId, count - 1);
        } else {
            logoutAll(deviceId);
        }
    }

    /** Logs out whatever the references. */
    public synchronized void logoutAll(String deviceId) {
        LoginHandle login = handles.remove(deviceId);
        references.remove(deviceId);
        if (login != null) {
            INetSDK.Logout(login.handle);
        }
    }

    /** The device id a held login belongs to, or null. */
    public synchronized String findDeviceId(long loginHandle) {
        for (Map.Entry<String, LoginHandle> entry : handles.entrySet()) {
            if (entry.getValue().handle == loginHandle) {
                return entry.getKey();
            }
        }
        return null;
    }
}
