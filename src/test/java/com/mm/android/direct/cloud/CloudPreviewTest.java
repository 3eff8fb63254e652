/*
 * Robolectric tests that drive the app from its start through CloudTesting and PreviewTesting
 * against the Simulator and the Easy4Ip component. They check that cloud channels play in the live
 * preview and that an encrypted one plays after its password. They also check that stream changes,
 * PTZ and talk reach the simulated devices, and that the door preview plays and talks to a cloud
 * door station. Small helpers find a simulated device by serial and query its open streams, stream
 * type, talks or PTZ state. Door activities built by a test go into a static list that the @After
 * step tears down, along with the play window's streams and the event bus.
 */
package com.mm.android.direct.cloud;

import static com.mm.android.direct.cctv.preview.PreviewTesting.click;
import static com.mm.android.direct.cctv.preview.PreviewTesting.idle;
import static com.mm.android.direct.cctv.preview.PreviewTesting.later;
import static com.mm.android.direct.cctv.preview.PreviewTesting.playWindow;
import static com.mm.android.direct.cctv.preview.PreviewTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorDeviceListActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.Api.RTSPCamera;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud channels in the live preview (one with a cloud password) and a cloud door station in the door preview. */
@RunWith(RobolectricTestRunner.class)
public class CloudPreviewTest {

    /** The door sides a test opened; they are left after it (destroyed), with their streams and talks. */
    private static final List<ActivityController<DoorActivity>> doors = new ArrayList<>();

    /**
     * The streams stop first, then each door goes through pause, stop and destroy, then the list
     * is cleared and the event bus reset, so the next test does not start with this test's
     * streams, talks or listeners.
     */
    @After
    public void forgetScreens() {
        // the test's cloud streams end (on the play window's one worker, before the next test's open)
        playWindow().stopCurPageAsync();
        for (ActivityController<DoorActivity> door : doors) {
            door.pause().stop();
            // Runs pending work after stop and before destroy, so the end of the door's talk is
            // delivered while the activity still exists.
            idle(); // the end of its talk reaches it before it goes
            door.destroy();
        }
        // The list is static and outlives the test instance; without clearing it, the next test
        // would tear down these controllers a second time.
        doors.clear();
        CloudTesting.forgetScreens();
    }

    /**
     * Linear search over the simulator's devices; an unknown serial fails the test with an
     * AssertionError that carries the serial, instead of returning null.
     */
    private static Simulator.Device simulated(String serial) {
        for (Simulator.Device device : Simulator.devices()) {
            if (device.serial.equals(serial)) {
                return device;
            }
        }
        throw new AssertionError(serial);
    }

    /**
     * True when the simulator lists this channel among the device's open streams.
     */
    private static boolean streams(String serial, int channel) {
        Simulator.Device device = simulated(serial);
        return Simulator.openStreams(device.address, device.port).contains(channel);
    }

    private static int streamType(String serial, int channel) {
        Simulator.Device device = simulated(serial);
        return Simulator.streamType(device.address, device.port, channel);
    }

    @Test
    public void cloudDeviceGivenInArgumentsFillsTheWindows() {
        CCTVMainActivity app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        LivePreviewFragment fragment = new LivePreviewFragment();
        Bundle args = new Bundle();
        args.putString("previewType", "cloud");
        args.putString("deviceSN", "SIMREC0001"); // platform 1, with a stream password
        fragment.setArguments(args);
        app.replaceFragment(fragment);
        // SIMREC0001 has a stream password, so this waits for window 0 to show its lock rather
        // than to play; the camera placed there is still an RTSPCamera named after the device.
        waitUntil(() -> playWindow().isLockShow(0));
        assertTrue(playWindow().getCamera(0) instanceof RTSPCamera);
        assertTrue(playWindow().getCamera(0).getName().startsWith("Home recorder-"));
    }

