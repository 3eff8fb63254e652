package com.mm.android.direct.door.eventmassage;

import android.support.v4.app.Fragment;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The screens of a door station's push. Only the member the cloud playback calls; nothing opens
 * the screen yet.
 */
public class DoorPushEventsTabActivity extends BaseActivity {

    public void setCurrentFragment(Fragment fragment) {
    }
}
