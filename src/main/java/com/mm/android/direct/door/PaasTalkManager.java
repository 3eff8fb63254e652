package com.mm.android.direct.door;

import android.app.Activity;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.logic.ui.talk.CloudTalkHelper;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Talk and PTZ of the cloud platform's (RTSP) windows of a play window.
 * Only the members LivePreviewFragment and DoorPreviewFragment call; its job (cloud talk and PTZ) comes with a later issue: until then no
 * feature is supported (a window is known as a cloud platform window).
 */
public class PaasTalkManager {

    private static final PaasTalkManager INSTANCE = new PaasTalkManager();

    public static PaasTalkManager getInstance() {
        return INSTANCE;
    }

    private Activity activity;
    private PlayWindow playWindow;

    public void init(Activity activity, PlayWindow playWindow, CloudTalkHelper.Callback callback) {
        this.activity = activity;
        this.playWindow = playWindow;
    }

    /** Whether the selected window plays a device of the cloud platform (devPlatform 2). */
    public boolean isPaasMode() {
        if (playWindow == null || !(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
            return false;
        }
        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
        DeviceEntity device = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                .getDeviceBySN(camera.getSn());
        return device != null && device.getDevPlatform() == 2;
    }

    /** Whether a cloud talk is open. */
    public boolean isTalking() {
        return false;
    }

    /** Only the members DoorPreviewFragment calls; its job (cloud talk) comes with a later issue. */
    public void setTalking(boolean talking) {
    }

    /** Whether the cloud talk's sound is on. */
    public boolean isSoundOn() {
        return false;
    }

    /** Only the members DoorPreviewFragment calls; its job (cloud talk) comes with a later issue. */
    public void openSound() {
    }

    /** Only the members DoorPreviewFragment calls; its job (cloud talk) comes with a later issue. */
    public void closeSound() {
    }

    /** Starts ({@code stop} false) or stops the talk with {@code device}. */
    public void switchTalk(boolean stop, DeviceEntity device) {
    }

    /** Whether the device (null: the selected window's) has the feature "AudioTalk" or "PTZ". */
    public boolean supportsFeature(String feature, DeviceEntity device) {
        return false;
    }

    public void setEncryption(boolean encrypt, String psk) {
    }

    public void zoom(IWindowListener.ZoomType type, boolean stop, boolean fromButton) {
    }

    public void move(IWindowListener.Direction direction, boolean start) {
    }

    public void resetAutoTrack() {
    }

    /** The door-call target, null while there is no door call. */
    public String getTarget() {
        return null;
    }
}
