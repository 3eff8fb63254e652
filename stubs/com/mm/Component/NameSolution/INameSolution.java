// Stand-in of the name-solution component (com.mm.Component.NameSolution): pre-login entries of devices.
package com.mm.Component.NameSolution;

import java.util.HashMap;
import java.util.Map;

/** Remembers where each device was reached at its last login ("ip:port"), by device id. */
public class INameSolution {

    private static final INameSolution INSTANCE = new INameSolution();

    private final Map<String, String> preLogin = new HashMap<String, String>();

    public static INameSolution instance() {
        return INSTANCE;
    }

    public synchronized void addPreLoginDevice(String deviceId, String ip, int port) {
        preLogin.put(deviceId, ip + ":" + port);
    }

    public synchronized void deletePreLoginDevice(String deviceId) {
        preLogin.remove(deviceId);
    }
}
