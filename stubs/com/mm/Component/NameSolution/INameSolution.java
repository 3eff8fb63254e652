// Stand-in of the name-solution component (com.mm.Component.NameSolution): pre-login entries of devices.
package com.mm.Component.NameSolution;

/** Remembers where each device was last reached before login, by device id. */
public class INameSolution {

    private static final INameSolution INSTANCE = new INameSolution();

    public static INameSolution instance() {
        return INSTANCE;
    }

    public void addPreLoginDevice(String deviceId, String ip, int port) {
    }

    public void deletePreLoginDevice(String deviceId) {
    }
}
