package com.mm.model;

import android.content.Context;

import com.mm.device.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite groups of each user.
 * Only the members LivePreviewFragment calls; its job (favourites) comes with a later issue: until then no group is stored.
 */
public class FavoriteManager {

    private static final FavoriteManager INSTANCE = new FavoriteManager();

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    public List<DeviceGroup> getGroups(Context context, String user) {
        return new ArrayList<>();
    }

    public void addChannels(DeviceGroup group, List<Integer> channelIds, Context context, String user) {
    }
}
