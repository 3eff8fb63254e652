package com.mm.logic.ui.preview;

import android.os.AsyncTask;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

/**
 * Asks a device whether it has a wiper (function "Wiper"; a device's functions serve all its
 * channels, so channel 0 answers for it).
 */
public class ConnectWindowTask extends AsyncTask<String, Void, Boolean> {

    public interface OnConnectListener {

        /** result 0 and supported (a Boolean), or an error code; anchor is the tapped button. */
        void onRainBrushQueryResult(int result, Object supported, View anchor);
    }

    private final DeviceInfo device;
    private final OnConnectListener listener;
    private final View anchor;
    private int result;

    public ConnectWindowTask(DeviceInfo device, OnConnectListener listener, View anchor) {
        this.device = device;
        this.listener = listener;
        this.anchor = anchor;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            result = login.errorCode;
            return null;
        }
        boolean supported = INetSDK.QueryFunction(login.handle, 0, "Wiper");
        int error = INetSDK.GetLastError();
        DeviceSessionManager.getInstance().closeSession(device.getId());
        result = supported || error == INetSDK.NET_ERROR_UNSUPPORTED ? 0 : error;
        return supported;
    }

    @Override
    protected void onPostExecute(Boolean supported) {
        listener.onRainBrushQueryResult(result, supported, anchor);
    }
}
