/*
 * Reads and writes one channel's "ExAlarm" configuration through DeviceConfig.get and
 * DeviceConfig.set, then passes each result to the single callback in the field. The field is read
 * when the result arrives, not when the request is made. A callback set in between therefore
 * receives the result, and a null callback drops it.
 */
package com.mm.sdk.remote.config;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * A channel's external (camera) alarm input settings ("ExAlarm") on the device. Results go, on the
 * main thread, to the callback registered last.
 */
public class ExAlarmInputConfigManager {

    public static final String CMD = "ExAlarm";

    /** Results of getConfig and setConfig; 0 = done. */
    public interface Callback {
        void onGetConfigResult(int resultCode, LoginHandle loginHandle, Integer channel, Integer index,
                CFG_EXALARMINPUT_INFO cfg);

        void onSetConfigResult(int resultCode);
    }

    private static final ExAlarmInputConfigManager instance = new ExAlarmInputConfigManager();

    private Callback callback;

    public static ExAlarmInputConfigManager getInstance() {
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The channel is final so the anonymous result can report the channel that was asked for. The
     * index passed back with it is always 0.
     */
    public void getConfig(DeviceInfo device, final int channel) {
        DeviceConfig.get(device, CMD, channel, new CFG_EXALARMINPUT_INFO(),
                new DeviceConfig.Result<CFG_EXALARMINPUT_INFO>() {
                    @Override
                    public void done(int error, LoginHandle login, CFG_EXALARMINPUT_INFO cfg) {
                        if (callback != null) {
                            callback.onGetConfigResult(error, login, channel, 0, cfg);
                        }
                    }
                });
    }

    /**
     * The cfg parameter of done shadows the cfg that was sent. The set result passes on only the
     * error code.
     */
    public void setConfig(DeviceInfo device, int channel, CFG_EXALARMINPUT_INFO cfg) {
        DeviceConfig.set(device, CMD, channel, cfg, new DeviceConfig.Result<CFG_EXALARMINPUT_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_EXALARMINPUT_INFO cfg) {
                if (callback != null) {
                    callback.onSetConfigResult(error);
                }
            }
        });
    }
}
