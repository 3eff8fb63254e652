/*
 * Drives the push centre end to end under Robolectric against the simulated devices. Each test
 * starts from PushTesting.start, which signs out, clears every simulated device's push
 * subscriptions and stores the recorder as row 0 and the door station as row 1. Tests then open a
 * row's push settings, switch push on or off and save. They check that the screen's result code,
 * the simulator's recorded subscriptions, the PushRegistry rules and the list's state text all
 * agree.
 */
package com.mm.android.direct.cctv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.model.PushRegistry;
import com.mm.model.PushRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {

    /** The local tab lists the stored devices with their push state; the cloud tab asks to sign in. */
    @Test
    public void listsDevicesAndSwitchesTabs() {
        PushTesting.start();
        assertTrue(PushTesting.tab() instanceof PushFragment);
        // Two rows, one for each device that start stored.
        assertEquals(2, ((ListView) PreviewTesting.app.findViewById(R.id.push_list)).getCount());
        // Row 0 is the recorder; it shows off because start cleared every simulated subscription.
        assertEquals("Push off", PushTesting.state(0));
        PreviewTesting.click(R.id.cloud);
        assertTrue(PushTesting.tab() instanceof MessageLoginFragment);
        PreviewTesting.click(R.id.local);
        assertTrue(PushTesting.tab() instanceof PushFragment);
    }

    /** Push on for the recorder with motion on Gate and local alarm 2, then off again. */
    @Test
    public void subscribesAndCancelsTheRecorder() {
        PushTesting.start();
        PushConfigActivity config = PushTesting.openConfig(0);
        PreviewTesting.later(600);
        config.findViewById(R.id.push_config_enable_img).performClick();
        // The settings rows appear only once the switch has taken effect, so the next steps wait
        // for them.
        PreviewTesting.waitUntil(() -> config.findViewById(R.id.switch_open_layout).isShown());

        PreviewTesting.later(600);
        config.findViewById(R.id.title_right_image).performClick();
        PreviewTesting.idle();
        // Saving with push on but no event chosen shows the no-data toast.
        assertEquals(config.getString(R.string.push_no_data), ShadowToast.getTextOfLatestToast());

        // Picks display type Playback, motion detection on Gate and the second local alarm input.
        PushTesting.chooseMotionAndLocalAlarm(config);
        PreviewTesting.later(600);
        config.findViewById(R.id.title_right_image).performClick();
        // The test takes result code 129 as the finished subscribe before it reads the simulator.
        PreviewTesting.waitUntil(() -> shadowOf(config).getResultCode() == 129);
        Simulator.Device recorder = PreviewTesting.device("recorder");
        // Takes the event map of the first subscription the recorder holds.
        Map<String, ArrayList<Integer>> events = recorder.pushSubscriptions.values().iterator().next();
        // Channel lists are zero-based, so Gate is channel 0 and local alarm 2 is input 1.
        assertEquals(Arrays.asList(0), events.get("VideoMotion"));
        assertEquals(Arrays.asList(1), events.get("AlarmLocal"));
        ArrayList<PushRule> rules = PushRegistry.getInstance().getPushRules(PushTesting.recorderId);
        // One rule for each chosen event kind: motion and local alarm.
        assertEquals(2, rules.size());
        assertEquals(0, rules.get(0).getPushType());
        // Handing the result back to the list is what refreshes row 0 to Push on.
        PushTesting.closeConfig(config);
        assertEquals("Push on", PushTesting.state(0));

        // opened again, the settings show what was saved: the rules, and the local alarm inputs kept per device name
        PushConfigActivity again = PushTesting.openConfig(0);
        // Waits for the saved state to load before the rows are read.
        PreviewTesting.waitUntil(() -> again.findViewById(R.id.switch_open_layout).isShown());
        assertEquals("Playback", ((TextView) again.findViewById(R.id.push_config_pushtype_text)).getText().toString());
        // The local alarm row shows the input chosen earlier, read back for this device.
        assertEquals("Local alarm 02", PushTesting.rowState(again, "Local alarm"));
        PreviewTesting.later(600);
        // Switching off opens a confirmation dialog, and its positive button confirms the cancel.
        again.findViewById(R.id.push_config_enable_img).performClick();
        PreviewTesting.idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Result 130 follows the cancel; after it, neither the simulator nor the registry may
        // still hold the recorder.
        PreviewTesting.waitUntil(() -> shadowOf(again).getResultCode() == 130);
        assertTrue(recorder.pushSubscriptions.isEmpty());
        assertFalse(PushRegistry.getInstance().isSubscribed(PushTesting.recorderId));
    }

    /** Turned on while the recorder is down: the login error shows and the wait closes. */
    @Test
    public void switchOnWhileTheRecorderIsDownClosesTheWait() {
        PushTesting.start();
        PushConfigActivity config = PushTesting.openConfig(0);
        Simulator.Device recorder = PreviewTesting.device("recorder");
        // Simulator state is static and shared by every test, so the finally block brings the
        // recorder back up even when an assertion fails.
        Simulator.setDown(recorder.address, recorder.port, true);
        try {
            PreviewTesting.later(600);
            config.findViewById(R.id.push_config_enable_img).performClick();
            // The click shows the wait dialog at once, before the login fails.
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            // First a newer dialog, the login error, must replace the wait as the latest; then the
            // wait itself must be dismissed.
            PreviewTesting.waitUntil(() -> ShadowDialog.getLatestDialog() != wait);
            PreviewTesting.waitUntil(() -> !wait.isShowing());
        } finally {
            Simulator.setDown(recorder.address, recorder.port, false);
        }
    }

    /** The door station subscribes through subscribeVto, with its call events. */
    @Test
    public void doorStationSubscribesItsCalls() {
        PushTesting.start();
        // Row 1 is the door station; it needs no event choice, so it saves straight after
        // switching on.
        PushConfigActivity config = PushTesting.openConfig(1);
        PreviewTesting.later(600);
        config.findViewById(R.id.push_config_enable_img).performClick();
        PreviewTesting.later(600);
        config.findViewById(R.id.title_right_image).performClick();
        PreviewTesting.waitUntil(() -> shadowOf(config).getResultCode() == 129);
        Map<String, ArrayList<Integer>> events = PreviewTesting.device("door").pushSubscriptions.values().iterator().next();
        // The simulator gets the call event Invite, while CallNoAnswered has no event list there
        // yet is the first rule the registry keeps.
        assertTrue(events.containsKey("Invite"));
        assertNull(events.get("CallNoAnswered"));
        assertEquals("CallNoAnswered", PushRegistry.getInstance().getPushRules(PushTesting.doorId).get(0).getEventType());
    }


    /** The local list's delete cancels the pushes of the devices ticked. */
    @Test
    public void deleteCancelsTheTickedDevices() {
        PushTesting.start();
        // Turns the door station's push on first, so there is something to delete.
        PushTesting.subscribeDoor();
        assertEquals("Push on", PushTesting.state(1));
        PreviewTesting.click(R.id.title_delete);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the first entry in the delete dialog and confirms; the door's row must then turn
        // off and its simulated subscriptions must be empty.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PreviewTesting.waitUntil(() -> "Push off".equals(PushTesting.state(1)));
        assertTrue(PreviewTesting.device("door").pushSubscriptions.isEmpty());
    }
}
