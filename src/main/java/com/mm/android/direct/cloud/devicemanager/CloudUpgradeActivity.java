/*
 * Reuses the cloud page layout as a read-only upgrade notice. The purchase button is hidden, and
 * the text is filled from the "devSN" extra and from the current and upgrade builds of the
 * DeviceVersion extra. Back only finishes.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cloud.params.DeviceVersion;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/** The firmware of a cloud device ("devSN") that the cloud can upgrade: the build it runs and the newer one ("deviecVersion"). */
public class CloudUpgradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_page);
        findViewById(R.id.cloud_page_buy).setVisibility(View.GONE);
        // The key is spelled "deviecVersion" and must match what the sender puts. If the extra is
        // missing, reading the builds on the next line fails.
        DeviceVersion version = (DeviceVersion) getIntent().getSerializableExtra("deviecVersion");
        ((TextView) findViewById(R.id.cloud_page_text)).setText(getString(R.string.cloud_upgrade_text,
                getIntent().getStringExtra("devSN"), version.getSoftBuild(), version.getUpgradeBuild()));
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
