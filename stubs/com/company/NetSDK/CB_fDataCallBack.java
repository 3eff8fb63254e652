// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** The data of a download, block by block. */
public interface CB_fDataCallBack {
    int invoke(long lRealHandle, int dwDataType, byte[] buffer, int dwBufSize);
}
