/*
 * Lists local recorders followed by door stations, each with an on/off push state read from the
 * push registry. Tapping a row logs in on a worker thread to read the alarm input count, then
 * opens the push settings for a result; a result code of 129 or 130 reloads the list. handleDelete
 * offers only subscribed devices in a multi-choice dialog. cancelPushes then resends each chosen
 * device's subscription with an empty map through the door or recorder call, and clears its local
 * registration and saved alarm channels when that succeeds.
 */
package com.mm.android.direct.cctv.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.AlarmChannelPrefs;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;
import com.mm.model.PushRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The local tab of the push centre: the stored recorders and door stations with their push state.
 * A tap opens the device's push settings; delete cancels the pushes of the devices chosen.
 */
public class PushFragment extends BaseFragment {

    /**
     * Backs both the adapter and the item clicks, so a row's position equals its index here;
     * recorders come first, door stations after.
     */
    private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /** The door stations among {@link #devices}: they subscribe through subscribeVto. */
    private final List<Integer> doorIds = new ArrayList<Integer>();
    private DeviceAdapter adapter;
    /**
     * Posts the results of worker threads back to the main thread, where views are updated and
     * activities started.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.push_list);
        adapter = new DeviceAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                openPushConfig(devices.get(position));
            }
        });
        view.findViewById(R.id.push_not_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MsgNotReceiverTipActivity.class));
            }
        });
        reload();
        return view;
    }

    /**
     * Clears both lists before refilling so repeated reloads do not duplicate rows, then notifies
     * the adapter that shares the devices list.
     */
    private void reload() {
        devices.clear();
        doorIds.clear();
        devices.addAll(DeviceManager.getInstance().getDevices(0));
        for (DeviceInfo door : DeviceManager.getInstance().getDevices(1)) {
            doorIds.add(door.getId());
            devices.add(door);
        }
        adapter.notifyDataSetChanged();
    }

    /** Reads the device's alarm input count (a login), then opens its push settings. */
    private void openPushConfig(final DeviceInfo device) {
        showProgressDialog(R.string.common_msg_connecting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The login runs off the main thread; handle 0 means it failed, and the count then
                // falls back to 0 rather than aborting.
                LoginHandle login = DeviceSessionManager.getInstance().login(device);
                final int alarmInCount = login.handle == 0 ? 0 : login.deviceInfo.nAlarmInPortNum;
                // The session exists only to read the count, so it is closed before the settings
                // screen opens.
                DeviceSessionManager.getInstance().closeSession(device.getId());
                dismissProgressDialog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the login ran; in that case
                        // nothing is started.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), PushConfigActivity.class);
                        intent.putExtra("deviceId", device.getId());
                        intent.putExtra("isDirectVTO", doorIds.contains(device.getId()));
                        intent.putExtra("alarmInCount", alarmInCount);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 129: the push was saved, 130: it was cancelled
        if ((resultCode == 129 || resultCode == 130) && adapter != null) {
            // Other result codes leave the list as it is; the adapter check skips a reload before
            // the view has been created.
            reload();
        }
    }

    /** Asks which subscribed devices to cancel, then cancels their pushes on the devices and here. */
    public void handleDelete() {
        // Only devices the registry reports as subscribed are offered, in device-list order.
        final List<DeviceInfo> subscribed = new ArrayList<DeviceInfo>();
        for (DeviceInfo device : devices) {
            if (PushRegistry.getInstance().isSubscribed(device.getId())) {
                subscribed.add(device);
            }
        }
        if (subscribed.isEmpty()) {
            // With nothing subscribed, no dialog appears at all.
            return;
        }
        String[] names = new String[subscribed.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = subscribed.get(i).getDeviceName();
        }
        // Starts with every entry unchecked; index i of chosen, names and subscribed refers to the
        // same device.
        final boolean[] chosen = new boolean[names.length];
        new AlertDialog.Builder(getActivity()).setTitle(R.string.push_delete_push)
                .setMultiChoiceItems(names, chosen, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        chosen[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unticked devices are skipped; confirming with none ticked still runs
                        // cancelPushes with an empty list, which only shows the progress dialog
                        // and the success toast.
                        List<DeviceInfo> cancel = new ArrayList<DeviceInfo>();
                        for (int i = 0; i < chosen.length; i++) {
                            if (chosen[i]) {
                                cancel.add(subscribed.get(i));
                            }
                        }
                        cancelPushes(cancel);
                    }
                }).show();
    }

    private void cancelPushes(final List<DeviceInfo> cancel) {
        showProgressDialog(R.string.common_msg_connecting, false);
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One Firebase token is read for all devices and sent with each device's request.
                String token = FirebaseInstanceId.getInstance().getToken();
                boolean failed = false;
                for (DeviceInfo device : cancel) {
                    LoginHandle login = DeviceSessionManager.getInstance().login(device);
                    // Each request is sent with an empty map, subscribing the device to nothing.
                    HashMap<String, ArrayList<Integer>> none = new HashMap<String, ArrayList<Integer>>();
                    // A failed login short-circuits to false without calling either subscribe
                    // method; door stations use subscribeVto and recorders use subscribe.
                    boolean ok = login.handle != 0 && (doorIds.contains(device.getId())
                            ? PushManager.getInstance().subscribeVto(login.handle, token, context.getPackageName(),
                                    1000L, none, device.getPushUid(), device.getDeviceName(), 1)
                            : PushManager.getInstance().subscribe(login.handle, token, 500654080L, none,
                                    device.getPushUid(), device.getDeviceName()));
                    if (ok) {
                        // Local state is cleared only after the device accepted the request, so a
                        // failure keeps the device shown as on.
                        PushRegistry.getInstance().unregister(device.getId());
                        AlarmChannelPrefs.saveLocalAlarmChannels(context, device.getDeviceName(),
                                new ArrayList<Integer>());
                    }
                    // Sticky: one failed device makes the final toast report failure even if the
                    // others were cancelled.
                    failed |= !ok;
                    // Closed on both outcomes so no login is left open.
                    DeviceSessionManager.getInstance().closeSession(device.getId());
                }
                dismissProgressDialog();
                showToast(failed ? R.string.push_cancel_push_failed : R.string.push_cancel_push);
                // The list is rebuilt on the main thread, and only while the fragment is still
                // attached and has its adapter.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && getActivity() != null) {
                            reload();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps the fragment's own devices list, so notifyDataSetChanged after reload shows the new
     * contents.
     */
    private class DeviceAdapter extends ArrayAdapter<DeviceInfo> {

        DeviceAdapter() {
            super(getActivity(), R.layout.device_item, devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
            }
            // The push state is read from the registry at each bind rather than stored with the
            // row.
            DeviceInfo device = devices.get(position);
            ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(device.getDeviceName());
            ((TextView) convertView.findViewById(R.id.device_state)).setText(
                    PushRegistry.getInstance().isSubscribed(device.getId()) ? R.string.push_on : R.string.push_off);
            return convertView;
        }
    }
}
