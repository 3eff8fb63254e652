package com.mm.android.direct.cctv.remoteconfig.flashlight;

import android.content.Context;
import android.view.View;

import com.mm.uc.PlayWindow;

/**
 * The panel that sets the flashlight of the selected window's camera.
 * Only the members LivePreviewFragment calls; its job (flashlight) comes with a later issue.
 */
public class FlashlightConfig {

    /** The panel's back button; the settings were written. */
    public interface FlashlightListener {

        void onBack();

        void onComplete();
    }

    private FlashlightListener listener;

    public FlashlightConfig(Context context, View panel, PlayWindow playWindow, View button) {
    }

    public void setListener(FlashlightListener listener) {
        this.listener = listener;
    }
}
