package com.mm.android.direct.cctv.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Drives the push centre the way a user does: the app started with the recorder and the door station stored. */
public class PushTesting {

    public static int recorderId;
    public static int doorId;

    /** Stores the recorder and the door station, starts the app and opens the push centre from the side menu. */
    public static CCTVMainActivity start() {
        recorderId = PreviewTesting.addRecorder().isEmpty() ? -1 : DeviceManager.getInstance().getDevices(0).get(0).getId();
        Simulator.Device door = PreviewTesting.device("door");
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(door.name);
        device.setAddress(door.address);
        device.setPort(door.port);
        device.setType(1);
        device.setUserName(door.user);
        device.setPassword(door.password);
        device.setChannelCount(door.channels.size());
        doorId = DeviceManager.getInstance().addDevice(device, 1, door.channels.toArray(new String[0]));
        PreviewTesting.start();
        CCTVMainActivity app = PreviewTesting.app;
        ListView menu = (ListView) app.findViewById(R.id.menu);
        shadowOf(menu).performItemClick(4);
        PreviewTesting.idle();
        return app;
    }

    public static Fragment tab() {
        return PreviewTesting.app.getSupportFragmentManager().findFragmentById(R.id.push_content);
    }

    /** The push state shown on row {@code row} of the local list. */
    public static String state(int row) {
        ListView list = (ListView) PreviewTesting.app.findViewById(R.id.push_list);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.device_state)).getText().toString();
    }

    /** Taps row {@code row} of the local list and sets up the push settings it opens. */
    public static PushConfigActivity openConfig(int row) {
        ShadowActivity app = shadowOf(PreviewTesting.app);
        app.clearNextStartedActivities();
        ListView list = (ListView) PreviewTesting.app.findViewById(R.id.push_list);
        shadowOf(list).performItemClick(row);
        PreviewTesting.waitUntil(() -> app.peekNextStartedActivityForResult() != null);
        config = app.getNextStartedActivityForResult();
        return Robolectric.buildActivity(PushConfigActivity.class, config.intent).setup().get();
    }

    private static ShadowActivity.IntentForResult config;

    /** Hands the push settings' result back to the local list. */
    public static void closeConfig(Activity screen) {
        shadowOf(PreviewTesting.app).receiveResult(config.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        PreviewTesting.idle();
    }

    /** Hands the result of a screen the activity started back to it, after the user acted on that screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T child(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        PreviewTesting.idle();
    }
}
