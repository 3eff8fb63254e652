/*
 * Adds or edits a local device through a form. In edit mode onCreate fills the fields from
 * DeviceManager, and the save button runs save. save parses the port, then on a background thread
 * logs in, queries the channel names and logs out again. Back on the UI thread, store writes the
 * device and its channels through DeviceManager and ChannelManager, and setResult builds the reply
 * before the screen finishes. mode and setResult are protected so that a subclass can change the
 * side stored and the reply.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The form of a local device: name, address, port, user and password. Saving logs in to the device,
 * reads its channels and stores it; a failed login shows the SDK's error and stores nothing. A new
 * device returns 101 with its channel ids ("gIds") for the live preview; an edit ("type" = "edit",
 * "id") returns RESULT_OK.
 */
public class DeviceDetailActivity extends BaseActivity {

    private EditText name, address, port, user, password;
    /** The id of the device edited, or -1 when adding. */
    private int editId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail);
        name = (EditText) findViewById(R.id.device_detail_name);
        address = (EditText) findViewById(R.id.device_detail_address);
        port = (EditText) findViewById(R.id.device_detail_port);
        user = (EditText) findViewById(R.id.device_detail_user);
        password = (EditText) findViewById(R.id.device_detail_password);
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.dev_add_device);
        // Any other type value, or none, leaves the form empty for adding with editId at -1.
        if ("edit".equals(getIntent().getStringExtra("type"))) {
            editId = getIntent().getIntExtra("id", -1);
            DeviceInfo device = DeviceManager.getInstance().getDeviceById(editId);
            title.setText(R.string.dev_edit_device);
            name.setText(device.getDeviceName());
            address.setText(device.getAddress());
            port.setText(String.valueOf(device.getPort()));
            user.setText(device.getUserName());
            password.setText(device.getPassword());
        }
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The side of the devices this form stores: 0 = recorders and cameras. */
    protected int mode() {
        return 0;
    }

    private void save() {
        final DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name.getText().toString().trim());
        device.setAddress(address.getText().toString().trim());
        device.setUserName(user.getText().toString());
        device.setPassword(password.getText().toString());
        device.setType(1);
        try {
            // A non-numeric or empty port stops the save with a toast before any network work
            // starts.
            device.setPort(Integer.parseInt(port.getText().toString().trim()));
        } catch (NumberFormatException e) {
            showToast(R.string.dev_port_invalid);
            return;
        }
        // The dialog stays up until the runnable posted back to the UI thread dismisses it.
        showProgressDialog(R.string.common_msg_connecting, false);
        new Thread("device login") {
            @Override
            public void run() {
                // LoginEx2 blocks, so it runs off the UI thread, and 0 means the login failed. The
                // error code is read straight after, before any other SDK call on this thread.
                long login = INetSDK.LoginEx2(device.getAddress(), device.getPort(), device.getUserName(),
                        device.getPassword(), 20, null, new NET_DEVICEINFO_Ex(), null);
                final int error = INetSDK.GetLastError();
                // Channel names are queried only when the login succeeded; null names is what the
                // UI side takes as failure and answers with the error message.
                final String[] names = login == 0 ? null : INetSDK.QueryChannelName(login);
                if (login != 0) {
                    // The login only serves to read the channel names, so it is closed before
                    // control returns to the UI.
                    INetSDK.Logout(login);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (names == null) {
                            showToast(ErrorMessages.getMessage(error, DeviceDetailActivity.this));
                        } else {
                            store(device, names);
                        }
                    }
                });
            }
        }.start();
    }

    private void store(DeviceInfo device, String[] names) {
        // The channel count follows the names the device reported: 4 names give 4 channels.
        device.setChannelCount(names.length);
        if (editId < 0) {
            DeviceManager.getInstance().addDevice(device, mode(), names);
            setResult(device, true);
        } else {
            device.setId(editId);
            // The push uid is not on the form, so it is copied from the stored device to keep it
            // through the update.
            device.setPushUid(DeviceManager.getInstance().getDeviceById(editId).getPushUid());
            DeviceManager.getInstance().updateDevice(device);
            // Channels are rebuilt only when the ordered list of names changed; equal names leave
            // the existing channel rows and their ids untouched.
            if (!ChannelManager.getInstance().getChannelNames(editId).equals(Arrays.asList(names))) {
                ChannelManager.getInstance().removeChannels(editId);
                ChannelManager.getInstance().addChannels(editId, names);
            }
            DeviceSessionManager.getInstance().update(editId);
            setResult(device, false);
        }
        finish();
    }

    /** The result of a saved device: a new one plays its channels in the live preview, an edit reloads the list. */
    protected void setResult(DeviceInfo device, boolean added) {
        if (!added) {
            setResult(RESULT_OK);
            return;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // device.getId() is read after addDevice, and the ids of that device's channels are
        // returned under gIds.
        for (Channel channel : ChannelManager.getInstance().getChannelList(device.getId())) {
            ids.add(channel.getId());
        }
        // 101 is a result code distinct from RESULT_OK that tells the caller a device was added
        // and carries its channel ids.
        setResult(101, new Intent().putIntegerArrayListExtra("gIds", ids));
    }
}
