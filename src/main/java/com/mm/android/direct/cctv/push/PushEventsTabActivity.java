package com.mm.android.direct.cctv.push;

import android.support.v4.app.Fragment;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The screens of an alarm push. Only the members PlaybackFragment and PlaybackPictureFragment call; the screen itself comes
 * with the push issue, so nothing opens it yet.
 */
public class PushEventsTabActivity extends BaseActivity {

    public void setTabVisible(boolean visible) {
    }

    public void setChildFragment(Fragment fragment) {
    }

    public void setLoading(boolean loading) {
    }
}
