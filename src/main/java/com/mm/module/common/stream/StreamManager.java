package com.mm.module.common.stream;

import com.mm.Api.DirectBaseCamera;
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
 * the stream (login and live stream of the device SDK). Talk requests come with a later issue.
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
    }

    private static StreamManager instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private PlayWindow playWindow;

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
        DeviceInfo device = request.device;
        DirectBaseCamera camera = new DirectBaseCamera();
        camera.loginParam.deviceID = String.valueOf(device.getId());
        camera.loginParam.address = device.getAddress();
        camera.loginParam.port = device.getPort();
        camera.loginParam.userName = device.getUserName();
        camera.loginParam.password = device.getPassword();
        camera.channel = Integer.parseInt(request.channelNum);
        Channel channel = ChannelManager.getInstance().getChannel(device.getId(), camera.channel);
        camera.setName(channel != null ? channel.getName() : device.getDeviceName());
        playWindow.addCamera(request.windowIndex, camera);
        if (request.autoPlay) {
            playWindow.playAsync(request.windowIndex);
        }
    }

    /** Only the members LivePreviewFragment calls; its job (talk) comes with a later issue. */
    public void startTalk(PlayRequest request) {
    }

    /** Only the members LivePreviewFragment calls; its job (talk) comes with a later issue. */
    public void startDeviceTalk(DeviceInfo device, int channel) {
    }

    public void addResultCallbackListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
