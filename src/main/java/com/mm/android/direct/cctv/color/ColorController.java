package com.mm.android.direct.cctv.color;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.model.DeviceInfo;

/**
 * The colour settings of one window's channel.
 * Only the members LivePreviewFragment calls; its job (colour) comes with a later issue: until then nothing is read from or
 * sent to the device.
 */
public class ColorController {

    private final AV_CFG_VideoColor videoColor = new AV_CFG_VideoColor();

    public void loadColorConfig(DeviceInfo device, int channel) {
    }

    /** The settings the colour buttons step. */
    public AV_CFG_VideoColor getVideoColor() {
        return videoColor;
    }

    public void reset() {
    }

    public void apply() {
    }
}
