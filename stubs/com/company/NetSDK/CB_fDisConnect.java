// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** Called when the link to a logged-in device drops. */
public interface CB_fDisConnect {
    void invoke(long loginHandle, String ip, int port);
}
