/*
 * Queries a device's alarm output trigger modes and its disk state, each through
 * DeviceConfig.call, which logs in, runs the given SDK call on a worker thread, releases the login
 * and posts the result to the main thread. Both results go to the callback registered when the
 * result is delivered; with none registered they are dropped.
 * AlarmControlManager.requestAlarmControl starts queryTriggerMode, so that answer arrives at this
 * callback, not at the alarm control one.
 */
package com.mm.logic.remote.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * A device's alarm output trigger modes and its disks. Results go, on the main thread, to the
 * callback registered last.
 */
public class TriggerModeManager {

    public interface TriggerModeCallback {
        /** 0 and the modes, or the error (0x8000004F: the device has no trigger modes). */
        void onTriggerModeResult(int errorCode, TRIGGER_MODE_CONTROL[] controls);

        void onTriggerModeError(int errorCode, TRIGGER_MODE_CONTROL[] controls);

        /** 0 and the disks, or the error. */
        void onHddStateResult(int errorCode, SDK_HARDDISK_STATE state);
    }

    private static final TriggerModeManager instance = new TriggerModeManager();

    private TriggerModeCallback callback;

    public static TriggerModeManager getInstance() {
        return instance;
    }

    /** Replaces the callback. */
    public void register(TriggerModeCallback callback) {
        this.callback = callback;
    }

    public void queryTriggerMode(DeviceInfo device) {
        // A one-slot array lets the worker thread hand the SDK's returned array to the main-thread
        // callback, since the anonymous Call cannot reassign a captured local. If the login or the
        // query fails, the slot stays null and modes[0] is null.
        final TRIGGER_MODE_CONTROL[][] read = new TRIGGER_MODE_CONTROL[1][];
        DeviceConfig.call(device, "trigger mode", read, new DeviceConfig.Call() {
            @Override
            public int call(long login) {
                read[0] = INetSDK.QueryTriggerMode(login);
                return read[0] == null ? DeviceConfig.lastError() : 0;
            }
        }, new DeviceConfig.Result<TRIGGER_MODE_CONTROL[][]>() {
            @Override
            public void done(int error, LoginHandle login, TRIGGER_MODE_CONTROL[][] modes) {
                if (callback != null) {
                    callback.onTriggerModeResult(error, modes[0]);
                }
            }
        });
    }

    public void queryDiskState(DeviceInfo device) {
        final SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
        DeviceConfig.call(device, "disk state", state, new DeviceConfig.Call() {
            @Override
            public int call(long login) {
                // The SDK fills state in place, and that same object is passed to
                // onHddStateResult, unfilled when the error is not 0.
                return INetSDK.QueryDevState(login, INetSDK.SDK_DEVSTATE_DISK, state) ? 0 : DeviceConfig.lastError();
            }
        }, new DeviceConfig.Result<SDK_HARDDISK_STATE>() {
            @Override
            public void done(int error, LoginHandle login, SDK_HARDDISK_STATE disks) {
                if (callback != null) {
                    callback.onHddStateResult(error, disks);
                }
            }
        });
    }
}
