/*
 * Lists four alarm sources; a tap opens the settings screen of one of them. The arrays TITLES,
 * COMMANDS and SCREENS, together with the cases of newConfig, are indexed by list position.
 * openConfig looks up the device by the stored id, shows a wait dialog and asks DeviceConfig for
 * the command's settings of channel 0 into a fresh config object. The callback reports a login or
 * read failure, or hands the login details and the read settings to startConfig, which starts the
 * matching screen. Back finishes with a reverse slide animation.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmnet.AlarmNetActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutline.AlarmIpcOutlineActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutside.AlarmIpcOutsideActivity;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;
import com.mm.logic.config.alarm.NetAbortConfigManager;
import com.mm.logic.remote.config.ConfigManager;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;
import com.mm.sdk.remote.config.ExAlarmInputConfigManager;

import java.io.Serializable;

/**
 * The remote settings of the device with the extra "id": the four alarm sources. A pick reads
 * channel 0's settings of that source from the device and opens its screen with them.
 */
public class TeleConfigListActivity extends BaseActivity {

    /**
     * Positions line up across all three arrays and newConfig: 0 is local alarm input, 1 network
     * alarm, 2 IPC outline, 3 IPC outside. A new source needs an entry at the same index in each
     * array, or a command would be paired with the wrong config class or screen.
     */
    private static final int[] TITLES = { R.string.remote_type_alarm_local, R.string.remote_type_alarm_network,
            R.string.remote_type_alarm_ipc_outline, R.string.remote_type_alarm_ipc_outside };
    private static final String[] COMMANDS = { ConfigManager.CMD_ALARM, ConfigManager.CMD_NET_ALARM,
            NetAbortConfigManager.CMD, ExAlarmInputConfigManager.CMD };
    private static final Class<?>[] SCREENS = { AlarmMotionActivity.class, AlarmNetActivity.class,
            AlarmIpcOutlineActivity.class, AlarmIpcOutsideActivity.class };

    private int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tele_config_list);
        // -1 when the extra is absent.
        deviceId = getIntent().getIntExtra("id", -1);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_config);
        findViewById(R.id.title_right).setVisibility(View.GONE);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });

        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.remote_config_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openConfig(position);
            }
        });
    }

    /**
     * kind is the tapped list position, 0 to 3, and indexes COMMANDS and SCREENS directly.
     */
    private void openConfig(final int kind) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        // If the device is no longer known to DeviceManager, a timeout toast is shown and no
        // request is made.
        if (device == null) {
            showToast(R.string.common_msg_connect_timeout);
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        DeviceConfig.get(device, COMMANDS[kind], 0, newConfig(kind), new DeviceConfig.Result<Serializable>() {
            @Override
            public void done(int error, LoginHandle login, Serializable cfg) {
                dismissProgressDialog();
                // The checks run in order. A handle of 0 means the login itself failed, so its
                // errorCode is shown as a dialog. Next, a nonzero read error gives a toast. The
                // screen opens only when both succeeded and the activity is not finishing, so no
                // screen starts after the user has left.
                if (login.handle == 0) {
                    showErrorDialog(ErrorMessages.getMessage(login.errorCode, TeleConfigListActivity.this));
                } else if (error != 0) {
                    showToast(R.string.common_msg_get_cfg_failed);
                } else if (!isFinishing()) {
                    startConfig(kind, login, cfg);
                }
            }
        });
    }

    /**
     * The default branch covers kind 3 and any other value.
     */
    private static Serializable newConfig(int kind) {
        switch (kind) {
        case 0:
            return new CFG_ALARMIN_INFO();
        case 1:
            return new CFG_NETALARMIN_INFO();
        case 2:
            return new CFG_NET_MONITOR_ABORT_INFO();
        default:
            return new CFG_EXALARMINPUT_INFO();
        }
    }

    /** Opens the screen of one source with the extras it reads. */
    private void startConfig(int kind, LoginHandle login, Serializable cfg) {
        // The device id and the counts from the login let the next screen read or write the device
        // again without another lookup.
        Intent intent = new Intent(this, SCREENS[kind]);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("dvrType", login.deviceInfo.nDVRType);
        intent.putExtra("alarmInCount", login.deviceInfo.nAlarmInPortNum);
        intent.putExtra("alarmOutCount", login.deviceInfo.nAlarmOutPortNum);
        intent.putExtra("flashLightInfo", true);
        // Kind 0 sends the settings under "alarmMotionInfo"; every other kind sends them under
        // "alamrNetInfo", spelled exactly as shown.
        intent.putExtra(kind == 0 ? "alarmMotionInfo" : "alamrNetInfo", cfg);
        // Only the outline screen gets "chooseChannel", set to 0, the channel that was read.
        if (kind == 2) {
            intent.putExtra("chooseChannel", 0);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
}
