package com.mm.logic.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.model.DeviceInfo;

/**
 * Reads and writes a channel's image settings (config 1302) on its device.
 * Only the members LivePreviewFragment calls; its job (mirror, flip and rotate) comes with a later issue: until then every
 * device answers that it does not support them.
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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback listener;

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void queryConfig(Context context, DeviceInfo device, int channel, int cmd, Object cfg) {
        final Callback target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onImageInfoResult(INetSDK.NET_ERROR_UNSUPPORTED, 0, null);
            }
        });
    }

    public void setConfig(DeviceInfo device, int loginHandle, int cmd, Object cfg) {
        final Callback target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onFunctionResult(false, R.string.error_unsupported);
            }
        });
    }
}
