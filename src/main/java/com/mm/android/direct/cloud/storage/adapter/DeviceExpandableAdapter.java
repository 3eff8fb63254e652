/*
 * Feeds an expandable list whose groups are DeviceChannelGroup entries showing a device's name and
 * serial. Each child is one of the device's channels, shown indented with no detail. Groups and
 * children share one row layout through row(), which inflates only when no recycled view is given.
 * Ids are plain positions and hasStableIds is false, so ids shift whenever the lists change.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.cloud.storage.bean.DeviceChannelGroup;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.List;

/** The cloud devices (groups) and their channels (children). */
public class DeviceExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<DeviceChannelGroup> deviceItems;

    public DeviceExpandableAdapter(Context context, List<DeviceChannelGroup> deviceItems) {
        this.context = context;
        setDeviceItems(deviceItems);
    }

    public void setDeviceItems(List<DeviceChannelGroup> deviceItems) {
        // Only the outer list is copied; the channel lists inside each group stay shared with the
        // caller. Passing null throws.
        this.deviceItems = new ArrayList<DeviceChannelGroup>(deviceItems);
    }

    public List<DeviceChannelGroup> getDeviceItems() {
        // This returns the adapter's own copy, so changes made through it change what the list
        // shows.
        return deviceItems;
    }

    @Override
    public int getGroupCount() {
        return deviceItems.size();
    }

    @Override
    public int getChildrenCount(int group) {
        List<ChannelEntity> channels = deviceItems.get(group).getChannelList();
        // A device with no channel list counts as having 0 children and shows as a group that
        // cannot expand.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public DeviceChannelGroup getGroup(int group) {
        return deviceItems.get(group);
    }

    @Override
    public ChannelEntity getChild(int group, int child) {
        return deviceItems.get(group).getChannelList().get(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        // The group row shows the device name, with the serial number as its detail.
        return row(view, parent, getGroup(group).device.getDeviceName(), getGroup(group).device.getSN());
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        // Four leading spaces indent a channel under its device. The empty detail clears any
        // serial left in a recycled row.
        return row(view, parent, "    " + getChild(group, child).getName(), "");
    }

    /**
     * Both row kinds share this layout, which relies on the list giving back only views this
     * adapter created.
     */
    private View row(View view, ViewGroup parent, String name, String detail) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cloud_channel_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.cloud_channel_name)).setText(name);
        ((TextView) view.findViewById(R.id.cloud_device_name)).setText(detail);
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        // Children must be selectable for the list to deliver child clicks.
        return true;
    }
}
