package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/** The first step of adding a device: its kind of connection. The form's result goes back to the caller as it is. */
public class DeviceTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type);
        setupTitleBar(R.string.dev_add_device);
        findViewById(R.id.device_type_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DeviceTypeActivity.this, detailScreen()), 1);
            }
        });
    }

    /** The form that adds a device of this side. */
    protected Class<?> detailScreen() {
        return DeviceDetailActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }
}
