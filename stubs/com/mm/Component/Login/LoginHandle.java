// Stand-in of the login component (com.mm.Component.Login): logins to the devices the device SDK stand-in simulates.
package com.mm.Component.Login;

import com.company.NetSDK.NET_DEVICEINFO_Ex;

/** The result of a login: handle 0 = failed, with the SDK's error code. */
public class LoginHandle {
    public long handle;
    public int errorCode;
    public NET_DEVICEINFO_Ex deviceInfo;
}
