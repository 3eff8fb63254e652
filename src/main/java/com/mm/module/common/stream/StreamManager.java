package com.mm.module.common.stream;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.logic.core.stream.TalkResult;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.request.PlayRequest;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the channels asked for into the live play window and starts them: the play window opens
 * the stream (login and live stream of the device SDK). It also keeps the one two-way talk with a
 * device (a talk session of the device SDK).
 */
public class StreamManager {

    /** Results of the requests (main thread). */
    public interface Listener {
        default void onStartTalkResult(int result, int windowIndex, int deviceId, TalkResult talkResult) {
        }

        default void onStopTalkResult(int result) {
        }

        default void onPlayerResult(int win, int errCode, int type) {
        }

        default void onStreamStartRequest(int win) {
        }

        default void onStreamPlayed(int win) {
        }

        default void onRecordStop(int win, int err) {
        }

        /** A talk request started. */
        default void onTalkStarting() {
        }

        /** The open talk dropped; a new attempt may follow after delayMs. */
        default void onTalkInterrupted(long delayMs) {
        }

        default void onTalkRestart() {
        }
    }

    private static StreamManager instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayWindow playWindow;
    /** The open talk (0 = none) and the device it holds a login of. */
    private long talkHandle;
    private int talkDeviceId;

    public static synchronized StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    /** The live play window the requests play into (null = none). */
    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    /**
     * Puts the request's channel into window {@code windowIndex} as a live camera (titled with the
     * channel's name) and, with autoPlay, plays it.
     */
    public void addRequest(PlayRequest request) {
        DirectBaseCamera camera = createCamera(request.device, Integer.parseInt(request.channelNum));
        playWindow.addCamera(request.windowIndex, camera);
        if (request.autoPlay) {
            playWindow.playAsync(request.windowIndex);
        }
    }

    /** A live camera of the device's channel (0-based), titled with the channel's name. */
    public static DirectBaseCamera createCamera(DeviceInfo device, int channelNum) {
        DirectBaseCamera camera = new DirectBaseCamera();
        camera.loginParam.deviceID = String.valueOf(device.getId());
        camera.loginParam.address = device.getAddress();
        camera.loginParam.port = device.getPort();
        camera.loginParam.userName = device.getUserName();
        camera.loginParam.password = device.getPassword();
        camera.channel = channelNum;
        Channel channel = ChannelManager.getInstance().getChannel(device.getId(), camera.channel);
        camera.setName(channel != null ? channel.getName() : device.getDeviceName());
        return camera;
    }

    /**
     * Opens a talk with the request's device (an open talk ends first), on a worker thread. The
     * listeners hear onStartTalkResult(result, window, device id, detail): 0 talking, -3 the login
     * failed, -1 the device refused the talk; the detail holds the SDK's error.
     */
    public void startTalk(final PlayRequest request) {
        stopTalk();
        new Thread("talk") {
            @Override
            public void run() {
                DeviceInfo device = request.device;
                TalkResult detail = new TalkResult();
                int result = 0;
                LoginHandle login = DeviceSessionManager.getInstance().login(device);
                if (login.handle == 0) {
                    result = -3;
                    detail.errorCode = login.errorCode;
                } else {
                    long handle = INetSDK.StartTalkEx(login.handle);
                    if (handle == 0) {
                        result = -1;
                        detail.errorCode = INetSDK.GetLastError();
                        DeviceSessionManager.getInstance().closeSession(device.getId());
                    } else {
                        synchronized (StreamManager.this) {
                            talkHandle = handle;
                            talkDeviceId = device.getId();
                        }
                    }
                }
                talkResult(result, request.windowIndex, device.getId(), detail);
            }
        }.start();
    }

    /** A talk with the device itself (no window). */
    public void startDeviceTalk(DeviceInfo device, int channel) {
        PlayRequest request = new PlayRequest();
        request.windowIndex = -1;
        request.device = device;
        request.channelNum = String.valueOf(channel);
        request.isTalk = true;
        startTalk(request);
    }

    /** Ends the open talk and lets go of its login; the listeners hear onStopTalkResult(0). */
    public synchronized void stopTalk() {
        if (talkHandle == 0) {
            return;
        }
        INetSDK.StopTalkEx(talkHandle);
        DeviceSessionManager.getInstance().closeSession(talkDeviceId);
        talkHandle = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onStopTalkResult(0);
                }
            }
        });
    }

    public synchronized boolean isTalking() {
        return talkHandle != 0;
    }

    /** The device of the open talk, -1 for none. */
    public synchronized int getTalkDeviceId() {
        return talkHandle != 0 ? talkDeviceId : -1;
    }

    private void talkResult(final int result, final int win, final int deviceId, final TalkResult detail) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onStartTalkResult(result, win, deviceId, detail);
                }
            }
        });
    }

    public void addResultCallbackListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeResultCallbackListener(Listener listener) {
        listeners.remove(listener);
    }
}
