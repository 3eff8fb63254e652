/*
 * Builds one single-choice list: the local door stations first, then the cloud account's door
 * stations that have a channel 0. A list position below the number of local stations is therefore
 * a local station, and any later position is an index into cloudChannels offset by that number.
 * The click listener depends on this ordering to choose which extra to return.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * Lists the stored door stations; a tap returns RESULT_OK with "gIds", the station's device id.
 * Then the door stations of the signed-in cloud account; a tap on one returns "channelId", the id
 * of its channel 0 (from 1000000 up).
 * The station whose channel is in "openChannels" is the one ticked.
 */
public class DoorDeviceListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);
        // A single tap already returns a result, so no confirm button is needed.
        findViewById(R.id.device_list_confirm).setVisibility(View.GONE);
        ArrayList<Integer> openChannels = getIntent().getIntegerArrayListExtra("openChannels");
        final List<DeviceInfo> stations = DeviceManager.getInstance().getDevices(1);
        List<String> names = new ArrayList<String>();
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (DeviceInfo station : stations) {
            names.add(station.getDeviceName());
        }
        final List<ChannelEntity> cloudChannels = new ArrayList<ChannelEntity>();
        String user = AccountManager.getInstance().getUsername(3);
        // Cloud stations are listed only while a cloud session token exists.
        if (!AccountManager.getInstance().getToken().isEmpty()) {
            for (DeviceEntity station : DeviceDao.getInstance(this, user).getDoorDeviceList()) {
                ChannelEntity channel = ChannelDao.getInstance(this, user).getChannelBySNAndNum(station.getSN(), 0);
                // Stations without channel 0 are skipped, so each cloud name has a matching entry
                // in cloudChannels.
                if (channel != null) {
                    names.add(station.getDeviceName());
                    cloudChannels.add(channel);
                }
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // Only local stations can be ticked; because they come first, index i is also their list
        // position.
        for (int i = 0; i < stations.size(); i++) {
            Channel channel = ChannelManager.getInstance().getChannel(stations.get(i).getId(), 0);
            // The caller may not pass "openChannels", and a station may have no channel 0.
            if (channel != null && openChannels != null && openChannels.contains(channel.getId())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 local stations, position 4 picks cloudChannels entry 1.
                setResult(RESULT_OK, position < stations.size() ? new Intent().putExtra("gIds", stations.get(position).getId())
                        : new Intent().putExtra("channelId", cloudChannels.get(position - stations.size()).toChannel().getId()));
                finish();
            }
        });
    }
}
