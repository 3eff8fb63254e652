package com.mm.android.direct.door;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.DeviceManager;
import com.mm.device.DoorDevice;
import com.mm.model.DeviceInfo;
import com.mm.module.common.stream.StreamManager;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The door preview's presenter: the one-window play window of a door station (play, stream type,
 * snapshot, recording, the delete-bar drag), the talk with the station (through StreamManager)
 * and the unlock command.
 */
public class DoorPreviewController implements IWindowListener, IPlayerEventListener {

    /** The window event sent about once a second while window 0 records. */
    static final int EVENT_RECORDING = 1003;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DoorPreviewFragment fragment;
    private DoorPreviewCallback callback;
    private PlayWindow playWindow;
    private View playWindowParent;
    private int portraitHeight;
    private boolean audioOpen;
    private boolean recording;

    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (recording && callback != null) {
                callback.onPlayWindowEvent(EVENT_RECORDING);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Takes the play window of the screen's view (one window) and listens to it. */
    public void init(DoorPreviewFragment fragment, View root, DoorPreviewCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        playWindowParent = root.findViewById(R.id.playwindow_parent);
        portraitHeight = playWindowParent.getLayoutParams().height;
        playWindow = (PlayWindow) root.findViewById(R.id.playwindow);
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(this);
        playWindow.setPlayerEventListener(this);
    }

    public void setFragment(DoorPreviewFragment fragment) {
        this.fragment = fragment;
    }

    // ---- the window ----

    /** Puts channel 0 of the door station into window 0 on the stream type (2 main, 3 sub) and plays it. */
    public void play(int deviceId, int streamType) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        DirectBaseCamera camera = StreamManager.createCamera(device, 0);
        camera.setStreamType(streamType);
        playWindow.addCamera(0, camera);
        playWindow.playAsync(0);
    }

    /** Plays the window's camera again if it is stopped. */
    public void startPreview(int win) {
        if (playWindow.isCameraExist(win) && playWindow.getPlayerStatus(win) == PlayWindow.STATUS_STOPPED) {
            playWindow.playAsync(win);
        }
    }

    public void resumePreview() {
        startPreview(0);
    }

    /** Stops window 0's stream; its station stays in the window. */
    public void stopPlay() {
        playWindow.stopAsync(0);
    }

    /** Stops and empties window 0. */
    public void closePreview() {
        playWindow.removeCamera(0);
    }

    public void release() {
        handler.removeCallbacks(recordTick);
        playWindow.setWindowListener(null);
        playWindow.setPlayerEventListener(null);
        callback = null;
    }

    public boolean isPlaying(int win) {
        return playWindow.getPlayerStatus(win) == PlayWindow.STATUS_PLAYING;
    }

    /** Window 0 replays on the other stream (main ↔ sub); the screen's icons follow. */
    public void switchStream() {
        Camera camera = playWindow.getCamera(0);
        if (!(camera instanceof DirectBaseCamera)) {
            return;
        }
        DirectBaseCamera direct = (DirectBaseCamera) camera;
        direct.setStreamType(direct.getStreamType() == 2 ? 3 : 2);
        playWindow.addCamera(0, direct);
        playWindow.playAsync(0);
        fragment.updateStreamIcons(direct.getStreamType());
    }

    /** The landscape play window fills the screen. */
    public void setPortrait(boolean portrait) {
        ViewGroup.LayoutParams params = playWindowParent.getLayoutParams();
        params.height = portrait ? portraitHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        playWindowParent.setLayoutParams(params);
    }

    // ---- snapshot and recording, under the app's snapshot folder ----

    /** Writes window win's picture; 0 done, -1 failed. */
    public int snapshot(int win) {
        String path = StorageUtils.createFilePaths(StorageUtils.getRootPath() + "/snapshot/door/")[1];
        return playWindow.snapShot(win, path) == 1 ? 0 : -1;
    }

    public void startRecord(int win) {
        playWindow.startRecord(win, StorageUtils.createFilePaths(StorageUtils.getRootPath() + "/snapshot/door/")[0]);
    }

    /** The recording file is written; onRecordStop follows. */
    public void stopRecord(int win) {
        playWindow.stopRecord(win);
    }

    public boolean isRecording(int win) {
        return playWindow.isRecording(win);
    }

