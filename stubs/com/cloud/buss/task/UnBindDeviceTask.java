// Stand-in of the cloud server calls (com.cloud.buss): no cloud server can be had here; no account signs in yet.
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.mm.android.account.AccountManager;

/** Unbinds a device from the account; without a signed-in account it fails (40004). */
public class UnBindDeviceTask extends AsyncTask<String, Void, Integer> {

    public interface OnUnBindDeviceResultListener {
        /** 20000 = unbound. */
        void onUnBindDeviceResult(int result);
    }

    private final OnUnBindDeviceResultListener listener;

    public UnBindDeviceTask(String sn, OnUnBindDeviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return AccountManager.getSession().getToken().isEmpty() ? 40004 : 20000;
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onUnBindDeviceResult(result);
    }
}
