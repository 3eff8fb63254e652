/*
 * Robolectric tests that start the app, sign in to the cloud, and drive the playback section's
 * cloud button, a cloud recordings list picked by date, and the cloud player. The helpers share
 * two fields: app, the main activity, and host, the activity whose views they search. The door
 * test points host at the door activity so the same helpers work there. A test first reaches the
 * list through openCloudChannel (or the door path), then picks the day through recordsOfTheDay,
 * and only then works the player.
 */
package com.mm.android.direct.cloud.playback;

import static com.mm.android.direct.cctv.preview.PreviewTesting.idle;
import static com.mm.android.direct.cctv.preview.PreviewTesting.later;
import static com.mm.android.direct.cctv.preview.PreviewTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mm.android.direct.cctv.playback.PlaybackTesting;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.cloud.storage.CloudStorageFragment;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The playback section's cloud button on a cloud channel, and a cloud recording played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class PlaybackCloudFragmentTest {

    /**
     * JUnit runs this after every test, passing or failing, so a failed assertion cannot skip the
     * call to CloudTesting.forgetScreens.
     */
    @After
    public void forgetScreens() {
        CloudTesting.forgetScreens();
    }

    /**
     * The first test and the player's menu buttons use app, while the helpers look up views
     * through host.
     */
    private CCTVMainActivity app;
    /** The host whose screen the test works: the app, or the door side. */
    private FragmentActivity host;

    /**
     * Signs in from the cloud storage section (the test marks the channel's package active or not
     * first), then opens the cloud channel of the picker's row in the playback section and taps the
     * cloud button. Rows: the cloud camera (0), its channel (1), the recorder (2), its channels (3-6).
     */
    private void openCloudChannel(String sn, int channel, boolean activePackage, int row) {
        app = CloudTesting.start();
        // host begins as the app; only the door test repoints it.
        host = app;
        // The package flag is set before signing in, as the javadoc orders; with false the cloud
        // button leads to the buy offer instead of the recordings list.
        Easy4IpComponentApi.instance().SetPackageActive(sn, channel, activePackage);
        CloudTesting.signInOnCloudStorage(app);
        CloudTesting.menu(app, R.string.menu_playback);
        // Row 1 is the cloud camera's channel 0; row 4 is the recorder's second channel, which the
        // encrypted test pairs with channel 1.
        PlaybackTesting.openChannel(0, row);
        app.findViewById(R.id.playback_go_cloud_storeage).performClick();
        // The click's work may be posted, so the looper is run before the caller checks the
        // screen.
        idle();
    }

    private PlayWindow playWindow() {
        // Looked up on every call rather than kept, because the player view exists only after a
        // recording is picked, and it belongs to a different activity on the door side.
        return (PlayWindow) host.findViewById(R.id.playwindow);
    }

    /** Plays the row's recording of 2024-05-01 of the cloud camera's channel. */
    private void playPorch(int row) {
        openCloudChannel("SIMCAM0001", 0, true, 1);
        // Position and id are both the row: row 0 is the 07:10:00 recording of that day and row 1
        // is the other one.
        recordsOfTheDay().performItemClick(null, row, row);
        // Playback starts asynchronously, so the test polls until window 0 reports playing.
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
    }

    /** A finger put on the player's bar at a share of its width, through the window, and lifted. */
    private void finger(float share) {
        View bar = host.findViewById(R.id.playback_cloud_seekbar);
        int[] at = new int[2];
        // Window coordinates, matching how the decor view places its children; for a bar at x 40
        // and 400 wide, a share of 0.75 lands at x 340, at half the bar's height.
        bar.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + share * bar.getWidth(), at[1] + bar.getHeight() / 2f, 0);
            // Sent to the decor view, not the bar, so the touch goes through the window's normal
            // dispatch and reaches whichever view is on top at that point.
            host.getWindow().getDecorView().dispatchTouchEvent(event);
            // Each obtained event is returned to the pool once it has been dispatched.
            event.recycle();
        }
        idle();
    }

    /** The phone's Back key, pressed and let go on the host. */
    private void backKey() {
        // Both key events are needed because an activity acts on Back when the key comes up, after
        // it has tracked the key going down.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The Back arrow of the recordings list's title. */
    private void arrow() {
        // Searched only within the current content fragment's view, not the whole activity.
        CloudTesting.content(host).getView().findViewById(R.id.title_left_image).performClick();
        idle();
    }

    /** The host stays, showing this screen. */
    private void stays(Class<?> screen) {
        // Checks both the fragment on show and that the host is not finishing, so a Back that
        // closes the activity fails even if the fragment is still attached.
        assertTrue(screen.isInstance(CloudTesting.content(host)));
        assertFalse(host.isFinishing());
    }

    @Test
    public void withoutAPackageTheCloudButtonOffersToBuyOne() {
        openCloudChannel("SIMCAM0001", 0, false, 1);
        // The offer is read from the latest alert dialog's shadow and compared with the string
        // resource.
        assertEquals(app.getString(R.string.cloud_no_package_tips),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The recordings list must not have opened behind the offer.
        assertFalse(CloudTesting.content(app) instanceof CloudRecordQueryFragment);
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
        // Robolectric's shadow gives access to the dialog's message text.
        return org.robolectric.Shadows.shadowOf(dialog);
    }

    /** The cloud recordings of 2024-05-01 that the recordings list shows, picked on its date. */
    private ListView recordsOfTheDay() {
        // Fails early unless the recordings list is the current content.
        assertTrue(CloudTesting.content(host) instanceof CloudRecordQueryFragment);
        host.findViewById(R.id.cloud_record_day).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and this is 2024-05-01.
        day.updateDate(2024, 4, 1);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the day's query fill the list before it is returned.
        idle();
        return (ListView) host.findViewById(R.id.cloud_record_list);
    }

    @Test
    public void anEncryptedRecordingPlaysAfterItsCloudPasswordAndAgainAfterItsEndWithALiveBar() {
        // SIMREC0001 channel 1 at picker row 4; its first recording of the day is encrypted.
        openCloudChannel("SIMREC0001", 1, true, 4);
        recordsOfTheDay().performItemClick(null, 0, 0);
        // The password prompt appears asynchronously, so the test waits for an alert dialog that
        // is actually showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.cloud_pwd_edit)).setText("stream88");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        // Playback starts from the recording's first second.
        assertEquals("10:05:00", playWindow().getPlayTime(0).toShortString());

        finger(0.99f); // to its last second: it ends
        // Gives the player time to reach the end and put the replay cover on window 0.
        later(2000);
        assertEquals(CellWindow.Cover.REPLAY, playWindow().getWindow(0).getCover());
        // With the replay cover showing, the start button replays from the beginning.
        app.findViewById(R.id.playback_cloud_menu_start).performClick();
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        assertEquals("10:05:00", playWindow().getPlayTime(0).toShortString());
        finger(0.75f);
        // The bar still works after the replay: 0.75 of it must land 40 to 49 seconds in, so the
        // recording lasts roughly 53 to 66 seconds.
        assertTrue(playWindow().getPlayTime(0).toShortString().startsWith("10:05:4"));
    }

    @Test
    public void aSeekByFingerEndsItsLoadingCover() {
        playPorch(1);
        finger(0.75f);
        // Row 1 starts near 07:40; 0.75 of its bar lands in 07:40:40 to 07:40:49.
        assertTrue(playWindow().getPlayTime(0).toShortString().startsWith("07:40:4"));
        // The wait lets the loading cover that the seek raised clear to NONE.
        later(1500);
        assertEquals(CellWindow.Cover.NONE, playWindow().getWindow(0).getCover());
    }

    @Test
    public void theBackKeyOnThePlayerShowsTheListAndTheAppStays() {
        playPorch(1);
        backKey();
        stays(CloudRecordQueryFragment.class);
    }

    @Test
    public void theListsArrowGoesBackToCloudStorage() {
        openCloudChannel("SIMCAM0001", 0, true, 1);
        arrow();
        // The grid appears asynchronously after the list is left.
        waitUntil(() -> CloudTesting.visible(app, R.id.gridview_sv));
        stays(CloudStorageFragment.class);
    }

    @Test
    public void onTheDoorSideTheBackKeyShowsTheListAndItsArrowCloudStorage() {
        app = CloudTesting.start();
        Easy4IpComponentApi.instance().SetPackageActive("SIMDOOR0002", 0, true);
        CloudTesting.menu(app, R.string.menu_door);
        // Robolectric records the door activity's intent without launching it, so the test builds
        // and sets up the activity from that intent.
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // From here, the helpers look up views in the door activity.
        host = door;
        CloudTesting.menu(door, R.string.fun_cloud_storage);
        CloudTesting.signIn(door, CloudTesting.PASSWORD);
        waitUntil(() -> CloudTesting.visible(door, R.id.gridview_sv));
        GridView grid = (GridView) door.findViewById(R.id.cloud_storage_gv);
        // A cell is built by the adapter and clicked directly, so its own click listener opens the
        // recordings list.
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        recordsOfTheDay().performItemClick(null, 0, 0);
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);

        // Back on the player returns to the list, then the list's arrow returns to cloud storage,
        // all within the door activity.
        backKey();
        stays(CloudRecordQueryFragment.class);
        arrow();
        stays(CloudStorageFragment.class);
    }

    @Test
    public void withAnActivePackageARecordingPlaysWithItsControls() {
        openCloudChannel("SIMCAM0001", 0, true, 1);
        ListView records = recordsOfTheDay();
        assertEquals(2, records.getCount());
        // The list rows are start-end labels of the chosen day.
        assertEquals("07:10:00 - 07:12:30", records.getItemAtPosition(0));

        records.performItemClick(null, 0, 0);
        idle();
        assertTrue(CloudTesting.content(app) instanceof PlaybackCloudFragment);
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        assertEquals("07:10:00", playWindow().getPlayTime(0).toShortString());

        // The start button toggles between paused and playing.
        app.findViewById(R.id.playback_cloud_menu_start).performClick();
        assertEquals(PlayWindow.STATUS_PAUSED, playWindow().getPlayerStatus(0));
        app.findViewById(R.id.playback_cloud_menu_start).performClick();
        assertEquals(PlayWindow.STATUS_PLAYING, playWindow().getPlayerStatus(0));

        // Seeking 90 seconds past the 07:10:00 start gives 07:11:30, which is checked at once
        // without waiting.
        playWindow().seekAsync(0, 90);
        assertEquals("07:11:30", playWindow().getPlayTime(0).toShortString());

        app.findViewById(R.id.playback_cloud_menu_sound).performClick();
        assertTrue(playWindow().isAudioOpen(0));
        app.findViewById(R.id.playback_cloud_menu_capture).performClick();
        // Capture reports success with a toast.
        assertEquals(app.getString(R.string.cloud_capture_done), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.findViewById(R.id.playback_cloud_menu_record).performClick();
        assertTrue(playWindow().isRecording(0));

        app.findViewById(R.id.playback_cloud_back).performClick();
        idle();
        // The return to the list is posted, so the test runs the looper and then waits 100 ms
        // before checking.
        later(100);
        assertTrue(CloudTesting.content(app) instanceof CloudRecordQueryFragment);
    }
}
