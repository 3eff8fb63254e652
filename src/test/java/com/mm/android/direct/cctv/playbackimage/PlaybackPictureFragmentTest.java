/*
 * Robolectric tests that drive the picture tab of the playback section from the app's start,
 * against the simulated devices, for a recorder, door stations and cloud channels. Each test
 * reaches the tab through openPictures or openDoorPictures, then pick answers the device list that
 * a tap on the empty picture starts and hands its result back to the screen. The tests then poll
 * with waitUntil on the label text, on showsPicture and on the time bar's progress. The static
 * screen and app from PreviewTesting are shared by every helper, and openDoorPictures swaps screen
 * for the door activity. leave tears the session down after each test.
 */
package com.mm.android.direct.cctv.playbackimage;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.playback.PlayBackTabFragment;
import com.mm.android.direct.cctv.playback.PlaybackTesting;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.GestureImageView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Picture playback from the app's start: the picture tab of the playback section, on the camera side and on the door side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlaybackPictureFragmentTest {

    /**
     * Runs after every test: Back on the current screen, the close control, then logoutAll and
     * forgetScreens, so the devices, sign-in and screens one test leaves do not reach the next.
     */
    @After
    public void leave() {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(R.id.playback_menuclose);
        logoutAll();
        CloudTesting.forgetScreens();
    }

    /** The app's start, the playback item of the side menu, then the picture tab. */
    private static void openPictures() {
        // openPlayback starts the app itself, so no separate start() is needed before the tab
        // click.
        PlaybackTesting.openPlayback();
        click(R.id.playback_tab_picture);
        PlayBackTabFragment tab = (PlayBackTabFragment) app.getSupportFragmentManager().findFragmentById(R.id.content);
        // Fails here if the tab click did not swap the child fragment, rather than in a later wait
        // with a less clear cause.
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.playback_tab_content) instanceof PlaybackPictureFragment);
    }

    /** A tap on the empty picture opens the device list; channel row {@code row} and the span on 2024-05-01 are picked. */
    private static void pick(String start, String end, int row) {
        // The empty picture area starts the device list for a result; its "source" extra must
        // equal the string checked below, as the code spells it.
        click(R.id.source);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("playpitcure", started.intent.getStringExtra("source"));
        // setup() runs create, start and resume so the list's views exist before the day, span and
        // row are set.
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, started.intent).setup().get();
        ((EditText) list.findViewById(R.id.playback_day)).setText("2024-05-01");
        ((EditText) list.findViewById(R.id.playback_start)).setText(start);
        ((EditText) list.findViewById(R.id.playback_end)).setText(end);
        ((ListView) list.findViewById(R.id.device_list)).performItemClick(null, row, row);
        // Robolectric does not pass a result from one activity to another by itself, so the list's
        // code and intent are delivered to screen by hand; without this the picture screen never
        // learns the pick. idle then runs the work it queued.
        shadowOf(screen).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private static String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static DVRSeekBar bar() {
        return (DVRSeekBar) screen.findViewById(R.id.playBackSeekBar);
    }

    /** The picture shown is one the simulator drew (352 x 288), not the screen's placeholder art. */
    private static boolean showsPicture(int id) {
        // False for the placeholder art, for a drawable that is not a BitmapDrawable and for a
        // missing bitmap; only a 352-pixel-wide bitmap counts as the simulator's picture.
        ImageView view = (ImageView) screen.findViewById(id);
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 352;
    }

    /** Lets the record time run on, then waits for the picture of that time. */
    private static void run(long ms, float progress) {
        // later moves time on by ms, then waitUntil polls until the bar reaches progress. With the
        // one-minute span the bar's max is 60, so run(3000, 3) waits for at least three seconds of
        // record time.
        later(ms);
        waitUntil(() -> bar().getProgress() >= progress);
    }

    private static void playGate() {
        // Common start of most tests: channel row 1 for 08:00:00 to 08:01:00, then a wait until
        // the label reads the device name, a dash and the channel name, with a simulator picture
        // shown.
        addRecorder();
        openPictures();
        pick("08:00:00", "08:01:00", 1);
        waitUntil(() -> "Recorder-Gate".equals(text(R.id.smartpic_text)) && showsPicture(R.id.source));
    }

    private static String[] files(String dir) {
        // File.list returns null when the folder does not exist, so an empty array is returned and
        // a count of 0 can be asserted.
        String[] names = new File(dir).list((d, n) -> n.endsWith(".jpg"));
        return names == null ? new String[0] : names;
    }

    /** The folder the screen keeps its pictures in (fixed when its class loads, so a test's own root may differ). */
    private static String pictures() throws Exception {
        // snapshotDir is a static field, so it is read by reflection with a null instance and
        // setAccessible lifts its private access.
        Field dir = PlaybackPictureFragment.class.getDeclaredField("snapshotDir");
        dir.setAccessible(true);
        return (String) dir.get(null);
    }

    private static String saved() {
        // Captures go under the current root path, unlike pictures(), which keeps the value fixed
        // at class load.
        return StorageUtils.getRootPath() + "/snapshot";
    }

    @Test
    public void picturesOfTheSpanFollowEachOther() throws Exception {
        playGate();
        // A 60-second span gives a bar of 60 steps and an end label of 08:01:00.
        assertEquals(60, bar().getMax());
        assertEquals("08:01:00", text(R.id.playBackEndTime));
        run(3000, 3);
        // Two or more .jpg files after three seconds show the pictures are fetched one after
        // another, not just the first.
        assertTrue(files(pictures()).length >= 2);
        assertTrue(showsPicture(R.id.source));
    }

    @Test
    public void pauseResumeAndSeekWithTheTimeBubble() throws Exception {
        playGate();
        // The play control toggles: this first click pauses.
        click(R.id.playBackPlay);
        float paused = bar().getProgress();
        later(5000);
        // Both the clock and a real 1.5 s sleep pass, so neither scheduled work nor background
        // threads may move a paused bar; the delta of 0 allows no step at all.
        Thread.sleep(1500);
        idle();
        assertEquals(paused, bar().getProgress(), 0);
        // The second click resumes, and progress must climb at least two more steps.
        click(R.id.playBackPlay);
        run(2000, paused + 2);

        DVRSeekBar bar = bar();
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float middle = bar.getWidth() / 2f;
        // A press at half the bar's width shows the time bubble as a popup; half of the 60-second
        // span from 08:00:00 is 08:00:30.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, y, 0));
        TextView bubble = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("08:00:30", bubble.getText().toString());
        // Lifting the finger seeks to that point; progress then sits between 30 and 31, allowing
        // for a second of play.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, y, 0));
        idle();
        waitUntil(() -> bar().getProgress() >= 30 && bar().getProgress() <= 31);
    }

    @Test
    public void theCurrentPictureIsSaved_aFailureSaysSo() {
        playGate();
        // One capture writes exactly one file into saved().
        click(R.id.menucapture);
        assertEquals(1, files(saved()).length);
        Simulator.Device recorder = device("recorder");
        // After the drop the label reads disconnected; a second capture toasts the failure and
        // adds no file, so the count stays 1.
        Simulator.dropDevice(recorder.address, recorder.port);
        waitUntil(() -> app.getString(R.string.dev_state_disconnected).equals(text(R.id.smartpic_text)));
        click(R.id.menucapture);
        assertEquals(app.getString(R.string.preview_snapshot_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, files(saved()).length);
    }

    @Test
    public void onePlusThreeCopies_aSelectedCopyZooms() {
        playGate();
        // The copies are hidden in the single view; menuswitch shows the one-plus-three layout.
        assertEquals(View.GONE, screen.findViewById(R.id.gesture1_parent).getVisibility());
        click(R.id.menuswitch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gesture1_parent).getVisibility());
        run(1000, 1);
        assertTrue(showsPicture(R.id.gesture2));
        // Selecting copy 2 points the zoom controls at it alone: zoomin scales it by 1.5, gesture1
        // keeps its fitted scale, zoomout returns copy 2 to the fit.
        click(R.id.gesture2_parent);
        GestureImageView copy = (GestureImageView) screen.findViewById(R.id.gesture2);
        float fit = scale(copy);
        click(R.id.zoomin);
        assertEquals(fit * 1.5f, scale(copy), 0.01f);
        assertEquals(fit, scale((GestureImageView) screen.findViewById(R.id.gesture1)), 0.01f);
        click(R.id.zoomout);
        assertEquals(fit, scale(copy), 0.01f);
    }

    private static float scale(ImageView view) {
        // MSCALE_X of the image matrix is its horizontal scale; the tests zoom evenly, so one axis
        // is enough.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void theVideoTabChosenWhilePicturesArrive() throws Exception {
        playGate();
        // later and the real sleep put a picture fetch in flight as the video tab is clicked; the
        // test ends only when the recorder has no open playback stream left.
        later(600);
        Thread.sleep(1500); // a picture is on its way to the screen as the tab is left
        screen.findViewById(R.id.playback_tab_video).performClick();
        waitUntil(() -> Simulator.openPlaybacks(device("recorder").address, device("recorder").port).isEmpty());
    }

    @Test
    public void theVideoTabChosenAgainHearsTheBackKey() {
        // Picture tab, then back to video, then channel row 1 in window 0; Back on app must still
        // stop it, so the re-chosen video tab receives the key.
        addRecorder();
        openPictures();
        click(R.id.playback_tab_video);
        PlaybackTesting.openChannel(0, 1);
        waitStatus(PlayWindow.STATUS_PLAYING);
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitStatus(PlayWindow.STATUS_STOPPED);
    }

    @Test
    public void closeEmpties_aLostDeviceOffersRefresh_anEmptySpanSaysSo() throws Exception {
        playGate();
        Simulator.Device recorder = device("recorder");
        // The drop clears the picture and shows disconnected; a tap on the picture area then
        // reconnects and plays again.
        Simulator.dropDevice(recorder.address, recorder.port);
        waitUntil(() -> app.getString(R.string.dev_state_disconnected).equals(text(R.id.smartpic_text)));
        assertFalse(showsPicture(R.id.source));
        click(R.id.source);
        waitUntil(() -> "Recorder-Gate".equals(text(R.id.smartpic_text)) && showsPicture(R.id.source));

        // Closing empties the label, clears the picture and removes the picture folder.
        click(R.id.playback_menuclose);
        assertEquals("", text(R.id.smartpic_text));
        assertFalse(showsPicture(R.id.source));
        assertFalse(new File(pictures()).exists());

        // 13:00 to 14:00 holds no recording, so the no-record toast is expected.
        pick("13:00:00", "14:00:00", 1);
        waitUntil(() -> app.getString(R.string.pb_no_record).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the app's side menu: the door side, its playback item, then the picture tab. */
    private static void openDoorPictures() {
        // Item 1 of the app's menu starts DoorActivity; Robolectric does not launch it, so it is
        // built from the captured intent and assigned to screen, which text, bar and pick then
        // read.
        shadowOf((ListView) app.findViewById(R.id.menu)).performItemClick(1);
        Intent door = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(DoorActivity.class, door).setup().get();
        shadowOf((ListView) screen.findViewById(R.id.menu)).performItemClick(1);
        idle();
        click(R.id.playback_tab_picture);
    }

    @Test
    public void theDoorSideShowsAStationsPictures() {
        // Both stations' credentials are stored before start() so the door side can sign in to
        // each; row 1 is the Door station, row 3 the Gate station.
        RemoteConfigTesting.store(station("Door station"), station("Door station").password);
        RemoteConfigTesting.store(station("Gate station"), station("Gate station").password);
        start();
        openDoorPictures();
        pick("18:00:00", "18:01:00", 1); // the Door station's user may not replay
        waitUntil(() -> app.getString(R.string.common_msg_no_permission).equals(text(R.id.smartpic_text)));
        pick("18:00:00", "18:01:00", 3);
        waitUntil(() -> "Gate station-Gate".equals(text(R.id.smartpic_text)) && showsPicture(R.id.source));
        run(2000, 2);
    }

    @Test
    public void aCloudChannelsPicturesFollowEachOther_anEmptySpanSaysSo() throws Exception {
        PlaybackTesting.openCloudPlayback();
        click(R.id.playback_tab_picture);
        pick("07:00:00", "07:01:00", 1); // the cloud camera's Porch: its own recording 07:00-08:00 (the cloud's from 07:10)
        waitUntil(() -> "Porch cloud camera-Porch".equals(text(R.id.smartpic_text)) && showsPicture(R.id.source));
        run(2000, 2);
        assertTrue(files(pictures()).length >= 2);
        // The empty span is picked after a close, so the cloud path reports no record as the
        // recorder path does.
        click(R.id.playback_menuclose);
        pick("13:00:00", "14:00:00", 1);
        waitUntil(() -> app.getString(R.string.pb_no_record).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDoorSideShowsACloudStationsPictures() {
        // CloudTesting.start() returns the activity that signInOnCloudStorage acts on.
        CloudTesting.signInOnCloudStorage(CloudTesting.start());
        openDoorPictures();
        pick("18:00:00", "18:01:00", 1); // the Gate of "Gate cloud station", the first of the account's stations
        waitUntil(() -> "Gate cloud station-Gate".equals(text(R.id.smartpic_text)) && showsPicture(R.id.source));
        run(2000, 2);
    }

    /** Signed out (the account module) as a cloud channel's pictures show, its device drops: a tap to replay says the channel is gone. */
    private static void replayAfterSignOut(Simulator.Device device) {
        waitUntil(() -> showsPicture(R.id.source));
        // Sign-out comes before the drop, so the disconnected channel's replay is asked for with
        // no account; the tap then gives the channel-gone toast instead of a reconnect.
        AccountManager.getInstance().signOut();
        Simulator.dropDevice(device.address, device.port);
        waitUntil(() -> app.getString(R.string.dev_state_disconnected).equals(text(R.id.smartpic_text)));
        click(R.id.source);
        assertEquals(app.getString(R.string.push_chn_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutACloudChannelsReplaySaysItIsGone() {
        PlaybackTesting.openCloudPlayback();
        click(R.id.playback_tab_picture);
        pick("07:00:00", "07:01:00", 1);
        replayAfterSignOut(device("camera"));
    }

    @Test
    public void signedOutACloudStationsReplaySaysItIsGone() {
        CloudTesting.signInOnCloudStorage(CloudTesting.start());
        openDoorPictures();
        pick("18:00:00", "18:01:00", 1);
        replayAfterSignOut(station("Gate station"));
    }

    private static Simulator.Device station(String name) {
        // Linear scan by exact name; the first match wins, and an AssertionError names the missing
        // device so the test fails clearly.
        for (Simulator.Device d : Simulator.devices()) {
            if (name.equals(d.name)) {
                return d;
            }
        }
        throw new AssertionError("no " + name + " in devices.json");
    }
}
