/*
 * Connects the cloud playback screen to the play window, and every call targets window 0.
 * startPlay builds a CloudRecordCamera from the record and password, puts up the progress cover,
 * disables seeking and starts asynchronously. Player callbacks then drive the view: result 4
 * reports the start, time ticks clear the cover, and a stopped status and the end are passed on.
 * setPlayWindow must be called before startPlay or any click except back; setSoundPlayer is
 * optional. release stops recording and playback, while destroy detaches the listener and removes
 * the camera.
 */
package com.mm.android.direct.cloud.playback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.CloudRecordCamera;
import com.mm.Api.Time;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Plays one cloud recording in window 0 of the play window: play and pause, sound, capture,
 * record, back, and the password dialog when the cloud refuses the recording's password.
 */
public class PlaybackCloudPresenter implements View.OnClickListener, IWindowListener, IPlayerEventListener {

    private final Context context;
    private final PlaybackListener view;
    private final String deviceSn;
    private PlayWindow playWindow;
    private SoundPlayer soundPlayer;
    /**
     * The last started record is kept so that togglePlay can set the playback up again after a
     * stop or an end.
     */
    private RecordInfo record;

    public PlaybackCloudPresenter(Context context, PlaybackListener view, String deviceSn) {
        this.context = context;
        this.view = view;
        this.deviceSn = deviceSn;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    /** Opens the recording in window 0 with the password of its cloud stream. */
    public void startPlay(RecordInfo record, String password) {
        this.record = record;
        CloudRecordCamera camera = new CloudRecordCamera(record.getDeviceSn(), record.getChannel(),
                record.getStartTime(), record.getEndTime());
        // Any encrypt mode other than 0 counts as encrypted. The password is set either way.
        camera.setEncrypt(record.getEncryptMode() != 0);
        camera.setPsk(password);
        DeviceEntity device = DeviceDao.getInstance(context, AccountManager.getInstance().getUsername(3))
                .getDeviceBySN(record.getDeviceSn());
        // When the device is missing from the account's cache, the serial number serves as the
        // name.
        camera.setName(device == null ? record.getDeviceSn() : device.getDeviceName());
        playWindow.addCamera(0, camera);
        // The progress cover and the disabled seek bar stay until a time tick clears the cover and
        // onPlaySuccess enables seeking.
        updatePlayState(PlaybackEnums.PlaybackAction.PROGRESS, 0, "");
        view.setSeekEnabled(false);
        playWindow.playAsync(0);
    }

    public void stopPlay() {
        // This tolerates a missing play window, so it can be called before setPlayWindow.
        if (playWindow != null) {
            playWindow.stopAsync(0);
        }
        view.setSeekEnabled(false);
    }

    public void updatePlayState(PlaybackEnums.PlaybackAction action, int win, String text) {
        // The action maps through PlaybackEnums.toCover. For example, PLAYING has no case there
        // and falls to NONE, which removes the cover.
        playWindow.getWindow(win).setCover(PlaybackEnums.toCover(action), text);
    }

    /** The recording plays: the bar can seek. */
    public void onPlaySuccess() {
        view.setSeekEnabled(true);
        // The sound icon follows the window's real audio state, not an assumed default.
        view.updateSoundIcon(playWindow.isAudioOpen(0));
    }

    /** The cloud refused the password: asks for the device's cloud password (again, if one was already given). */
    public void onWindowEvent(FragmentManager fragmentManager, boolean passwordConfirmed) {
        // True means a password had already been entered, so the "wrong password" toast comes
        // before asking again.
        if (passwordConfirmed) {
            Toast.makeText(context, R.string.cloud_pwd_wrong, Toast.LENGTH_SHORT).show();
        }
        CloudPwdDialogFragment dialog = new CloudPwdDialogFragment();
        Bundle args = new Bundle();
        args.putString("devSN", deviceSn);
        args.putBoolean("needDeleteForgetPwd", true);
        dialog.setArguments(args);
        // The new password comes back as an EventBus event from the dialog, not through this
        // presenter.
        dialog.show(fragmentManager, "cloudPwdDialogFragment");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and start work in any state. The other buttons need the window to be playing or
        // paused, and otherwise show a toast.
        if (id == R.id.playback_cloud_back) {
            view.goBack();
        } else if (id == R.id.playback_cloud_menu_start) {
            togglePlay();
        } else if (playWindow.getPlayerStatus(0) != PlayWindow.STATUS_PLAYING && playWindow.getPlayerStatus(0) != PlayWindow.STATUS_PAUSED) {
            Toast.makeText(context, R.string.cloud_record_not_playing, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.playback_cloud_menu_sound) {
            if (playWindow.isAudioOpen(0)) {
                playWindow.stopAudio(0);
            } else {
                playWindow.playAudio(0);
            }
            view.updateSoundIcon(playWindow.isAudioOpen(0));
        } else if (id == R.id.playback_cloud_menu_capture) {
            String dir = StorageUtils.getRootPath() + "/snapshot/";
            // A return value of 1 counts as a capture. The shutter sound plays only then, and only
            // if a sound player was set.
            boolean taken = playWindow.snapShot(0, StorageUtils.createFilePaths(dir)[1]) == 1;
            if (taken && soundPlayer != null) {
                soundPlayer.play(0);
            }
            Toast.makeText(context, taken ? R.string.cloud_capture_done : R.string.preview_snapshot_failed,
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.playback_cloud_menu_record) {
            if (playWindow.isRecording(0)) {
                // Stopping the recording also deselects the button, keeping it in step with
                // isRecording.
                playWindow.stopRecord(0);
                v.setSelected(false);
            } else {
                String dir = StorageUtils.getRootPath() + "/video/";
                // The button is shown selected only when startRecord reports success.
                v.setSelected(playWindow.startRecord(0, StorageUtils.createFilePaths(dir)[0]));
            }
        }
    }

    /** Pauses a playing recording, resumes a paused one, plays a stopped or ended one again. */
    private void togglePlay() {
        int status = playWindow.getPlayerStatus(0);
        if (status == PlayWindow.STATUS_PLAYING) {
            playWindow.pause(0);
            // The view gets state 1 after a pause and state 0 after a resume, using
            // PlaybackListener's state codes.
            view.onPlayStateChanged(1);
        } else if (status == PlayWindow.STATUS_PAUSED) {
            playWindow.resume(0);
            view.onPlayStateChanged(0);
        } else if (record != null) {
            // Any other status, such as stopped or ended, asks the view to set playback up again.
            // Before any startPlay, record is null and nothing happens.
            view.setupPlayback();
        }
    }

    @Override
    public void onWindowSelected(int win) {
        view.toggleMenu();
    }

    @Override
    public void onPlayerResult(int win, int code, int type) {
        // 4: the cloud stream plays; 7: its password was refused (the password event asks again)
        if (code == 4) {
            view.onPlayStarted(win);
        } else if (code != 7) {
            // Results other than 4 and 7 reach the view as event -1, with the result code passed
            // as the extra.
            view.onPlayWindowEvent(win, -1, code);
        }
    }

    @Override
    public void onPlayerEvent(int win, int code, int extra) {
        view.onPlayWindowEvent(win, code, extra);
    }

    @Override
    public void onPlayerStatus(int win, int status) {
        // Only the stopped status is passed on; pause and resume already report their states from
        // togglePlay.
        if (status == PlayWindow.STATUS_STOPPED) {
            view.onPlayStateChanged(2);
        }
    }

    @Override
    public void onPlayerTime(int win, Time time) {
        // the time runs (again after a seek): no loading cover
        updatePlayState(PlaybackEnums.PlaybackAction.PLAYING, win, "");
        view.onTimeChanged(win, time);
    }

    @Override
    public void onPlayerEnd(int win) {
        view.onPlayEnded(win);
    }

    public void release() {
        if (playWindow != null) {
            // Any recording is ended before the stream it records is stopped.
            playWindow.stopRecord(0);
            playWindow.stopAsync(0);
        }
    }

    public void destroy() {
        if (playWindow != null) {
            // The listener is detached before the camera is removed, so callbacks arriving after
            // removal no longer reach the view.
            playWindow.setPlayerEventListener(null);
            playWindow.removeCamera(0);
        }
    }
}
