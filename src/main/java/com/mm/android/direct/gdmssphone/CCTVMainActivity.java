package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.cctv.playback.PlayBackTabFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.push.MessageLoginFragment;
import com.mm.android.direct.cctv.push.PushCenterFragment;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.cloud.storage.CloudStorageCreateListFragment;
import com.mm.android.direct.cloud.storage.CloudStorageFragment;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.baseclass.SideMenuActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * The camera side's main screen: a side menu of sections and a content area holding the
 * fragment of the chosen section.
 */
public class CCTVMainActivity extends SideMenuActivity {

    /** Called by the Back key before the screen is left. */
    public interface ExitListener {
        void onExit();
    }

    /** Gets the keys first; true means the key was handled (Back always is: the fragment goes back itself). */
    public interface KeyDownHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    public static CCTVMainActivity instance;

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_activity);
        initSideMenu(R.array.main_menu);
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); // its fragments go first: the picture playback's onDestroy still reaches instance
        if (instance == this) {
            instance = null;
        }
    }

    /** Opens the section at menu position {@code position}: 0 is the live preview, 1 the door side, 2 the playback, 3 the device manager, 4 the alarm pushes, 5 the cloud storage. */
    @Override
    protected void showSection(int position) {
        if (position == 1) {
            startActivity(new Intent(this, DoorActivity.class));
            return;
        }
        replaceFragment(position == 2 ? new PlayBackTabFragment() : position == 3 ? new DeviceManagerFragment()
                : position == 4 ? new PushCenterFragment() : position == 5 ? new CloudStorageFragment() : new LivePreviewFragment());
        setSelectedMenu(position, 0);
    }

    /** Opens the alarm push section (the live preview's offer to subscribe the pushes again). */
    public void openPush() {
        showSection(4);
    }

    /** Opens the cloud storage section. */
    public void openCloudStorage() {
        showSection(5);
    }

    /** Opens the list of cloud devices and channels to buy cloud storage for. */
    public void openCloudStorageCreate() {
        replaceFragment(new CloudStorageCreateListFragment());
    }

    /** Shows the cloud sign-in form; {@code from} is the section that asked (3 = cloud storage), opened again once signed in. */
    public void showCloudLogin(int from) {
        replaceFragment(MessageLoginFragment.newInstance(from));
    }

    /** Shows the cloud recordings of a channel ({@code from}: 1 = the cloud storage grid). */
    public void showCloudRecord(String sn, String channelNum, int from) {
        Fragment records = CloudRecordQueryFragment.newInstance(sn, channelNum, from);
        currentFragment = records;
        getSupportFragmentManager().beginTransaction().replace(R.id.content, records, CloudRecordQueryFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    /** Registers the fragment that gets the Back key (null for none). */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof KeyDownHandler
                && (((KeyDownHandler) currentFragment).handleKeyDown(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof ExitListener) {
            ((ExitListener) currentFragment).onExit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
