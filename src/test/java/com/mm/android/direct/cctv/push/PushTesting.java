package com.mm.android.direct.cctv.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;

import com.company.NetSDK.Simulator;
import com.mm.android.account.AccountManager;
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
        AccountManager.getInstance().signOut();
        for (Simulator.Device d : Simulator.devices()) {
            d.pushSubscriptions.clear();
            d.pushTargets.clear();
        }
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

    /**
     * In the push settings of the recorder, turned on: display type "Playback", motion detection
     * on Gate and local alarm 2.
     */
    public static void chooseMotionAndLocalAlarm(PushConfigActivity config) {
        // display type: the spinner's second entry
        config.findViewById(R.id.push_config_pushtype_layout).performClick();
        CommonSpinnerActivity spinner = PushTesting.child(config, CommonSpinnerActivity.class);
        shadowOf((ListView) spinner.findViewById(R.id.channel_list)).performItemClick(1);
        PushTesting.returnResult(config, spinner);
        assertEquals("Playback", ((TextView) config.findViewById(R.id.push_config_pushtype_text)).getText().toString());

        ListView rows = (ListView) config.findViewById(R.id.common_list);
        int motion = row(rows, "Motion detection");
        int local = row(rows, "Local alarm");
        shadowOf(rows).performItemClick(motion);
        PushSelectActivity select = PushTesting.child(config, PushSelectActivity.class);
        ListView events = (ListView) select.findViewById(R.id.channel_list);
        shadowOf(events).performItemClick(4); // "Motion detection: Gate" after the 4 human-detection channels
        select.findViewById(R.id.title_right_image).performClick();
        PushTesting.returnResult(config, select);
        shadowOf(rows).performItemClick(local);
        CommonSpinnerActivity inputs = PushTesting.child(config, CommonSpinnerActivity.class);
        shadowOf((ListView) inputs.findViewById(R.id.channel_list)).performItemClick(1);
        inputs.findViewById(R.id.title_right_image).performClick();
        PushTesting.returnResult(config, inputs);
    }

    /** Turns the recorder's push on from the local list: motion on Gate, local alarm 2. */
    public static void subscribeRecorder() {
        PushConfigActivity config = openConfig(0);
        PreviewTesting.later(600);
        config.findViewById(R.id.push_config_enable_img).performClick();
        PreviewTesting.waitUntil(() -> config.findViewById(R.id.switch_open_layout).isShown());
        chooseMotionAndLocalAlarm(config);
        PreviewTesting.later(600);
        config.findViewById(R.id.title_right_image).performClick();
        PreviewTesting.waitUntil(() -> shadowOf(config).getResultCode() == 129);
        closeConfig(config);
    }

    /** Turns the door station's push on from the local list (its call events). */
    public static void subscribeDoor() {
        PushConfigActivity config = openConfig(1);
        PreviewTesting.later(600);
        config.findViewById(R.id.push_config_enable_img).performClick();
        PreviewTesting.later(600);
        config.findViewById(R.id.title_right_image).performClick();
        PreviewTesting.waitUntil(() -> shadowOf(config).getResultCode() == 129);
        closeConfig(config);
    }

    /** The state text (chosen entries) of the push settings' row {@code name}. */
    public static String rowState(PushConfigActivity config, String name) {
        ListView rows = (ListView) config.findViewById(R.id.common_list);
        return ((TextView) rows.getAdapter().getView(row(rows, name), null, rows).findViewById(R.id.device_state))
                .getText().toString();
    }

    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((PushTypeItem) rows.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
