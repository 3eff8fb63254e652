/*
 * Adds one device with two named channels and checks it can be found by id, by group 0 and by a
 * channel id. It then removes the device from both managers and checks that both forget it.
 */
package com.mm.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.model.Channel;
import com.mm.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void storesDeviceWithChannelsAndForgetsItOnRemove() {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("Shop");
        device.setAddress("127.0.0.1");
        device.setPort(30001);
        device.setChannelCount(2);
        int id = DeviceManager.getInstance().addDevice(device, 0, new String[] { "Gate", "Yard" });

        assertEquals("Shop", DeviceManager.getInstance().getDeviceById(id).getDeviceName());
        // Group 0 must hold exactly this one device, so the test needs an empty manager at start.
        assertEquals(1, DeviceManager.getInstance().getDevices(0).size());
        assertEquals(Arrays.asList("Gate", "Yard"), ChannelManager.getInstance().getChannelNames(id));
        // Channel number 1 is the second name, Yard.
        Channel yard = ChannelManager.getInstance().getChannel(id, 1);
        assertEquals(id, DeviceManager.getInstance().getDeviceByChannelId(yard.getId()).getId());

        // Device and channels are removed by separate calls, and the asserts check each store.
        DeviceManager.getInstance().removeDevice(id);
        ChannelManager.getInstance().removeChannels(id);
        assertNull(DeviceManager.getInstance().getDeviceById(id));
        assertTrue(ChannelManager.getInstance().getChannelList(id).isEmpty());
    }
}
