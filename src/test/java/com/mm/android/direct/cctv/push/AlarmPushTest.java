/*
 * Push tests: PushTesting starts the app and subscribes a device, Simulator.raiseAlarm makes that
 * device send an event, and the tests check the notification posted and the screens its content
 * intent starts. The motion test then builds the tabs screen that was started and follows its
 * playback, live and picture tabs by what the recorder reports open. The door test builds the door
 * screen and waits until the station streams and holds a talk. Each test destroys the activities
 * it built.
 */
package com.mm.android.direct.cctv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import com.mm.module.common.stream.StreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {

    /** A motion alarm on the subscribed recorder shows a notification; a tap opens the alarmed channel's recording and live view. */
    @Test
    public void motionAlarmNotifiesAndOpensTheChannel() throws Exception {
        PushTesting.start();
        PushTesting.subscribeRecorder();
        Simulator.Device recorder = PreviewTesting.device("recorder");
        Calendar time = Calendar.getInstance();
        // A fixed alarm time, used for all three raised events.
        time.set(2024, Calendar.MAY, 1, 12, 5, 0);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        assertEquals(0, Simulator.raiseAlarm(recorder.address, recorder.port, "VideoBlind", 0, time.getTimeInMillis()));
        assertEquals(0, Simulator.raiseAlarm(recorder.address, recorder.port, "VideoMotion", 1, time.getTimeInMillis()));
        // Of the three raised events, only motion on channel 0 returns 1, and only one
        // notification results from them.
        assertEquals(1, Simulator.raiseAlarm(recorder.address, recorder.port, "VideoMotion", 0, time.getTimeInMillis()));
        PreviewTesting.idle();
        assertEquals(1, notifications.size());
        // The notification is found by the tag "push" and the recorder's id.
        Notification notification = notifications.getNotification("push", PushTesting.recorderId);
        assertEquals("Recorder", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent screens = application.getNextStartedActivity(); // the main screen is started under it
        assertEquals(CCTVMainActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // The extra follows "alarm::<device id>::<channel>::<event>::NULL", here channel 0 and
        // VideoMotion.
        assertEquals("alarm::" + PushTesting.recorderId + "::0::VideoMotion::NULL", screens.getStringExtra("msg"));
        // Ends the logins kept from subscribing before the tabs screen is built.
        PreviewTesting.logoutAll();
        // the display type chosen was "Playback": its tab shows first, the alarm's recording playing
        ActivityController<PushEventsTabActivity> controller = Robolectric.buildActivity(PushEventsTabActivity.class, screens).setup();
        PushEventsTabActivity tabs = controller.get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof PlaybackFragment);
        // The Playback tab shows first; the wait ends once the recorder reports playback of
        // channel 0 open.
        PreviewTesting.waitUntil(() -> Simulator.openPlaybacks(recorder.address, recorder.port).contains(0));
        tabs.findViewById(R.id.tab_live).performClick();
        // The live tab opens channel 0's live stream, and the picture tab goes back to playing the
        // recording.
        PreviewTesting.waitUntil(() -> PreviewTesting.recorderStreams().contains(0));
        tabs.findViewById(R.id.tab_picture).performClick();
        PreviewTesting.waitUntil(() -> Simulator.openPlaybacks(recorder.address, recorder.port).contains(0));
        controller.pause().stop().destroy();
    }

    /** A door station's call push opens its door preview, which shows the station and answers the call. */
    @Test
    public void doorCallOpensTheDoorPreview() throws Exception {
        PushTesting.start();
        PushTesting.subscribeDoor();
        Simulator.Device door = PreviewTesting.device("door");
        // The Invite event on channel 0 returns 1 and posts a notification under the door's id.
        assertEquals(1, Simulator.raiseAlarm(door.address, door.port, "Invite", 0, System.currentTimeMillis()));
        PreviewTesting.idle();
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("push", PushTesting.doorId);

        notification.contentIntent.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), screen.getComponent().getClassName());
        // Granted before the door screen is built, so it can answer the call with a talk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<DoorActivity> station = Robolectric.buildActivity(DoorActivity.class, screen).setup();
        // Answering shows up as channel 0 streaming from the station and one talk open on it.
        PreviewTesting.waitUntil(() -> Simulator.openStreams(door.address, door.port).contains(0)
                && Simulator.openTalks(door.address, door.port) == 1);
        station.pause().stop().destroy();
        // Destroying the screen is followed by stopping the talk through the shared StreamManager,
        // then the looper runs until idle.
        StreamManager.getInstance().stopTalk();
        PreviewTesting.idle();
    }
}
