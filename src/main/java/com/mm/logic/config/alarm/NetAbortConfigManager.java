/*
 * Reads and writes a channel's NetMonitorAbort settings through DeviceConfig, which logs in, runs
 * the SDK call on a worker thread, releases the login and posts the outcome to the main thread.
 * Both methods read the listener field only when the answer arrives, so a listener swapped in
 * meanwhile gets it and a null listener drops it.
 */
package com.mm.logic.config.alarm;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * A channel's "camera offline" alarm settings ("NetMonitorAbort") on the device. Results go, on
 * the main thread, to the listener registered last.
 */
public class NetAbortConfigManager {

    public static final String CMD = "NetMonitorAbort";

    /** Results of getConfig and setConfig; 0 = done. */
    public interface OnConfigListener {
        void onGetConfigResult(int error, LoginHandle loginHandle, Integer channel, Integer index,
                CFG_NET_MONITOR_ABORT_INFO cfg);

        void onSaveConfigResult(int error);
    }

    private static final NetAbortConfigManager instance = new NetAbortConfigManager();

    private OnConfigListener listener;

    public static NetAbortConfigManager getInstance() {
        return instance;
    }

    public void setListener(OnConfigListener listener) {
        this.listener = listener;
    }

    public void getConfig(DeviceInfo device, final int channel) {
        // A fresh struct for each read is filled by DeviceConfig and comes back as cfg; after a
        // failure it still arrives, unfilled, so check error first.
        DeviceConfig.get(device, CMD, channel, new CFG_NET_MONITOR_ABORT_INFO(),
                new DeviceConfig.Result<CFG_NET_MONITOR_ABORT_INFO>() {
                    @Override
                    public void done(int error, LoginHandle login, CFG_NET_MONITOR_ABORT_INFO cfg) {
                        if (listener != null) {
                            // The index argument is always 0; channel is the value captured for
                            // this request, which tells overlapping reads apart.
                            listener.onGetConfigResult(error, login, channel, 0, cfg);
                        }
                    }
                });
    }

    public void setConfig(DeviceInfo device, int channel, CFG_NET_MONITOR_ABORT_INFO cfg) {
        // The struct is packed into the device's text format before it is sent; only the error is
        // passed on.
        DeviceConfig.set(device, CMD, channel, cfg, new DeviceConfig.Result<CFG_NET_MONITOR_ABORT_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_NET_MONITOR_ABORT_INFO cfg) {
                if (listener != null) {
                    listener.onSaveConfigResult(error);
                }
            }
        });
    }
}
