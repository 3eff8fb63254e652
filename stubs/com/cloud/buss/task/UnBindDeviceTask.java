// Stand-in of the cloud-server calls (com.cloud.buss): unbinds a device in the simulated cloud (Easy4IpComponentApi).
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.mm.android.account.AccountManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/** Removes the device of a serial number from the signed-in account; the result (20000 ok) goes to the listener. */
public class UnBindDeviceTask extends AsyncTask<String, Void, Integer> {

    public interface OnUnBindDeviceResultListener {
        void onUnBindDeviceResult(int result);
    }

    private final String sn;
    private final OnUnBindDeviceResultListener listener;

    public UnBindDeviceTask(String sn, OnUnBindDeviceResultListener listener) {
        this.sn = sn;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Easy4IpComponentApi.instance().UnBindDevice(AccountManager.getInstance().getToken(), sn);
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onUnBindDeviceResult(result);
    }
}
