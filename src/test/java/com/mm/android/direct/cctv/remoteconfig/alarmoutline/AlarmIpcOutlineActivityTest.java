/*
 * Robolectric tests of AlarmIpcOutlineActivity on a stored, simulated recorder, opened with the
 * second argument 2. The main test moves from channel 0 to channel 2 through pickChannel, switches
 * alarm output and picks output 01, then saves. A fresh screen shows channel 0 again with no
 * outputs. Only after picking channel 2 again does it show the saved values, so settings are tied
 * to the channel. The two remaining tests run shared RemoteConfigTesting scenarios.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutline;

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
public class AlarmIpcOutlineActivityTest {

    @Test
    public void alarmOutputsOfAnotherChannelAreSavedAndReadBack() {
        final Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        final AlarmIpcOutlineActivity screen = open(id, 2, AlarmIpcOutlineActivity.class);
        // The screen opens on channel 0, labelled with that channel's simulator name.
        assertEquals(recorder.channels.get(0), text(screen, R.id.alarm_channel));
        // The test moves to channel 2 before editing, so everything saved below belongs to channel
        // 2.
        pickChannel(screen, 2, recorder.channels.get(2));

        click(screen, R.id.alarm_detail_layout);
        click(screen, R.id.alarm_alarmout_layout);
        // Read after the toggle, so the reopened screen is expected to show this same value.
        boolean alarmOut = isOn(screen, R.id.alarm_alarmout);
        child(screen, R.id.alarm_alarmout_channel_layout, ChannelChooseActivity.class, chooser -> {
            shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(0);
            click(chooser, R.id.title_right_image);
        });
        // List item 0 is shown as output "01", after the alarm-out label and followed by a
        // trailing space.
        String outputs = screen.getString(R.string.fun_alarm_out) + " 01 ";
        assertEquals(outputs, text(screen, R.id.alarm_alarmout_channel));
        save(screen);

        AlarmIpcOutlineActivity again = open(id, 2, AlarmIpcOutlineActivity.class);
        // The fresh screen is back on channel 0, whose output list stays empty: the outputs saved
        // for channel 2 did not leak into it.
        assertEquals("", text(again, R.id.alarm_alarmout_channel));
        pickChannel(again, 2, recorder.channels.get(2));
        assertEquals(alarmOut, isOn(again, R.id.alarm_alarmout));
        assertEquals(outputs, text(again, R.id.alarm_alarmout_channel));
    }

    @Test
    public void aScreenOfARemovedDeviceShowsTheTimeout() {
        removedDeviceShowsTheTimeout(2, AlarmIpcOutlineActivity.class);
    }

    @Test
    public void aChannelThatFailsToLoadIsNotTheOneSaved() {
        failedChannelIsNotTheOneSaved(2, AlarmIpcOutlineActivity.class);
    }

    /**
     * Clicks list position `channel` in the chooser, so the position doubles as the channel index.
     * It then polls until the channel label equals `name`, so callers read the screen only after
     * the switch has shown.
     */
    private static void pickChannel(AlarmIpcOutlineActivity screen, int channel, String name) {
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(channel));
        waitUntil(() -> text(screen, R.id.alarm_channel).equals(name));
    }
}
