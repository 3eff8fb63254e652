/*
 * Renames the cloud device passed in the intent, starting the field with its current name. Confirm
 * sends the trimmed name to the cloud with the account token before anything local changes. Only
 * when the cloud returns RESULT_OK is the entity renamed, saved to the account's device cache, and
 * the activity finished with result 101 and "back_device_list". Back finishes with no result set.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Renames a cloud device ("device"): the cloud renames it on the account, the local cache follows,
 * and the device manager gets result 101 with "back_device_list" = "true".
 */
public class CloudDeviceEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_device_edit);
        // The "device" extra must be present; without it the next line fails when it reads the
        // name.
        final DeviceEntity device = (DeviceEntity) getIntent().getSerializableExtra("device");
        ((TextView) findViewById(R.id.title_center)).setText(R.string.dev_menu_edit);
        final EditText name = (EditText) findViewById(R.id.device_detail_name);
        name.setText(device.getDeviceName());
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name of only spaces counts as empty and is
                // refused.
                String newName = name.getText().toString().trim();
                if (newName.isEmpty()) {
                    showToast(R.string.cloud_name_empty);
                    return;
                }
                AccountManager account = AccountManager.getInstance();
                // Any answer other than RESULT_OK stops here, leaving both the entity and the
                // cache untouched.
                if (Easy4IpComponentApi.instance().ModifyDeviceName(account.getToken(), device.getSN(), newName)
                        != Easy4IpComponentApi.RESULT_OK) {
                    showToast(R.string.cloud_storage_error);
                    return;
                }
                // The local copy changes only after the cloud accepts the name, so the cache never
                // holds a rejected name.
                device.setDeviceName(newName);
                DeviceDao.getInstance(CloudDeviceEditActivity.this, account.getUsername(3)).saveDevice(device);
                setResult(101, new Intent().putExtra("back_device_list", "true"));
                finish();
            }
        });
    }
}
