/*
 * Robolectric tests that start the app, open the door activity from the side menu, and drive
 * DoorPreviewFragment against the door stations the Simulator reads from devices.json. Results are
 * checked both on screen and in the Simulator's own records: open streams, talks, unlocks and key
 * frames. A test stores stations with store, calls start, and usually calls view to pick a station
 * from the list activity and wait for it to play. start sets controller and door, which the
 * helpers use and which leave tears down after every test; it also sets PreviewTesting.screen to
 * the door activity before the PreviewTesting helpers are used.
 */
package com.mm.android.direct.door;

import static com.mm.android.direct.cctv.preview.PreviewTesting.click;
import static com.mm.android.direct.cctv.preview.PreviewTesting.icon;
import static com.mm.android.direct.cctv.preview.PreviewTesting.idle;
import static com.mm.android.direct.cctv.preview.PreviewTesting.later;
import static com.mm.android.direct.cctv.preview.PreviewTesting.playWindow;
import static com.mm.android.direct.cctv.preview.PreviewTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;
import com.mm.device.DoorDevice;
import com.mm.module.common.stream.StreamManager;
import com.mm.uc.PlayWindow;
import com.mm.uc.RecordFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The door preview's jobs, from the app's start, on the simulated door stations. */
@RunWith(RobolectricTestRunner.class)
public class DoorPreviewFragmentTest {

    /**
     * Kept so leave can run the lifecycle down and the landscape test can deliver a configuration
     * change.
     */
    private ActivityController<DoorActivity> controller;
    private DoorActivity door;

    @After
    public void leave() {
        // the session and talk managers outlive the test's app: its screens stop listening
        controller.pause().stop().destroy();
        StreamManager.getInstance().stopTalk();
        // Runs any work that the teardown and stopTalk posted.
        idle();
    }

