/*
 * Robolectric tests of the cloud storage section, started from the app's own start and run with a
 * paused looper. Under that looper, posted work runs only when a test idles or waits. The tests
 * change the simulated Easy4Ip API directly between steps, through package flags, logout and
 * login, to steer what the section loads next: the sign-in form, the empty layout, the channel
 * grid, the error layout, or the purchase flow.
 */
package com.mm.android.direct.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.push.MessageLoginFragment;
import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.cloud.navigation.CloudPageActivity;
import com.mm.android.direct.cloud.storage.bean.DeviceChannelGroup;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.account.AccountManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The cloud storage section from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudStorageFragmentTest {

    @After
    public void forgetScreens() {
        // JUnit runs this after every test, so a failed assertion cannot skip it.
        CloudTesting.forgetScreens();
    }

    private CCTVMainActivity app;

    /** Opens cloud storage, signs in on the form it asks for, and waits for the packages to load. */
    private void openSignedIn() {
        app = CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
    }

    private boolean visible(int id) {
        return CloudTesting.visible(app, id);
    }

    private GridView grid() {
        return (GridView) app.findViewById(R.id.cloud_storage_gv);
    }

    /**
     * The adapter builds a fresh cell for the position, so the name can be read without the grid
     * having laid out any children.
     */
    private String cell(int position) {
        return ((TextView) grid().getAdapter().getView(position, null, grid()).findViewById(R.id.cloud_channel_name))
                .getText().toString();
    }

    @Test
    public void signedOutCloudStorageAsksForSignInAndRunsNothing() {
        app = CloudTesting.start();
        // Signed out, the section shows the sign-in form instead of its own layout.
        CloudTesting.menu(app, R.string.fun_cloud_storage);
        assertTrue(CloudTesting.content(app) instanceof MessageLoginFragment);
        // Nothing is requested or stored: the token is empty, no device list request is flagged,
        // and no cloud.db file is created.
        assertEquals("", AccountManager.getInstance().getToken());
        assertFalse(MyApplication.getInstance().deviceListIsRequest);
        assertFalse(app.getDatabasePath("cloud.db").exists());
    }

    @Test
    public void noActivePackageShowsTheEmptyLayoutAndAnActiveOneShowsItsChannel() throws Exception {
        openSignedIn();
        // Signed in with no active package, the empty layout shows.
        assertTrue(visible(R.id.new_cloud_storage_rl));

        Easy4IpComponentApi.instance().SetPackageActive("SIMCAM0001", 0, true);
        // The section is opened again so it reloads with the package now active.
        CloudTesting.menu(app, R.string.fun_cloud_storage);
        PreviewTesting.waitUntil(() -> visible(R.id.gridview_sv));
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals("Porch", cell(0));

        EditText search = (EditText) app.findViewById(R.id.device_search_search_edit);
        search.setText("home");
        // The filter applies at once on setText: "home" matches nothing, and "PORCH" matches
        // "Porch", so matching ignores case.
        assertEquals(0, grid().getAdapter().getCount());
        search.setText("PORCH");
        assertEquals(1, grid().getAdapter().getCount());

        grid().getAdapter().getView(0, null, grid()).performClick();
        PreviewTesting.idle();
        // Tapping the cell opens the recordings list for that channel.
        assertTrue(CloudTesting.content(app) instanceof CloudRecordQueryFragment);
    }

    @Test
    public void theDoorSideSignsInAndListsItsCloudStationsChannels() {
        app = CloudTesting.start();
        Easy4IpComponentApi.instance().SetPackageActive("SIMDOOR0002", 0, true);
        // Both packages are active, yet the door side lists only the door station's "Gate"
        // channel.
        Easy4IpComponentApi.instance().SetPackageActive("SIMCAM0001", 0, true);
        CloudTesting.menu(app, R.string.menu_door);
        // The door activity is built from the intent the door menu item started, since Robolectric
        // does not launch it.
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CloudTesting.menu(door, R.string.fun_cloud_storage);
        CloudTesting.signIn(door, CloudTesting.PASSWORD);
        PreviewTesting.waitUntil(() -> CloudTesting.visible(door, R.id.gridview_sv));
        GridView grid = (GridView) door.findViewById(R.id.cloud_storage_gv);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Gate", ((ChannelEntity) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aRefusedCloudAnswerShowsTheErrorLayoutAndReloadAsksAgain() {
        openSignedIn();
        // the cloud ends the session (signed in elsewhere): the package query is refused
        Easy4IpComponentApi.instance().Logout(AccountManager.getInstance().getToken());
        CloudTesting.menu(app, R.string.fun_cloud_storage);
        PreviewTesting.waitUntil(() -> visible(R.id.error_rl));

        // The session is restored before reload; with no active package, reload lands on the empty
        // layout.
        Easy4IpComponentApi.instance().Login(CloudTesting.USER, CloudTesting.PASSWORD);
        app.findViewById(R.id.reload_img).performClick();
        PreviewTesting.waitUntil(() -> visible(R.id.new_cloud_storage_rl));
    }

    @Test
    public void aRefusedAnswerToTheLoadAfterSignInLeavesReloadShowingTheChannels() {
        app = CloudTesting.start();
        // The package is active before sign-in, so a successful reload shows the grid.
        Easy4IpComponentApi.instance().SetPackageActive("SIMCAM0001", 0, true);
        CloudTesting.menu(app, R.string.fun_cloud_storage);
        CloudTesting.signIn(app, CloudTesting.PASSWORD);
        // the cloud ends the session before the load that follows the sign-in asks for the packages
        Easy4IpComponentApi.instance().Logout(AccountManager.getInstance().getToken());
        PreviewTesting.waitUntil(() -> visible(R.id.error_rl));

        Easy4IpComponentApi.instance().Login(CloudTesting.USER, CloudTesting.PASSWORD);
        app.findViewById(R.id.reload_img).performClick();
        // Reload after logging in again shows the channels.
        PreviewTesting.waitUntil(() -> visible(R.id.gridview_sv));
    }

    @Test
    public void createListOpensThePurchasePageWhichLeavesThePackageUnpaid() throws Exception {
        openSignedIn();
        // The create button opens a device list grouped by device.
        app.findViewById(R.id.create_cloud_storage_tv).performClick();
        PreviewTesting.idle();
        ExpandableListView list = (ExpandableListView) app.findViewById(R.id.cloud_storage_elv);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // the platform-2 devices: the camera, the shop recorder
        assertEquals("Porch cloud camera",
                ((DeviceChannelGroup) list.getExpandableListAdapter().getGroup(0)).device.getDeviceName());
        list.expandGroup(0);
        PreviewTesting.idle();
        // With group 0 expanded, flat position 0 is its header and position 1 is its first child,
        // whose id comes from getChildId(0, 0).
        list.performItemClick(null, 1, list.getExpandableListAdapter().getChildId(0, 0));
        PreviewTesting.idle();

        // Choosing the channel starts the purchase page, which the test builds from the recorded
        // intent.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudPageActivity.class.getName(), page.getComponent().getClassName());
        CloudPageActivity purchase = Robolectric.buildActivity(CloudPageActivity.class, page).setup().get();
        // The page names the device's serial.
        assertTrue(((TextView) purchase.findViewById(R.id.cloud_page_text)).getText().toString().contains("SIMCAM0001"));
        purchase.findViewById(R.id.cloud_page_buy).performClick();
        assertEquals(purchase.getString(R.string.cloud_page_unpaid), ShadowToast.getTextOfLatestToast());
        // The package state is read back from the simulated API: after the buy tap, the first
        // channel's first package reports Condition 2.
        JSONObject packages = new JSONObject(Easy4IpComponentApi.instance().GetCloudPackage("SIMCAM0001", 0, ""));
        assertEquals(2, packages.getJSONArray("Channels").getJSONObject(0).getJSONArray("Package").getJSONObject(0)
                .getInt("Condition"));
    }
}
