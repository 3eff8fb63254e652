package com.mm.android.direct.cctv.remoteconfig.alarmnet;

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
public class AlarmNetActivityTest {

    @Test
    public void recordLinkageIsSavedAndReadBack() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        AlarmNetActivity screen = open(id, 1, AlarmNetActivity.class);
        assertEquals(screen.getString(R.string.remote_alarm_in) + " 01", text(screen, R.id.alarm_channel));

        click(screen, R.id.alarm_detail_layout);
        click(screen, R.id.alarm_record_layout);
        boolean record = isOn(screen, R.id.alarm_record);
        child(screen, R.id.alarm_record_channel_layout, ChannelChooseActivity.class, chooser -> {
            ListView list = (ListView) chooser.findViewById(R.id.channel_list);
            shadowOf(list).performItemClick(1);
            shadowOf(list).performItemClick(3);
            click(chooser, R.id.title_right_image);
        });
        String chosen = recorder.channels.get(1) + " " + recorder.channels.get(3) + " ";
        assertEquals(chosen, text(screen, R.id.alarm_record_channel));
        save(screen);

        AlarmNetActivity again = open(id, 1, AlarmNetActivity.class);
        assertEquals(record, isOn(again, R.id.alarm_record));
        assertEquals(chosen, text(again, R.id.alarm_record_channel));
    }

    @Test
    public void aScreenOfARemovedDeviceShowsTheTimeout() {
        int id = addRecorder(recorder().password);
        AlarmNetActivity screen = open(id, 1, AlarmNetActivity.class);
        DeviceManager.getInstance().removeDevice(id);
        Robolectric.buildActivity(AlarmNetActivity.class, screen.getIntent()).setup();
        assertEquals(screen.getString(R.string.common_msg_connect_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelThatFailsToLoadIsNotTheOneSaved() {
        Simulator.Device recorder = recorder();
        int id = addRecorder(recorder.password);
        AlarmNetActivity screen = open(id, 1, AlarmNetActivity.class);
        boolean on = isOn(screen, R.id.alarm_startup);
        click(screen, R.id.alarm_startup_layout);
        Simulator.setDown(recorder.address, recorder.port, true);
        child(screen, R.id.alarm_channel_layout, ChannelChooseActivity.class,
                chooser -> shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(1));
        waitUntil(() -> screen.getString(R.string.common_msg_get_cfg_failed).equals(ShadowToast.getTextOfLatestToast()));
        Simulator.setDown(recorder.address, recorder.port, false);
        save(screen);
        assertEquals(!on, isOn(open(id, 1, AlarmNetActivity.class), R.id.alarm_startup));
    }
}
