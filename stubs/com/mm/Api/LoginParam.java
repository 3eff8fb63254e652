// Stand-in of the play SDK's camera classes (com.mm.Api): where a direct camera logs in. The app
// fills it; the stand-in PlayWindow logs in with it through the login component stand-in.
package com.mm.Api;

public class LoginParam {
    /** The app's device id as a decimal string (cloud devices: row id + 1000000). */
    public String deviceID;
    /** Serial number of the device. */
    public String deviceSequence;
    public String address;
    public int port;
    public String userName;
    public String password;

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceSequence() {
        return deviceSequence;
    }
}
