/*
 * Shows one grid cell per channel, with the channel's name and its device's name. The device name
 * is looked up by serial in the account's local device cache each time a cell is bound. The
 * adapter keeps its own copy of the list, which setData replaces. A tap passes the device serial,
 * the channel number as a string, and parent index 1 to the host's showCloudRecord, and does
 * nothing in other hosts.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.List;

/** The channels with cloud storage; a tap on a cell opens the channel's cloud recordings in the host. */
public class ChannelGridAdapter extends BaseAdapter {

    private final Context context;
    private List<ChannelEntity> channels;

    public ChannelGridAdapter(Context context, List<ChannelEntity> channels) {
        this.context = context;
        setData(channels);
    }

    public void setData(List<ChannelEntity> channels) {
        // The list is copied, so later changes to the caller's list do not show until setData is
        // called again, and null becomes an empty list. setData does not call
        // notifyDataSetChanged, so the caller must.
        this.channels = channels == null ? new ArrayList<ChannelEntity>() : new ArrayList<ChannelEntity>(channels);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelEntity getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the entity rather than the position.
        return channels.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused; only a new one is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cloud_channel_item, parent, false);
        }
        final ChannelEntity channel = channels.get(position);
        // The lookup runs on every bind. When the device is not in the cache, the device name is
        // left empty.
        DeviceEntity device = DeviceDao.getInstance(context, AccountManager.getInstance().getUsername(3))
                .getDeviceBySN(channel.getDeviceSN());
        ((TextView) view.findViewById(R.id.cloud_channel_name)).setText(channel.getName());
        ((TextView) view.findViewById(R.id.cloud_device_name)).setText(device == null ? "" : device.getDeviceName());
        // The listener is set again on every bind, so a recycled cell acts for the channel it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number goes out as a string because CloudRecordQueryFragment takes it that
                // way and parses it. Parent index 1 sends its back button to the cloud storage
                // grid.
                String num = String.valueOf(channel.getNum());
                if (context instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) context).showCloudRecord(channel.getDeviceSN(), num, 1);
                } else if (context instanceof DoorActivity) {
                    ((DoorActivity) context).showCloudRecord(channel.getDeviceSN(), num, 1);
                }
            }
        });
        return view;
    }
}
