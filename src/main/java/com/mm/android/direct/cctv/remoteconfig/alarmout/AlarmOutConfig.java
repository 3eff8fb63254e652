package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The popup that switches a device's alarm outputs.
 * Only the members LivePreviewFragment calls; its job (alarm out) comes with a later issue: until then no output is known,
 * so the load completes at once and the panel closes as soon as it is shown.
 */
public class AlarmOutConfig {

    /** On the main thread: the outputs are loaded; the popup closed. */
    public interface AlarmOutListener {

        void onComplete();

        void onClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlarmOutListener listener;

    public AlarmOutConfig(Context context) {
    }

    public void setListener(AlarmOutListener listener) {
        this.listener = listener;
    }

    public void load(int deviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

    public void show(View anchor, int width, int height, int x, int y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed();
            }
        });
    }

    public void dismiss() {
    }
}
