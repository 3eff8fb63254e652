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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Puts the channels asked for into the live play window and starts them: the play window opens
 * the stream (login and live stream of the device SDK). A device talk opens through the device SDK;
 * window talk requests (startTalk) come with a later issue.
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

    /** One worker for the talk's logins and SDK calls, so they never run on the UI thread nor overlap. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "StreamManager-talk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayWindow playWindow;
    private int talkDeviceId = -1;
    private long talkHandle;
    /** Counts talk starts and stops, so a start's late answer can tell it was stopped meanwhile. */
    private int talkAttempt;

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

    /** Only the members LivePreviewFragment calls; its job (talk) comes with a later issue. */
    public void startTalk(PlayRequest request) {
    }

    /**
     * Opens a talk (two-way audio) with the device itself (channel -1) on a worker: the listeners
     * hear onTalkStarting, then onStartTalkResult(0, -1, device id, ...) once it is open, -4 if a
     * talk is open already, else the login's or the SDK's error.
     */
    public void startDeviceTalk(final DeviceInfo device, int channel) {
        if (talkDeviceId != -1) {
            talkResult(-4, device.getId());
            return;
        }
        final int deviceId = device.getId();
        final int attempt = ++talkAttempt;
        talkDeviceId = deviceId;
        for (Listener listener : listeners) {
            listener.onTalkStarting();
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                LoginHandle login = DeviceSessionManager.getInstance().login(device);
                int error = login.errorCode;
                long handle = 0;
                if (login.handle != 0) {
                    handle = INetSDK.StartTalkEx(login.handle);
                    error = INetSDK.GetLastError();
                    if (handle == 0) {
                        DeviceSessionManager.getInstance().closeSession(deviceId);
                    }
                }
                final long opened = handle;
                final int code = error == 0 ? -1 : error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attempt != talkAttempt) {
                            // stopped meanwhile: close what was opened for nothing
                            closeTalk(opened, deviceId);
                        } else if (opened == 0) {
                            talkDeviceId = -1;
                            talkResult(code, deviceId);
                        } else {
                            talkHandle = opened;
                            talkResult(0, deviceId);
                        }
                    }
                });
            }
        });
    }

    /** Ends the open talk; the listeners hear onStopTalkResult(0). Nothing happens without one. */
    public void stopTalk() {
        if (talkDeviceId == -1) {
            return;
        }
        talkAttempt++;
        closeTalk(talkHandle, talkDeviceId);
        talkHandle = 0;
        talkDeviceId = -1;
        for (Listener listener : listeners) {
            listener.onStopTalkResult(0);
        }
    }

    /** The device the open (or opening) talk is with, -1 for none. */
    public int getTalkDeviceId() {
        return talkDeviceId;
    }

    private void talkResult(int result, int deviceId) {
        TalkResult detail = new TalkResult();
        detail.errorCode = result;
        for (Listener listener : listeners) {
            listener.onStartTalkResult(result, -1, deviceId, detail);
        }
    }

    private static void closeTalk(final long handle, final int deviceId) {
        if (handle == 0) {
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                INetSDK.StopTalkEx(handle);
                DeviceSessionManager.getInstance().closeSession(deviceId);
            }
        });
    }

    public void addResultCallbackListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
