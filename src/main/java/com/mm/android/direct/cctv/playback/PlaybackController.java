package com.mm.android.direct.cctv.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.cctv.window.PlaybackEnums.PlaybackAction;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.common.time.TimeUtils;
import com.mm.core.media.session.DeviceSessionListener;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the recordings of device channels (the cloud account's too) in the windows of the playback
 * screen: each window gets a device-playback camera of its channel and span, with the recordings found
 * there (its WindowPlaybackState, flag "winCell"). It relays the play window's events to the screen.
 */
public class PlaybackController implements IWindowListener, IPlayerEventListener, DeviceSessionListener {

    /** How many channels were picked at once; the ones after the first wait in taskList. */
    public static int taskCount;
    public static List<PlaybackTaskInfo> taskList = new ArrayList<PlaybackTaskInfo>();

    static final float[] SPEEDS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f, 8f};
    static final int NORMAL_SPEED = 3;
    private static final String FLAG_STATE = "winCell";
    private static final String FLAG_FRAME = "framePlay";
    /** Cloud-account channel ids start here. */
    private static final int CLOUD_ID = 1000000;
    private static final int MAX_RECORDS = 256;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlaybackWindowListener listener;
    private PlayWindow playWindow;
    private SoundPlayer soundPlayer;
    private String subDirectory = "";
    /** The window whose play result starts the next waiting channel, or -1. */
    private int multiWindow = -1;
    private boolean active = true;

    public PlaybackController() {
        DeviceSessionManager.getInstance().addListener(this);
    }

    public void setListener(PlaybackWindowListener listener) {
        this.listener = listener;
    }

    /** The folder under the snapshot folder that captures go to (e.g. "alarmbox/"). */
    public void setSubDirectory(String subDirectory) {
        this.subDirectory = subDirectory;
    }

    /** Sound 0 is the shutter of a capture. */
    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    public void selectWindow(int win) {
        playWindow.setCellSelected(win);
    }

    /** Waiting channels open only while the screen is active (not stopped, no device lost). */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStopped(boolean stopped) {
        active = !stopped;
    }

    public void release() {
        DeviceSessionManager.getInstance().removeListener(this);
        worker.shutdownNow();
    }

    // ---- opening ----

    /**
     * Puts a playback camera of the channel into the window and, once the recordings of the span are
     * known, plays it from the span's start; the result comes through onPlayerResult. isMulti: the
     * result opens the next channel of taskList.
     */
    public void startPlayback(final int win, int channelId, NET_TIME start, NET_TIME end, int type, boolean isMulti) {
        if (isMulti) {
            multiWindow = win;
        }
        Channel channel = ChannelManager.getInstance().getChannelById(channelId);
        DeviceInfo device = channel == null ? null : DeviceManager.getInstance().getDeviceById(channel.getDeviceId());
        play(win, channelId, device, channel, start, end, type);
    }

    /**
     * A channel of the cloud account (its ChannelDao row is the id less 1000000): its device is reached
     * by its serial number through the cloud, with its password decrypted by the account key; the rest
     * is as for a device's channel.
     */
    public void startCloudPlayback(int win, int channelId, NET_TIME start, NET_TIME end, int type, boolean isMulti,
            Context context, String username) {
        if (isMulti) {
            multiWindow = win;
        }
        ChannelEntity channel = ChannelDao.getInstance(context, username).getChannelEntityById(channelId - CLOUD_ID);
        DeviceEntity entity = channel == null ? null : DeviceDao.getInstance(context, username).getDeviceBySN(channel.getDeviceSN());
        DeviceInfo device = entity == null ? null : entity.toDevice();
        if (device != null) {
            device.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(),
                    device.getPassword()));
        }
        play(win, channelId, device, channel == null ? null : channel.toChannel(), start, end, type);
    }

    private void play(final int win, int channelId, final DeviceInfo device, Channel channel, NET_TIME start,
            NET_TIME end, int type) {
        if (device == null) {
            notFound(win);
            return;
        }
        final DirectPBCamera camera = new DirectPBCamera();
        camera.loginParam.deviceID = String.valueOf(device.getId());
        camera.loginParam.address = device.getAddress();
        camera.loginParam.port = device.getPort();
        camera.loginParam.userName = device.getUserName();
        camera.loginParam.password = device.getPassword();
        camera.channel = channel.getNum();
        camera.startTime = start;
        camera.endTime = end;
        camera.recordType = type;
        camera.setName(device.getDeviceName() + "-" + channel.getName());
        playWindow.addCamera(win, camera);
        final WindowPlaybackState state = new WindowPlaybackState(channelId, start, end);
        playWindow.addFlag(win, FLAG_STATE, state);
        playWindow.addFlag(win, FLAG_FRAME, false);
        setWindowState(PlaybackAction.PROGRESS, win, null);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<NET_RECORDFILE_INFO> records = queryRecords(device, camera);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playWindow.getCamera(win) == camera) {
                            state.setRecords(records);
                            playWindow.playAsync(win);
                        }
                    }
                });
            }
        });
    }

    private void notFound(int win) {
        setWindowState(PlaybackAction.REFRESH, win, playWindow.getContext().getString(R.string.push_chn_not_exist));
        if (win == multiWindow) {
            startNextTask();
        }
    }

    /** On the worker: the recordings of the camera's channel, type and span (none if the device is not reached). */
    private static List<NET_RECORDFILE_INFO> queryRecords(DeviceInfo device, DirectPBCamera camera) {
        List<NET_RECORDFILE_INFO> records = new ArrayList<NET_RECORDFILE_INFO>();
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            return records;
        }
        NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[MAX_RECORDS];
        int count = INetSDK.QueryRecordFile(login.handle, camera.channel, camera.recordType, camera.startTime,
                camera.endTime, null, files, 5000);
        records.addAll(Arrays.asList(files).subList(0, count));
        DeviceSessionManager.getInstance().closeSession(device.getId());
        return records;
    }

    /** Opens the next waiting channel of a multiple choice. */
    private void startNextTask() {
        multiWindow = -1;
        if (!active || taskList.isEmpty()) {
            return;
        }
        PlaybackTaskInfo task = taskList.remove(0);
        if (task.channelId >= CLOUD_ID) {
            startCloudPlayback(task.win, task.channelId, task.startTime, task.endTime, task.playbackType, task.isMulti,
                    playWindow.getContext(), AccountManager.getInstance().getUsername(3));
        } else {
            startPlayback(task.win, task.channelId, task.startTime, task.endTime, task.playbackType, task.isMulti);
        }
    }

    // ---- window state ----

    public void setWindowState(PlaybackAction action, int win, String text) {
        playWindow.getWindow(win).setCover(PlaybackEnums.toCover(action), text);
    }

    /** The window plays: its toolbar shows the title ("device-channel"). */
    public void onPlaySuccess(int win, String title) {
        playWindow.setToolbarText(win, title);
    }

    /** The window could not play: a refresh cover (the "+" if it holds nothing) with the text. */
    public void onPlayFailed(int win, String text) {
        playWindow.getWindow(win).setCover(playWindow.isCameraExist(win) ? CellWindow.Cover.REFRESH
                : CellWindow.Cover.ADD, text);
    }

    /** A text on the window's cover, which stays as it is. */
    public void setWindowMessage(int win, String text) {
        CellWindow cell = playWindow.getWindow(win);
        cell.setCover(cell.getCover(), text);
    }

    private WindowPlaybackState state(int win) {
        return (WindowPlaybackState) playWindow.getFlag(win, FLAG_STATE);
    }

    /** The channel ids the windows play. */
    public ArrayList<Integer> getOpenChannels() {
        ArrayList<Integer> channels = new ArrayList<Integer>();
        for (int win = 0; win < playWindow.getChildCount(); win++) {
            if (playWindow.getCamera(win) instanceof DirectPBCamera && state(win) != null) {
                channels.add(state(win).channelId);
            }
        }
        return channels;
    }

    public Channel getChannel(int win) {
        WindowPlaybackState state = state(win);
        return playWindow.isCameraExist(win) && state != null ? ChannelManager.getInstance().getChannelById(state.channelId)
                : null;
    }

    /** The window's stream is open or opening. */
    public boolean isOpened(int win) {
        return playWindow.getPlayerStatus(win) != PlayWindow.STATUS_STOPPED;
    }

    // ---- stopping ----

    /** Stops and empties the window; text (if any) shows on its "+". */
    public void stopPlay(int win, String text) {
        if (win == multiWindow) {
            multiWindow = -1;
        }
        playWindow.removeCamera(win);
        if (!TextUtils.isEmpty(text)) {
            setWindowMessage(win, text);
        }
    }

    /** Stops and empties every window; no waiting channel opens any more. */
    public void stopAll() {
        taskList.clear();
        multiWindow = -1;
        for (int win = 0; win < playWindow.getChildCount(); win++) {
            if (playWindow.isCameraExist(win)) {
                playWindow.removeCamera(win);
            }
        }
        listener.onPageRefresh(-1);
    }

    // ---- play controls ----

    public void playOrPause(int win) {
        int status = playWindow.getPlayerStatus(win);
        if (status == PlayWindow.STATUS_PLAYING) {
            playWindow.pause(win);
        } else if (status == PlayWindow.STATUS_PAUSED) {
            playWindow.addFlag(win, FLAG_FRAME, false);
            playWindow.resume(win);
        } else if (status == PlayWindow.STATUS_STOPPED && playWindow.isCameraExist(win)) {
            playWindow.playAsync(win);
        }
    }

    /** One frame on; the window stays paused ("framePlay") until play is pressed. */
    public void playFrame(int win) {
        int status = playWindow.getPlayerStatus(win);
        if (status == PlayWindow.STATUS_PLAYING || status == PlayWindow.STATUS_PAUSED) {
            playWindow.addFlag(win, FLAG_FRAME, true);
            playWindow.playNextFrame(win);
        }
    }

    /** One speed step slower or faster (1/8 to 8 times); the toolbar shows text with the speed. */
    public void changeSpeed(int win, boolean faster, String text) {
        WindowPlaybackState state = state(win);
        if (state == null || !playWindow.isStreamPlayed(win)) {
            return;
        }
        state.speed = Math.max(0, Math.min(SPEEDS.length - 1, state.speed + (faster ? 1 : -1)));
        playWindow.setPlaySpeed(win, SPEEDS[state.speed]);
        float speed = SPEEDS[state.speed];
        String label = speed >= 1 ? "x" + (int) speed : "x1/" + Math.round(1 / speed);
        playWindow.setToolbarText(win, state.speed == NORMAL_SPEED ? text : text + " " + label);
    }

    /** Back to a speed (the window's player state given is not needed by the stand-in's player). */
    public void setPlaySpeed(int win, int playerState, float speed) {
        WindowPlaybackState state = state(win);
        if (state != null) {
            state.speed = Arrays.binarySearch(SPEEDS, speed);
            playWindow.setPlaySpeed(win, speed);
        }
    }

    /**
     * The offset from the window's span start to play a picked time at (seconds since the epoch),
     * or -1 if nothing is recorded there.
     */
    public long getSeekTime(long timeStamp, WindowPlaybackState state) {
        long start = TimeUtils.toTimestamp(state.startTime);
        if (timeStamp < start || timeStamp >= TimeUtils.toTimestamp(state.endTime)) {
            return -1;
        }
        for (NET_RECORDFILE_INFO record : state.getRecords()) {
            if (TimeUtils.toTimestamp(record.starttime) <= timeStamp && timeStamp < TimeUtils.toTimestamp(record.endtime)) {
                return timeStamp - start;
            }
        }
        return -1;
    }

    public void seek(int win, long offset) {
        playWindow.seek(win, offset);
    }

    /** The stand-in player seeks at once, so no seek is ever left to stop. */
    public void stopSeek() {
    }

    public void toggleSound(int win) {
        if (playWindow.isAudioOpen(win)) {
            playWindow.stopAudio(win);
        } else {
            playWindow.closeAllAudio();
            playWindow.playAudio(win);
        }
        listener.updateSoundIcon(playWindow.isAudioOpen(win));
    }

    public void toggleFishEye(int win) {
        WindowPlaybackState state = state(win);
        if (state == null) {
            return;
        }
        if (state.fishEye) {
            playWindow.disableFishEye(win);
            state.fishEye = false;
        } else {
            state.fishEye = playWindow.enableFishEye(win);
        }
        listener.updateFisheyeIcon(state.fishEye);
    }

    /** A picture of the playing window into the snapshot folder, with the shutter sound (sound 0). */
    public void capture(int mode, int win) {
        String dir = StorageUtils.getRootPath() + "/snapshot/" + subDirectory;
        boolean taken = playWindow.snapShot(win, StorageUtils.createFilePaths(dir)[1]) == 1;
        if (taken && soundPlayer != null) {
            soundPlayer.play(0);
        }
        listener.onStreamError(taken, R.string.preview_snapshot_failed);
    }

    /** Records the playing window into a new file of dir; the toolbar's record button (1) blinks until it ends. */
    public void startRecord(int win, String dir, int type) {
        boolean started = playWindow.startRecord(win, StorageUtils.createFilePaths(dir)[0]);
        if (started) {
            playWindow.startToolbarBtnFlash(win, 1, IWindowComponent.FlashMode.Normal);
        }
        listener.onStreamError(started, R.string.error_record_start);
    }

    /** Ends the window's recording (type 1 by the user, 2 on close); onRecordStop follows. */
    public void stopRecord(int win, int type) {
        playWindow.stopRecord(win);
    }

    // ---- play window events ----

    @Override
    public void onPlayerResult(int win, int code, int type) {
        listener.onPlayerResult(win, code, type);
        if (win == multiWindow) {
            startNextTask();
        }
    }

    @Override
    public void onPlayerStatus(int win, int status) {
        listener.onPlayStatusChanged(win, status);
    }

    @Override
    public void onPlayerTime(int win, Time time) {
        listener.onPlayTimeUpdate(win, time);
    }

    @Override
    public void onPlayerEnd(int win) {
        listener.onRecordStartFound(win);
    }

    @Override
    public void onRecordStop(int win, int err) {
        listener.onRecordStop(win, err);
    }

    @Override
    public void onStreamStartRequest(int win) {
        listener.onStreamStartRequest(win);
    }

    @Override
    public void onStreamPlayed(int win) {
        listener.onStreamPlayed(win);
    }

    @Override
    public void onWindowSelected(int win) {
        listener.onWindowSelected(win);
    }

    @Override
    public void onSelectWinIndexChange(int win, int oldWin) {
        listener.onSelectWinIndexChange(win, oldWin);
    }

    @Override
    public void onOpenSingle(int win) {
        listener.onAddWindowRequested(win);
    }

    @Override
    public void onWindowReconnect(int win) {
        listener.onPlayRequested(win);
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
    public void onPageChange(int newPage, int oldPage, int pageCount) {
        listener.onPageChange(newPage, oldPage, pageCount);
    }

    /** The device's windows stop and show a refresh cover; the screen says why. */
    @Override
    public void onDisconnect(String devIp, int errorId, int deviceId) {
        int channel = -1;
        for (int win = 0; win < playWindow.getChildCount(); win++) {
            if (playWindow.getCamera(win) instanceof DirectPBCamera
                    && String.valueOf(deviceId).equals(((DirectPBCamera) playWindow.getCamera(win)).loginParam.deviceID)) {
                channel = ((DirectPBCamera) playWindow.getCamera(win)).channel;
                playWindow.stopAsync(win);
                setWindowState(PlaybackAction.REFRESH, win, null);
            }
        }
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (channel >= 0 && device != null) {
            listener.onDeviceDisconnected(device.getDeviceName(), channel, deviceId);
        }
    }
}
