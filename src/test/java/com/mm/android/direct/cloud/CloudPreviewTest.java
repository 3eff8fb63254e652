package com.mm.android.direct.cloud;

import static com.mm.android.direct.cctv.preview.PreviewTesting.idle;
import static com.mm.android.direct.cctv.preview.PreviewTesting.playWindow;
import static com.mm.android.direct.cctv.preview.PreviewTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorDeviceListActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.Api.RTSPCamera;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** CL2: cloud channels in the live preview (one with a cloud password) and a cloud door station in the door preview. */
@RunWith(RobolectricTestRunner.class)
public class CloudPreviewTest {

    @After
    public void forgetScreens() {
        CloudTesting.forgetScreens();
    }

    private static Simulator.Device simulated(String serial) {
        for (Simulator.Device device : Simulator.devices()) {
            if (device.serial.equals(serial)) {
                return device;
            }
        }
        throw new AssertionError(serial);
    }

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
        waitUntil(() -> playWindow().isLockShow(0));
        assertTrue(playWindow().getCamera(0) instanceof RTSPCamera);
        assertTrue(playWindow().getCamera(0).getName().startsWith("Home recorder-"));
    }

    @Test
    public void cloudChannelsPlayInTheLivePreviewAndAnEncryptedOneAfterItsPassword() {
        CCTVMainActivity app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        CloudTesting.menu(app, R.string.menu_live_preview);
        // picker rows: the cloud camera (0), its channel (1), the recorder (2), its channels (3-6)
        PreviewTesting.tap(0);
        PreviewTesting.pickChannels("singleopen", 1);
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING);
        assertEquals("Porch cloud camera-Porch", playWindow().getCamera(0).getName());
        assertTrue(streams("SIMCAM0001", 0));
        // the stream menu replays the cloud window on the sub stream
        PreviewTesting.click(R.id.menu_stream);
        PreviewTesting.click(R.id.stream_sd);
        waitUntil(() -> streamType("SIMCAM0001", 0) == 3);

        PreviewTesting.tap(1);
        PreviewTesting.pickChannels("singleopen", 4);
        waitUntil(() -> playWindow().isLockShow(1));
        assertTrue(!streams("SIMREC0001", 1));
        PreviewTesting.tap(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cloud_pwd_edit)).setText("stream88");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PreviewTesting.waitStatus(PlayWindow.STATUS_PLAYING, PlayWindow.STATUS_PLAYING);
        assertTrue(streams("SIMREC0001", 1));
    }

    @Test
    public void aCloudDoorStationPlaysInTheDoorPreview() {
        CCTVMainActivity app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        shadowOf((ListView) app.findViewById(R.id.menu)).performItemClick(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, started).setup().get();
        PreviewTesting.screen = door;
        idle();
        door.findViewById(R.id.title_right_image).performClick();
        idle();
        ShadowActivity.IntentForResult list = shadowOf(door).getNextStartedActivityForResult();
        DoorDeviceListActivity screen = Robolectric.buildActivity(DoorDeviceListActivity.class, list.intent).setup().get();
        ListView stations = (ListView) screen.findViewById(R.id.device_list);
        assertEquals("Gate cloud station", stations.getItemAtPosition(0));
        stations.performItemClick(null, 0, 0);
        shadowOf(door).receiveResult(list.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntil(() -> playWindow().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING);
        assertTrue(streams("SIMDOOR0002", 0));
    }
}
