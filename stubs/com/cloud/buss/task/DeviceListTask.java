// Stand-in of the cloud server calls (com.cloud.buss): no cloud server can be had here; no account signs in yet.
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;

/** Fetches the account's devices into the cloud cache; a signed-out account (no token) gets 40004. */
public class DeviceListTask extends AsyncTask<String, Void, Integer> {

    public interface DeviceListCallBack {
        /** 20000 = fetched; 40004 / 40005 = quiet failures. */
        void deviceListResult(int result);
    }

    private final String token;
    private final DeviceListCallBack callBack;

    public DeviceListTask(Context context, String userName, String token, DeviceListCallBack callBack) {
        this.token = token;
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return token == null || token.isEmpty() ? 40004 : 20000;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callBack.deviceListResult(result);
    }
}
