package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the stored devices to talk to; a tap returns the device's id as "talkId" (the one
 * talking now, "talkId" given, is checked).
 */
public class DeviceTalkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<DeviceInfo> devices = DeviceManager.getInstance().getDevices(0);
        List<String> names = new ArrayList<String>();
        for (DeviceInfo device : devices) {
            names.add(device.getDeviceName());
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        int talking = getIntent().getIntExtra("talkId", -1);
        for (int i = 0; i < devices.size(); i++) {
            list.setItemChecked(i, devices.get(i).getId() == talking);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("talkId", devices.get(position).getId()));
                finish();
            }
        });
        setContentView(list);
    }
}
