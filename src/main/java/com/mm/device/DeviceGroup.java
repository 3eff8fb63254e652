package com.mm.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A favourite group: a named list of channels.
 * Only the members LivePreviewFragment calls; its job (favourites) comes with a later issue.
 */
public class DeviceGroup {

    private String name;
    private final List<Integer> deviceIds = new ArrayList<>();

    public String getName() {
        return name;
    }

    /** The ids of the group's channels (cloud channels: row id + 1000000). */
    public List<Integer> getDeviceIds() {
        return deviceIds;
    }
}
