/*
 * Robolectric tests of the live preview against the simulated devices: favourite groups, the help
 * mark of a failed window, a cloud channel's video password, reconnecting after a device goes
 * down, and opening from pushes and from the repush reminder. Each test builds its windows through
 * PreviewTesting helpers such as addRecorder, open, tap and waitStatus, then waits on window
 * status, cover text or the simulator's open streams and talks. pushScreens is the one field
 * shared between openPush and the teardown. logOut runs after each test: it destroys any push
 * screen, logs out, brings the recorder back up and forgets the cloud screens.
 */
package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.direct.cctv.push.PushCenterFragment;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cctv.push.PushTesting;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.device.ChannelManager;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The live preview's favourites, error help, reconnect and opening from a push. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewExtrasTest {

    /**
     * Short names for the statuses passed to waitStatus, one per window.
     */
    private static final int PLAYING = PlayWindow.STATUS_PLAYING;

    private static final int STOPPED = PlayWindow.STATUS_STOPPED;

    /** The push screen a test opened; it is left (destroyed) after the test, as Back leaves it. */
    private static ActivityController<PushEventsTabActivity> pushScreens;

    /**
     * The push screen is destroyed first, as Back would leave it; the recorder is set up again
     * after every test, so one that fails while it is down does not leave it down for the next.
     */
    @After
    public void logOut() {
        if (pushScreens != null) {
            pushScreens.pause().stop().destroy();
            pushScreens = null;
        }
        logoutAll();
        Simulator.Device recorder = device("recorder");
        Simulator.setDown(recorder.address, recorder.port, false);
        CloudTesting.forgetScreens();
    }

    /**
     * Each call clicks the favourite control and returns the newest popup, so a popup held from an
     * earlier call may be stale.
     */
    private static PopupWindow favorites() {
        click(R.id.home_favorite);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Casts the window's camera to DirectBaseCamera, so it holds only for device channels, not
     * cloud ones.
     */
    private static int channelOf(int win) {
        return ((DirectBaseCamera) playWindow().getCamera(win)).channel;
    }

    @Test
    public void favouriteGroupIsMadeFilledKeptAndPlayed() {
        // Windows 0 and 1 get the recorder's first two channels; tapping 1 selects it for the new
        // group.
        open(new ArrayList<Integer>(addRecorder().subList(0, 2)));
        waitStatus(PLAYING, PLAYING);
        tap(1);
        PopupWindow popup = favorites();
        later(600);
        popup.getContentView().findViewById(R.id.add).performClick();
        // The add control starts DialogActivity for a result with type 5; it is built, named and
        // confirmed, and its result code reaches app by hand with no data.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(5, started.intent.getIntExtra("type", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.favorite_name)).setText("Gate");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(app).receiveResult(started.intent, shadowOf(dialog).getResultCode(), null);
        // Pausing and resuming lets the screen act on the delivered result before the success
        // toast is read.
        pauseAndResume();
        assertEquals(app.getString(R.string.fav_channel_success), ShadowToast.getTextOfLatestToast());
        popup.getContentView().findViewById(R.id.cancle).performClick();

        tap(0); // the tapped group gets the selected window's channel
        ListView groups = (ListView) favorites().getContentView().findViewById(R.id.favorite_list);
        assertEquals(2, groups.getCount()); // the header and "Gate"
        // Row 0 is the header, so row 1 is "Gate".
        groups.performItemClick(null, 1, 1);

        start(); // the group is still there after a restart; its play control plays it
        groups = (ListView) favorites().getContentView().findViewById(R.id.favorite_list);
        ((ViewGroup) groups.getAdapter().getView(1, null, groups)).getChildAt(1).performClick();
        idle();
        waitStatus(PLAYING, PLAYING);
        assertEquals(1, channelOf(0));
        assertEquals(0, channelOf(1));
    }

    @Test
    public void helpMarkOfAFailedWindowOpensTheHelpOfItsError() {
        // A wrong password leaves a cover text on window 0; its help mark opens FaqActvivity,
        // whose first content child shows the password error.
        open(addDevice("recorder", "wrong"));
        waitUntil(() -> playWindow().getWindow(0).getCoverText() != null);
        tapHelp(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        FaqActvivity help = Robolectric.buildActivity(FaqActvivity.class, started).setup().get();
        TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.login_error_password), text.getText().toString());
    }

    @Test
    public void lockedCloudChannelAsksItsPasswordUntilItIsRight() {
        CloudTesting.signInOnCloudStorage(CloudTesting.start());
        CloudTesting.menu(app, R.string.menu_live_preview);
        tap(0);
        pickChannels("singleopen", 4); // a channel of the cloud recorder, which has a video password
        waitUntil(() -> playWindow().isLockShow(0));
        tap(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cloud_pwd_edit)).setText("wrong");
        // A wrong password is tried, not rejected locally: the wait holds until the camera's key
        // is "wrong" and the lock shows again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tried again with it (the cover left the lock meanwhile), and locked again
        waitUntil(() -> "wrong".equals(((RTSPCamera) playWindow().getCamera(0)).getPsk()) && playWindow().isLockShow(0));
        assertTrue(playWindow().getWindow(0).getCoverText().startsWith(app.getString(R.string.preview_cloud_pwd_error)));

        tap(0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cloud_pwd_edit)).setText("stream88");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStatus(PLAYING);
    }

    @Test
    public void droppedDeviceShowsReconnectAndReplaysOnceBack() {
        // Window 0 is recorder channel 0 and window 1 the camera, so only window 0 is affected
        // when the recorder goes down.
        ArrayList<Integer> ids = new ArrayList<Integer>(addRecorder().subList(0, 1));
        ids.addAll(addDevice("camera", device("camera").password));
        open(ids);
        waitStatus(PLAYING, PLAYING);
        // The audio permission is granted first; the wait then holds until the recorder has
        // exactly one open talk.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        click(R.id.menu_talk); // a talk with the recorder
        Simulator.Device recorder = device("recorder");
        waitUntil(() -> Simulator.openTalks(recorder.address, recorder.port) == 1);
        click(R.id.menu_rotate);
        View menu = app.findViewById(R.id.menu_second_rotate);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Down: window 0 stops with a refresh cover naming the recorder, window 1 keeps playing,
        // the rotate menu hides and the talk button is unselected.
        Simulator.setDown(recorder.address, recorder.port, true);
        idle();
        waitStatus(STOPPED, PLAYING);
        assertEquals(CellWindow.Cover.REFRESH, playWindow().getWindow(0).getCover());
        assertEquals(recorder.name, playWindow().getWindow(0).getCoverText());
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(app.findViewById(R.id.menu_hor_talk).isSelected());

        tap(0); // still down: the error again
        // A failed retry shows the connect error, " - ", the device name and "-Gate".
        String error = app.getString(R.string.login_error_connect) + " - " + recorder.name + "-Gate";
        waitUntil(() -> error.equals(playWindow().getWindow(0).getCoverText()));
        Simulator.setDown(recorder.address, recorder.port, false);
        tap(0);
        waitStatus(PLAYING, PLAYING);
        // Once the recorder is up, a tap replays it; the recorder then has only channel 0 open.
        assertEquals(Arrays.asList(0), recorderStreams());
    }

    /** The alarm screens of a push of the recorder, as its notification opens them over the app. */
    private static PushEventsTabActivity openPush(String event, int channel, int[] linked) {
        // The push text is "Recorder", the device id, channel, event and 0, each joined by "::".
        ArrayList<Integer> ids = addRecorder();
        start();
        Intent push = new Intent(app, PushEventsTabActivity.class);
        push.putExtra("isPushEvent", true);
        push.putExtra("msg", "Recorder::" + ChannelManager.getInstance().getChannelById(ids.get(0)).getDeviceId()
                + "::" + channel + "::" + event + "::0");
        push.putExtra("linkChannelNums", linked);
        // Kept in pushScreens so logOut can destroy it after the test.
        pushScreens = Robolectric.buildActivity(PushEventsTabActivity.class, push).setup();
        PushEventsTabActivity screens = pushScreens.get();
        idle();
        assertFalse(screens.findViewById(R.id.home_favorite).isEnabled()); // the toolbar is dimmed
        return screens;
    }

    @Test
    public void alarmBoxPushPlaysItsChannel() {
        ArrayList<Integer> ids = addRecorder();
        start();
        // An alarm box push arrives as fragment arguments; ChannelID is the recorder's third
        // channel id, so stream 2 opens.
        LivePreviewFragment fragment = new LivePreviewFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAlarmBoxPushEvent", true);
        args.putInt("ChannelID", ids.get(2));
        fragment.setArguments(args);
        CCTVMainActivity.instance.replaceFragment(fragment);
        waitUntil(() -> recorderStreams().equals(Arrays.asList(2)));
    }

    @Test
    public void pushPlaysTheAlarmedChannelClampedToTheLastOne() {
        // Channel 9 is past the recorder's channels, so the last one, 3, plays.
        openPush("AlarmLocal", 9, null);
        waitUntil(() -> recorderStreams().equals(Arrays.asList(3)));
    }

    @Test
    public void pushWithLinkedChannelsPlaysThemInFourWindows() {
        // Linked channels 1 and 2 are played together on a four-cell page.
        PushEventsTabActivity screens = openPush("VideoMotion", 0, new int[] {1, 2});
        waitUntil(() -> recorderStreams().equals(Arrays.asList(1, 2)));
        assertEquals(4, ((PlayWindow) screens.findViewById(R.id.playwindow)).getPageCellNumber());
    }

    @Test
    public void doorCallPushKeepsItsTargetAndHangingUpEndsTheCall() throws Exception {
        PushTesting.start();
        PushTesting.subscribeDoor(); // turns the push switch on
        Simulator.Device door = device("door");
        // The door's call alarm must reach exactly one receiver; its notification's content intent
        // then starts the push screen with pushType 3.
        assertEquals(1, Simulator.raiseAlarm(door.address, door.port, "CallNoAnswered", 0, System.currentTimeMillis()));
        idle();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0]
                .getNotification().contentIntent.send();
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, push.getIntExtra("pushType", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ActivityController<PushEventsTabActivity> screens = Robolectric.buildActivity(PushEventsTabActivity.class, push).setup();
        // The talk starts only after the door's stream 0 is open and a short delay; a call is then
        // held on the door.
        waitUntil(() -> Simulator.openStreams(door.address, door.port).contains(0));
        later(600);
        screens.get().findViewById(R.id.menu_talk).performClick();
        waitUntil(() -> Simulator.openTalks(door.address, door.port) == 1);
        assertFalse(door.calls.isEmpty());

        // Destroying the screen ends the call: no talk stays open and the door's calls are empty.
        screens.pause().stop().destroy(); // leaving the call hangs it up
        idle();
        assertEquals(0, Simulator.openTalks(door.address, door.port));
        assertTrue(door.calls.isEmpty());
    }

    /**
     * Depth-first, in child order; the first button with that exact text is returned, or null when
     * none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void repushReminderShowsOnceAndOpensThePushCentre() {
        addRecorder();
        // The preference asks for the reminder at the next start; its confirm button opens the
        // push centre.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit().putBoolean("showRepush", true).commit(); // asked for by an update
        start();
        later(300);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        button(reminder.getWindow().getDecorView(), app.getString(R.string.alarm_repush_ok)).performClick();
        idle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PushCenterFragment);

        // reset clears the latest dialog, so a null after the second start shows the reminder is
        // not shown again.
        ShadowDialog.reset();
        start();
        later(300);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
