package com.mm.android.direct.cctv.color;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * The colour settings (config "VideoColor") of one window's channel: loaded from its device, stepped
 * by the preview's buttons and written back. Each load or write ends the preview's wait dialog and
 * toasts a failure.
 */
public class ColorController {

    /** The value reset gives brightness, contrast, hue and saturation. */
    private static final int DEFAULT_VALUE = 50;

    private final AV_CFG_VideoColor videoColor = new AV_CFG_VideoColor();
    private DeviceInfo device;
    private int channel;

    public void loadColorConfig(DeviceInfo device, int channel) {
        this.device = device;
        this.channel = channel;
        DeviceConfig.get(device, "VideoColor", channel, new AV_CFG_VideoColor(),
                new DeviceConfig.Result<AV_CFG_VideoColor>() {
                    @Override
                    public void done(int error, LoginHandle login, AV_CFG_VideoColor read) {
                        if (error == 0) {
                            copy(read, videoColor);
                        }
                        finish(error, R.string.common_msg_get_cfg_failed);
                    }
                });
    }

    /** The settings the colour buttons step. */
    public AV_CFG_VideoColor getVideoColor() {
        return videoColor;
    }

    /** Gives every setting its default and writes them to the device. */
    public void reset() {
        videoColor.nBrightness = videoColor.nContrast = videoColor.nHue = videoColor.nSaturation = DEFAULT_VALUE;
        apply();
    }

    /** Writes the settings to the device (none before a load). */
    public void apply() {
        if (device == null) {
            finish(-1, R.string.common_msg_save_cfg_failed);
            return;
        }
        DeviceConfig.set(device, "VideoColor", channel, copy(videoColor, new AV_CFG_VideoColor()),
                new DeviceConfig.Result<AV_CFG_VideoColor>() {
                    @Override
                    public void done(int error, LoginHandle login, AV_CFG_VideoColor written) {
                        finish(error, R.string.common_msg_save_cfg_failed);
                    }
                });
    }

    private static AV_CFG_VideoColor copy(AV_CFG_VideoColor from, AV_CFG_VideoColor to) {
        to.nBrightness = from.nBrightness;
        to.nContrast = from.nContrast;
        to.nHue = from.nHue;
        to.nSaturation = from.nSaturation;
        return to;
    }

    private static void finish(int error, int failureText) {
        CCTVMainActivity host = CCTVMainActivity.instance;
        if (host != null) {
            host.dismissProgressDialog();
            if (error != 0) {
                host.showToast(failureText);
            }
        }
    }
}
