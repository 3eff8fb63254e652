package com.mm.android.direct.door;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.cctv.push.MessageLoginFragment;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.cloud.storage.CloudStorageCreateListFragment;
import com.mm.android.direct.cloud.storage.CloudStorageFragment;
import com.mm.android.direct.cctv.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.SideMenuActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * The door side's main screen: a title bar, a side menu of sections (opened by the title's left
 * button) and a content area holding the fragment of the chosen section.
 */
public class DoorActivity extends SideMenuActivity {

    public static DoorActivity instance;

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.door_activity);
        initSideMenu(R.array.door_menu);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen(true);
            }
        });
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Opens the section at menu position {@code position}: 0 is the door preview (of a door call when opened from its push), 1 the playback, 2 the device manager ("mode" 1), 3 the cloud storage. */
    @Override
    protected void showSection(int position) {
        // the title is the section's; the preview puts its own title and its list button back
        ((TextView) findViewById(R.id.title_center)).setText((String) menu.getItemAtPosition(position));
        findViewById(R.id.title_right_image).setVisibility(View.GONE);
        Fragment fragment = position == 1 ? new PlayBackTabFragment() : position == 3 ? new CloudStorageFragment()
                : new DoorPreviewFragment();
        if (position == 2) {
            fragment = new DeviceManagerFragment();
            Bundle args = new Bundle();
            args.putInt("mode", 1);
            fragment.setArguments(args);
        }
        if (position == 0 && getIntent().getBooleanExtra("type", false)) {
            fragment.setArguments(getIntent().getExtras());
            getIntent().removeExtra("type");
        }
        replaceFragment(fragment, R.id.content);
        setSelectedMenu(position, 0);
    }

    /** Back from the cloud storage creation (or the sign-in) to the cloud storage section. */
    public void navigateBack() {
        showSection(3);
    }

    /** Opens the list of door stations and channels to buy cloud storage for. */
    public void openCloudStorageCreate() {
        Fragment create = new CloudStorageCreateListFragment();
        Bundle args = new Bundle();
        args.putString("module", "door");
        create.setArguments(args);
        replaceFragment(create, R.id.content);
    }

    /** Shows the cloud sign-in form; {@code from} is the section that asked (4 = cloud storage), opened again once signed in. */
    public void showCloudLogin(int from) {
        replaceFragment(MessageLoginFragment.newInstance(from), R.id.content);
    }

    /** Shows the cloud recordings of a channel ({@code from}: 1 = the cloud storage grid). */
    public void showCloudRecord(String sn, String channelNum, int from) {
        Fragment records = CloudRecordQueryFragment.newInstance(sn, channelNum, from);
        currentFragment = records;
        getSupportFragmentManager().beginTransaction().replace(R.id.content, records, CloudRecordQueryFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment, int container) {
        currentFragment = fragment;
        // the title bar is the door preview's; the device manager has its own
        findViewById(R.id.title).setVisibility(fragment instanceof DoorPreviewFragment ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    /** Registers the fragment that hears the keys first (null for none). */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /** The current fragment hears every key first; Back then leaves the door side, unless the fragment went back to another one. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment heard = currentFragment;
        if (currentFragment instanceof CCTVMainActivity.KeyDownHandler) {
            ((CCTVMainActivity.KeyDownHandler) currentFragment).handleKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != heard) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
