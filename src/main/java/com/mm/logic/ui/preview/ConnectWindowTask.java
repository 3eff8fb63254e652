package com.mm.logic.ui.preview;

import android.os.AsyncTask;
import android.view.View;

import com.mm.model.DeviceInfo;

/**
 * Asks a device whether it has a wiper.
 * Only the members LivePreviewFragment calls; its job (wiper) comes with a later issue: until then no device has one.
 */
public class ConnectWindowTask extends AsyncTask<String, Void, Boolean> {

    public interface OnConnectListener {

        /** result 0 and supported (a Boolean), or an error code; anchor is the tapped button. */
        void onRainBrushQueryResult(int result, Object supported, View anchor);
    }

    private final OnConnectListener listener;
    private final View anchor;

    public ConnectWindowTask(DeviceInfo device, OnConnectListener listener, View anchor) {
        this.listener = listener;
        this.anchor = anchor;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean supported) {
        listener.onRainBrushQueryResult(0, supported, anchor);
    }
}
