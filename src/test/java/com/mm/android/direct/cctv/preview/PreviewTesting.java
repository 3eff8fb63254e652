package com.mm.android.direct.cctv.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.ChannelManager;
import com.mm.model.Channel;
import com.mm.uc.PlayWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Drives the live preview the way a user does, on the simulated devices. */
public class PreviewTesting {

    public static CCTVMainActivity app;
    /** The screen that clicks and touches go to: the app's, or another one a test started (the door side). */
    public static Activity screen;
    private static ActivityController<CCTVMainActivity> controller;

    public static Simulator.Device device(String kind) {
        for (Simulator.Device d : Simulator.devices()) {
            if (kind.equals(d.kind)) {
                return d;
            }
        }
        throw new AssertionError("no " + kind + " in devices.json");
    }

    /** Stores the simulated device as the user adds it; returns the ids of its channels. */
    public static ArrayList<Integer> addDevice(String kind, String password) {
        int id = RemoteConfigTesting.store(device(kind), password);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Channel channel : ChannelManager.getInstance().getChannelList(id)) {
            ids.add(channel.getId());
        }
        return ids;
    }

    /** The 4-channel recorder, stored with its right password. */
    public static ArrayList<Integer> addRecorder() {
        return addDevice("recorder", device("recorder").password);
    }

    /** The recorder's 4 channels and the camera's channel. */
    public static ArrayList<Integer> recorderAndCamera() {
        ArrayList<Integer> ids = addRecorder();
        ids.addAll(addDevice("camera", device("camera").password));
        return ids;
    }

    /** Ends the device logins the process keeps (the tests share it), the cloud devices' too. */
    public static void logoutAll() {
        for (int id = 1; id < 10; id++) {
            LoginManager.instance().logoutAll(String.valueOf(id));
            LoginManager.instance().logoutAll(String.valueOf(1000000 + id));
        }
    }

    /** Starts the app; it shows the live preview. */
    public static LivePreviewFragment start() {
        if (controller != null && !app.isDestroyed()) {
            controller.pause().stop().destroy(); // an earlier test's preview no longer hears this test's talk
        }
        logoutAll();
        AppUtils.isRapidClick(); // forgets a tap time kept from an earlier test: click() waits 600 ms after this
        controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        app = controller.get();
        screen = app;
        idle();
        return current();
    }

    /** Starts the app and opens the preview the way the device list does, with channels in "gIds". */
    public static LivePreviewFragment open(ArrayList<Integer> channelIds) {
        start();
        LivePreviewFragment fragment = new LivePreviewFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("gIds", channelIds);
        fragment.setArguments(args);
        CCTVMainActivity.instance.replaceFragment(fragment);
        idle();
        return current();
    }

    /** The app pauses while a screen it started shows, and resumes when that screen is gone. */
    public static void pauseAndResume() {
        controller.pause().resume();
        idle();
    }

    /** The app stops while a screen it started covers it (the door side), and starts again when that screen is gone. */
    public static void away(Runnable covered) {
        controller.pause().stop();
        covered.run();
        screen = app;
        controller.restart().resume();
        idle();
    }

    public static LivePreviewFragment current() {
        Fragment fragment = app.getSupportFragmentManager().findFragmentById(R.id.content);
        return (LivePreviewFragment) fragment;
    }

    public static PlayWindow playWindow() {
        return (PlayWindow) screen.findViewById(R.id.playwindow);
    }

    /** Waits until the windows hold states (PlayWindow.STATUS_*), from window 0 on. */
    public static void waitStatus(int... states) {
        waitUntil(() -> {
            for (int win = 0; win < states.length; win++) {
                if (playWindow().getPlayerStatus(win) != states[win]) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The channels streamed from the recorder now. */
    public static ArrayList<Integer> recorderStreams() {
        return streams("recorder");
    }

    public static ArrayList<Integer> cameraStreams() {
        return streams("camera");
    }

    private static ArrayList<Integer> streams(String kind) {
        Simulator.Device d = device(kind);
        ArrayList<Integer> channels = new ArrayList<Integer>(Simulator.openStreams(d.address, d.port));
        channels.sort(null);
        return channels;
    }

    public static void waitUntil(BooleanSupplier done) {
        RemoteConfigTesting.waitUntil(done);
    }

    public static void idle() {
        RemoteConfigTesting.idle();
    }

    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on a view, past the app's 500 ms rapid-click guard. */
    public static void click(int id) {
        later(600);
        screen.findViewById(id).performClick();
        idle();
    }

    /** Holds the finger on the view for ms, through the screen's window at the view's place. */
    public static void press(int id, long ms) {
        View v = screen.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        later(ms);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The toast the action shows. */
    public static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture (resource id) an image view of the screen shows. */
    public static int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ---- touches on the play window, in screen coordinates ----

    /** The screen centre of window {@code win} of the play window. */
    public static float[] centre(int win) {
        View cell = playWindow().getWindow(win);
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        return new float[] {at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f};
    }

    private static long downTime;

    private static void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, p[0], p[1], 0);
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(int win) {
        tap(centre(win));
    }

    /** A tap on the help mark "?" in the top right corner of window {@code win}. */
    public static void tapHelp(int win) {
        View cell = playWindow().getWindow(win);
        float[] p = centre(win);
        tap(new float[] {p[0] + cell.getWidth() / 2f - 2, p[1] - cell.getHeight() / 2f + 2});
    }

    private static void tap(float[] p) {
        later(600);
        touch(MotionEvent.ACTION_DOWN, p);
        later(50);
        touch(MotionEvent.ACTION_UP, p);
        later(400); // past the double-tap timeout: the tap is confirmed
    }

    public static void doubleTap(int win) {
        later(600);
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, centre(win));
            later(50);
            touch(MotionEvent.ACTION_UP, centre(win));
            later(50);
        }
        later(400);
    }

    /** A quick horizontal swipe across window {@code win}, dx pixels. */
    public static void swipe(int win, float dx) {
        later(600);
        float[] p = centre(win);
        touch(MotionEvent.ACTION_DOWN, new float[] {p[0] - dx / 2, p[1]});
        for (int i = 1; i <= 4; i++) {
            later(10);
            touch(MotionEvent.ACTION_MOVE, new float[] {p[0] - dx / 2 + dx * i / 4, p[1]});
        }
        touch(MotionEvent.ACTION_UP, new float[] {p[0] + dx / 2, p[1]});
        idle();
    }

    /** Long press on window {@code win}, then drags it to the screen point {@code to} and lets go. */
    public static void drag(int win, float[] to) {
        later(600);
        float[] from = centre(win);
        touch(MotionEvent.ACTION_DOWN, from);
        later(1000); // past the long-press timeout: the drag starts
        touch(MotionEvent.ACTION_MOVE, new float[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle();
    }

    /** Turns the phone. */
    public static void rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        controller.configurationChange(app.getApplicationContext().getResources().getConfiguration());
        idle();
    }

    /** Taps rows of the device list the preview started (request 120) and hands its answer back. */
    public static void pickChannels(String type, int... rows) {
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(type, started.intent.getStringExtra("type"));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        for (int row : rows) {
            ((ListView) list.findViewById(R.id.device_list)).performItemClick(null, row, row);
        }
        if ("multiopen".equals(type)) {
            list.findViewById(R.id.device_list_confirm).performClick();
        }
        shadowOf(app).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /**
     * A long press on the talk button; the floating device list it opens (request 122) pauses the
     * preview, is looked at, then tapped at row (none: -1).
     */
    public static void talkToDevice(int row, Consumer<ListView> look) {
        later(600);
        app.findViewById(R.id.menu_talk).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(DeviceTalkActivity.class.getName(), started.intent.getComponent().getClassName());
        controller.pause();
        DeviceTalkActivity list = Robolectric.buildActivity(DeviceTalkActivity.class, started.intent).setup().get();
        assertTrue(list.getWindow().isFloating());
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        look.accept(devices);
        if (row >= 0) {
            devices.performItemClick(null, row, row);
        }
        shadowOf(app).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
        idle();
    }
}
