package com.mm.android.direct.door;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.ui.talk.CloudTalkHelper;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Talk and PTZ of the cloud platform's (RTSP) windows of a play window, through the cloud
 * (Easy4IpComponentApi), which relays them to the device. The talk's results reach the screen's
 * CloudTalkHelper.Callback on the main thread.
 */
public class PaasTalkManager {

    private static final PaasTalkManager INSTANCE = new PaasTalkManager();

    /** The door preview's, shared. */
    public static PaasTalkManager getInstance() {
        return INSTANCE;
    }

    private PaasTalkManager() {
    }

    /** A screen's own, over its play window (the live preview's). */
    public PaasTalkManager(Activity activity, PlayWindow playWindow, CloudTalkHelper.Callback callback) {
        init(activity, playWindow, callback);
    }

    /** The PTZ speed of the cloud's moves. */
    private static final int PTZ_SPEED = 5;
    /** A gesture's PTZ move (a swipe, sent at its release; a pinch) goes on this long. */
    private static final long STEP_MS = 1000;
    /** The PTZ command of each IWindowListener.Direction, in its order. */
    private static final int[] MOVES = {2, 3, 0, 1, 32, 34, 33, 35};

    private Activity activity;
    private PlayWindow playWindow;
    private CloudTalkHelper.Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean talking;
    private boolean soundOn;
    private boolean encrypt;
    private String psk;
    /** The open cloud talk (0 = none) and the serial of its device. */
    private long talkHandle;
    private String talkSn;
    /** Stops the running move of a gesture at the end of its step (null: none runs). */
    private Runnable stepStop;

    public void init(Activity activity, PlayWindow playWindow, CloudTalkHelper.Callback callback) {
        this.activity = activity;
        this.playWindow = playWindow;
        this.callback = callback;
    }

    /** Whether the selected window plays a device of the cloud platform (devPlatform 2). */
    public boolean isPaasMode() {
        DeviceEntity device = selectedDevice();
        return device != null && device.getDevPlatform() == 2;
    }

    /** The cloud device of the selected window's RTSP camera, or null. */
    private DeviceEntity selectedDevice() {
        RTSPCamera camera = selectedCamera();
        return camera == null ? null : DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                .getDeviceBySN(camera.getSn());
    }

    private RTSPCamera selectedCamera() {
        if (playWindow == null || !(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
            return null;
        }
        return (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
    }

    /** Whether a cloud talk is open, as the screen marks it (setTalking). */
    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    /** Whether the cloud talk's sound is on. */
    public synchronized boolean isSoundOn() {
        return soundOn;
    }

    public synchronized void openSound() {
        soundOn = true;
    }

    public synchronized void closeSound() {
        soundOn = false;
    }

    /**
     * Starts ({@code stop} false) or stops the talk with {@code device}; an open talk ends first (its
     * end: onTalkReset). A start opens the talk on a worker thread with the key of setEncryption, then
     * onRtspTalkResult("1", selected window, sn), or ("-1", 7 for a wrong key or the cloud's error, sn).
     */
    public void switchTalk(boolean stop, final DeviceEntity device) {
        long open;
        synchronized (this) {
            open = talkHandle;
            talkHandle = 0;
            talkSn = null;
            soundOn = false;
        }
        if (open != 0) {
            Easy4IpComponentApi.instance().StopTalk(open);
            final CloudTalkHelper.Callback target = callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onTalkReset();
                }
            });
        }
        if (stop || device == null) {
            return;
        }
        final int win = playWindow.getSelectedWindowIndex();
        if (playWindow.isCameraExist(win) && playWindow.getPlayerStatus(win) == PlayWindow.STATUS_STOPPED) {
            playWindow.playAsync(win); // the screen stopped its picture for the talk: it plays again, as with a device talk
        }
        final String key = encrypt ? psk : null;
        final CloudTalkHelper.Callback target = callback;
        new Thread("paas talk") {
            @Override
            public void run() {
                int[] error = new int[1];
                final long handle = Easy4IpComponentApi.instance().StartTalk(device.getSN(), key, error);
                synchronized (PaasTalkManager.this) {
                    if (handle != 0) {
                        talkHandle = handle;
                        talkSn = device.getSN();
                        soundOn = true;
                    }
                }
                final int detail = handle != 0 ? win : error[0] == Easy4IpComponentApi.EVENT_WRONG_KEY ? 7 : error[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onRtspTalkResult(handle != 0 ? "1" : "-1", detail, device.getSN());
                    }
                });
            }
        }.start();
    }

    /** Whether the device (null: the selected window's) has the feature "AudioTalk" or "PTZ" among its cloud abilities. */
    public boolean supportsFeature(String feature, DeviceEntity device) {
        DeviceEntity entity = device != null ? device : selectedDevice();
        return entity != null && entity.getCapacity() != null && entity.getCapacity().contains(feature);
    }

    /** The key the next talk goes with: the psk when encrypted, none otherwise. */
    public void setEncryption(boolean encrypt, String psk) {
        this.encrypt = encrypt;
        this.psk = psk;
    }

    /** Zoom of the selected window's camera: a button's until its stop, a pinch's for a step. */
    public void zoom(IWindowListener.ZoomType type, boolean stop, boolean fromButton) {
        ptz(type == IWindowListener.ZoomType.ZOOM_IN ? 5 : 4, stop, fromButton);
    }

    /** A swipe's move of the selected window's camera (sent at its release): it goes on for a step. */
    public void move(IWindowListener.Direction direction, boolean stop) {
        ptz(MOVES[direction.ordinal()], stop, false);
    }

    private void ptz(final int command, boolean stop, boolean untilStop) {
        final RTSPCamera camera = selectedCamera();
        if (camera == null) {
            return;
        }
        resetAutoTrack();
        Easy4IpComponentApi.instance().ControlPtz(camera.getSn(), camera.getChannelNum(), command, PTZ_SPEED, stop);
        if (!stop && !untilStop) {
            stepStop = new Runnable() {
                @Override
                public void run() {
                    stepStop = null;
                    Easy4IpComponentApi.instance().ControlPtz(camera.getSn(), camera.getChannelNum(), command, PTZ_SPEED, true);
                }
            };
            mainHandler.postDelayed(stepStop, STEP_MS);
        }
    }

    /**
     * Auto-track of a cloud platform window is reset here, with no login to the device: the camera is
     * left to itself, so a gesture's move still running stops now (as before any PTZ command).
     */
    public void resetAutoTrack() {
        if (stepStop != null) {
            mainHandler.removeCallbacks(stepStop);
            stepStop.run();
        }
    }

    /** The door-call target (the serial of the device of the open cloud talk), null while there is no door call. */
    public synchronized String getTarget() {
        return talkSn;
    }
}
