package com.mm.android.direct.cctv.playbackimage;

import android.util.Pair;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.common.time.TimeUtils;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.model.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picture playback of a channel's recordings in a span: it finds the recordings, then opens a
 * playback stream of them and takes one picture of it each step, written as a file of the
 * snapshot folder and handed to the listener. Pause, seek and the end follow the stream.
 */
public class PlaybackController {

    /** Time between two pictures. */
    private static final long STEP_MS = 1000;

    private final Object lock = new Object();
    private PlaybackListener listener;
    private String snapshotDir;
    private String dirPrefix = "";
    private DeviceInfo device;
    private int channelNum;
    private NET_TIME startTime;
    private NET_TIME endTime;
    /** The run going on (a new one replaces it); 0 = none. */
    private int run;
    private long playHandle;
    private boolean paused;
    private String picture;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setSnapshotDir(String snapshotDir) {
        this.snapshotDir = snapshotDir;
    }

    /** The sub folder of the snapshot folder that saved pictures go to ("alarmbox/"). */
    public void setDirPrefix(String dirPrefix) {
        this.dirPrefix = dirPrefix;
    }

    /**
     * A cloud device's channel: the device is reached by its serial number through the cloud, with its
     * password decrypted by the account key; then as startDevicePlayback.
     */
    public void startCloudPlayback(DeviceInfo device, int channelNum, NET_TIME start, NET_TIME end) {
        device.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(),
                device.getPassword()));
        startDevicePlayback(device, channelNum, start, end);
    }

    /** Plays on the calling thread (a worker) until it is stopped or reaches the end. */
    public void startDevicePlayback(DeviceInfo device, int channelNum, NET_TIME start, NET_TIME end) {
        this.device = device;
        this.channelNum = channelNum;
        this.startTime = start;
        this.endTime = end;
        play();
    }

    private void play() {
        int myRun;
        synchronized (lock) {
            myRun = ++run;
            paused = false;
            picture = null;
        }
        LoginHandle login = DeviceSessionManager.getInstance().login(device);
        if (login.handle == 0) {
            message(3, login.errorCode);
            return;
        }
        long handle = open(login.handle);
        if (handle != 0) {
            synchronized (lock) {
                playHandle = handle;
            }
            showPictures(myRun, handle);
            INetSDK.StopPlayBack(handle);
            synchronized (lock) {
                if (run == myRun) {
                    playHandle = 0;
                }
            }
        }
        DeviceSessionManager.getInstance().closeSession(device.getId());
    }

    /** Checks the right, finds the recordings and opens the stream; 0 after telling why not. */
    private long open(long login) {
        List<String> rights = new ArrayList<String>();
        if (INetSDK.QueryUserRights(login, rights, 3000) && !rights.contains("Replay")) {
            message(7, 0);
            return 0;
        }
        NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[100];
        int count = INetSDK.QueryRecordFile(login, channelNum, 0, startTime, endTime, null, files, 5000);
        if (count == 0) {
            int error = INetSDK.GetLastError();
            message(error == INetSDK.NET_NO_RECORD_FOUND ? 1 : 3, error);
            return 0;
        }
        ArrayList<Pair<NET_TIME, NET_TIME>> clips = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        for (NET_RECORDFILE_INFO file : Arrays.asList(files).subList(0, count)) {
            clips.add(new Pair<NET_TIME, NET_TIME>(file.starttime, file.endtime));
        }
        long handle = INetSDK.PlayBackByTimeEx(login, channelNum, startTime, endTime, 0);
        if (handle == 0) {
            message(3, INetSDK.GetLastError());
            return 0;
        }
        PlaybackListener l = listener;
        if (l != null) {
            l.onTimeClipsReady(clips);
            l.onChannelOpened(device, channelNum);
            l.onLoadingChanged(true);
        }
        return handle;
    }

    /** A picture of the stream each step while this run lasts and plays; the end of the span ends it. */
    private void showPictures(int myRun, long handle) {
        while (true) {
            synchronized (lock) {
                if (run != myRun) {
                    return;
                }
                if (paused) {
                    waitStep();
                    continue;
                }
            }
            NET_TIME shown = new NET_TIME();
            NET_TIME last = new NET_TIME();
            String path = snapshotDir + System.currentTimeMillis() + ".jpg";
            if (!INetSDK.GetPlayBackOsdTime(handle, shown, last) || !INetSDK.CapturePicture(handle, path)) {
                message(5, INetSDK.GetLastError());
                return;
            }
            PlaybackListener l;
            synchronized (lock) {
                if (run != myRun) {
                    return;
                }
                picture = path;
                l = listener;
            }
            if (l != null) {
                l.onSnapshotReady(path);
                l.onTimeUpdate(0, shown);
            }
            if (TimeUtils.toTimestamp(shown) >= TimeUtils.toTimestamp(last)) {
                if (l != null) {
                    l.onPlaybackEnded();
                }
                return;
            }
            synchronized (lock) {
                waitStep();
            }
        }
    }

    /** Waits a step, or less when a pause, seek or stop wakes it; holds the lock. */
    private void waitStep() {
        try {
            lock.wait(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends the run (no picture is shown then); its stream and login are closed on its thread. */
    public void stop() {
        synchronized (lock) {
            run++;
            playHandle = 0;
            picture = null;
            lock.notifyAll();
        }
    }

    /** Saves the picture shown into the snapshot folder, with the shutter sound; false if there is none. */
    public boolean capture() {
        String shown;
        synchronized (lock) {
            shown = picture;
        }
        if (shown == null) {
            return false;
        }
        String path = StorageUtils.createFilePaths(StorageUtils.getRootPath() + "/snapshot/" + dirPrefix)[1];
        try {
            new File(path).getParentFile().mkdirs();
            Files.copy(new File(shown).toPath(), new File(path).toPath());
        } catch (IOException e) {
            return false;
        }
        SoundPlayer.getInstance().play(0);
        return true;
    }

    /** Pauses or resumes; after a stop (the end) it plays the span again from its start. */
    public void togglePause() {
        long handle;
        synchronized (lock) {
            handle = playHandle;
            if (handle != 0) {
                paused = !paused;
                lock.notifyAll();
            }
        }
        if (handle == 0) {
            if (device != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }).start();
            }
            return;
        }
        INetSDK.PausePlayBack(handle, paused);
        PlaybackListener l = listener;
        if (l != null) {
            l.onLoadingChanged(!paused);
        }
    }

    /** Jumps to a time, in seconds since the epoch. */
    public void seekTo(int seconds) {
        synchronized (lock) {
            if (playHandle != 0) {
                INetSDK.SeekPlayBack(playHandle, seconds - TimeUtils.toTimestamp(startTime), 0);
                lock.notifyAll();
            }
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    private void message(int type, int error) {
        PlaybackListener l = listener;
        if (l != null) {
            l.onPlayerMessage(type, error);
        }
    }
}
