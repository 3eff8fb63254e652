package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.cctv.window.PlaybackEnums.PlaybackAction;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.module.common.stream.StreamManager;
import com.mm.request.PlayRequest;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The live preview's presenter: puts channels into the play window's windows and plays them
 * (through StreamManager; the play window opens the streams), pages and splits, close all and the
 * remembered layout, the windows' covers, and relays the play window's events to the screen.
 */
public class ChannelSource implements IWindowListener, IPlayerEventListener {

    /** Play window flag holding a window's PlaybackFlag. */
    private static final String FLAG_CELL = "winCell";
    /** Player results of a window in instant playback come as this plus the window. */
    private static final int PLAYBACK_PLAYER = 10000;

    /** Height of the landscape menu bar, for placing the tool overlays above it. */
    public static int menuHeight;

    private final Context context;
    private PreviewCallback listener;
    private PlayWindow playWindow;
    private Handler handler;
    private SoundPlayer soundPlayer;
    private String subDirectory = "";
    private boolean paused;
    private boolean channelChanged;
    private boolean pageLoaded;
    /** The remembered layout: channel id per window, -1 = empty. */
    private ArrayList<Integer> memory = new ArrayList<Integer>();
    /** The window in instant playback (-1 = none) and the live camera it holds otherwise. */
    private int instantWin = -1;
    private DirectBaseCamera liveCamera;

    public ChannelSource(Context context) {
        this.context = context;
    }

    // ---- setup ----

    public void setListener(PreviewCallback listener) {
        this.listener = listener;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
        StreamManager.getInstance().setPlayWindow(playWindow);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    /** Sub-folder of the records and snapshots (e.g. "alarmbox/"). */
    public void setSubDirectory(String subDirectory) {
        this.subDirectory = subDirectory;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops every stream and lets go of the play window. */
    public void release() {
        for (int win = 0; win < windowCount(); win++) {
            playWindow.stopAsync(win);
        }
        playWindow.setWindowListener(null);
        playWindow.setPlayerEventListener(null);
    }

    /** Stops every window (the channels stay); the screen hears onPlayStopped. */
    public void stopPlayAll() {
        for (int win : playWindow.getAllCameras().keySet()) {
            stopPlay(win, null);
        }
        listener.onPlayStopped();
    }

    /** Empties every window. */
    public void closeAll() {
        playWindow.clearCameras();
    }

    /** Ends the recordings of all windows. */
    public void stopAllRecord() {
        for (int win : playWindow.getAllCameras().keySet()) {
            if (playWindow.isRecording(win)) {
                stopRecord(win, 2);
            }
        }
    }

    // ---- state of the selected window ----

    public boolean isPlaying() {
        return playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayWindow.STATUS_PLAYING;
    }

    /** The selected window is opening its stream. */
    public boolean isBusy() {
        return playWindow.getPlayerStatus(playWindow.getSelectedWindowIndex()) == PlayWindow.STATUS_OPENING;
    }

    public boolean isRecording() {
        return playWindow.isRecording(playWindow.getSelectedWindowIndex());
    }

    public boolean isTalkOpen() {
        return StreamManager.getInstance().isTalking();
    }

    /** The selected window plays back (instant playback) instead of live. */
    public boolean isPlaybackMode() {
        return instantWin >= 0 && instantWin == playWindow.getSelectedWindowIndex();
    }

    public boolean isInstantPlayback() {
        return instantWin >= 0;
    }

    /** All windows are empty and a remembered layout can be opened again. */
    public boolean isMemoryChanged() {
        if (!playWindow.getAllCameras().isEmpty()) {
            return false;
        }
        for (int channelId : memory) {
            if (channelId >= 0) {
                return true;
            }
        }
        return false;
    }

    /** A window holding a device channel can switch to instant playback. */
    public boolean isPlaybackSupported(int win) {
        return playWindow.getCamera(win) instanceof DirectBaseCamera;
    }

    /** The selected window plays a stored device channel, whose light and sound can be asked for. */
    public boolean isPirAvailable() {
        return isPlaying() && getChannel() != null;
    }

    public boolean isWindowValid(int win) {
        return win >= 0 && win < windowCount();
    }

    /** The window in instant playback, -1 if none. */
    public int getInstantPlaybackIndex() {
        return instantWin;
    }

    /** The window of a player index (instant playback players are numbered from 10000). */
    public int toWindowIndex(int playerIndex) {
        return playerIndex >= PLAYBACK_PLAYER ? playerIndex - PLAYBACK_PLAYER : playerIndex;
    }

    /**
     * Asks the device of the selected window whether its user may turn the camera: 0 yes, 4 no
     * right, 5 the device did not answer (the SDK's last error tells why).
     */
    public int checkRight() {
        DeviceInfo device = getDevice();
        if (device == null) {
            return 5;
        }
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return 5;
        }
        List<String> rights = new ArrayList<String>();
        boolean answered = INetSDK.QueryUserRights(login.handle, rights, 5000);
        DeviceSessionManager.getInstance().closeSession(device.getId());
        if (!answered) {
            return 5;
        }
        return rights.contains("PTZ") ? 0 : 4;
    }

    /**
     * Asks the selected window's device whether its channel has light and sound (off the main thread):
     * 3 it has, 4 it has not, 5 no device channel is selected; else the login's or the SDK's error.
     */
    public int loadPirConfig() {
        DeviceInfo device = getDevice();
        Channel channel = getChannel();
        if (device == null || channel == null) {
            return 5;
        }
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return login.errorCode;
        }
        boolean has = INetSDK.QueryFunction(login.handle, channel.getNum(), "LightSound");
        int error = INetSDK.GetLastError();
        DeviceSessionManager.getInstance().closeSession(device.getId());
        return has ? 3 : error == INetSDK.NET_ERROR_UNSUPPORTED ? 4 : error;
    }

