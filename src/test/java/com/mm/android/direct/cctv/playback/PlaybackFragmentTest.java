/*
 * Tests the playback tab against a simulated recorder, a camera and a cloud camera. Each test adds
 * devices, opens playback, picks channels and a time span, waits for the cells to play, then
 * drives the controls. It checks cell status, the record times shown, which channels each
 * simulated device is serving (recorderPlaybacks, playbacks) and the files written. The helpers
 * come through static imports of PlaybackTesting and PreviewTesting; app is the activity they set
 * up. The picker's rows 1, 2 and 4 map to the recorder's channels 0, 1 and 3. The @After method
 * logs every device out and forgets cloud screens, so no session reaches the next test.
 */
package com.mm.android.direct.cctv.playback;

import static com.mm.android.direct.cctv.playback.PlaybackTesting.*;
import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.uc.RecordFile;

import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.device.ChannelManager;
import com.mm.uc.CellWindow;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
// a phone's height: the control bar keeps room for its time bar under the cloud storage row
@Config(qualifiers = "h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackFragmentTest {

    /**
     * Short aliases for the player statuses that the asserts compare.
     */
    private static final int PLAYING = PlayWindow.STATUS_PLAYING;
    private static final int PAUSED = PlayWindow.STATUS_PAUSED;

    @After
    public void logOut() {
        logoutAll();
        CloudTesting.forgetScreens();
    }

    /** The colour the view shows at a share of its width, in the middle of its height. */
    private static int colourAt(View view, float share) {
        // Draws the view into an ARGB_8888 bitmap of its own size and reads the pixel at the given
        // share of its width, half-way down.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (share * view.getWidth()), view.getHeight() / 2);
    }

    @Test
    public void oneChannelPlaysFromTheStartOfItsSpan() {
        // openChannel(0, 1) puts picker row 1, the recorder's Gate, into window 0.
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        assertEquals("08:00:00", recordTime(0));
        assertEquals("Recorder-Gate", playWindow().getCamera(0).getName());
        // Only the recorder's channel 0 is being served.
        assertEquals(Arrays.asList(0), recorderPlaybacks());
        // the clip 08:00-09:30 shows in the colour of "all" on the day's time bar
        View bar = app.findViewById(R.id.playBackSeekBar);
        // 8.75/24 of the bar's width is 08:45, inside that clip.
        assertEquals(app.getResources().getColor(R.color.colour_video_greeen_timebg_n), colourAt(bar, 8.75f / 24));
    }

    @Test
    public void severalChannelsOpenOneAfterAnother() {
        addRecorder();
        openPlayback();
        click(R.id.manage);
        // Rows 1, 2 and 4 fill windows 0 to 2 in that order, so the recorder serves its channels
        // 0, 1 and 3.
        pick("multiopen", "08:00:00", "12:30:00", R.id.playback_type_all, 1, 2, 4);
        waitStatus(PLAYING, PLAYING, PLAYING);
        assertEquals(Arrays.asList(0, 1, 3), recorderPlaybacks());
        assertEquals("Recorder-Garage", playWindow().getCamera(2).getName());
        assertEquals("09:00:00", recordTime(2)); // the first recording after the span's start
        // No open task is left queued once all three cells play.
        assertTrue(PlaybackController.taskList.isEmpty());
    }

    @Test
    public void pushArgumentsPlayInOneFrozenCellThatReplaysWhenTapped() {
        addRecorder();
        start();
        Bundle args = new Bundle();
        // A push opens one channel for a short span: here the first channel of the device list 1,
        // for ten seconds.
        args.putBoolean("isPushEvent", true);
        args.putInt("channelId", ChannelManager.getInstance().getChannelList(1).get(0).getId());
        // The deprecated Date constructor counts years from 1900 and months from 0; the span
        // 09:29:50-09:30:00 is the last ten seconds of the 08:00-09:30 clip.
        args.putSerializable("startTime", new Date(124, 4, 1, 9, 29, 50));
        args.putSerializable("endTime", new Date(124, 4, 1, 9, 30, 0));
        PlayBackTabFragment tab = new PlayBackTabFragment();
        tab.setArguments(args);
        // The tab with push arguments goes straight into the main screen, not through the side
        // menu.
        CCTVMainActivity.instance.replaceFragment(tab);
        idle();
        waitStatus(PLAYING);
        // A push shows a single cell, not the usual grid.
        assertEquals(1, playWindow().getChildCount());
        assertEquals("09:29:50", recordTime(0));
        later(11000); // to the end: the cell stops and shows replay
        waitStatus(PlayWindow.STATUS_STOPPED);
        assertEquals(CellWindow.Cover.REPLAY, playWindow().getWindow(0).getCover());
        // Tapping the REPLAY cover plays the span again from its start.
        tap(0);
        waitStatus(PLAYING);
        assertEquals("09:29:50", recordTime(0));
    }

    @Test
    public void playPauseSpeedAndFrameStep() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        click(R.id.playBackPlay);
        assertEquals(PAUSED, playWindow().getPlayerStatus(0));
        long paused = recordSeconds(0);
        later(5000);
        // While paused, 5 s of clock leave the record time unchanged.
        assertEquals(paused, recordSeconds(0));
        click(R.id.playBackPlay);
        // The first tap resumes; two fast taps step x1 to x2 to x4.
        click(R.id.playBackfast);
        click(R.id.playBackfast);
        assertEquals("Recorder-Gate x4", playWindow().getCamera(0).getName());
        long fast = recordSeconds(0);
        later(10000);
        // At x4, 10 s of clock move the recording 40 s, within 1.
        assertEquals(40, recordSeconds(0) - fast, 1);
        // Three slow taps step x4 to x2 to x1 to x1/2.
        for (int i = 0; i < 3; i++) {
            click(R.id.playBackslow);
        }
        assertEquals("Recorder-Gate x1/2", playWindow().getCamera(0).getName());

        click(R.id.playBackframe); // pauses on the next frame
        assertEquals(PAUSED, playWindow().getPlayerStatus(0));
        long frame = recordSeconds(0);
        for (int i = 0; i < 25; i++) { // 25 frames: one second on
            app.findViewById(R.id.playBackframe).performClick();
        }
        // The 25 frame steps at 25 frames per second move one second, within 1.
        assertEquals(frame + 1, recordSeconds(0), 1);
        later(5000);
        // After frame stepping, the cell stays paused as time passes.
        assertEquals(PAUSED, playWindow().getPlayerStatus(0));
    }

    @Test
    public void draggingTheTimeBarSeeksWithinTheRecordings() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        // dragBar takes a share of the 24-hour day: 9/24 is 09:00, the start of the next
        // recording.
        dragBar(9f / 24);
        assertEquals("09:00:00", recordTime(0));
        later(3000);
        dragBar(11f / 24); // between the recordings: playback goes on where it was
        assertEquals("09:00:03", recordTime(0));
        // The bar's progress counts seconds of the day: 9 * 3600 + 3 = 32403, within 1.
        assertEquals(9 * 3600 + 3, ((DateSeekBar) app.findViewById(R.id.playBackSeekBar)).getProgress(), 1);
    }

    @Test
    public void snapshotAndRecordingWriteFiles() throws Exception {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        click(R.id.playback_menucamera);
        assertEquals(1, files("/snapshot", ".jpg").length);
        click(R.id.playback_menurecord);
        assertTrue(playWindow().isRecording(0));
        later(2000);
        Thread.sleep(1000); // a stop within a second (of the wall clock) of the start is ignored
        click(R.id.playback_menurecord);
        // The second record tap stops recording, shows the pb_record_finish toast and leaves one
        // .dav file.
        assertEquals(app.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        File[] recordings = files("/snapshot/video", ".dav");
        assertEquals(1, recordings.length);
        // The file is read back to check that it names the cell's channel.
        assertEquals("Recorder-Gate", RecordFile.read(recordings[0].getPath()).channel);
    }

    @Test
    public void soundAndFisheyeSwitch() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        click(R.id.playback_menusound);
        assertTrue(playWindow().isAudioOpen(0));
        assertTrue(app.findViewById(R.id.playback_menusound_hor).isSelected());
        click(R.id.playback_menusound);
        assertFalse(playWindow().isAudioOpen(0));
        // the app's features include FishEye
        assertEquals(View.VISIBLE, app.findViewById(R.id.playback_menufisheye).getVisibility());
        click(R.id.playback_menufisheye);
        assertTrue(app.findViewById(R.id.playback_menufisheye).isSelected());
        click(R.id.playback_menufisheye);
        assertFalse(app.findViewById(R.id.playback_menufisheye).isSelected());
    }

    @Test
    public void deleteBarAndCloseAllStopTheCells() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        openChannel(1, 2);
        waitStatus(PLAYING, PLAYING);
        int[] at = new int[2];
        playWindow().getLocationOnScreen(at);
        drag(1, new float[] {at[0] + 10, at[1] + 1}); // the delete bar shows over the play window's top edge
        // Dropping cell 1 on the delete bar removes it and the recorder stops serving channel 1.
        assertFalse(playWindow().isCameraExist(1));
        waitUntil(() -> recorderPlaybacks().equals(Arrays.asList(0)));
        // Close-all empties the window and the recorder then serves nothing.
        click(R.id.playback_menuclose);
        assertTrue(playWindow().getAllCameras().isEmpty());
        waitUntil(() -> recorderPlaybacks().isEmpty());
    }

    /** The Gate plays from 08:00 and the cut menu is open. */
    private static void playGateAndCut() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        openCut();
    }

    /** The selected cell plays and its cut menu is opened. */
    private static void openCut() {
        // The cut menu is opened only once the selected cell plays.
        waitStatus(PLAYING);
        click(R.id.playback_menucut);
        waitUntil(() -> app.findViewById(R.id.playBackMenu_cut).getVisibility() == View.VISIBLE);
    }

    /** Cuts from where the cell plays to ten minutes after the hour and confirms: the clip written, with its thumbnail. */
    private static RecordFile cutToTenPast(int hour) throws Exception {
        // Cut start marks the time the cell plays; the stop is dragged to hour/24 plus 10/1440 of
        // the day (ten of 1440 minutes), e.g. hour 8 gives 08:10, a 600 s clip from 08:00.
        click(R.id.cut_start);
        dragBar(hour / 24f + 10f / 1440);
        assertTrue(app.findViewById(R.id.cut_stop).isEnabled());
        click(R.id.cut_stop);
        // The positive button of the confirm dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> files("/snapshot/video", ".dav").length == 1);
        assertEquals(app.getString(R.string.pb_start_download_record), ShadowToast.getTextOfLatestToast());
        String base = files("/snapshot/video", ".dav")[0].getName().replace(".dav", "");
        // The thumbnail is a .jpg with the clip's base name, in the same folder.
        assertTrue(new File(StorageUtils.getRootPath() + "/snapshot/video/" + base + ".jpg").exists());
        return RecordFile.read(files("/snapshot/video", ".dav")[0].getPath());
    }

    @Test
    public void cutClipIsDownloadedWithItsThumbnail() throws Exception {
        playGateAndCut();
        // While cutting, the title's select view shows.
        assertEquals(View.VISIBLE, app.findViewById(R.id.title_select).getVisibility());
        RecordFile clip = cutToTenPast(8);
        assertEquals("Gate", clip.channel);
        // The clip is 600 s long, within 2.
        assertEquals(600, (clip.endMs - clip.startMs) / 1000, 2);
        // After the cut, the main menu comes back.
        assertEquals(View.VISIBLE, app.findViewById(R.id.playBackMenu_main).getVisibility());
    }

    @Test
    public void cutRefusesAStopBeforeTheStartOrMoreThanHalfAnHour() {
        playGateAndCut();
        click(R.id.cut_start);
        dragBar(9f / 24); // 09:00, an hour on
        click(R.id.cut_stop);
        // A span over half an hour is refused with a toast and the cut menu stays open.
        assertEquals(app.getString(R.string.playback_cut_time_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.findViewById(R.id.playBackMenu_cut).getVisibility());

        dragBar(8.5f / 24);
        // The cut start is set again, now at 08:30.
        click(R.id.cut_start); // 08:30
        dragBar(8f / 24);
        click(R.id.cut_stop);
        // A stop before the start gets a different toast, closes the cut menu and writes no file.
        assertEquals(app.getString(R.string.pb_starttime_endtime), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.findViewById(R.id.playBackMenu_cut).getVisibility());
        assertTrue(files("/snapshot/video", ".dav").length == 0);
    }

    @Test
    public void landscapeControlsHideAndBackStopsEverything() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        // In landscape the horizontal controls show and the portrait menu hides.
        rotate(true);
        View controls = app.findViewById(R.id.playback_twomenu_hor);
        assertEquals(View.VISIBLE, app.findViewById(R.id.playback_hor).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.playBackMenu).getVisibility());
        // The clock advances 100 ms per check until the landscape controls hide on their own; a
        // tap on the cell shows them again.
        waitUntil(() -> {
            later(100);
            return controls.getVisibility() == View.GONE;
        });
        tap(0);
        assertEquals(View.VISIBLE, controls.getVisibility());
        rotate(false);
        assertEquals(View.GONE, app.findViewById(R.id.playback_hor).getVisibility());

        // Back on the activity stops every cell and every device's playback.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> recorderPlaybacks().isEmpty());
        assertTrue(playWindow().getAllCameras().isEmpty());
    }

    @Test
    public void noRecordingsAndADroppedDeviceAreTold() {
        addRecorder();
        openPlayback();
        openChannel(0, 3); // the Hall has no recordings on that day
        waitUntil(() -> playWindow().getWindow(0).getCoverText() != null);
        // The cover text joins the no-record string and the cell's camera name.
        assertEquals(app.getString(R.string.pb_no_record) + " - Recorder-Hall", playWindow().getWindow(0).getCoverText());
        openChannel(1, 1);
        // Window 0 (Hall) stays stopped while window 1 (Gate) plays.
        waitStatus(PlayWindow.STATUS_STOPPED, PLAYING);
        Simulator.Device recorder = device("recorder");
        // Dropping the recorder stops its cell; this cover text writes "Recorder - Gate" with
        // spaces, unlike the camera name.
        Simulator.dropDevice(recorder.address, recorder.port);
        idle();
        assertEquals(app.getString(R.string.dev_state_disconnected) + " - Recorder - Gate",
                playWindow().getWindow(1).getCoverText());
        assertEquals(PlayWindow.STATUS_STOPPED, playWindow().getPlayerStatus(1));
    }

    @Test
    public void aDroppedDeviceMarksOnlyItsOwnCells() {
        addRecorder();
        addDevice("camera", device("camera").password);
        openPlayback();
        click(R.id.manage);
        pick("multiopen", "07:00:00", "12:30:00", R.id.playback_type_all, 1, 2, 6); // Gate, Yard, the camera's Porch
        waitStatus(PLAYING, PLAYING, PLAYING);
        Simulator.Device recorder = device("recorder");
        Simulator.dropDevice(recorder.address, recorder.port);
        idle();
        assertEquals(app.getString(R.string.dev_state_disconnected) + " - Recorder - Yard",
                playWindow().getWindow(1).getCoverText());
        // The camera's Porch keeps playing with no cover text, since only the recorder dropped.
        assertEquals(null, playWindow().getWindow(2).getCoverText());
        assertEquals(PLAYING, playWindow().getPlayerStatus(2));
    }

    @Test
    public void deviceListRefusesAWrongSpanAndTooManyChannels() {
        addRecorder();
        addDevice("camera", device("camera").password);
        openPlayback();
        tap(0);
        // pick returns the picker screen; it stays open when the end comes before the start.
        assertFalse(pick("singleopen", "12:00:00", "08:00:00", R.id.playback_type_all, 1).isFinishing());
        assertEquals(app.getString(R.string.pb_starttime_endtime), ShadowToast.getTextOfLatestToast());
        click(R.id.manage);
        // Five rows exceed the channel limit, so the picker refuses and stays open.
        assertFalse(pick("multiopen", "08:00:00", "12:00:00", R.id.playback_type_all, 1, 2, 3, 4, 6).isFinishing());
        assertEquals(app.getString(R.string.playback_max_channels), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorSideMenuOpensThePlaybackToo() {
        addRecorder();
        start();
        shadowOf((ListView) app.findViewById(R.id.menu)).performItemClick(1); // the door side
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // screen becomes the door activity, so the shared helpers act on it.
        screen = door;
        // On the door side, menu item 1 opens playback.
        shadowOf((ListView) door.findViewById(R.id.menu)).performItemClick(1);
        idle();
        openChannel(0, 1);
        waitStatus(PLAYING);
        assertEquals("08:00:00", recordTime(0));
    }

    // ---- channels of the cloud account (signed in): the cloud camera SIMCAM0001 records 07:00-08:00 itself ----

    /** The cloud camera's Porch (picker row 1 with no stored device) from 06:30 to 08:30 in window {@code win}. */
    private static void openPorch(int win) {
        tap(win);
        pick("singleopen", "06:30:00", "08:30:00", R.id.playback_type_all, 1);
    }

    /** "manage": the recorder's Gate (row 1) plays in window 0 and the cloud camera's Porch (row 6) in window 1. */
    private static void playGateAndPorch() {
        addRecorder();
        openCloudPlayback();
        click(R.id.manage);
        // Rows 1 and 6 put the Gate in window 0 and the cloud camera's Porch in window 1.
        pick("multiopen", "06:30:00", "08:30:00", R.id.playback_type_all, 1, 6);
        waitStatus(PLAYING, PLAYING);
    }

    @Test
    public void aCloudChannelPlaysBesideALocalOne() {
        playGateAndPorch();
        assertEquals("Porch cloud camera-Porch", playWindow().getCamera(1).getName());
        assertTrue(recordTime(1).startsWith("07:00:")); // the camera's own recording (the cloud's start at 07:10)
        // The camera serves its channel 0 and the recorder its channel 0.
        assertEquals(Arrays.asList(0), playbacks("camera"));
        assertEquals(Arrays.asList(0), recorderPlaybacks());
        View cloud = app.findViewById(R.id.playback_go_cloud_storeage);
        // The cloud storage button is off while window 0 (a local cell) is selected, and turns on
        // once the cloud cell is tapped.
        assertFalse(cloud.isEnabled());
        tap(1);
        assertTrue(cloud.isEnabled());
    }

    @Test
    public void pauseSeekAndSpeedOnACloudCell_anEmptySpanSaysSo() {
        openCloudPlayback();
        openPorch(0);
        waitStatus(PLAYING);
        click(R.id.playBackPlay);
        assertEquals(PAUSED, playWindow().getPlayerStatus(0));
        click(R.id.playBackPlay);
        // 7.5/24 of the day is 07:30, inside the camera's 07:00-08:00 recording.
        dragBar(7.5f / 24);
        assertEquals("07:30:00", recordTime(0));
        click(R.id.playBackfast);
        assertEquals("Porch cloud camera-Porch x2", playWindow().getCamera(0).getName());
        tap(1);
        // In window 1, the span 13:00-14:00 holds no recording, so the cell shows the no-record
        // cover.
        pick("singleopen", "13:00:00", "14:00:00", R.id.playback_type_all, 1);
        waitUntil(() -> playWindow().getWindow(1).getCoverText() != null);
        assertEquals(app.getString(R.string.pb_no_record) + " - Porch cloud camera-Porch",
                playWindow().getWindow(1).getCoverText());
    }

    @Test
    public void signedOutTheCloudCellsStopOnReturn() {
        playGateAndPorch();
        AccountManager.getInstance().signOut(); // the account module's sign-out: the app has none of its own
        // On resume, the signed-out cloud cell is removed while the local Gate keeps playing, and
        // the camera then stops serving.
        pauseAndResume();
        assertFalse(playWindow().isCameraExist(1));
        assertEquals(PLAYING, playWindow().getPlayerStatus(0));
        waitUntil(() -> playbacks("camera").isEmpty());
    }

    @Test
    public void aCutOfACloudCellIsDownloaded() throws Exception {
        openCloudPlayback();
        openPorch(0);
        openCut();
        // Hour 7 cuts from 07:00 to 07:10 on the cloud camera.
        RecordFile clip = cutToTenPast(7);
        assertEquals("Porch", clip.channel);
        assertEquals(600, (clip.endMs - clip.startMs) / 1000, 2);
    }

    @Test
    public void aWindowWithNoCloudRowGetsThePackagePrompt_itsBuyButtonCloses() {
        playGateAndPorch();
        drag(1, centre(0)); // the Porch cell onto the Gate's: the window keeps the Gate's channel id
        // Window 0 is selected before the cloud storage button is tapped.
        tap(0);
        click(R.id.playback_go_cloud_storeage);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cloud_no_package_tips), shadowOf(prompt).getMessage().toString());
        // The prompt's positive button closes the prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
    }
}
