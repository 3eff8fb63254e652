package com.mm.android.direct.cctv.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Drives the remote-config screens the way a user does, on a simulated device. */
public class RemoteConfigTesting {

    /** The simulated recorder of devices.json. */
    public static Simulator.Device recorder() {
        for (Simulator.Device d : Simulator.devices()) {
            if ("recorder".equals(d.kind)) {
                return d;
            }
        }
        throw new AssertionError("no recorder in devices.json");
    }

    /** Stores the recorder as the user would add it, with the given password; returns its id. */
    public static int addRecorder(String password) {
        return store(recorder(), password);
    }

    /** Stores a simulated device as the user would add it (a door station on the door side), with the given password; returns its id. */
    public static int store(Simulator.Device d, String password) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(d.name);
        device.setAddress(d.address);
        device.setPort(d.port);
        device.setType(1);
        device.setUserName(d.user);
        device.setPassword(password);
        device.setChannelCount(d.channels.size());
        return DeviceManager.getInstance().addDevice(device, "door".equals(d.kind) ? 1 : 0, d.channels.toArray(new String[0]));
    }

    public static TeleConfigListActivity list(int deviceId) {
        Intent intent = new Intent().putExtra("id", deviceId);
        return Robolectric.buildActivity(TeleConfigListActivity.class, intent).setup().get();
    }

    /** Picks entry {@code kind} of the list of device {@code deviceId} and sets up the screen it opens. */
    public static <T extends Activity> T open(int deviceId, int kind, Class<T> screen) {
        TeleConfigListActivity list = list(deviceId);
        final ShadowActivity shadow = shadowOf(list);
        // Started activities are kept for the whole test, the for-result ones of child() too: take only this click's.
        shadow.clearNextStartedActivities();
        shadowOf((ListView) list.findViewById(R.id.remote_config_list)).performItemClick(kind);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until {@code done} holds, for up to 10 s (device work runs on other threads). */
    public static void waitUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean isOn(Activity activity, int id) {
        return "on".equals(activity.findViewById(id).getTag());
    }

    /** Clicks the row {@code id}, sets up the child screen it starts, lets {@code use} work it and hands its result back. */
    public static <C extends Activity> void child(Activity parent, int id, Class<C> child, Consumer<C> use) {
        click(parent, id);
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        C screen = Robolectric.buildActivity(child, started.intent).setup().get();
        use.accept(screen);
        idle();
        shadowOf(parent).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    /** Saves and waits for the device's answer. */
    public static void save(Activity screen) {
        ShadowToast.reset();
        click(screen, R.id.title_right_image);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.common_msg_save_cfg_success), ShadowToast.getTextOfLatestToast());
    }

    /** Entry {@code kind} opened again for a device the manager no longer knows: the screen shows the timeout. */
    public static <T extends Activity> void removedDeviceShowsTheTimeout(int kind, Class<T> screen) {
        int id = addRecorder(recorder().password);
        T first = open(id, kind, screen);
        DeviceManager.getInstance().removeDevice(id);
        Robolectric.buildActivity(screen, first.getIntent()).setup();
        assertEquals(first.getString(R.string.common_msg_connect_timeout), ShadowToast.getTextOfLatestToast());
    }

    /** The startup switch is turned, channel 1 fails to load and the save keeps to the shown channel. */
    public static <T extends Activity> void failedChannelIsNotTheOneSaved(int kind, Class<T> screenClass) {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        T screen = open(id, kind, screenClass);
        boolean on = isOn(screen, R.id.alarm_startup);
        click(screen, R.id.alarm_startup_layout);
        Simulator.setDown(recorder.address, recorder.port, true);
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(1));
        waitUntil(() -> screen.getString(R.string.common_msg_get_cfg_failed).equals(ShadowToast.getTextOfLatestToast()));
        Simulator.setDown(recorder.address, recorder.port, false);
        save(screen);
        assertEquals(!on, isOn(open(id, kind, screenClass), R.id.alarm_startup));
    }
}
