/*
 * Robolectric tests that change alarm settings on AlarmMotionActivity, save them to a simulated
 * device and reopen the screen to check that the device kept them. The first test uses a stored
 * recorder. It toggles the startup switch of alarm input 1 and sets a 30 s dejitter through
 * DelaySettingActivity, then saves. It then moves to input 2 to see that input's own state, and
 * reopens the screen to read input 1 back. The second test stores a simulated camera and toggles
 * its flash-light row.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmmotion;

import static com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmMotionActivityTest {

    @Test
    public void localAlarmOfAChannelIsSavedAndReadBack() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        final AlarmMotionActivity screen = open(id, 0, AlarmMotionActivity.class);
        String alarmIn = screen.getString(R.string.remote_alarm_in);
        assertEquals(alarmIn + " 01", text(screen, R.id.alarm_channel));
        // The starting switch state is read rather than assumed, so the asserts below compare
        // against it or its negation whatever the simulated recorder starts with.
        boolean enabled = isOn(screen, R.id.alarm_startup);

        // Clicking the row toggles the switch; the reopened screen below expects the opposite of
        // the starting value.
        click(screen, R.id.alarm_startup_layout);
        click(screen, R.id.alarm_detail_layout);
        // The lambda runs on the opened DelaySettingActivity: it picks 30 and confirms with the
        // title's right image, and the main screen then shows the value with an "s" suffix.
        child(screen, R.id.alarm_dejitter_layout, DelaySettingActivity.class, delay -> {
            ((NumberPicker) delay.findViewById(R.id.delay_picker)).setValue(30);
            click(delay, R.id.title_right_image);
        });
        assertEquals("30s", text(screen, R.id.alarm_dejitter));
        // Saving happens while input 1 is still selected, so the change is written for input 1
        // only.
        save(screen);

        // Alarm input 2 keeps its own settings.
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(1));
        // Polls until the label reads input "02", so the switch below is read only after the
        // screen has moved to the second input.
        waitUntil(() -> text(screen, R.id.alarm_channel).equals(alarmIn + " 02"));
        // Input 2 still has the starting value, which shows that the toggle on input 1 did not
        // spread to other inputs.
        assertEquals(enabled, isOn(screen, R.id.alarm_startup));

        // A fresh screen opened with the same arguments shows input 1 again, now with the toggled
        // switch and the 30 s dejitter read back from the device.
        AlarmMotionActivity again = open(id, 0, AlarmMotionActivity.class);
        assertEquals(!enabled, isOn(again, R.id.alarm_startup));
        assertEquals("30s", text(again, R.id.alarm_dejitter));
    }

    @Test
    public void flashOfACameraWithOneIsSwitchedAndReadBack() {
        Simulator.Device camera = PreviewTesting.device("camera");
        int id = store(camera, camera.password);
        AlarmMotionActivity screen = open(id, 0, AlarmMotionActivity.class);
        // The flash-light row is shown for this camera, so it can be toggled below.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_flashlight_layout).getVisibility());
        boolean on = isOn(screen, R.id.alarm_flash_light);
        click(screen, R.id.alarm_flashlight_layout);
        save(screen);
        // Reopening reads the flag back from the device; it must be the negation of the value seen
        // before the click.
        assertEquals(!on, isOn(open(id, 0, AlarmMotionActivity.class), R.id.alarm_flash_light));
    }
}