    /** The screen took the recording as started: the record mark blinks. */
    public void onRecordStarted() {
        recording = true;
        handler.removeCallbacks(recordTick);
        handler.post(recordTick);
    }

    public void onRecordStopped() {
        recording = false;
        handler.removeCallbacks(recordTick);
    }

    // ---- talk and its sound ----

    /** Opens the talk with the station (and plays its picture again if the window holds it). */
    public void startTalk(DeviceInfo device, boolean audioOn, String mediaKey) {
        StreamManager.getInstance().startDeviceTalk(device, -1);
        resumePreview();
    }

    /** stop: ends the open talk; else opens the talk again with the station it is with. */
    public void switchTalk(boolean stop, boolean audioOn, String mediaKey) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(StreamManager.getInstance().getTalkDeviceId());
        if (stop) {
            StreamManager.getInstance().stopTalk();
        } else if (device != null) {
            startTalk(device, audioOn, mediaKey);
        }
    }

    /** The talk's sound opens with the talk and closes with it. */
    public void updateAudioState() {
        audioOpen = StreamManager.getInstance().isTalking();
    }

    public boolean isAudioOpen() {
        return audioOpen;
    }

    public void closeAudio() {
        audioOpen = false;
    }

    // ---- unlock ----

    /** Asks the station to open lock 0 or 1 (on a worker); the screen hears onOpenDoorResult(0 done, else the error). */
    public void openDoor(final DoorDevice device, final int lock) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                LoginHandle login = DeviceSessionManager.getInstance().login(device);
                int result = -1;
                if (login.handle != 0) {
                    result = INetSDK.ControlDevice(login.handle, INetSDK.CTRLTYPE_CTRL_ACCESS_OPEN, lock, 3000)
                            ? 0 : INetSDK.GetLastError();
                    DeviceSessionManager.getInstance().closeSession(device.getId());
                }
                final int code = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.onOpenDoorResult(code);
                        }
                    }
                });
            }
        });
    }

    // ---- the cloud side ----

    /** Puts channel 0 of the cloud platform (PaaS) door station into window 0 and plays it through the cloud. */
    public void playPaasDevice(DeviceEntity device) {
        playCloudDevice(device);
    }

    /** Puts channel 0 of the cloud door station into window 0 and plays it through the cloud. */
    public void playCloudDevice(DeviceEntity device) {
        RTSPCamera camera = new RTSPCamera(device.getSN(), 0);
        camera.setName(device.getDeviceName());
        playWindow.addCamera(0, camera);
        playWindow.playAsync(0);
    }

    /** The cloud password typed for window 0's stream: the window plays with it. */
    public void setPsk(String psk) {
        setEncryption(true, psk);
    }

    public void setEncryption(boolean encrypt, String psk) {
        if (playWindow.getCamera(0) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(0);
            camera.setEncrypt(encrypt);
            camera.setPsk(psk);
            playWindow.playAsync(0);
        }
    }

    /** DoorPreviewFragment marks a cloud message push here; nothing here depends on it. */
    public void setMessagePush(boolean messagePush) {
    }

    /** DoorPreviewFragment marks an alarm-box push here; nothing here depends on it. */
    public void setAlarmBoxPush(boolean alarmBoxPush) {
    }

    /** A door call opened the screen for this station; nothing else depends on it here. */
    public void setPushDevice(boolean push, int deviceId) {
    }

    // ---- play window events ----

    @Override
    public void onOpenSingle(int win) {
        callback.onAddWindowClick(win);
    }

    @Override
    public void onWindowSelected(int win) {
        fragment.toggleLandControls();
    }

    @Override
    public void onLockClick(int win) {
        callback.onClickLock(win);
    }

    @Override
    public void onMoveWindowBegin(int win) {
        fragment.showPopupDropDown(win);
    }

    @Override
    public void onMovingWindow(int win, float rawX, float rawY) {
        fragment.updatePopupSelection(win, rawX, rawY);
    }

    @Override
    public boolean onMoveWindowEnd(int win, float rawX, float rawY) {
        return fragment.closePopupOnRelease(win, rawX, rawY);
    }

    @Override
    public void onRecordStop(int win, int err) {
        if (callback != null) {
            callback.onRecordStop(win, err);
        }
    }
}
