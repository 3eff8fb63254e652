/*
 * Builds one text row per disk from the SDK_HARDDISK_STATE extra "disk_info" and shows the rows
 * with the main menu item layout.
 */
package com.mm.android.direct.cctv.remoteconfig.disk;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.List;

/** The disks of a device ("disk_info"), one row each: number, size and state. */
public class DiskStateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disk_state);
        setupTitleBar(R.string.hdd_state_title);
        SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
        List<String> rows = new ArrayList<String>();
        // Takes dwDiskNum entries and numbers them from 1. The volume is divided by 1000.0, so
        // 2000 is shown as 2.0. A status of 0 reads as normal, and any other value reads as error.
        for (int i = 0; i < state.dwDiskNum; i++) {
            rows.add(getString(R.string.hdd_row, i + 1, state.stDisks[i].dwVolume / 1000.0,
                    getString(state.stDisks[i].dwStatus == 0 ? R.string.hdd_state_normal : R.string.hdd_state_error)));
        }
        ((ListView) findViewById(R.id.disk_list)).setAdapter(
                new ArrayAdapter<String>(this, R.layout.main_menu_item, rows));
    }
}
