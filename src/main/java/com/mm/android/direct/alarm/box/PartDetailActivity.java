package com.mm.android.direct.alarm.box;

import android.support.v4.app.Fragment;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The screen of an alarm box part; its pages are fragments.
 * Only the members LivePreviewFragment calls; its job (alarm box) comes with a later issue.
 */
public class PartDetailActivity extends BaseActivity {

    /** Shows {@code fragment} as the page; {@code position} is not used yet. */
    public void switchFragment(Fragment fragment, int position) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }
}
