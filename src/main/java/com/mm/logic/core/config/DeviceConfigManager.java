package com.mm.logic.core.config;

import android.content.Context;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * Reads and writes a channel's image settings (config 1302, NET_VIDEOIN_IMAGE_INFO) on its device.
 * A write goes to the channel of the last read; each ends the wait dialog of the screen that read.
 */
public class DeviceConfigManager {

    /** The answers, on the main thread. */
    public interface Callback {

        /** After queryConfig: 0 and the filled settings, or an error code. */
        void onImageInfoResult(int result, int loginHandle, Object info);

        /** After setConfig: success, or the text of the failure. */
        void onFunctionResult(boolean isSuccess, int msgResId);
    }

    private static final DeviceConfigManager INSTANCE = new DeviceConfigManager();

    private Callback listener;
    private Context context;
    private int channel;

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void queryConfig(Context context, DeviceInfo device, int channel, int cmd, Object cfg) {
        this.context = context;
        this.channel = channel;
        final Callback target = listener;
        DeviceConfig.get(device, String.valueOf(cmd), channel, cfg, new DeviceConfig.Result<Object>() {
            @Override
            public void done(int error, LoginHandle login, Object info) {
                target.onImageInfoResult(error, (int) login.handle, info);
            }
        });
    }

    /** The login of the read was let go: the write logs in again. */
    public void setConfig(DeviceInfo device, int loginHandle, int cmd, Object cfg) {
        final Callback target = listener;
        final Context screen = context;
        DeviceConfig.set(device, String.valueOf(cmd), channel, cfg, new DeviceConfig.Result<Object>() {
            @Override
            public void done(int error, LoginHandle login, Object info) {
                if (screen instanceof BaseActivity) {
                    ((BaseActivity) screen).dismissProgressDialog();
                }
                target.onFunctionResult(error == 0, R.string.common_msg_save_cfg_failed);
            }
        });
    }
}