    // ---- lookups ----

    /** The stored channel a live camera shows (null for a cloud camera or a deleted channel). */
    public Channel getChannel(DirectBaseCamera camera) {
        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
        if (deviceId >= 1000000) {
            return null;
        }
        return ChannelManager.getInstance().getChannel(deviceId, camera.channel);
    }

    /** The channel of the selected window. */
    public Channel getChannel() {
        Camera camera = playWindow.getCamera(playWindow.getSelectedWindowIndex());
        return camera instanceof DirectBaseCamera ? getChannel((DirectBaseCamera) camera) : null;
    }

    /** The device of the selected window. */
    public DeviceInfo getDevice() {
        return getDevice(playWindow.getSelectedWindowIndex());
    }

    public DeviceInfo getDevice(int win) {
        Camera camera = playWindow.getCamera(win);
        if (!(camera instanceof DirectBaseCamera)) {
            return null;
        }
        return DeviceManager.getInstance().getDeviceById(Integer.parseInt(((DirectBaseCamera) camera).loginParam.deviceID));
    }

    public PlaybackFlag getToolbarFlag(int win) {
        return (PlaybackFlag) playWindow.getFlag(win, FLAG_CELL);
    }

    /** The remembered layout (channel id per window). */
    public Object getChannelEntry() {
        return memory;
    }

    @SuppressWarnings("unchecked")
    public void saveChannelEntry(Object entry, boolean open) {
        memory = (ArrayList<Integer>) entry;
    }

    // ---- playing ----

    /** Puts the stored channel into the window and plays it. */
    public void playChannel(int win, int channelId) {
        putChannel(win, channelId, true);
    }

    /**
     * Replaces all windows with the channels of the list (channel ids), from window 0 on, shows the
     * first page and plays it. Cloud channels (ChannelEntity) stream through the cloud.
     */
    public void playChannels(List list) {
        listener.onWaitStart();
        playWindow.clearCameras();
        int win = 0;
        for (Object item : list) {
            if (win >= windowCount()) {
                break;
            }
            if (item instanceof Integer && putChannel(win, (Integer) item, false)) {
                win++;
            } else if (item instanceof ChannelEntity) {
                putCloudChannel(win++, (ChannelEntity) item);
            }
        }
        playWindow.setCellSelected(0);
        listener.onWindowRefresh(playWindow.getPageCellNumber(), playWindow.getCurrentPage(), 0, 0);
        playPage(playWindow.getPageCellNumber(), playWindow.getCurrentPage());
        listener.onPlayDone();
    }

    /** Plays the windows of the page that hold a channel and stops those of the other pages. */
    public void playPage(int pageCells, int page) {
        for (int win : playWindow.getAllCameras().keySet()) {
            boolean onPage = false;
            for (int pos = page * pageCells; pos < (page + 1) * pageCells; pos++) {
                onPage |= playWindow.getWinIndex(pos) == win;
            }
            int status = playWindow.getPlayerStatus(win);
            if (onPage && status == PlayWindow.STATUS_STOPPED) {
                playWindow.playAsync(win);
            } else if (!onPage && status != PlayWindow.STATUS_STOPPED) {
                stopPlay(win, null);
            }
        }
    }

