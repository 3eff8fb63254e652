// Stand-in of the cloud-server calls (com.cloud.buss): asks the simulated cloud (Easy4IpComponentApi) for a device's firmware.
package com.cloud.buss.upgrade;

import android.os.AsyncTask;

import com.cloud.params.DeviceVersion;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/** The upgrade state of a device: its firmware builds (null if the cloud does not know the device). */
public class QueryDeviceStatusTask extends AsyncTask<String, Void, DeviceVersion> {

    public interface QueryDeviceStatueListener {
        void onQueryDeviceStatueResult(int errorCode, String progress, String progressTextInfo, DeviceVersion version);
    }

    private final QueryDeviceStatueListener listener;

    QueryDeviceStatusTask(QueryDeviceStatueListener listener) {
        this.listener = listener;
    }

    @Override
    protected DeviceVersion doInBackground(String... sn) {
        String[] builds = Easy4IpComponentApi.instance().GetDeviceVersion(sn[0]);
        return builds == null ? null : new DeviceVersion(builds[0], builds[1]);
    }

    /** No upgrade is running on a simulated device: progress "0", no progress text. */
    @Override
    protected void onPostExecute(DeviceVersion version) {
        listener.onQueryDeviceStatueResult(version == null ? -1 : 0, "0", "", version);
    }
}