    private static Simulator.Device station(String name) {
        // A linear search by name; a name missing from devices.json fails the test with an
        // AssertionError.
        for (Simulator.Device d : Simulator.devices()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        throw new AssertionError("no " + name + " in devices.json");
    }

    /** Stores the stations (door side) as the user adds them; returns the first one's id. */
    private static int store(String... names) {
        int first = -1;
        for (String name : names) {
            int id = RemoteConfigTesting.store(station(name), station(name).password);
            // -1 marks "not yet set", so store("Door station", "Gate station") returns the Door
            // station's id.
            first = first == -1 ? id : first;
        }
        return first;
    }

    /** The app's start, its side menu's door item, then the door menu's item 0. */
    private DoorPreviewFragment start() {
        PreviewTesting.start();
        // Item 1 of the side menu is the door item.
        shadowOf((ListView) PreviewTesting.app.findViewById(R.id.menu)).performItemClick(1);
        Intent started = shadowOf(PreviewTesting.app).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(DoorActivity.class, started).setup();
        door = controller.get();
        PreviewTesting.screen = door;
        // The microphone is granted up front so talk can open; the permission test denies it
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Item 0 of the door menu opens the preview.
        shadowOf((ListView) door.findViewById(R.id.menu)).performItemClick(0);
        idle();
        return fragment();
    }

    private DoorPreviewFragment fragment() {
        return (DoorPreviewFragment) door.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Picks row {@code row} of the door station list the preview started (request 120). */
    private void pick(String type, int row) {
        ShadowActivity.IntentForResult list = shadowOf(door).getNextStartedActivityForResult();
        // The support library packs a fragment's index into the upper 16 bits of the request code,
        // so only the lower 16 bits are compared with 120.
        assertEquals(120, list.requestCode & 0xffff);
        // The title icon asks for "multiopen" and the empty window's "+" asks for "singleopen".
        assertEquals(type, list.intent.getStringExtra("type"));
        DoorDeviceListActivity screen = Robolectric.buildActivity(DoorDeviceListActivity.class, list.intent).setup().get();
        ((ListView) screen.findViewById(R.id.device_list)).performItemClick(null, row, row);
        // Robolectric does not route results between activities, so the list's result code and
        // intent are handed back to the door activity.
        shadowOf(door).receiveResult(list.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Starts at the door preview and views the station in row {@code row} of the list. */
    private void view(int row) {
        click(R.id.title_right_image);
        pick("multiopen", row);
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
    }

    private static int talks(String name) {
        // Talks open on the station at its address and port, as the Simulator counts them.
        return Simulator.openTalks(station(name).address, station(name).port);
    }

    private static Object streams(String name) {
        // The stream channels open on the station, compared with lists such as [0].
        return Simulator.openStreams(station(name).address, station(name).port);
    }

    private String toast() {
        // Returns the latest toast, so a test expecting a second toast must reset the toasts
        // first.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- choose and view ----

    @Test
    public void pickedStationPlaysAndClosesFromTheTitleIcon() {
        store("Door station", "Gate station");
        start();
        // Row 1 is "Gate station", the second one stored.
        view(1);
        // One stream is open on channel 0 of the chosen station.
        assertEquals(Collections.singletonList(0), streams("Gate station"));
        assertEquals(View.VISIBLE, door.findViewById(R.id.title_hint).getVisibility());
        assertEquals("Gate station", ((TextView) door.findViewById(R.id.device_title)).getText().toString());

        click(R.id.close_device_icon);
        // Closing the station closes its stream and hides the title hint.
        waitUntil(() -> Collections.emptyList().equals(streams("Gate station")));
        assertEquals(View.INVISIBLE, door.findViewById(R.id.title_hint).getVisibility());
        // the empty window's "+" asks for one station
        PreviewTesting.tap(0);
        pick("singleopen", 0);
        waitUntil(() -> Collections.singletonList(0).equals(streams("Door station")));
    }

    @Test
    public void dragOntoTheDeleteBarClosesTheStation() {
        store("Door station");
        start();
        view(0);
        int[] at = new int[2];
        playWindow().getLocationOnScreen(at);
        // Window 0 is dragged to 10 px right of the play window's top-left corner on screen, where
        // the test expects the delete bar.
        PreviewTesting.drag(0, new float[] {at[0] + 10, at[1]});
        waitUntil(() -> Collections.emptyList().equals(streams("Door station")));
        // The window no longer holds a camera.
        assertEquals(null, playWindow().getCamera(0));
    }

    // ---- talk ----

    @Test
    public void talkOpensOnTheStationAndSoundSwitchesWhileTalking() {
        store("Door station");
        start();
        view(0);
        click(R.id.menu_starttalk);
        // Talk opens on the station and the call icon switches to its active drawable, while the
        // video keeps playing.
        waitUntil(() -> talks("Door station") == 1 && icon(R.id.menu_starttalk) == R.drawable.door_livepreview_softkey_call_h);
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);

        click(R.id.preview_sound);
        assertTrue(door.findViewById(R.id.preview_sound).isSelected());
        click(R.id.preview_sound);
        // The sound button toggles its selected state.
        assertTrue(!door.findViewById(R.id.preview_sound).isSelected());

        click(R.id.menu_starttalk);
        waitUntil(() -> talks("Door station") == 0);
        assertEquals(R.drawable.door_livepreview_softkey_call_n, icon(R.id.menu_starttalk));
    }

    @Test
    public void withoutTheMicrophonePermissionNoTalkOpens() {
        store("Door station");
        start();
        view(0);
        // Denied only after the preview is open, so the refusal hits the talk button.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.menu_starttalk);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(door).getLastRequestedPermission().requestedPermissions[0]);
        // The wait gives any delayed talk the chance to open before the test checks that none did.
        later(1000);
        assertEquals(0, talks("Door station"));
        assertEquals(R.drawable.door_livepreview_softkey_call_n, icon(R.id.menu_starttalk));
    }

    // ---- unlock ----

    @Test
    public void unlockOpensTheLockAfterTheQuestion() {
        store("Door station");
        start();
        view(0);
        // The earlier unlocks are counted so that only the new one is checked, here lock 0.
        int before = Simulator.unlocks(station("Door station").address, station("Door station").port).size();
        click(R.id.menu_unlock);
        confirm();
        assertEquals(door.getString(R.string.open_door_success), toast());
        assertEquals(Arrays.asList(0), Simulator.unlocks(station("Door station").address, station("Door station").port)
                .subList(before, before + 1));
    }

    @Test
    public void aStationWithTwoLocksOffersBoth() {
        store("Gate station");
        start();
        view(0);
        // A second lock shows up as unlock_num becoming visible once the station's details arrive.
        waitUntil(() -> door.findViewById(R.id.unlock_num).getVisibility() == View.VISIBLE);
        click(R.id.menu_unlock);
        View choice = door.findViewById(R.id.menu_second_open);
        assertEquals(View.VISIBLE, choice.getVisibility());
        choice.findViewById(R.id.open2).performClick();
        confirm();
        assertEquals(door.getString(R.string.open_door_success), toast());
        java.util.List<Integer> opened = Simulator.unlocks(station("Gate station").address, station("Gate station").port);
        // Choosing open2 sends lock index 1.
        assertEquals(Integer.valueOf(1), opened.get(opened.size() - 1));
    }

    @Test
    public void aLockTheStationHasNotIsRefused() {
        int id = store("Door station");
        DoorPreviewFragment fragment = start();
        // Lock 1 is sent directly, without the menu, to a station the test expects to lack it.
        fragment.sendUnlockCommand((DoorDevice) DeviceManager.getInstance().getDeviceById(id), 1);
        assertEquals(door.getString(R.string.open_door_failed), toast());
    }

    // ---- snapshot, record, stream, layout ----

    @Test
    public void snapshotAndRecordingWriteFiles() throws Exception {
        store("Door station");
        start();
        view(0);
        File folder = new File(StorageUtils.getRootPath(), "snapshot/door");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.preview_snapshot);
        assertEquals(door.getString(R.string.common_msg_no_sdcard), toast());
        // With the card removed, the snapshot folder is never created, so listFiles returns null.
        assertEquals(null, folder.listFiles());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.preview_snapshot);
        File[] pictures = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, pictures.length);
        // A single decodable JPEG is written once storage is mounted.
        assertNotNull(BitmapFactory.decodeFile(pictures[0].getPath()));

        int keyFrames = Simulator.keyFrames(station("Door station").address, station("Door station").port);
        click(R.id.preview_record);
        // Starting a recording asks the station for exactly one key frame.
        assertEquals(keyFrames + 1, Simulator.keyFrames(station("Door station").address, station("Door station").port));
        later(2000);
        // Toasts are cleared so that toast() waits for the finish message instead of returning an
        // older one.
        ShadowToast.reset();
        click(R.id.preview_record);
        assertEquals(door.getString(R.string.pb_record_finish), toast());
        File[] records = folder.listFiles((dir, name) -> name.endsWith(".dav"));
        // The recording's header names the channel and has an end no earlier than its start.
        RecordFile record = RecordFile.read(records[0].getPath());
        assertEquals("Door", record.channel);
        assertTrue(record.endMs >= record.startMs);
    }

    @Test
    public void streamSwitchAndLandscapeMenuAndBack() {
        store("Door station");
        start();
        view(0);
        click(R.id.preview_stream);
        // After the switch, the camera's stream type reads 2 and the button's icon changes.
        assertEquals(2, ((DirectBaseCamera) playWindow().getCamera(0)).getStreamType());
        assertEquals(R.drawable.door_body_clear, icon(R.id.preview_stream));
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);

        RuntimeEnvironment.setQualifiers("+land");
        // The landscape qualifier is applied and then delivered through the controller as a
        // configuration change.
        controller.configurationChange(door.getResources().getConfiguration());
        idle();
        assertEquals(View.VISIBLE, door.findViewById(R.id.preview32_land_menu).getVisibility());
        // Landscape shows the side menu and hides the bottom menu bar.
        assertEquals(View.GONE, door.findViewById(R.id.rl_menu_layout).getVisibility());

        door.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        door.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back in landscape finishes the activity rather than only turning it upright.
        assertTrue(door.isFinishing());
    }

