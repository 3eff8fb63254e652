/*
 * An AsyncTask that sends one "Wiper" control to a channel. doInBackground logs in through
 * DeviceSessionManager, calls ControlFunction with the command and the seconds, closes the session
 * and returns 0 or the SDK error. onPostExecute then gives that number to the callback on the main
 * thread.
 */
package com.mm.task.device.rainbrush;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

/**
 * Sends a wiper command (428 once for the given seconds, 429 start, 430 stop) to a channel.
 */
public class RainBrushTask extends AsyncTask<String, Void, Integer> {

    public interface Callback {

        /** 0 ok, else an error code. */
        void onRainBrushControlResult(int result);
    }

    private final DeviceInfo device;
    private final int command;
    private final Callback callback;
    private final int channel;
    private final int seconds;

    public RainBrushTask(DeviceInfo device, int command, Callback callback, int channel, int seconds) {
        this.device = device;
        this.command = command;
        this.callback = callback;
        this.channel = channel;
        this.seconds = seconds;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            // When login fails, no session is open to close, so the login's own error code becomes
            // the result.
            return login.errorCode;
        }
        boolean done = INetSDK.ControlFunction(login.handle, channel, "Wiper", command, seconds);
        // The error is read before closeSession. It therefore reflects ControlFunction and not any
        // SDK call that closing the session makes.
        int error = INetSDK.GetLastError();
        DeviceSessionManager.getInstance().closeSession(device.getId());
        return done ? 0 : error;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onRainBrushControlResult(result);
    }
}
