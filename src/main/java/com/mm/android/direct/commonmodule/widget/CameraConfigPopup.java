package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.model.DeviceInfo;

/**
 * The settings of a channel's main (2) or sub (3) stream, in the given content view.
 * Only the members LivePreviewFragment calls; its job (stream settings) comes with a later issue: until then every device
 * answers that it does not support them.
 */
public class CameraConfigPopup {

    /** On the main thread: 0 ok, else an error code. */
    public interface Listener {

        void onLoadResult(int code);

        void onSaveResult(int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public CameraConfigPopup(Context context, DeviceInfo device, int channel, int streamType, View content) {
    }

    /** null stops the answers still to come. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadConfig() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadResult(INetSDK.NET_ERROR_UNSUPPORTED);
                }
            }
        });
    }
}
