/*
 * Robolectric tests that drive the device manager screen against the simulated devices of the
 * NetSDK Simulator, using helpers from DeviceManagerTesting, PreviewTesting and
 * RemoteConfigTesting. Most tests add devices through the add screens and then act through the
 * list rows and their menus. They assert on the visible rows, on toasts, on activities started,
 * and on state in the simulator, the device database, the push registry and the channel manager.
 * Work that runs on other threads is awaited with RemoteConfigTesting.waitUntil before anything is
 * asserted.
 */
package com.mm.android.direct.cctv.devicemanager;

import static com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.door.DoorDeviceConnectTypeActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.logic.service.qrcode.QrCodeManager;
import com.mm.model.DeviceInfo;
import com.mm.model.PushRegistry;
import com.mm.model.PushRule;
import com.mm.android.direct.cctv.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity;

import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The device manager's jobs, each from the app's start on devices added through the add screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {

    /**
     * Despite its name, returns the password of the simulated recorder, which is what add expects.
     */
    private static String recorder() {
        return PreviewTesting.device("recorder").password;
    }

    /**
     * Returns the simulated camera's password, not a camera.
     */
    private static String camera() {
        return PreviewTesting.device("camera").password;
    }

    /** Adds the recorder and the camera; the manager is shown again after each (the add opens the preview). */
    private static void addBoth() {
        start();
        add("recorder", recorder());
        start();
        add("camera", camera());
        start();
    }

    @Test
    public void listShowsStoredDevicesInSectionsThatOpenAndClose() {
        addBoth();
        assertEquals(Arrays.asList("Cloud devices", "Local devices"), rows());
        tapRow("Local devices");
        assertEquals(Arrays.asList("Cloud devices", "Local devices", "Recorder", "Camera"), rows());
        tapRow("Local devices");
        assertEquals(Arrays.asList("Cloud devices", "Local devices"), rows());

        // commit() writes the flag synchronously, so the restarted manager sees cloud disabled and
        // lists the devices with no section rows.
        MyApplication.getInstance().getSharedPreferences("dss_config", 0).edit().putBoolean("cloudEnabled", false).commit();
        start();
        assertEquals(Arrays.asList("Recorder", "Camera"), rows());
    }

    @Test
    public void addedDevicesAppearTheFirstPlaysAndAWrongPasswordStoresNothing() {
        // Covers a successful add, a refused add and a second, successful add of the same camera.
        start();
        add("recorder", recorder());
        assertTrue(activity().getSupportFragmentManager().findFragmentById(R.id.content) instanceof LivePreviewFragment);
        // Waits until the simulator reports four streams for the recorder, which shows that the
        // preview opened by the add really plays.
        RemoteConfigTesting.waitUntil(() -> PreviewTesting.recorderStreams().size() == 4);
        start();
        ShadowToast.reset();
        add("camera", "wrong");
        // The wrong password shows login_error_password and stores nothing, so the count stays at
        // the recorder's 1.
        assertEquals(activity().getString(R.string.login_error_password), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DeviceManager.getInstance().getDeviceCount());
        add("camera", camera());
        start();
        tapRow("Local devices");
        assertEquals(Arrays.asList("Cloud devices", "Local devices", "Recorder", "Camera"), rows());
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() {
        addBoth();
        click(R.id.device_search_normal);
        ((EditText) activity().findViewById(R.id.device_search_search_edit)).setText("cord");
        // Lets the filter, which runs after the text changes, finish before the rows are read.
        RemoteConfigTesting.idle();
        assertEquals(Arrays.asList("Local devices", "Recorder"), rows());
        click(R.id.device_search_cancel);
        assertEquals(Arrays.asList("Cloud devices", "Local devices", "Recorder", "Camera"), rows());
    }

    @Test
    public void editedNameShowsInTheList() {
        addBoth();
        tapRow("Local devices");
        menu("Camera", R.id.devicemanager_rename);
        child(DeviceDetailActivity.class, form -> {
            ((EditText) form.findViewById(R.id.device_detail_name)).setText("Porch camera");
            form.findViewById(R.id.title_right_image).performClick();
            RemoteConfigTesting.waitUntil(form::isFinishing);
        });
        assertEquals(Arrays.asList("Cloud devices", "Local devices", "Recorder", "Porch camera"), rows());
    }

    @Test
    public void recorderDisksAreListedAndTheCameraHasNone() {
        addBoth();
        tapRow("Local devices");
        menu("Recorder", R.id.devicemanager_disk);
        // The disk screen starts only after a query to the device, so the test waits for it.
        RemoteConfigTesting.waitUntil(() -> started() != null);
        DiskStateActivity disks = child(DiskStateActivity.class, screen -> { });
        ListView list = (ListView) disks.findViewById(R.id.disk_list);
        assertEquals(2, list.getCount());
        // The second row of the recorder's two disks, as the screen formats it.
        assertEquals("Disk 2: 2000.0 GB, Normal", list.getItemAtPosition(1));

        ShadowToast.reset();
        menu("Camera", R.id.devicemanager_disk);
        // The camera has no disk, so the manager shows a toast instead of starting a screen.
        RemoteConfigTesting.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity().getString(R.string.hdd_report_no_disk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteSettingsOpenTheAlarmSettingsListOfTheDevice() {
        addBoth();
        tapRow("Local devices");
        menu("Camera", R.id.devicemanager_remote);
        TeleConfigListActivity list = child(TeleConfigListActivity.class, screen -> { });
        // The camera was added second, so it is the device at index 1 of group 0, and its id is
        // passed as the "id" extra.
        assertEquals(DeviceManager.getInstance().getDevices(0).get(1).getId(), list.getIntent().getIntExtra("id", -1));
        assertTrue(((ListView) list.findViewById(R.id.remote_config_list)).getCount() > 0);
    }

    @Test
    public void alarmOutputSwitchesOnAndOffOnTheDevice() {
        addBoth();
        tapRow("Local devices");
        menu("Recorder", R.id.devicemanager_alarm);
        RemoteConfigTesting.waitUntil(() -> started() != null);
        Simulator.Device sim = PreviewTesting.device("recorder");
        child(AlarmOutActivity.class, screen -> {
            ListView list = (ListView) screen.findViewById(R.id.alarm_out_list);
            assertEquals(2, list.getCount());
            // A click on row 1 switches alarm output 1. The test waits for the switch to show
            // selected before it checks the simulator's state.
            shadowOf(list).performItemClick(1);
            RemoteConfigTesting.waitUntil(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.alarm_out_switch).isSelected());
            assertEquals(1, sim.alarmOutStates[1]);
            shadowOf(list).performItemClick(1);
            // A second click on the same row switches the output back to 0 on the device.
            RemoteConfigTesting.waitUntil(() -> sim.alarmOutStates[1] == 0);
        });
    }

    @Test
    public void deletedDevicesLeaveListAndDatabaseAndTheSubscriptionIsCancelled() {
        start();
        add("recorder", recorder());
        // The push settings of the recorder subscribe it (as the push screen does).
        DeviceInfo recorder = DeviceManager.getInstance().getDevices(0).get(0);
        recorder.setPushUid("uid-1");
        DeviceManager.getInstance().updateDevice(recorder);
        HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
        events.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
        // The login is opened only to subscribe and is closed right after.
        long login = DeviceSessionManager.getInstance().login(recorder).handle;
        assertTrue(PushManager.getInstance().subscribe(login, FirebaseInstanceId.getInstance().getToken(), 500654080L, events,
                "uid-1", "Recorder"));
        DeviceSessionManager.getInstance().closeSession(recorder.getId());
        // A rule for channel 0 with push type 0 and expiry 0, under the same uid as the device
        // subscription.
        PushRegistry.getInstance().addPushRule(new PushRule(0, recorder.getId(), "uid-1", "VideoMotion", 0, 0));
        Simulator.Device sim = PreviewTesting.device("recorder");
        assertEquals(1, sim.pushSubscriptions.size());
        start();
        add("camera", camera());
        start();
        tapRow("Local devices");
        delete("Recorder");
        RemoteConfigTesting.waitUntil(() -> !rows().contains("Recorder"));
        // Deleting the recorder must cancel its subscription on the device and remove its local
        // push rules and its channels.
        assertTrue(sim.pushSubscriptions.isEmpty());
        assertFalse(PushRegistry.getInstance().isSubscribed(recorder.getId()));
        assertTrue(ChannelManager.getInstance().getChannelList(recorder.getId()).isEmpty());

        delete("Camera");
        assertEquals(Arrays.asList("Cloud devices", "Local devices"), rows());
        // Deleting the last device leaves only the two section rows and an empty database.
        assertEquals(0, DeviceManager.getInstance().getDeviceCount());
    }

    @Test
    public void deviceCardOfTwoDevicesDecodesToItsTextAndNoneDoesNothing() throws Exception {
        addBoth();
        tapRow("Local devices");
        // With no device chosen, a second press of the login button starts no activity.
        click(R.id.login);
        shadowOf(activity()).clearNextStartedActivities();
        click(R.id.login);
        assertNull(shadowOf(activity()).getNextStartedActivity());

        tapRow("Recorder");
        tapRow("Camera");
        click(R.id.login);
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        // After both rows are chosen, the card's text equals what QrCodeManager builds from every
        // device in group 0.
        assertEquals(QrCodeManager.getInstance().createQrCode(DeviceManager.getInstance().getDevices(0)),
                intent.getStringExtra("encodeResult"));
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // getPixels copies the ARGB pixels row by row, with a stride of the image width, which is
        // the layout RGBLuminanceSource expects.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        // The QR image shown in the card must decode back to exactly the text it was given.
        assertEquals(intent.getStringExtra("encodeResult"), new QRCodeReader().decode(bits).getText());
    }

    @Test
    public void doorStationAddedPlaysAndDeletedLeavesListAndDatabase() {
        startDoor();
        click(R.id.title_right_image);
        child(DoorDeviceConnectTypeActivity.class, type -> form(type, DoorDeviceDetailActivity.class,
                PreviewTesting.device("door"), PreviewTesting.device("door").password));
        assertTrue(activity().getSupportFragmentManager().findFragmentById(R.id.content) instanceof DoorPreviewFragment);
        int id = DeviceManager.getInstance().getDevices(1).get(0).getId();

        startDoor();
        tapRow("Local devices");
        delete("Door station");
        assertEquals(Arrays.asList("Cloud devices", "Local devices"), rows());
        // After the delete, neither the device nor its channels remain.
        assertEquals(null, DeviceManager.getInstance().getDeviceById(id));
        assertTrue(ChannelManager.getInstance().getChannelList(id).isEmpty());
    }

    @Test
    public void deviceCardOfMoreThanTenDevicesOnlyTellsTheLimit() {
        // Stores the same simulated camera 11 times directly, without the add screens, so the card
        // holds eleven devices.
        for (int i = 0; i < 11; i++) {
            RemoteConfigTesting.store(PreviewTesting.device("camera"), camera());
        }
        start();
        click(R.id.login);
        click(R.id.title_rightex_image);
        shadowOf(activity()).clearNextStartedActivities();
        ShadowToast.reset();
        click(R.id.login);
        // With eleven devices the card is refused: a dev_ouput_max toast and no activity started.
        assertEquals(activity().getString(R.string.dev_ouput_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity()).getNextStartedActivity());
    }

    @Test
    public void alarmOutputsOfADeviceWithoutAnyOnlyTellSo() {
        // The simulated device at this port is one with no alarm outputs.
        Simulator.Device gate = Simulator.find("127.0.0.1", 30004);
        start();
        add(gate, gate.password);
        start();
        tapRow("Local devices");
        ShadowToast.reset();
        menu(gate.name, R.id.devicemanager_alarm);
        RemoteConfigTesting.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A device with no alarm outputs shows remote_no_alarm_out and opens no screen.
        assertEquals(activity().getString(R.string.remote_no_alarm_out), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void remoteSettingsOfAUserWithoutTheConfigRightOnlyTellSo() {
        Simulator.Device door = PreviewTesting.device("door");
        start();
        add(door, door.password);
        start();
        tapRow("Local devices");
        ShadowToast.reset();
        menu(door.name, R.id.devicemanager_remote);
        // The toast is checked without waiting, so the missing config right is reported at once,
        // and no screen is started.
        assertEquals(activity().getString(R.string.common_msg_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}
