/*
 * Registers devices with named channels in the DeviceManager and ChannelManager singletons. It
 * then opens DeviceListActivity in multi-open or single-open mode, taps list rows and checks the
 * channel ids in the result intent.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private List<Channel> addDevice(String name, String... channels) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setAddress("127.0.0.1");
        return ChannelManager.getInstance().getChannelList(DeviceManager.getInstance().addDevice(device, 0, channels));
    }

    /**
     * type selects the pick mode, "multiopen" or "singleopen". source is "live" in both tests.
     */
    private DeviceListActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("type", type)
                .putExtra("source", "live");
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    @Test
    public void multiOpenReturnsTickedChannelIds() {
        List<Channel> recorder = addDevice("Recorder", "Gate", "Yard");
        List<Channel> camera = addDevice("Camera", "Door");
        DeviceListActivity activity = open("multiopen");
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        // Each device row is followed by its channel rows: Recorder 0, Gate 1, Yard 2, Camera 3,
        // Door 4.
        list.performItemClick(null, 0, 0); // the recorder's row ticks both its channels
        list.performItemClick(null, 4, 4); // the camera's channel
        activity.findViewById(R.id.device_list_confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Multi-open finishes with its own result code, RESULT_CHANNELS, not RESULT_OK.
        assertEquals(DeviceListActivity.RESULT_CHANNELS, shadow.getResultCode());
        // Ids come back in list order: Gate, Yard, then Door.
        assertEquals(Arrays.asList(recorder.get(0).getId(), recorder.get(1).getId(), camera.get(0).getId()),
                shadow.getResultIntent().getIntegerArrayListExtra("gIds"));
    }

    @Test
    public void singleOpenReturnsTappedChannel() {
        List<Channel> recorder = addDevice("Recorder", "Gate", "Yard");
        DeviceListActivity activity = open("singleopen");
        ((ListView) activity.findViewById(R.id.device_list)).performItemClick(null, 2, 2);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Row 2 is Yard, the recorder's second channel, so channelId must be the id of
        // recorder.get(1).
        assertEquals(recorder.get(1).getId(), shadow.getResultIntent().getIntExtra("channelId", -1));
    }
}
