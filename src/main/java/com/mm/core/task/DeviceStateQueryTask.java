/*
 * Runs in the background: it logs in through DeviceSessionManager, queries the lock count with the
 * device SDK, then releases the session. The boolean result goes to the callback on the main
 * thread.
 */
package com.mm.core.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

/**
 * Asks a door station how many locks it opens; the callback hears whether it has a second one.
 */
public class DeviceStateQueryTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onQueryStateResult(boolean hasSecondLock);
    }

    private final DeviceInfo device;
    private final Callback callback;

    public DeviceStateQueryTask(DeviceInfo device, Callback callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        // A failed login gives false, the same as a single lock, so the callback cannot tell the
        // two apart.
        if (login.handle == 0) {
            return false;
        }
        // One-element array the SDK writes the count into.
        int[] locks = new int[1];
        boolean done = INetSDK.QueryDevState(login.handle, INetSDK.NET_DEVSTATE_ACCESS_LOCK_COUNT, locks, 3000);
        // The session is released whether or not the query succeeded.
        DeviceSessionManager.getInstance().closeSession(device.getId());
        // A count of 2 gives true; a count of 1, or a failed query, gives false.
        return done && locks[0] > 1;
    }

    @Override
    protected void onPostExecute(Boolean hasSecondLock) {
        callback.onQueryStateResult(hasSecondLock);
    }
}