    /** Plays a channel of a cloud device (streamed through the cloud) in the window. */
    public void playCloudChannel(int win, ChannelEntity channel) {
        putCloudChannel(win, channel);
        playWindow.playAsync(win);
    }

    /** Plays a channel of a cloud platform (PaaS) device in the window; it streams through the cloud the same way. */
    public void playPaasChannel(int win, ChannelEntity channel, DeviceEntity device) {
        playCloudChannel(win, channel);
    }

    /** Replaces all windows with the cloud channels, from window 0 on, and plays the first page. */
    public void playCloudChannels(List<ChannelEntity> channels) {
        listener.onWaitStart();
        playWindow.clearCameras();
        for (int win = 0; win < Math.min(channels.size(), windowCount()); win++) {
            putCloudChannel(win, channels.get(win));
        }
        playWindow.setCellSelected(0);
        listener.onWindowRefresh(playWindow.getPageCellNumber(), playWindow.getCurrentPage(), 0, 0);
        playPage(playWindow.getPageCellNumber(), playWindow.getCurrentPage());
        listener.onPlayDone();
    }

    public void playPaasChannels(List<ChannelEntity> channels) {
        playCloudChannels(channels);
    }

    /** Puts the cloud channel's camera (named "device-channel") into the window. */
    private void putCloudChannel(int win, ChannelEntity channel) {
        RTSPCamera camera = new RTSPCamera(channel.getDeviceSN(), channel.getNum());
        DeviceEntity device = DeviceDao.getInstance(context, AccountManager.getInstance().getUsername(3))
                .getDeviceBySN(channel.getDeviceSN());
        camera.setName((device == null ? channel.getDeviceSN() : device.getDeviceName()) + "-" + channel.getName());
        playWindow.addCamera(win, camera);
        playWindow.addFlag(win, FLAG_CELL, new PlaybackFlag(camera.getStreamType()));
    }

    /** A tap on a failed cloud window: its camera (with the password it was given) plays again. */
    public void reconnectCloudChannel(int win, ChannelEntity channel, DeviceEntity device) {
        playWindow.playAsync(win);
    }

    /** The cloud window plays again on the stream type (2 main, 3 sub); its flag follows. */
    public void switchCloudStream(int win, RTSPCamera camera, int streamType) {
        camera.setStreamType(streamType);
        playWindow.addCamera(win, camera);
        playWindow.addFlag(win, FLAG_CELL, new PlaybackFlag(streamType));
        playWindow.playAsync(win);
    }

    /** Nothing in the app reads a cloud channel's abilities back, so there is nothing to ask the cloud for. */
    public void queryChannelAbility(int win, String sn, int channel) {
    }

    /** After a stream switch of the selected window: its flag follows the stream type of its camera. */
    public void refreshStream(boolean silent) {
        int win = playWindow.getSelectedWindowIndex();
        Camera camera = playWindow.getCamera(win);
        if (camera instanceof DirectBaseCamera && getToolbarFlag(win) != null) {
            getToolbarFlag(win).setStreamType(((DirectBaseCamera) camera).getStreamType());
        }
    }

    /** Ends the window's instant playback: its live camera comes back, and plays with play. */
    public void switchToLive(int win, boolean play) {
        closeInstantPlayback(win, !play);
    }

    /** Stops the selected window before it is asked for again. */
    public void resetPlay() {
        playWindow.stopAsync(playWindow.getSelectedWindowIndex());
    }

    /** Stops the window's stream; its cover offers a replay with the text. */
    public void stopPlay(int win, String text) {
        playWindow.stopAsync(win);
        playWindow.getWindow(win).setCover(CellWindow.Cover.REFRESH, text);
    }

