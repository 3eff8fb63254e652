/*
 * Robolectric tests of AlarmIpcOutsideActivity on a stored, simulated recorder, opened with the
 * second argument 3. The main test edits the weekly schedule in DetectShowActivity and picks
 * snapshot channel 3. It saves, then reopens the screen to check the snapshot label and the
 * schedule the screen would pass to DetectShowActivity. The schedule is read from the intent of
 * the started activity instead of opening that activity. The other two tests run shared
 * RemoteConfigTesting scenarios.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutside;

import static com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmIpcOutsideActivityTest {

    @Test
    public void scheduleAndSnapshotsAreSavedAndReadBack() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        AlarmIpcOutsideActivity screen = open(id, 3, AlarmIpcOutsideActivity.class);
        assertEquals(recorder.channels.get(0), text(screen, R.id.alarm_channel));

        click(screen, R.id.alarm_detail_layout);
        // Monday, second section: on, 08:00:00-17:30:00.
        child(screen, R.id.alarm_detect_layout, DetectShowActivity.class, schedule -> {
            ((Spinner) schedule.findViewById(R.id.detect_day)).setSelection(1);
            // Runs pending work after the day change, so the section rows looked up next are the
            // ones for the selected day.
            idle();
            // Child 1 of the section list is the second section, which the existing comment above
            // sets.
            ViewGroup section = (ViewGroup) ((ViewGroup) schedule.findViewById(R.id.detect_sections)).getChildAt(1);
            ((CheckBox) section.findViewById(R.id.section_enable)).setChecked(true);
            ((EditText) section.findViewById(R.id.section_begin)).setText("08:00:00");
            ((EditText) section.findViewById(R.id.section_end)).setText("17:30:00");
            // The title's right image confirms the schedule back to the screen before the snapshot
            // channel is chosen.
            click(schedule, R.id.title_right_image);
        });
        // Picks list item 3 as the snapshot channel; the reopened screen shows that channel's name
        // followed by a space.
        child(screen, R.id.alarm_alarmout_snap_channel_choose_layout, ChannelChooseActivity.class, chooser -> {
            shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(3);
            click(chooser, R.id.title_right_image);
        });
        save(screen);

        AlarmIpcOutsideActivity again = open(id, 3, AlarmIpcOutsideActivity.class);
        assertEquals(recorder.channels.get(3) + " ", text(again, R.id.snap_channel));
        // Clicking the schedule row starts DetectShowActivity for a result; only its intent is
        // inspected, and the activity is not built.
        click(again, R.id.alarm_detect_layout);
        // Index 1 * 6 + 1 = 7 treats the "time" list as six entries per day: day 1, section 1. The
        // entry joins a leading "1" for the switched-on section with begin and end times.
        assertEquals("1 08:00:00-17:30:00", shadowOf(again).getNextStartedActivityForResult().intent
                .getStringArrayListExtra("time").get(1 * 6 + 1));
    }

    @Test
    public void aScreenOfARemovedDeviceShowsTheTimeout() {
        removedDeviceShowsTheTimeout(3, AlarmIpcOutsideActivity.class);
    }

    @Test
    public void aChannelThatFailsToLoadIsNotTheOneSaved() {
        failedChannelIsNotTheOneSaved(3, AlarmIpcOutsideActivity.class);
    }
}