    // ---- open from a door call ----

    private void call(String name, int id, boolean background) {
        DoorPreviewFragment call = new DoorPreviewFragment();
        Bundle args = new Bundle();
        args.putBoolean("type", true);
        // The message carries the stored station's id, so "DoorCall::" + id + "::0::..." points
        // the call at that station.
        args.putString("msg", "DoorCall::" + id + "::0::CallNoAnswered::KEY1");
        // Whether the call arrived while the app was in the background.
        args.putBoolean("status_background", background);
        call.setArguments(args);
        // The call fragment replaces the current content through the activity's static instance.
        DoorActivity.instance.replaceFragment(call, R.id.content);
        idle();
    }

    @Test
    public void aDoorCallPlaysTheStationAndOpensTheTalk() {
        int id = store("Door station");
        start();
        call("Door station", id, false);
        waitUntil(() -> talks("Door station") == 1);
        // A call in the foreground opens both the talk and a stream on channel 0.
        waitUntil(() -> Collections.singletonList(0).equals(streams("Door station")));
        assertEquals(R.drawable.door_livepreview_softkey_call_h, icon(R.id.menu_starttalk));

        // Dropping the station ends the call: a disconnected toast appears, the talk closes and
        // the call icon resets.
        Simulator.dropDevice(station("Door station").address, station("Door station").port);
        assertEquals(door.getString(R.string.dev_state_disconnected), toast());
        waitUntil(() -> talks("Door station") == 0 && icon(R.id.menu_starttalk) == R.drawable.door_livepreview_softkey_call_n);
    }

    @Test
    public void aCallInTheBackgroundOpensOnlyTheTalk() {
        int id = store("Intercom");
        start();
        call("Intercom", id, true);
        waitUntil(() -> talks("Intercom") == 1);
        // In the background only the talk opens, with no video stream.
        assertEquals(Collections.emptyList(), streams("Intercom"));
    }
}
