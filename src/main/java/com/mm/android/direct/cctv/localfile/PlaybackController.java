package com.mm.android.direct.cctv.localfile;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.cctv.window.PlaybackEnums.PlaybackAction;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.Arrays;

/**
 * Plays one local recording file in a play window (a FileCamera) and relays the window's events
 * to the screen: span, progress, state, end; speed, pause, frame step, seek, sound, fisheye and
 * snapshot on the window.
 */
public class PlaybackController implements IWindowListener, IPlayerEventListener {

    private static final float MIN_SPEED = 0.125f;
    private static final float MAX_SPEED = 8f;

    private PlaybackListener listener;
    private SoundPlayer soundPlayer;
    private String subFolder = "";
    private PlayWindow playWindow;
    private float[] speeds = {1f};

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    public void setSubFolder(String subFolder) {
        this.subFolder = subFolder;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    public void setWindowCount(int count) {
        speeds = new float[count];
        Arrays.fill(speeds, 1f);
    }

    /** Starts the file in window 0; 1 = started, else the error (no such file). */
    public int playFile(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        FileCamera camera = new FileCamera(path);
        playWindow.addCamera(0, camera);
        playWindow.playAsync(0);
        return 1;
    }

    /** The window plays: its title is the file's name. */
    public void handlePlaySuccess(int win, String name) {
        if (name != null) {
            playWindow.setToolbarText(win, name);
        }
    }

    /** The file could not be played: the window says so and offers a retry. */
    public void handlePlayError(int win, String message) {
        playWindow.getWindow(win).setCover(CellWindow.Cover.REFRESH, message);
    }

    public void updatePlayerState(int win, int state, float speed) {
        speeds[win] = speed;
        if (listener != null) {
            listener.onPlayStateChanged(win, state);
        }
    }

    public void setPlaybackAction(PlaybackAction action, int win, String text) {
        CellWindow.Cover cover = action == PlaybackAction.REPLAY ? CellWindow.Cover.REPLAY
                : action == PlaybackAction.REFRESH ? CellWindow.Cover.REFRESH
                : action == PlaybackAction.PROGRESS ? CellWindow.Cover.PROGRESS : CellWindow.Cover.NONE;
        playWindow.getWindow(win).setCover(cover, text);
    }

    /** The stand-in window draws no toolbar controls to show or hide. */
    public void setControlsVisible(boolean visible) {
    }

    /** Jumps to an absolute time (seconds since the epoch) of the file. */
    public void seekTo(int win, long seconds) {
        FileCamera camera = (FileCamera) playWindow.getCamera(win);
        if (camera != null) {
            playWindow.seek(win, seconds - camera.startSeconds);
        }
    }

    public void pause(int win) {
        playWindow.pause(win);
    }

    public void toggleSound(int win) {
        if (playWindow.isAudioOpen(win)) {
            playWindow.stopAudio(win);
        } else {
            playWindow.playAudio(win);
        }
        listener.onSoundStateChanged(playWindow.isAudioOpen(win));
    }

    public void toggleFishEye(int win) {
        if (playWindow.isFishEye(win)) {
            playWindow.disableFishEye(win);
        } else {
            playWindow.enableFishEye(win);
        }
        listener.onFishEyeStateChanged(playWindow.isFishEye(win));
    }

    /** A picture of the window into the snapshot folder, with the shutter sound (sound 0). */
    public void capture(int mode, int win) {
        String dir = StorageUtils.getRootPath() + "/snapshot/" + subFolder;
        if (playWindow.snapShot(win, StorageUtils.createFilePaths(dir)[1]) == 1) {
            if (soundPlayer != null) {
                soundPlayer.play(0);
            }
        } else {
            listener.onAvailabilityChanged(false, R.string.preview_snapshot_failed);
        }
    }

    /** Pauses a playing window, resumes a paused one and plays a stopped one from the start. */
    public void togglePlay(int win) {
        int status = playWindow.getPlayerStatus(win);
        if (status == PlayWindow.STATUS_PLAYING) {
            playWindow.pause(win);
        } else if (status == PlayWindow.STATUS_PAUSED) {
            playWindow.resume(win);
        } else if (status == PlayWindow.STATUS_STOPPED && playWindow.getCamera(win) != null) {
            playWindow.playAsync(win);
        }
    }

    /** Doubles or halves the speed (1/8 to 8); the window's title shows it. */
    public void changeSpeed(int win, boolean faster, String name) {
        float speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, faster ? speeds[win] * 2 : speeds[win] / 2));
        speeds[win] = speed;
        playWindow.setPlaySpeed(win, speed);
        String text = speed >= 1 ? "x" + (int) speed : "x1/" + (int) (1 / speed);
        playWindow.setToolbarText(win, (name == null ? "" : name + " ") + text);
    }

    public void playNextFrame(int win) {
        playWindow.playNextFrame(win);
    }

    public void stopAll() {
        for (int i = 0; i < speeds.length; i++) {
            playWindow.stop(i);
            listener.onPlaybackStopped(i);
        }
    }

    // ---- the play window's events ----

    @Override
    public void onPlayerResult(int win, int code, int type) {
        listener.onPlayerResult(win, code, type);
    }

    @Override
    public void onStreamStartRequest(int win) {
        listener.onStreamStartRequest(win);
    }

    /** The file plays: its span goes to the screen, at the speed chosen. */
    @Override
    public void onStreamPlayed(int win) {
        FileCamera camera = (FileCamera) playWindow.getCamera(win);
        playWindow.setPlaySpeed(win, speeds[win]);
        playWindow.getWindow(win).setCover(CellWindow.Cover.NONE, null);
        listener.onTimeRangeUpdate(win, new Time(camera.startSeconds), new Time(camera.endSeconds));
        listener.onStreamPlayed(win);
    }

    @Override
    public void onPlayerStatus(int win, int status) {
        listener.onPlayStateChanged(win, status);
    }

    @Override
    public void onPlayerTime(int win, Time time) {
        listener.onProgressUpdate(win, time);
    }

    @Override
    public void onPlayerEnd(int win) {
        listener.onPlaybackFinished(win);
    }

    @Override
    public void onRecordStop(int win, int err) {
        listener.onRecordStop(win, err);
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
    public void onPageChange(int page, int oldPage, int pageCount) {
        listener.onPageChange(page, oldPage, pageCount);
    }

    @Override
    public void onMoveWindowBegin(int win) {
        listener.onMoveWindowBegin(win);
    }

    @Override
    public void onMovingWindow(int win, float x, float y) {
        listener.onMovingWindow(win, x, y);
    }

    @Override
    public boolean onMoveWindowEnd(int win, float x, float y) {
        return listener.onMoveWindowEnd(win, x, y);
    }

    /** A tap on the replay or refresh cover plays the file again. */
    @Override
    public void onWindowReconnect(int win) {
        togglePlay(win);
    }
}
