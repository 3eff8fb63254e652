/*
 * Robolectric tests of the device manager's cloud section on the simulated Easy4Ip cloud, started
 * from the app's start. The first test shows that a wrong password is refused with an empty token.
 * A correct sign-in then lists the account's devices, and a pull refresh drops a device unbound
 * elsewhere. The second renames a cloud device, checks both devices for upgrades, and unbinds one.
 * Each check is made against the rows and also against the cloud's own device list. Each test
 * resets the event bus and the cloud component before starting, and @After resets the bus again.
 */
package com.mm.android.direct.cloud.devicemanager;

import static com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting.child;
import static com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting.delete;
import static com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting.menu;
import static com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting.rows;
import static com.mm.android.direct.cctv.preview.PreviewTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.cctv.devicemanager.DeviceManagerTesting;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The signed-in account's devices in the device manager, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceManagerTest {

    @After
    public void forgetScreens() {
        // Resets the default event bus so screens left started by this test do not hear the next
        // test's cloud events.
        CloudTesting.forgetScreens();
    }

    private CCTVMainActivity app;

    /** Starts on the device manager, signs in from the cloud storage section and goes back to the device manager. */
    private void signInAndOpenDeviceManager() {
        // The bus and the cloud component are reset before the app starts, so devices and sign-in
        // from an earlier test do not carry over.
        CloudTesting.forgetScreens();
        Easy4IpComponentApi.reset();
        app = DeviceManagerTesting.start();
        // Signs in from the cloud storage section, where the sign-in form is, and only then
        // returns to the device manager's cloud row.
        CloudTesting.signInOnCloudStorage(app);
        CloudTesting.menu(app, R.string.menu_device_manager);
        DeviceManagerTesting.tapRow(app.getString(R.string.cloud_device));
    }

    private String cloudDeviceNames() {
        // Returns the cloud's device list as one string, so contains() matches any substring such
        // as a name or a serial.
        return Easy4IpComponentApi.instance().GetDeviceList(AccountManager.getInstance().getToken());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheSignedInAccountsDevicesAreListedAndRefreshed() {
        CloudTesting.forgetScreens();
        Easy4IpComponentApi.reset();
        app = DeviceManagerTesting.start();
        // Signed out, the account's devices are not among the rows.
        assertFalse(rows().contains("Porch cloud camera"));
        CloudTesting.menu(app, R.string.fun_cloud_storage);
        CloudTesting.signIn(app, "wrong");
        // A refused sign-in shows the failure toast and leaves the token empty.
        assertEquals(app.getString(R.string.push_cloud_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", AccountManager.getInstance().getToken());

        CloudTesting.signIn(app, CloudTesting.PASSWORD);
        waitUntil(() -> CloudTesting.visible(app, R.id.new_cloud_storage_rl));
        CloudTesting.menu(app, R.string.menu_device_manager);
        DeviceManagerTesting.tapRow(app.getString(R.string.cloud_device));
        assertTrue(rows().containsAll(java.util.Arrays.asList("Porch cloud camera", "Home recorder")));
        // The door station is not listed in this section.
        assertFalse(rows().contains("Gate cloud station"));

        // another phone removes the recorder from the account; a pull refreshes the list
        Easy4IpComponentApi.instance().UnBindDevice(AccountManager.getInstance().getToken(), "SIMREC0001");
        ((DeviceManagerFragment) CloudTesting.content(app)).onRefresh();
        // The refresh reloads the list, so the unbound recorder's row disappears while the
        // camera's stays.
        waitUntil(() -> !rows().contains("Home recorder"));
        assertTrue(rows().contains("Porch cloud camera"));
    }

    @Test
    public void aCloudDeviceIsRenamedCheckedForUpgradesAndUnbound() {
        signInAndOpenDeviceManager();
        // The row's menu chooses rename; the lambda types the new name into
        // CloudDeviceEditActivity and confirms it.
        menu("Porch cloud camera", R.id.devicemanager_rename);
        child(CloudDeviceEditActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.device_detail_name)).setText("Front porch");
            edit.findViewById(R.id.title_right_image).performClick();
        });
        assertTrue(rows().contains("Front porch"));
        // The new name is on the cloud as well as in the rows.
        assertTrue(cloudDeviceNames().contains("Front porch"));

        menu("Front porch", R.id.devicemanager_update);
        // The upgrade screen starts only after the version check, so the test polls until a
        // started activity is recorded.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The intent carries the cloud's DeviceVersion as a serializable extra, whose upgrade
        // build must match the simulator's value.
        assertEquals("2024-09-15", ((com.cloud.params.DeviceVersion) upgrade.getSerializableExtra("deviecVersion")).getUpgradeBuild());
        menu("Home recorder", R.id.devicemanager_update);
        // The recorder has no newer version, so it only gets the no-update toast.
        waitUntil(() -> app.getString(R.string.device_settings_cloud_upgrade_no_update).equals(ShadowToast.getTextOfLatestToast()));

        delete("Home recorder");
        waitUntil(() -> !rows().contains("Home recorder"));
        // After the delete, the recorder's serial is gone from the cloud's own list, not only from
        // the rows.
        assertFalse(cloudDeviceNames().contains("SIMREC0001"));
        // Runs the remaining queued work before the test ends.
        PreviewTesting.idle();
    }
}
