/*
 * In the background it logs in, reads the config text into a char buffer, parses it into counts
 * and releases the session in finally. Then onPostExecute hands the result code and the counts to
 * the listener on the main thread. The counts are read only after the task has finished, so the
 * two threads never touch them at once.
 */
package com.mm.core.task.alarm;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the alarm boxes of a device (config "ExAlarmBox": {"AlarmBoxes":[{"Channel","Count"}]}) and
 * hands the listener each box's first channel and its channel count; a nonzero result is the SDK's
 * error (a device without alarm boxes does not know the config).
 */
public class ChannelLoadTask extends AsyncTask<String, Void, Integer> {

    public interface SelectListener {
        void onSelectionResult(int result, SparseArray<Integer> alarmBoxChannelCounts);
    }

    private final DeviceInfo device;
    private final SelectListener listener;
    /**
     * Keyed by each box's first channel. After a parse error, the entries read before it stay in
     * the map.
     */
    private final SparseArray<Integer> counts = new SparseArray<Integer>();

    public ChannelLoadTask(DeviceInfo device, SelectListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            // With no login there is no session to release, so this returns before the try.
            return login.errorCode;
        }
        try {
            char[] buf = new char[8192];
            // 5000 ms timeout.
            if (!INetSDK.GetNewDevConfig(login.handle, "ExAlarmBox", -1, buf, buf.length, null, 5000)) {
                return INetSDK.GetLastError();
            }
            // new String(buf) carries the buffer's unused NUL chars; trim drops them, because they
            // are below ' ', before parsing.
            JSONArray boxes = new JSONObject(new String(buf).trim()).optJSONArray("AlarmBoxes");
            // A reply without "AlarmBoxes" skips the loop and yields result 0 with empty counts.
            for (int i = 0; boxes != null && i < boxes.length(); i++) {
                // {"Channel":8,"Count":4} stores 4 under key 8.
                counts.put(boxes.getJSONObject(i).getInt("Channel"), boxes.getJSONObject(i).getInt("Count"));
            }
            return 0;
        } catch (JSONException e) {
            // Text that is not the expected JSON is reported as unsupported.
            return INetSDK.NET_ERROR_UNSUPPORTED;
        } finally {
            // Runs on every path after a successful login, including the early return when the
            // config read fails.
            DeviceSessionManager.getInstance().closeSession(device.getId());
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onSelectionResult(result, counts);
    }
}
