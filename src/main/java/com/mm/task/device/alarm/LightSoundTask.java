package com.mm.task.device.alarm;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

/**
 * Flashes a channel's warning light (kind 0) or sounds its siren (kind 1), function "LightSound" of
 * the device. The target names a door call's device and is not used for a local device.
 */
public class LightSoundTask extends AsyncTask<String, Void, Integer> {

    public interface Callback {

        /** result: 20000 ok for a supported function, 0 ok otherwise; else an error code. */
        void onControlResult(boolean isSupport, int result, int errorId, boolean isFromRainbrush, int value,
                int windowPos);
    }

    private final DeviceInfo device;
    private final int channel;
    private final int kind;
    private final boolean isSupport;
    private final Callback callback;

    public LightSoundTask(DeviceInfo device, String target, int channel, int kind, boolean isSupport,
            Callback callback) {
        this.device = device;
        this.channel = channel;
        this.kind = kind;
        this.isSupport = isSupport;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return login.errorCode;
        }
        boolean done = INetSDK.ControlFunction(login.handle, channel, "LightSound", kind, 0);
        int error = INetSDK.GetLastError();
        DeviceSessionManager.getInstance().closeSession(device.getId());
        return done ? (isSupport ? 20000 : 0) : error;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onControlResult(isSupport, result, result, false, 0, -1);
    }
}