    /**
     * From the app's start, signed in, the live preview with the picker's row in window 0. Picker rows: the cloud
     * camera (0), its channel (1), the recorder (2), its channels (3-6), the shop cloud recorder (7), its channels (8-11).
     */
    private static CCTVMainActivity livePreview(int row) {
        CCTVMainActivity app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        CloudTesting.menu(app, R.string.menu_live_preview);
        PreviewTesting.tap(0);
        // Picker rows are numbered as in the comment above, so row 4, for example, is the
        // recorder's second channel (channel index 1).
        PreviewTesting.pickChannels("singleopen", row);
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING);
        // Audio recording is granted up front for the talk tests that use this helper.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return app;
    }

    @Test
    public void cloudChannelsPlayInTheLivePreviewAndAnEncryptedOneAfterItsPassword() {
        CCTVMainActivity app = livePreview(1);
        // The window's camera name joins the device name and the channel name with "-".
        assertEquals("Porch cloud camera-Porch", playWindow().getCamera(0).getName());
        assertTrue(streams("SIMCAM0001", 0));
        // the stream menu replays the cloud window on the sub stream
        PreviewTesting.click(R.id.menu_stream);
        PreviewTesting.click(R.id.stream_sd);
        // Polls the simulator until channel 0 reports the new stream type, which shows that the
        // stream menu reopened the cloud stream.
        waitUntil(() -> streamType("SIMCAM0001", 0) == 3);

        PreviewTesting.tap(1);
        // Row 4 is the recorder's channel index 1: rows 3 to 6 are channels 0 to 3. That is why
        // SIMREC0001 channel 1 is checked below.
        PreviewTesting.pickChannels("singleopen", 4);
        waitUntil(() -> playWindow().isLockShow(1));
        // Before the password, window 1 only shows its lock and no stream is open on the device.
        assertTrue(!streams("SIMREC0001", 1));
        // Tapping the locked window again brings up the password dialog.
        PreviewTesting.tap(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cloud_pwd_edit)).setText("stream88");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two statuses wait for windows 0 and 1 to both play once the password has been accepted.
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        assertTrue(streams("SIMREC0001", 1));
    }

    /** From the app's start, signed in, the door preview with "Gate cloud station" playing. */
    private static DoorActivity doorPreview() {
        CCTVMainActivity app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        return doorPreview(app);
    }

    /** The side menu's door side, "Gate cloud station" picked in its list and playing. */
    private static DoorActivity doorPreview(CCTVMainActivity app) {
        // Menu item 1 is the door side; Robolectric only records started activities, so the door
        // activity is built by hand from the recorded intent.
        shadowOf((ListView) app.findViewById(R.id.menu)).performItemClick(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<DoorActivity> opened = Robolectric.buildActivity(DoorActivity.class, started).setup();
        // Kept so that @After pauses, stops and destroys it.
        doors.add(opened);
        DoorActivity door = opened.get();
        PreviewTesting.screen = door;
        idle();
        door.findViewById(R.id.title_right_image).performClick();
        idle();
        // The device list started for a result is built from its intent and row 0 is picked. Its
        // result code and intent are then handed back through receiveResult, imitating the round
        // trip.
        ShadowActivity.IntentForResult list = shadowOf(door).getNextStartedActivityForResult();
        DoorDeviceListActivity screen = Robolectric.buildActivity(DoorDeviceListActivity.class, list.intent).setup().get();
        ListView stations = (ListView) screen.findViewById(R.id.device_list);
        assertEquals("Gate cloud station", stations.getItemAtPosition(0));
        stations.performItemClick(null, 0, 0);
        shadowOf(door).receiveResult(list.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The door preview counts as ready once window 0 plays.
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        shadowOf(door).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return door;
    }

    @Test
    public void aCloudDoorStationPlaysInTheDoorPreview() {
        doorPreview();
        // The door station's channel 0 stream is open on the simulator.
        assertTrue(streams("SIMDOOR0002", 0));
    }

    private static int talks(String serial) {
        return Simulator.openTalks(simulated(serial).address, simulated(serial).port);
    }

    private static Simulator.Ptz cameraPtz() {
        // Reads the PTZ state of channel 0 of the simulated cloud camera.
        return Simulator.ptz(simulated("SIMCAM0001").address, simulated("SIMCAM0001").port, 0);
    }

    private static void openPtzPanel() {
        // Opens the cloud PTZ panel and polls until its second-level menu shows.
        click(R.id.menu_cloud);
        waitUntil(() -> PreviewTesting.app.findViewById(R.id.menu_second_cloud).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCloudCamerasPtzTurnsAndZooms_theCloudRecorderHasNoPtz() {
        CCTVMainActivity app = livePreview(8); // the shop cloud recorder's first channel
        String unsupported = app.getString(R.string.livepreview_function_paas_not_support);
        // The cloud recorder has no PTZ, so the cloud menu only raises the not-supported toast and
        // the panel stays hidden.
        assertEquals(unsupported, PreviewTesting.toastAfter(() -> click(R.id.menu_cloud)));
        assertEquals(View.GONE, app.findViewById(R.id.menu_second_cloud).getVisibility());

        PreviewTesting.tap(1);
        PreviewTesting.pickChannels("singleopen", 1); // the cloud camera's channel
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        openPtzPanel();
        Simulator.Ptz before = cameraPtz();
        PreviewTesting.swipe(1, -200); // left: at its release the cloud turns the camera for a step (1 s at speed 5)
        // Two seconds let the one-second step finish: at speed 5 the pan ends 50 lower, as
        // asserted next.
        later(2000);
        assertEquals(before.pan - 50, cameraPtz().pan, 0.001);
        assertEquals(-1, cameraPtz().command);

        click(R.id.cloud_ptz_zoom);
        // Held for 500 ms, the zoom-out lowers the zoom by 25, checked after the hold has ended.
        PreviewTesting.press(R.id.child_plus, 500); // zooms out while held
        later(1000);
        assertEquals(before.zoom - 25, cameraPtz().zoom, 0.001);
    }

    @Test
    public void talkOnTheCloudRecordersWindowOpens_aSecondTapEndsItAndItsFlash() {
        CCTVMainActivity app = livePreview(8);
        click(R.id.menu_talk);
        // The talk icon switching to "on" marks the talk as started; the simulator then counts one
        // talk on SIMREC0001.
        waitUntil(() -> PreviewTesting.icon(R.id.menu_talk) == R.drawable.menu_first_talkon);
        assertEquals(1, talks("SIMREC0001"));
        assertTrue(app.findViewById(R.id.menu_hor_talk).isSelected());
        // While the talk is open, toolbar button 1 of window 0 flashes.
        assertTrue(playWindow().isToolbarBtnFlashing(0, 1));

        // A second click ends the talk, which resets the icon, the talk count and the flashing.
        click(R.id.menu_talk);
        waitUntil(() -> PreviewTesting.icon(R.id.menu_talk) == R.drawable.menu_first_talkoff);
        assertEquals(0, talks("SIMREC0001"));
        assertFalse(playWindow().isToolbarBtnFlashing(0, 1));

        PreviewTesting.tap(1);
        PreviewTesting.pickChannels("singleopen", 1); // the cloud camera has no talk
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        assertEquals(app.getString(R.string.livepreview_function_paas_not_support),
                PreviewTesting.toastAfter(() -> click(R.id.menu_talk)));
        assertEquals(0, talks("SIMCAM0001"));
    }

    @Test
    public void talkOnTheCloudStation_opensSwitchesItsSoundAndEnds_aWrongPasswordIsRefused() {
        DoorActivity door = doorPreview();
        click(R.id.menu_starttalk);
        // The pressed call icon marks the talk as open on the door station.
        waitUntil(() -> PreviewTesting.icon(R.id.menu_starttalk) == R.drawable.door_livepreview_softkey_call_h);
        assertEquals(1, talks("SIMDOOR0002"));
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        // The sound button toggles its selected state on each click while the talk is open.
        click(R.id.preview_sound);
        assertTrue(door.findViewById(R.id.preview_sound).isSelected());
        click(R.id.preview_sound);
        assertFalse(door.findViewById(R.id.preview_sound).isSelected());

        click(R.id.menu_starttalk);
        // A second click on the call button ends the talk and restores the normal icon.
        waitUntil(() -> PreviewTesting.icon(R.id.menu_starttalk) == R.drawable.door_livepreview_softkey_call_n);
        assertEquals(0, talks("SIMDOOR0002"));

        // its owner gives the station a cloud password meanwhile: the talk goes without it
        Easy4IpComponentApi.instance().SetCloudPassword("SIMDOOR0002", "gate88");
        // The talk is refused with the password-error toast, opens no talk, and leaves the call
        // icon in its off state.
        assertEquals(door.getString(R.string.door_paas_talk_pwd_error), PreviewTesting.toastAfter(() -> click(R.id.menu_starttalk)));
        assertEquals(0, talks("SIMDOOR0002"));
        assertEquals(R.drawable.door_livepreview_softkey_call_n, PreviewTesting.icon(R.id.menu_starttalk));
    }

    @Test
    public void theCloudCamerasAutoTrackStopsItsMove_withNoLoginToIt() {
        livePreview(1);
        openPtzPanel();
        Simulator.Ptz before = cameraPtz();
        PreviewTesting.swipe(0, 200); // right: a step of 1 s
        // Clears earlier toasts, so the null check at the end sees only toasts raised from here
        // on.
        ShadowToast.reset();
        click(R.id.menu_autotrack); // 0.6 s later: the step stops there
        // The pan is read right after the auto-track click; two seconds later it must be
        // unchanged, which shows the move was stopped.
        double pan = cameraPtz().pan;
        assertEquals(-1, cameraPtz().command);
        later(2000);
        assertEquals(pan, cameraPtz().pan, 0.001);
        // Between the start and the full 50-unit step, so the step was cut short rather than
        // completed.
        assertTrue(pan > before.pan && pan < before.pan + 50);
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // no tracking rule switched (auto_track_detect_on/off)
    }

    @Test
    public void afterTheDoorSideTheLivePreviewsCloudPtzAndTalkStillWork() {
        CCTVMainActivity app = livePreview(1);
        PreviewTesting.tap(1);
        PreviewTesting.pickChannels("singleopen", 8);
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        PreviewTesting.away(() -> {
            DoorActivity door = doorPreview(app);
            // Back key down and up are dispatched as a pair; the door must then be finishing.
            door.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            door.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(door.isFinishing());
        });
        // After the door side both live-preview windows must be playing again before PTZ and talk
        // are tried.
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        PreviewTesting.tap(0);
        openPtzPanel();
        Simulator.Ptz before = cameraPtz();
        // A left swipe on window 0 (the cloud camera) moves the pan by the same 50 units as in the
        // PTZ test.
        PreviewTesting.swipe(0, -200);
        later(2000);
        assertEquals(before.pan - 50, cameraPtz().pan, 0.001);

        click(R.id.menu_cloud);
        // Window 1 holds picker row 8; a talk started there opens and closes on SIMREC0001.
        PreviewTesting.tap(1);
        click(R.id.menu_talk);
        waitUntil(() -> talks("SIMREC0001") == 1);
        click(R.id.menu_talk);
        waitUntil(() -> talks("SIMREC0001") == 0);

        // The door side opened a second time must still start a talk on the station.
        doorPreview(app);
        click(R.id.menu_starttalk);
        waitUntil(() -> talks("SIMDOOR0002") == 1);
    }

    @Test
    public void theTalkListOffersTheAccountsDevicesAfterTheStoredOnes() {
        CCTVMainActivity app = livePreview(1);
        // A locally stored recorder is added; it is listed first, as "Recorder", before the
        // account's devices.
        PreviewTesting.addRecorder();
        // Entry 3 of that list, the shop cloud recorder, starts a talk on SIMREC0001.
        PreviewTesting.talkToDevice(3, devices -> assertEquals("Recorder, Porch cloud camera, Home recorder, Shop cloud recorder",
                labels(devices)));
        waitUntil(() -> PreviewTesting.icon(R.id.menu_talk) == R.drawable.menu_first_talkon);
        assertEquals(1, talks("SIMREC0001"));
        // Choosing the same device again: inside the lambda the old talk is still the only one,
        // and after its end and restart exactly one talk remains.
        PreviewTesting.talkToDevice(3, devices -> assertEquals(1, talks("SIMREC0001"))); // the same one again
        waitUntil(() -> PreviewTesting.icon(R.id.menu_talk) == R.drawable.menu_first_talkon); // its end, then its new start
        PreviewTesting.later(2000);
        assertEquals(1, talks("SIMREC0001"));
        assertEquals(R.drawable.menu_first_talkon, PreviewTesting.icon(R.id.menu_talk));

        assertEquals(app.getString(R.string.livepreview_function_paas_not_support), PreviewTesting.toastAfter(() ->
                PreviewTesting.talkToDevice(1, devices -> assertEquals(3, devices.getCheckedItemPosition()))));
        waitUntil(() -> talks("SIMREC0001") == 0);
        assertEquals(R.drawable.menu_first_talkoff, PreviewTesting.icon(R.id.menu_talk));

        AccountManager.getInstance().signOut();
        // Signed out, the talk list holds only the stored recorder.
        PreviewTesting.talkToDevice(-1, devices -> assertEquals("Recorder", labels(devices)));
    }

    /**
     * Joins the list's items with ", " and no separator before the first: items A and B give "A,
     * B", and an empty list gives "".
     */
    private static String labels(ListView list) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            labels.append(i == 0 ? "" : ", ").append(list.getItemAtPosition(i));
        }
        return labels.toString();
    }
}
