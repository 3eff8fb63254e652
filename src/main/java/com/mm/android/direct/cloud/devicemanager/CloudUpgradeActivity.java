package com.mm.android.direct.cloud.devicemanager;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/** A screen of the cloud devices; the device manager opens it only for cloud rows, which come with the cloud side. */
public class CloudUpgradeActivity extends BaseActivity {
}
