// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** Progress of a download by time: downloaded of total (seconds of recording); -1 when it is done. */
public interface CB_fTimeDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordFileInfo);
}
