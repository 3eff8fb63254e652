package com.mm.task.device.rainbrush;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.model.DeviceInfo;

/**
 * Sends a wiper command (428 once, 429 start, 430 stop) to a channel.
 * Only the members LivePreviewFragment calls; its job (wiper) comes with a later issue: until then every device answers
 * that it does not support it.
 */
public class RainBrushTask extends AsyncTask<String, Void, Integer> {

    public interface Callback {

        /** 0 ok, else an error code. */
        void onRainBrushControlResult(int result);
    }

    private final Callback callback;

    public RainBrushTask(DeviceInfo device, int command, Callback callback, int channel, int seconds) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return INetSDK.NET_ERROR_UNSUPPORTED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onRainBrushControlResult(result);
    }
}
