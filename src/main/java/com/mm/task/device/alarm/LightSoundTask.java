package com.mm.task.device.alarm;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.model.DeviceInfo;

/**
 * Switches a channel's warning light (kind 0) or siren (kind 1).
 * Only the members LivePreviewFragment calls; its job (light and sound) comes with a later issue: until then every device
 * answers that it does not support it.
 */
public class LightSoundTask extends AsyncTask<String, Void, Integer> {

    public interface Callback {

        /** result: 20000 ok for a supported function, 0 ok otherwise; else an error code. */
        void onControlResult(boolean isSupport, int result, int errorId, boolean isFromRainbrush, int value,
                int windowPos);
    }

    private final boolean isSupport;
    private final Callback callback;

    public LightSoundTask(DeviceInfo device, String target, int channel, int kind, boolean isSupport,
            Callback callback) {
        this.isSupport = isSupport;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return INetSDK.NET_ERROR_UNSUPPORTED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onControlResult(isSupport, result, result, false, 0, -1);
    }
}
