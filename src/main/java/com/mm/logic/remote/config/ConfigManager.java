/*
 * Two independent pairs of read and write calls share one singleton: the local alarm input pair
 * reports to the ConfigListener, and the network alarm input pair reports to the ConfigCallback.
 * Each call goes through DeviceConfig, which logs in, runs the SDK call on a worker thread,
 * releases the login and posts the result to the main thread. The field is read only when the
 * result is delivered, so a listener replaced or cleared while a request runs gets or loses that
 * answer. Nothing orders the calls, and a save does not need a read first.
 */
package com.mm.logic.remote.config;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.model.DeviceInfo;

/**
 * A channel's local alarm input ("Alarm") and network alarm input ("NetAlarm") settings on the
 * device. Results go, on the main thread, to the listener / callback registered last.
 */
public class ConfigManager {

    public static final String CMD_ALARM = "Alarm";
    public static final String CMD_NET_ALARM = "NetAlarm";

    /** Results of requestConfig and saveConfig; 0 = done. */
    public interface ConfigListener {
        void onGetConfigResult(int errorCode, LoginHandle loginHandle, Integer channelId, Integer index,
                CFG_ALARMIN_INFO cfg);

        void onSaveConfigResult(int errorCode);
    }

    /** Results of getAlarmConfig and setAlarmConfig; 0 = done. */
    public interface ConfigCallback {
        void onConfigLoaded(int result, LoginHandle loginHandle, Integer operateType, Integer channelId,
                CFG_NETALARMIN_INFO cfg);

        void onConfigSaved(int result);
    }

    private static final ConfigManager instance = new ConfigManager();

    private ConfigListener listener;
    private ConfigCallback callback;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /** Keeps only the latest callback, so setting it again on every resume still reports once. */
    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public void requestConfig(DeviceInfo device, final int channel) {
        // A new CFG_ALARMIN_INFO is filled by the read and comes back as cfg even on failure, when
        // its contents did not come from the device.
        DeviceConfig.get(device, CMD_ALARM, channel, new CFG_ALARMIN_INFO(),
                new DeviceConfig.Result<CFG_ALARMIN_INFO>() {
                    @Override
                    public void done(int error, LoginHandle login, CFG_ALARMIN_INFO cfg) {
                        if (listener != null) {
                            // The fourth argument is always 0; channel is the one captured for
                            // this request.
                            listener.onGetConfigResult(error, login, channel, 0, cfg);
                        }
                    }
                });
    }

    public void saveConfig(DeviceInfo device, int channel, CFG_ALARMIN_INFO cfg) {
        DeviceConfig.set(device, CMD_ALARM, channel, cfg, new DeviceConfig.Result<CFG_ALARMIN_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_ALARMIN_INFO cfg) {
                if (listener != null) {
                    listener.onSaveConfigResult(error);
                }
            }
        });
    }

    public void getAlarmConfig(DeviceInfo device, final int channel) {
        DeviceConfig.get(device, CMD_NET_ALARM, channel, new CFG_NETALARMIN_INFO(),
                new DeviceConfig.Result<CFG_NETALARMIN_INFO>() {
                    @Override
                    public void done(int error, LoginHandle login, CFG_NETALARMIN_INFO cfg) {
                        if (callback != null) {
                            // The argument order differs from the local pair: operateType, always
                            // 0, comes before channel.
                            callback.onConfigLoaded(error, login, 0, channel, cfg);
                        }
                    }
                });
    }

    public void setAlarmConfig(DeviceInfo device, int channel, CFG_NETALARMIN_INFO cfg) {
        // Only the error goes back; the written struct is not read again from the device.
        DeviceConfig.set(device, CMD_NET_ALARM, channel, cfg, new DeviceConfig.Result<CFG_NETALARMIN_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_NETALARMIN_INFO cfg) {
                if (callback != null) {
                    callback.onConfigSaved(error);
                }
            }
        });
    }
}
