package com.mm.core.device.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;

/**
 * Checks in the background that a channel's device can be reached now (its login) and has the
 * channel, before work on its recordings; the result (0 = reachable, else the SDK's error) comes on the main thread.
 */
public class DeviceStateTask extends AsyncTask<String, Void, Integer> {

    public interface PlayStateListener {
        void onPlayFinished(int result);
    }

    private final DeviceInfo device;
    private final Channel channel;
    private final PlayStateListener listener;

    public DeviceStateTask(DeviceInfo device, Channel channel, PlayStateListener listener) {
        this.device = device;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return login.errorCode;
        }
        int result = channel.getNum() < login.deviceInfo.nChanNum ? 0 : INetSDK.NET_ILLEGAL_PARAM;
        DeviceSessionManager.getInstance().closeSession(device.getId());
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onPlayFinished(result);
    }
}
