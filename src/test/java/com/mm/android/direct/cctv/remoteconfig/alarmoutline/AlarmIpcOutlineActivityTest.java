package com.mm.android.direct.cctv.remoteconfig.alarmoutline;

import static com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmIpcOutlineActivityTest {

    @Test
    public void alarmOutputsOfAnotherChannelAreSavedAndReadBack() {
        final Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        final AlarmIpcOutlineActivity screen = open(id, 2, AlarmIpcOutlineActivity.class);
        assertEquals(recorder.channels.get(0), text(screen, R.id.alarm_channel));
        pickChannel(screen, 2, recorder.channels.get(2));

        click(screen, R.id.alarm_detail_layout);
        click(screen, R.id.alarm_alarmout_layout);
        boolean alarmOut = isOn(screen, R.id.alarm_alarmout);
        child(screen, R.id.alarm_alarmout_channel_layout, ChannelChooseActivity.class, chooser -> {
            shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(0);
            click(chooser, R.id.title_right_image);
        });
        String outputs = screen.getString(R.string.fun_alarm_out) + " 01 ";
        assertEquals(outputs, text(screen, R.id.alarm_alarmout_channel));
        save(screen);

        AlarmIpcOutlineActivity again = open(id, 2, AlarmIpcOutlineActivity.class);
        assertEquals("", text(again, R.id.alarm_alarmout_channel));
        pickChannel(again, 2, recorder.channels.get(2));
        assertEquals(alarmOut, isOn(again, R.id.alarm_alarmout));
        assertEquals(outputs, text(again, R.id.alarm_alarmout_channel));
    }

    @Test
    public void aScreenOfARemovedDeviceShowsTheTimeout() {
        int id = addRecorder(recorder().password);
        AlarmIpcOutlineActivity screen = open(id, 2, AlarmIpcOutlineActivity.class);
        DeviceManager.getInstance().removeDevice(id);
        Robolectric.buildActivity(AlarmIpcOutlineActivity.class, screen.getIntent()).setup();
        assertEquals(screen.getString(R.string.common_msg_connect_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelThatFailsToLoadIsNotTheOneSaved() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        AlarmIpcOutlineActivity screen = open(id, 2, AlarmIpcOutlineActivity.class);
        boolean on = isOn(screen, R.id.alarm_startup);
        click(screen, R.id.alarm_startup_layout);
        Simulator.setDown(recorder.address, recorder.port, true);
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(1));
        waitUntil(() -> screen.getString(R.string.common_msg_get_cfg_failed).equals(ShadowToast.getTextOfLatestToast()));
        Simulator.setDown(recorder.address, recorder.port, false);
        save(screen);
        assertEquals(!on, isOn(open(id, 2, AlarmIpcOutlineActivity.class), R.id.alarm_startup));
    }

    private static void pickChannel(AlarmIpcOutlineActivity screen, int channel, String name) {
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(channel));
        waitUntil(() -> text(screen, R.id.alarm_channel).equals(name));
    }
}
