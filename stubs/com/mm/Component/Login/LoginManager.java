// Stand-in of the login component (com.mm.Component.Login): logins to the devices the device SDK stand-in simulates.
package com.mm.Component.Login;

/** Reference-counted device logins, keyed by device id. */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager instance() {
        return INSTANCE;
    }

    public LoginHandle getLoginHandle(String deviceId, String ip, int port, String user, String pwd) {
        return new LoginHandle();
    }

    public void release(String deviceId) {
    }

    public void logoutAll(String deviceId) {
    }

    public String findDeviceId(long loginHandle) {
        return null;
    }
}
