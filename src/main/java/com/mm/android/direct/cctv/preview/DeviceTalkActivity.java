/*
 * Builds a single-choice list of talk targets from two sources merged into parallel name and id
 * lists. It marks the row whose id equals the incoming talkId, and when a row is tapped it
 * finishes with that row's id as the result. Row positions, list indexes and result ids stay
 * aligned because both lists are appended in the same order.
 */
package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the stored devices to talk to, then, signed in, the cloud account's (id + 1000000); a
 * tap returns the device's id as "talkId" (the one talking now, "talkId" given, is checked).
 */
public class DeviceTalkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in step with names: row i shows names.get(i) and returns ids.get(i).
        final List<Integer> ids = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        for (DeviceInfo device : DeviceManager.getInstance().getDevices(0)) {
            names.add(device.getDeviceName());
            ids.add(device.getId());
        }
        // Cloud devices are added only when a token is present, so when signed out the list holds
        // just the stored devices.
        if (!AccountManager.getInstance().getToken().isEmpty()) {
            for (DeviceEntity device : DeviceDao.getInstance(this, AccountManager.getInstance().getUsername(3)).getDeviceList()) {
                names.add(device.getDeviceName());
                ids.add(1000000 + device.getId());
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        int talking = getIntent().getIntExtra("talkId", -1);
        for (int i = 0; i < ids.size(); i++) {
            // Every row is set explicitly, so only rows whose id equals talkId end up checked; for
            // example, talkId 1000007 checks the cloud device whose id is 7.
            list.setItemChecked(i, ids.get(i) == talking);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("talkId", ids.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
