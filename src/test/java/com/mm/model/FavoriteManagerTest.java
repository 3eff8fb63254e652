/*
 * Stores favorite groups per user name. Adding channel ids to a group must keep their order, drop
 * ids already present, persist the group and keep other users apart.
 */
package com.mm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mm.device.DeviceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    @Test
    public void groupsBelongToTheirUserAndHoldEachChannelOnce() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteManager favorites = FavoriteManager.getInstance();
        favorites.addChannels(new DeviceGroup("Gate"), Arrays.asList(3, 4), context, "anna");
        favorites.addChannels(new DeviceGroup("Yard"), Arrays.asList(5), context, "anna");
        // Groups come back in the order they were added, so index 0 is Gate.
        DeviceGroup gate = favorites.getGroups(context, "anna").get(0);
        // 4 is already in Gate and 7 is new, so {3, 4} becomes {3, 4, 7}. The fetched object
        // itself is updated.
        favorites.addChannels(gate, Arrays.asList(4, 7), context, "anna");
        assertEquals(Arrays.asList(3, 4, 7), gate.getChannelIds());

        // Reading again shows the change was stored, not only held in the object.
        List<DeviceGroup> stored = favorites.getGroups(context, "anna");
        assertEquals("Gate", stored.get(0).getName());
        assertEquals(Arrays.asList(3, 4, 7), stored.get(0).getChannelIds());
        assertEquals(Arrays.asList(5), stored.get(1).getChannelIds());
        assertEquals(0, favorites.getGroups(context, "ben").size());
    }
}
