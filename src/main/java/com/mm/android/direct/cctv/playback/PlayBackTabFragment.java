package com.mm.android.direct.cctv.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.cctv.listener.PlaybackEventListener;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * The playback section of the side menu: a title bar (back to the menu, "manage" to pick several
 * channels, and the cut mode's cancel, which the playback screen runs) and two tabs, video and
 * picture playback, over the tab's screen, its child. The screens' device-list results (requests
 * 120 and 102) come here and go on to it.
 */
public class PlayBackTabFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CHANNELS = 120;
    private static final int REQUEST_PICTURE_CHANNEL = 102;

    private static PlaybackEventListener listener;

    /** The playback screen registers itself for the "manage" button. */
    public static void setListener(PlaybackEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playback_tab, container, false);
        view.findViewById(R.id.title_back).setOnClickListener(this);
        view.findViewById(R.id.manage).setOnClickListener(this);
        view.findViewById(R.id.playback_tab_video).setOnClickListener(this);
        view.findViewById(R.id.playback_tab_picture).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            PlaybackFragment playback = new PlaybackFragment();
            playback.setArguments(getArguments());
            showTab(playback);
        }
    }

    /**
     * The tab's screen (video or picture playback) becomes the child, and hears the Back key: the
     * one it replaces is gone first (leaving, it unregisters itself).
     */
    private void showTab(Fragment tab) {
        getChildFragmentManager().beginTransaction().replace(R.id.playback_tab_content, tab).commitNow();
        if (getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity) getActivity()).setCurrentFragment(tab);
        } else if (getActivity() instanceof DoorActivity) {
            ((DoorActivity) getActivity()).setCurrentFragment(tab);
        }
        getView().findViewById(R.id.playback_tab_video).setSelected(tab instanceof PlaybackFragment);
        getView().findViewById(R.id.playback_tab_picture).setSelected(!(tab instanceof PlaybackFragment));
        getView().findViewById(R.id.manage).setVisibility(tab instanceof PlaybackFragment ? View.VISIBLE : View.GONE);
    }

    /** Landscape is full screen: the title bar goes. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getView().findViewById(R.id.playback_tab_title).setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            AppUtils.stopCctvOrDoor(this);
        } else if (view.getId() == R.id.manage && listener != null) {
            listener.openMultiDeviceList();
        } else if (view.getId() == R.id.playback_tab_video && !view.isSelected()) {
            showTab(new PlaybackFragment());
        } else if (view.getId() == R.id.playback_tab_picture && !view.isSelected()) {
            showTab(getActivity() instanceof DoorActivity
                    ? new com.mm.android.direct.door.playback.playbackimage.PlaybackPictureFragment()
                    : new PlaybackPictureFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANNELS || requestCode == REQUEST_PICTURE_CHANNEL) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