    /** The device's link dropped: its windows stop and show the device's name. */
    public void onDeviceDisconnected(int deviceId, Context context) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        for (int win : playWindow.getAllCameras().keySet()) {
            Camera camera = playWindow.getCamera(win);
            if (camera instanceof DirectBaseCamera
                    && String.valueOf(deviceId).equals(((DirectBaseCamera) camera).loginParam.deviceID)) {
                playWindow.stopAsync(win);
                Bundle bundle = new Bundle();
                bundle.putInt("num", win);
                bundle.putString("textName", device != null ? device.getDeviceName() : camera.getName());
                bundle.putInt("code", 0);
                listener.onBundleEvent(105, bundle);
            }
        }
    }

    // ---- layout ----

    /** After a split change: plays the page now shown. */
    public void changeSplit(int split, int page) {
        playPage(split, page);
    }

    /**
     * The memory button: with channels open it remembers them and closes all; with all windows
     * empty it opens the remembered channels again.
     */
    public void switchMemory() {
        if (!playWindow.getAllCameras().isEmpty()) {
            memory = snapshot();
            closeAll();
            listener.onPlayStopped();
        } else if (isMemoryChanged()) {
            for (int win = 0; win < memory.size() && win < windowCount(); win++) {
                if (memory.get(win) >= 0) {
                    putChannel(win, memory.get(win), false);
                }
            }
            playPage(playWindow.getPageCellNumber(), playWindow.getCurrentPage());
            listener.onCloseAllPressed();
        }
    }

    /** "" empties the window (a drop on the delete bar); else the channel id is played there. */
    public void updateWindowChannel(int win, String channelId) {
        if (channelId.isEmpty()) {
            if (playWindow.getAllCameras().size() == 1 && playWindow.isCameraExist(win)) {
                memory = snapshot();
            }
            playWindow.removeCamera(win);
        } else {
            playChannel(win, Integer.parseInt(channelId));
        }
    }

    public void setChannelChanged(boolean changed) {
        channelChanged = changed;
    }

    /** The stand-in play window draws its own selection: nothing to clear. */
    public void clearSelection(int win) {
    }

    public void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
    }

    // ---- window covers ----

    public void setWindowState(PlaybackAction action, int win, String text) {
        playWindow.getWindow(win).setCover(PlaybackEnums.toCover(action), text);
    }

    /** The cover of a player status (0 playing, 1 opening, 2 stopped, 3 paused) for any of the 16 windows. */
    public void setWindowState(int win, int status) {
        if (!isWindowValid(win)) {
            return;
        }
        if (!playWindow.isCameraExist(win)) {
            showWindowEmpty(win);
        } else if (status == PlayWindow.STATUS_PLAYING || status == PlayWindow.STATUS_OPENING) {
            showWindowPlaying(win);
        } else if (status == PlayWindow.STATUS_PAUSED) {
            showWindowPaused(win);
        } else {
            showWindowStopped(win);
        }
    }

    public void showWindowEmpty(int win) {
        keepOrSetCover(win, CellWindow.Cover.ADD);
    }

    public void showWindowStopped(int win) {
        keepOrSetCover(win, CellWindow.Cover.REFRESH);
    }

    /** A playing window shows its picture; one still opening keeps its progress. */
    public void showWindowPlaying(int win) {
        keepOrSetCover(win, playWindow.getPlayerStatus(win) == PlayWindow.STATUS_OPENING
                ? CellWindow.Cover.PROGRESS : CellWindow.Cover.NONE);
    }

    public void showWindowPaused(int win) {
        keepOrSetCover(win, CellWindow.Cover.REPLAY);
    }

    public void showWindowLocked(int win) {
        keepOrSetCover(win, CellWindow.Cover.LOCK);
    }

    /** The window shows the failure and offers a replay; its tag "text&&code" gives the help page the code. */
    public void showPlayFailure(int win, String text, int code) {
        CellWindow cell = playWindow.getWindow(win);
        cell.setCover(CellWindow.Cover.REFRESH, text);
        cell.setTag(text + "&&" + code);
    }

    /** The window's title becomes the text (e.g. "device-channel" once it plays). */
    public void showWindowTip(int win, String text) {
        Camera camera = playWindow.getCamera(win);
        if (camera != null) {
            camera.setName(text);
            playWindow.getWindow(win).invalidate();
        }
    }

    /** The window's instant playback plays: its cover shows the picture. */
    public void onPlaybackSuccess(int win) {
        refreshWindowState(win);
    }

    /** Covers of all windows (false: of the current page) from what they hold and their state. */
    public void refreshWindowState(boolean all) {
        int first = all ? 0 : playWindow.getCurrentPage() * playWindow.getPageCellNumber();
        int end = all ? windowCount() : Math.min(first + playWindow.getPageCellNumber(), windowCount());
        for (int pos = first; pos < end; pos++) {
            refreshWindowState(playWindow.getWinIndex(pos));
        }
    }

    public void refreshWindowState(int win) {
        setWindowState(win, playWindow.getPlayerStatus(win));
    }

    // ---- media ----

    /**
     * Records the playing window into a new file of dir; its toolbar's record button (2) blinks
     * until the recording ends (onRecordStop). The screen hears onStartResult: 0, else a failure.
     */
    public void startRecord(int win, String dir, int type) {
        if (!playWindow.startRecord(win, StorageUtils.createFilePaths(dir)[0])) {
            listener.onStartResult(-1);
            return;
        }
        playWindow.startToolbarBtnFlash(win, 2, IWindowComponent.FlashMode.Normal);
        listener.onStartResult(0);
    }

    /** Ends the window's recording; the file is written and onRecordStop follows. */
    public void stopRecord(int win, int type) {
        playWindow.stopRecord(win);
        listener.onStopResult(0);
    }

    /** A picture of the playing window into the snapshot folder, with the shutter sound (sound 0). */
    public void capture(int mode, int win) {
        String dir = StorageUtils.getRootPath() + "/snapshot/" + subDirectory;
        if (playWindow.snapShot(win, StorageUtils.createFilePaths(dir)[1]) == 1) {
            soundPlayer.play(0);
        }
    }

    /** Switches the window's sound on or off, one window sounding at a time; the screen hears onSoundChanged. */
    public void playAudio(int win) {
        if (playWindow.isAudioOpen(win)) {
            playWindow.stopAudio(win);
        } else {
            playWindow.closeAllAudio();
            playWindow.playAudio(win);
        }
        listener.onSoundChanged(playWindow.isAudioOpen(win));
    }

    /** Ends the open talk (StreamManager tells the screen). */
    public void stopTalk() {
        StreamManager.getInstance().stopTalk();
    }

    /**
     * The instant playback button: ends the instant playback that is on, else plays the device's
     * recordings of the last {@code seconds} of the selected live window's channel in that window.
     */
    public void applyPrePlaybackSeconds(int seconds) {
        if (isInstantPlayback()) {
            switchToLive(instantWin, true);
            return;
        }
        int win = playWindow.getSelectedWindowIndex();
        Camera camera = playWindow.getCamera(win);
        if (!isPlaying() || !(camera instanceof DirectBaseCamera)) {
            return;
        }
        liveCamera = (DirectBaseCamera) camera;
        DirectPBCamera playback = new DirectPBCamera();
        playback.loginParam = liveCamera.loginParam;
        playback.channel = liveCamera.channel;
        playback.setName(liveCamera.getName());
        long now = System.currentTimeMillis();
        playback.startTime = netTime(now - seconds * 1000L);
        playback.endTime = netTime(now);
        instantWin = win;
        playWindow.switchPlayer(win, true);
        playWindow.addCamera(win, playback);
        playWindow.playAsync(win);
        listener.onConfigResult(true, win);
    }

    /**
     * Forgets the window's instant playback. A window still holding its playback gets the live
     * camera back, which plays again unless stop.
     */
    public void closeInstantPlayback(int win, boolean stop) {
        if (win < 0 || win != instantWin) {
            return;
        }
        instantWin = -1;
        getToolbarFlag(win).setSuccess(false);
        if (playWindow.getCamera(win) instanceof DirectPBCamera) {
            playWindow.switchPlayer(win, false);
            playWindow.addCamera(win, liveCamera);
            if (!stop) {
                playWindow.playAsync(win);
            }
        }
        listener.onConfigResult(false, win);
    }

    /**
     * Sends a PTZ command to the window's channel (stop false starts the move, true ends it); a
     * refused start is shown with the SDK's error text.
     */
    public void ptzControl(int win, int command, byte param1, byte param2, boolean stop) {
        DeviceInfo device = getDevice(win);
        if (device == null) {
            return;
        }
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        boolean done = login.handle != 0 && INetSDK.PTZControl(login.handle,
                ((DirectBaseCamera) playWindow.getCamera(win)).channel, command, param1, param2, 0, stop);
        int error = login.handle != 0 ? INetSDK.GetLastError() : login.errorCode;
        if (login.handle != 0) {
            DeviceSessionManager.getInstance().closeSession(device.getId());
        }
        if (!done && !stop) {
            listener.onShowMessage(ErrorMessages.getMessage(error, context));
        }
    }

    // ---- play window events, relayed to the screen ----

    @Override
    public void onWindowSelected(int win) {
        listener.onWindowSelected(win);
    }

    @Override
    public void onSelectWinIndexChange(int win, int oldWin) {
        listener.onSelectWinIndexChange(win, oldWin);
    }

    @Override
    public void onWindowIndexChanged(int win) {
        listener.onWindowIndexChanged(win);
    }

    @Override
    public boolean onWindowDoubleClick(int win, int split) {
        return listener.onWindowDoubleClick(win, split);
    }

    @Override
    public void onMoveWindowBegin(int win) {
        listener.onMoveWindowBegin(win);
    }

    @Override
    public void onMovingWindow(int win, float rawX, float rawY) {
        listener.onMovingWindow(win, rawX, rawY);
    }

    @Override
    public boolean onMoveWindowEnd(int win, float rawX, float rawY) {
        return listener.onMoveWindowEnd(win, rawX, rawY);
    }

    @Override
    public void onWindowMoved(int src, int dst) {
        listener.onWindowMoved(src, dst);
    }

    @Override
    public void onWindowSwapped(int src, int dst, int page) {
        listener.onWindowSwapped(src, dst, page);
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int pageCount) {
        listener.onPageChange(newPage, oldPage, pageCount);
    }

    @Override
    public boolean onPtzTouch(int win, Direction direction) {
        return listener.onPtzTouch(win, direction);
    }

    @Override
    public void onPtzDirection(Direction direction) {
        listener.onPtzDirection(direction);
    }

    @Override
    public void onPtzRelease(Direction direction) {
        listener.onPtzRelease(direction);
    }

    @Override
    public void onPtzZoom(int win, ZoomType type) {
        listener.onPtzZoom(win, type);
    }

    @Override
    public void onWindowReconnect(int win) {
        listener.onWindowReconnect(win);
    }

    @Override
    public void onFaqClick(int win) {
        listener.onFaqClick(win);
    }

    @Override
    public void onLockClick(int win) {
        listener.onLockClick(win);
    }

    @Override
    public void onOpenSingle(int win) {
        listener.onOpenSingle(win);
    }

    @Override
    public void onPlayerResult(int win, int code, int type) {
        listener.onPlayerResult(playerIndex(win), code, type);
    }

    @Override
    public void onStreamStartRequest(int win) {
        listener.onStreamStartRequest(playerIndex(win));
    }

    @Override
    public void onStreamPlayed(int win) {
        listener.onStreamPlayed(playerIndex(win));
    }

    /** The instant playback played to its end: a closing result (type 1) of its player. */
    @Override
    public void onPlayerEnd(int win) {
        if (win == instantWin) {
            listener.onPlayerResult(playerIndex(win), 0, 1);
        }
    }

    @Override
    public void onRecordStop(int win, int err) {
        listener.onRecordStop(win, err);
    }

    // ---- helpers ----

    /** The player index of a window: from PLAYBACK_PLAYER on for the one in instant playback. */
    private int playerIndex(int win) {
        return win == instantWin ? PLAYBACK_PLAYER + win : win;
    }

    private static NET_TIME netTime(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }

    /** The play window's windows (its cells are its children). */
    private int windowCount() {
        return playWindow.getChildCount();
    }

    /** Puts the stored channel into the window as a live camera; false if it is unknown. */
    private boolean putChannel(int win, int channelId, boolean play) {
        Channel channel = ChannelManager.getInstance().getChannelById(channelId);
        DeviceInfo device = channel == null ? null : DeviceManager.getInstance().getDeviceById(channel.getDeviceId());
        if (device == null) {
            return false;
        }
        PlayRequest request = new PlayRequest();
        request.windowIndex = win;
        request.device = device;
        request.channelNum = String.valueOf(channel.getNum());
        request.isPreview = true;
        request.autoPlay = play;
        StreamManager.getInstance().addRequest(request);
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(win);
        playWindow.addFlag(win, FLAG_CELL, new PlaybackFlag(camera.getStreamType()));
        return true;
    }

    /** The channel id in each window, -1 where empty. */
    private ArrayList<Integer> snapshot() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int win = 0; win < windowCount(); win++) {
            Camera camera = playWindow.getCamera(win);
            Channel channel = camera instanceof DirectBaseCamera ? getChannel((DirectBaseCamera) camera) : null;
            ids.add(channel != null ? channel.getId() : -1);
        }
        return ids;
    }

    /** Sets the cover unless the window shows it already (its text, e.g. an error, stays). */
    private void keepOrSetCover(int win, CellWindow.Cover cover) {
        CellWindow cell = playWindow.getWindow(win);
        if (cell != null && cell.getCover() != cover) { // none on a place past the windows (9 split, page 2)
            cell.setCover(cover, null);
        }
    }
}
