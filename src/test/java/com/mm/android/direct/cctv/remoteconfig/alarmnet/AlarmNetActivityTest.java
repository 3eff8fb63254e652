/*
 * Robolectric tests of AlarmNetActivity on a stored, simulated recorder, each opening the screen
 * with the second argument 1. One test switches record linkage, picks recorder channels 1 and 3 in
 * ChannelChooseActivity, saves, and reopens the screen to check both values. The other two run
 * shared RemoteConfigTesting scenarios for a removed device and for a channel that fails to load.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmnet;

import static com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmNetActivityTest {

    @Test
    public void recordLinkageIsSavedAndReadBack() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        AlarmNetActivity screen = open(id, 1, AlarmNetActivity.class);
        assertEquals(screen.getString(R.string.remote_alarm_in) + " 01", text(screen, R.id.alarm_channel));

        click(screen, R.id.alarm_detail_layout);
        click(screen, R.id.alarm_record_layout);
        // Read after the toggle, so the value expected on the reopened screen is this one itself,
        // not its negation.
        boolean record = isOn(screen, R.id.alarm_record);
        // Clicking list items 1 and 3 and then confirming returns both picks to the screen.
        child(screen, R.id.alarm_record_channel_layout, ChannelChooseActivity.class, chooser -> {
            ListView list = (ListView) chooser.findViewById(R.id.channel_list);
            shadowOf(list).performItemClick(1);
            shadowOf(list).performItemClick(3);
            click(chooser, R.id.title_right_image);
        });
        // Each picked channel's simulator name is followed by one space, in list order: names "A"
        // and "B" give "A B ".
        String chosen = recorder.channels.get(1) + " " + recorder.channels.get(3) + " ";
        assertEquals(chosen, text(screen, R.id.alarm_record_channel));
        save(screen);

        // The reopened screen reads its values from the device, so matching both values here
        // proves the save reached it.
        AlarmNetActivity again = open(id, 1, AlarmNetActivity.class);
        assertEquals(record, isOn(again, R.id.alarm_record));
        assertEquals(chosen, text(again, R.id.alarm_record_channel));
    }

    @Test
    public void aScreenOfARemovedDeviceShowsTheTimeout() {
        removedDeviceShowsTheTimeout(1, AlarmNetActivity.class);
    }

    @Test
    public void aChannelThatFailsToLoadIsNotTheOneSaved() {
        failedChannelIsNotTheOneSaved(1, AlarmNetActivity.class);
    }
}
