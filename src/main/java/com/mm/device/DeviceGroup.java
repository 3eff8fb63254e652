package com.mm.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A favourite group: a named list of channels.
 */
public class DeviceGroup {

    private String name;
    private final List<Integer> channelIds = new ArrayList<>();

    public DeviceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The ids of the group's channels (cloud channels: row id + 1000000). */
    public List<Integer> getChannelIds() {
        return channelIds;
    }
}
