package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored camera-side devices (door stations for "sourceModule" "sourcemoduledoor") with
 * their channels, then those of the signed-in cloud account (channel ids from 1000000 up), and
 * returns the chosen ones.
 * "singleopen": a tap on a channel returns RESULT_OK with "channelId". "multiopen": channels are
 * ticked (a tap on a device ticks all its channels) and the confirm button returns result 1 with
 * "gIds", the ticked channel ids.
 */
public class DeviceListActivity extends BaseActivity {

    /** Result code of a multi-channel pick. */
    public static final int RESULT_CHANNELS = 1;

    private ListView list;
    private boolean multiOpen;
    /** Per row: the channel, or null for a device row. */
    private final List<Channel> rowChannels = new ArrayList<Channel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);
        multiOpen = "multiopen".equals(getIntent().getStringExtra("type"));
        ArrayList<Integer> openChannels = getIntent().getIntegerArrayListExtra("openChannels");

        List<String> labels = new ArrayList<String>();
        boolean door = "sourcemoduledoor".equals(getIntent().getStringExtra("sourceModule"));
        for (DeviceInfo device : DeviceManager.getInstance().getDevices(door ? 1 : 0)) {
            labels.add(device.getDeviceName());
            rowChannels.add(null);
            for (Channel channel : ChannelManager.getInstance().getChannelList(device.getId())) {
                labels.add("    " + channel.getName());
                rowChannels.add(channel);
            }
        }
        String user = AccountManager.getInstance().getUsername(3);
        if (!AccountManager.getInstance().getToken().isEmpty()) {
            DeviceDao devices = DeviceDao.getInstance(this, user);
            for (DeviceEntity device : door ? devices.getDoorDeviceList() : devices.getDeviceList()) {
                labels.add(device.getDeviceName());
                rowChannels.add(null);
                for (ChannelEntity channel : ChannelDao.getInstance(this, user).getChannelListBySN(device.getSN())) {
                    labels.add("    " + channel.getName());
                    rowChannels.add(channel.toChannel());
                }
            }
        }

        list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(new ArrayAdapter<String>(this, multiOpen
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, labels));
        Button confirm = (Button) findViewById(R.id.device_list_confirm);
        if (multiOpen) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The channels already open are ticked, so confirming keeps them.
            for (int i = 0; i < rowChannels.size(); i++) {
                Channel channel = rowChannels.get(i);
                if (channel != null && openChannels != null && openChannels.contains(channel.getId())) {
                    list.setItemChecked(i, true);
                }
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnTickedChannels();
                }
            });
        } else {
            confirm.setVisibility(View.GONE);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
    }

    private void onRowClick(int position) {
        Channel channel = rowChannels.get(position);
        if (multiOpen) {
            if (channel == null) {
                // A device row ticks or unticks all its channels with it.
                boolean checked = list.isItemChecked(position);
                for (int i = position + 1; i < rowChannels.size() && rowChannels.get(i) != null; i++) {
                    list.setItemChecked(i, checked);
                }
            }
        } else if (channel != null) {
            Intent data = new Intent();
            data.putExtra("channelId", channel.getId());
            finishWith(RESULT_OK, data);
        }
    }

    private void returnTickedChannels() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < rowChannels.size(); i++) {
            if (rowChannels.get(i) != null && list.isItemChecked(i)) {
                ids.add(rowChannels.get(i).getId());
            }
        }
        Intent data = new Intent();
        data.putIntegerArrayListExtra("gIds", ids);
        finishWith(RESULT_CHANNELS, data);
    }

    /** Returns the chosen channels. */
    protected void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
