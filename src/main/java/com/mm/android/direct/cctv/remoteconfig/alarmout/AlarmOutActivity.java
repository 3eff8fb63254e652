/*
 * Shows the alarm outputs passed in as "alarmout_channel", each with a switch that is on when its
 * state is 1. A tap asks AlarmControlManager to flip that output on the device behind a wait
 * dialog. The activity registers itself as the callback in onResume. A success updates the rows by
 * output index and redraws; an error shows a toast.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.data.AlarmOutItem;
import com.mm.device.DeviceManager;
import com.mm.logic.remote.alarm.AlarmControlManager;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** The alarm outputs of a device ("alarmout_channel"): tapping one switches it on the device. */
public class AlarmOutActivity extends BaseActivity implements AlarmControlManager.AlarmControlCallback {

    private List<AlarmOutItem> items;
    private DeviceInfo device;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_out);
        setupTitleBar(R.string.remote_alarm_out);
        device = DeviceManager.getInstance().getDeviceById(getIntent().getIntExtra("deviceId", -1));
        items = (List<AlarmOutItem>) getIntent().getSerializableExtra("alarmout_channel");
        // A missing extra gives an empty list, so the adapter reports zero rows instead of reading
        // null.
        if (items == null) {
            items = new ArrayList<AlarmOutItem>();
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled row view when one is given and inflates only otherwise.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.alarm_out_item, parent, false);
                }
                ((TextView) view.findViewById(R.id.alarm_out_name)).setText(items.get(position).getName());
                // Only state 1 shows as on; any other value shows as off.
                view.findViewById(R.id.alarm_out_switch).setSelected(items.get(position).getState() == 1);
                return view;
            }
        };
        ListView list = (ListView) findViewById(R.id.alarm_out_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmOutItem item = items.get(position);
                showProgressDialog(R.string.common_msg_wait, false);
                // Requests the opposite state: 1 sends 0, and anything else sends 1. The row is
                // not changed here; it changes only when onAlarmControlResult reports the device's
                // states.
                AlarmControlManager.getInstance().setAlarmControl(device, item.getIndex(), item.getState() == 1 ? 0 : 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlarmControlManager.getInstance().register(this);
    }

    /** The device's outputs after a switch: the rows take their states. */
    @Override
    public void onAlarmControlResult(int errorCode, ALARM_CONTROL[] controls) {
        dismissProgressDialog();
        // Rows are matched by output index, not by list position. A reported output with no
        // matching row is ignored, and a row that is not reported keeps its state.
        for (ALARM_CONTROL control : controls) {
            for (AlarmOutItem item : items) {
                if (item.getIndex() == control.index) {
                    item.setState(control.state);
                }
            }
        }
        // Redraws every row so the switches show the copied states.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlarmControlError(int errorCode, ALARM_CONTROL[] controls) {
        dismissProgressDialog();
        showToast(ErrorMessages.getMessage(errorCode, this));
    }
}
