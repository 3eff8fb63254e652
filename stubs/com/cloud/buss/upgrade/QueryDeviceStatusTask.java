// Stand-in of the cloud server calls (com.cloud.buss): no cloud server can be had here; no account signs in yet.
package com.cloud.buss.upgrade;

import com.cloud.params.DeviceVersion;

/** Holder of the answer of a cloud firmware-upgrade query. */
public class QueryDeviceStatusTask {

    public interface QueryDeviceStatueListener {
        /** A null version when the state could not be read. */
        void onQueryDeviceStatueResult(int errorCode, String progress, String progressTextInfo, DeviceVersion version);
    }
}
