package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * The screens of an alarm push, opened from its notification: the alarmed channel live, its
 * recording in playback and in pictures, one tab each. The push arguments (the notification's
 * extras) go to each.
 */
public class PushEventsTabActivity extends BaseActivity implements View.OnClickListener {

    private View tabs;
    private Fragment currentFragment;
    private View liveTab;
    private View playbackTab;
    private View pictureTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_events_tab);
        findViewById(R.id.title_back).setOnClickListener(this);
        tabs = findViewById(R.id.push_tabs);
        liveTab = findViewById(R.id.tab_live);
        playbackTab = findViewById(R.id.tab_playback);
        pictureTab = findViewById(R.id.tab_picture);
        liveTab.setOnClickListener(this);
        playbackTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        if (savedInstanceState == null) {
            // the display type chosen for the push: 0 playback, 1 pictures, 2 (or none) live
            int pushType = getIntent().getIntExtra("pushType", 2);
            onClick(pushType == 0 ? playbackTab : pushType == 1 ? pictureTab : liveTab);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        } else if (!v.isSelected()) {
            liveTab.setSelected(v == liveTab);
            playbackTab.setSelected(v == playbackTab);
            pictureTab.setSelected(v == pictureTab);
            Fragment fragment = v == liveTab ? new LivePreviewFragment()
                    : v == playbackTab ? new PlaybackFragment() : new PlaybackPictureFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    public void setTabVisible(boolean visible) {
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The playback's screen over itself (none: it calls this with null when it shows again); the Back key leaves as usual. */
    public void setChildFragment(Fragment fragment) {
    }

    /** The cloud recording's player over the tabs gets the keys first (null: none). */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof CCTVMainActivity.KeyDownHandler
                && (((CCTVMainActivity.KeyDownHandler) currentFragment).handleKeyDown(keyCode, event)
                        || keyCode == KeyEvent.KEYCODE_BACK)) { // the player went back to its list itself
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** While the pictures load, a wait dialog. */
    public void setLoading(boolean loading) {
        if (loading) {
            showProgressDialog(R.string.common_msg_wait, false);
        } else {
            dismissProgressDialog();
        }
    }
}
