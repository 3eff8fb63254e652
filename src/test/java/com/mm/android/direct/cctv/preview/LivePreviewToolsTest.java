/*
 * Robolectric tests that work the live preview's toolbar through the PreviewTesting helpers,
 * against the simulated devices. Each test checks both the app's views and what the simulator
 * reports: stream types, open streams, talks, key frames and recordings. Most tests store the
 * recorder, open its first two channels and tap window 1, so each tool acts on that selected
 * window. Before an action whose toast a test waits for, the shared toast shadow is reset. The
 * instant-playback test adds a recording to the simulated recorder and takes it out again in a
 * finally block.
 */
package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.Simulator;
import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;
import com.mm.uc.RecordFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The tools of the live preview (record, snapshot, talk, audio, stream, instant playback). */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewToolsTest {

    private static final int PLAYING = PlayWindow.STATUS_PLAYING;

    /**
     * The process keeps device logins from one test to the next, so every test ends them all when
     * it finishes.
     */
    @After
    public void logOut() {
        logoutAll();
    }

    /** The recorder stored, its first two channels playing. */
    private static void twoPlaying() {
        // subList returns a List, but open takes an ArrayList, so the first two channel ids are
        // copied into one; for ids [a, b, c, d] the preview opens [a, b].
        open(new ArrayList<Integer>(addRecorder().subList(0, 2)));
        // Blocks until windows 0 and 1 both report PLAYING.
        waitStatus(PLAYING, PLAYING);
    }

    @Test
    public void soundSwitchesTheSelectedWindowsAudio() {
        twoPlaying();
        // Selects window 1, so the sound button acts on channel 1 and not on the default window 0.
        tap(1);
        click(R.id.menu_sound);
        assertTrue(playWindow().isAudioOpen(1));
        // icon gives the resource id that the button's drawable was created from.
        assertEquals(R.drawable.menu_first_soundon, icon(R.id.menu_sound));
        assertTrue(app.findViewById(R.id.menu_hor_sound).isSelected());

        tap(0); // one window sounds at a time
        click(R.id.menu_sound);
        assertTrue(playWindow().isAudioOpen(0));
        assertFalse(playWindow().isAudioOpen(1));

        // A second click on the same selected window closes its audio again and puts back the
        // "off" picture.
        click(R.id.menu_sound);
        assertFalse(playWindow().isAudioOpen(0));
        assertEquals(R.drawable.menu_first_soundoff, icon(R.id.menu_sound));
    }

    /**
     * The stream type the simulated recorder serves on the channel. In these tests it reads 2
     * while HD is selected and 3 after switching to SD.
     */
    private static int recorderStreamType(int channel) {
        Simulator.Device recorder = device("recorder");
        return Simulator.streamType(recorder.address, recorder.port, channel);
    }

    /** The stream settings popup (the edit button of the stream menu opens it). */
    private static View editStream(int editId) {
        // Clicks the edit button, then takes the newest popup the shadow application recorded; the
        // assertion fails if it is not showing.
        click(editId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String field(View popup, int id) {
        return ((EditText) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void streamMenuReplaysOnTheSubStreamAndEditsItsSettings() {
        twoPlaying();
        tap(1);
        click(R.id.menu_stream);
        // The stream button opens the second-level stream bar, with HD selected at first.
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_second_stream).getVisibility());
        assertTrue(app.findViewById(R.id.stream_hd).isSelected());
        click(R.id.stream_sd);
        // The switch reconnects the channel asynchronously, so the test waits for the recorder to
        // serve type 3 and then for both windows to play again.
        waitUntil(() -> recorderStreamType(1) == 3);
        waitStatus(PLAYING, PLAYING);
        // Only the selected window's channel changes; channel 0 stays on type 2.
        assertEquals(2, recorderStreamType(0));
        assertTrue(app.findViewById(R.id.stream_sd).isSelected());

        View popup = editStream(R.id.stream_sd_edit);
        // The popup fills its fields after reading the configuration from the device, so the test
        // waits for the frame rate to arrive. The sub stream starts at 15 fps and 512.
        waitUntil(() -> field(popup, R.id.frame_rate).equals("15"));
        assertEquals("512", field(popup, R.id.bit_rate));
        ((EditText) popup.findViewById(R.id.bit_rate)).setText("1024");
        // Clears earlier toasts, so the wait that follows can only end on the toast from saving.
        ShadowToast.reset();
        popup.findViewById(R.id.frame_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
        // Closes the popup as the user would before opening it again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        View again = editStream(R.id.stream_sd_edit);
        // The reopened popup reads the saved bit rate of 1024 back from the device, while the
        // frame rate keeps its 15.
        waitUntil(() -> field(again, R.id.bit_rate).equals("1024"));
        assertEquals("15", field(again, R.id.frame_rate));
        View main = editStream(R.id.stream_hd_edit); // the main stream keeps its own
        waitUntil(() -> field(main, R.id.bit_rate).equals("4096"));
    }

    @Test
    public void streamSwitchWhileRecordingAsksAndEndsTheRecordingFirst() {
        twoPlaying();
        tap(1);
        click(R.id.menu_record);
        click(R.id.menu_stream);
        click(R.id.stream_sd);
        // While window 1 records, choosing SD opens a confirmation dialog instead of switching.
        // The recorder still serves type 2 until the dialog is answered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.preview_recoding), shadowOf(dialog).getMessage());
        assertEquals(2, recorderStreamType(1));
        // Confirming ends the recording first; only after that does the switch to type 3 go
        // through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(playWindow().isRecording(1));
        waitUntil(() -> recorderStreamType(1) == 3);
    }

    @Test
    public void streamSettingsRefusedByTheDeviceShowTheFailure() {
        // The camera alone, stored with its right password. Reading its stream settings fails, and
        // the popup's toast reports the failure to get the configuration.
        open(addDevice("camera", device("camera").password));
        waitStatus(PLAYING);
        click(R.id.menu_stream);
        ShadowToast.reset();
        editStream(R.id.stream_hd_edit);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.common_msg_get_cfg_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The files of the folder under the snapshot root that end with the extension. */
    private static File[] files(String folder, String extension) {
        // File.listFiles returns null when the folder does not exist, so the next line turns that
        // into an empty array and a missing folder counts as no files.
        File[] files = new File(StorageUtils.getRootPath() + "/snapshot/" + folder).listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? new File[0] : files;
    }

    @Test
    public void recordWritesTheSelectedChannelAndStopsWithTheToast() throws Exception {
        twoPlaying();
        tap(1);
        Simulator.Device recorder = device("recorder");
        // Reads the recorder's key-frame count first, so the check after the first click proves
        // that starting a recording requested exactly one more.
        int keyFrames = Simulator.keyFrames(recorder.address, recorder.port);
        click(R.id.menu_record);
        assertTrue(playWindow().isRecording(1));
        // Toolbar button 2 of window 1 flashes while it records.
        assertTrue(playWindow().isToolbarBtnFlashing(1, 2));
        assertEquals(keyFrames + 1, Simulator.keyFrames(recorder.address, recorder.port));
        click(R.id.menu_record); // within 1 s of the start: ignored
        assertTrue(playWindow().isRecording(1));

        // Waits one real second, so the third click falls past the first second after the start,
        // during which a stop is ignored.
        Thread.sleep(1000);
        ShadowToast.reset();
        click(R.id.menu_record);
        assertFalse(playWindow().isRecording(1));
        assertFalse(playWindow().isToolbarBtnFlashing(1, 2));
        assertEquals(app.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        File[] videos = files("video", ".dav");
        assertEquals(1, videos.length);
        // RecordFile.read parses the single .dav written. Its channel name is that of window 1's
        // channel, not window 0's.
        assertEquals("Recorder-Yard", RecordFile.read(videos[0].getPath()).channel);
    }

    @Test
    public void captureWritesThePictureOfTheSelectedWindowWithTheShutterSound() {
        twoPlaying();
        tap(1);
        click(R.id.menu_capture);
        // An empty folder name lists the snapshot root itself.
        assertEquals(1, files("", ".jpg").length);
        // Reflection reaches the presenter's soundPlayer and then its SoundPool, so the shadow can
        // confirm the capture sound played.
        Object sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(current(), "presenter"), "soundPlayer");
        SoundPool pool = ReflectionHelpers.getField(sounds, "pool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.capture));
    }

    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * The number of talk sessions open on the simulated recorder.
     */
    private static int recorderTalks() {
        Simulator.Device recorder = device("recorder");
        return Simulator.openTalks(recorder.address, recorder.port);
    }

    @Test
    public void talkOpensWithTheSelectedChannelsDeviceAndASecondTapEndsIt() {
        twoPlaying();
        tap(1);
        click(R.id.menu_talk); // not allowed yet: Android is asked
        // Without the permission, the click only asks Android for RECORD_AUDIO and opens no talk
        // on the recorder.
        assertEquals(RECORD_AUDIO, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, recorderTalks());

        // Once the permission is granted, the same click opens the talk. The icon changes
        // asynchronously, so the test waits for it.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        click(R.id.menu_talk);
        waitUntil(() -> icon(R.id.menu_talk) == R.drawable.menu_first_talkon);
        assertEquals(1, recorderTalks());
        assertTrue(app.findViewById(R.id.menu_hor_talk).isSelected());
        // Toolbar button 1 of window 1 flashes during the talk and stops when it ends.
        assertTrue(playWindow().isToolbarBtnFlashing(1, 1));

        click(R.id.menu_talk);
        waitUntil(() -> icon(R.id.menu_talk) == R.drawable.menu_first_talkoff);
        assertEquals(0, recorderTalks());
        assertFalse(playWindow().isToolbarBtnFlashing(1, 1));
    }

    @Test
    public void soundWhileTalkingEndsTheTalkFirst() {
        twoPlaying();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        click(R.id.menu_talk);
        waitUntil(() -> recorderTalks() == 1);
        // With no tap, window 0 is still selected. Sound first closes the open talk, then opens
        // window 0's audio.
        click(R.id.menu_sound);
        waitUntil(() -> recorderTalks() == 0);
        assertEquals(R.drawable.menu_first_talkoff, icon(R.id.menu_talk));
        assertTrue(playWindow().isAudioOpen(0));
        assertEquals(R.drawable.menu_first_soundon, icon(R.id.menu_sound));
    }

    @Test
    public void longPressTalksToTheDeviceChosenFromTheList() {
        twoPlaying();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // Long-presses talk and chooses row 0 of the device list; only the recorder is stored, so
        // that row is the recorder.
        talkToDevice(0, devices -> { });
        waitUntil(() -> recorderTalks() == 1);
        waitUntil(() -> icon(R.id.menu_talk) == R.drawable.menu_first_talkon);
        click(R.id.menu_talk); // a tap ends it
        waitUntil(() -> recorderTalks() == 0);
    }

    @Test
    public void talkRefusedByTheDeviceShowsWhy() {
        twoPlaying();
        // Stores the camera with a wrong password, so row 1 of the talk list is the camera and its
        // login fails.
        addDevice("camera", "wrong");
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ShadowToast.reset();
        // The failed login shows the password error toast, and the talk icon stays off.
        talkToDevice(1, devices -> { });
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.login_error_password), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.menu_first_talkoff, icon(R.id.menu_talk));
    }

    @Test
    public void talkWithADeviceWithoutTalkShowsTheFailure() {
        open(addDevice("camera", device("camera").password)); // the camera has no two-way audio
        waitStatus(PLAYING);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ShadowToast.reset();
        click(R.id.menu_talk);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.preview_talk_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.menu_first_talkoff, icon(R.id.menu_talk));
        assertEquals(0, Simulator.openTalks(device("camera").address, device("camera").port));
    }

    /** A recording of the channel all of today, added to the simulated recorder. */
    private static Simulator.Record recordedToday(int channel) {
        // Covers 00:00:00 to 23:59:59 of today, so any instant-playback window ending now falls
        // inside it. Locale.US keeps the date in ASCII digits.
        Simulator.Record record = new Simulator.Record();
        record.channel = channel;
        record.day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        record.start = "00:00:00";
        record.end = "23:59:59";
        // The record is added to the recorder's shared list; the caller must remove it.
        device("recorder").records.add(record);
        return record;
    }

    @Test
    public void instantPlaybackPlaysTheLastSecondsAndLocksTheOtherTools() {
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit()
                .putInt("prePlaybackTime", 1).commit(); // index 1: the last 10 s
        Simulator.Record today = recordedToday(1);
        try {
            twoPlaying();
            tap(1);
            // The time in seconds, taken before the click. The bounds at the next assertion allow
            // about a second either side of the 10 s rewind: for now = 1000, the shown time must
            // be between 989 and 993.
            long now = System.currentTimeMillis() / 1000;
            click(R.id.menu_playback);
            waitUntil(() -> playWindow().getPlayTime(1) != null);
            long shown = playWindow().getPlayTime(1).toSeconds();
            assertTrue(shown >= now - 11 && shown <= now - 7);
            assertTrue(playWindow().getCamera(1) instanceof DirectPBCamera);
            // During playback, only channel 0 still streams live from the recorder; channel 1 is
            // served by a playback camera.
            assertEquals(Arrays.asList(0), recorderStreams());
            assertTrue(app.findViewById(R.id.menu_playback).isSelected());
            // The stream button is disabled while playback runs, and clicking it does not open the
            // stream bar.
            assertFalse(app.findViewById(R.id.menu_stream).isEnabled());
            click(R.id.menu_stream); // refused while it plays back
            assertEquals(View.GONE, app.findViewById(R.id.menu_second_stream).getVisibility());

            click(R.id.menu_playback); // back to live
            waitStatus(PLAYING, PLAYING);
            // Back to live, both channels stream again and the stream tool is enabled.
            assertEquals(Arrays.asList(0, 1), recorderStreams());
            assertTrue(app.findViewById(R.id.menu_stream).isEnabled());
        } finally {
            // Removed even when an assertion fails, so no later test finds a recording on the
            // recorder.
            device("recorder").records.remove(today);
        }
    }

    @Test
    public void instantPlaybackWithoutRecordingsFallsBackToLive() {
        twoPlaying();
        tap(1);
        ShadowToast.reset();
        click(R.id.menu_playback);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without recordings, the toast carries the SDK's message for no record found. Window 1
        // returns to a live camera, and both channels stream again.
        assertEquals(ErrorMessages.getMessage(INetSDK.NET_NO_RECORD_FOUND, app), ShadowToast.getTextOfLatestToast());
        waitStatus(PLAYING, PLAYING);
        assertFalse(playWindow().getCamera(1) instanceof DirectPBCamera);
        assertEquals(Arrays.asList(0, 1), recorderStreams());
        assertTrue(app.findViewById(R.id.menu_stream).isEnabled());
    }
}
