package com.mm.logic.remote.alarm;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.logic.remote.disk.TriggerModeManager;
import com.mm.model.DeviceInfo;

/**
 * The alarm outputs of a device: read their states, switch them. Results go, on the main thread,
 * to the callback registered last.
 */
public class AlarmControlManager {

    /** onAlarmControlResult: 0 and the device's outputs, or the error; onAlarmControlError: a switch that failed. */
    public interface AlarmControlCallback {
        void onAlarmControlResult(int errorCode, ALARM_CONTROL[] controls);

        void onAlarmControlError(int errorCode, ALARM_CONTROL[] controls);
    }

    private static final AlarmControlManager instance = new AlarmControlManager();

    private AlarmControlCallback callback;

    public static AlarmControlManager getInstance() {
        return instance;
    }

    /** Replaces the callback. */
    public void register(AlarmControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks first for the outputs' trigger modes (TriggerModeManager's callback gets them); a device
     * without them answers 0x8000004F, and its caller then asks {@link #queryAlarmControl}.
     */
    public void requestAlarmControl(DeviceInfo device) {
        TriggerModeManager.getInstance().queryTriggerMode(device);
    }

    /** Reads the states of the device's alarm outputs. */
    public void queryAlarmControl(DeviceInfo device) {
        final ALARM_CONTROL[][] read = new ALARM_CONTROL[1][];
        DeviceConfig.call(device, "alarm out", read, new DeviceConfig.Call() {
            @Override
            public int call(long login) {
                read[0] = INetSDK.QueryAlarmControl(login);
                return read[0] == null ? DeviceConfig.lastError() : 0;
            }
        }, new DeviceConfig.Result<ALARM_CONTROL[][]>() {
            @Override
            public void done(int error, LoginHandle login, ALARM_CONTROL[][] controls) {
                if (callback != null) {
                    callback.onAlarmControlResult(error, controls[0]);
                }
            }
        });
    }

    /** Switches output {@code index} of the device on (1) or off (0); then reports all its outputs as read back. */
    public void setAlarmControl(DeviceInfo device, int index, int state) {
        final ALARM_CONTROL control = new ALARM_CONTROL();
        control.index = index;
        control.state = state;
        final ALARM_CONTROL[][] read = new ALARM_CONTROL[1][];
        DeviceConfig.call(device, "alarm out", read, new DeviceConfig.Call() {
            @Override
            public int call(long login) {
                if (!INetSDK.SetAlarmControl(login, new ALARM_CONTROL[] { control })) {
                    return DeviceConfig.lastError();
                }
                read[0] = INetSDK.QueryAlarmControl(login);
                return read[0] == null ? DeviceConfig.lastError() : 0;
            }
        }, new DeviceConfig.Result<ALARM_CONTROL[][]>() {
            @Override
            public void done(int error, LoginHandle login, ALARM_CONTROL[][] controls) {
                if (callback == null) {
                    return;
                }
                if (error == 0) {
                    callback.onAlarmControlResult(0, controls[0]);
                } else {
                    callback.onAlarmControlError(error, new ALARM_CONTROL[] { control });
                }
            }
        });
    }
}
