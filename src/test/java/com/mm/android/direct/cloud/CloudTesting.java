package com.mm.android.direct.cloud;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.push.MessageLoginFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** Drives the cloud side the way a user does, from the app's start, on the simulated cloud (cloud.json). */
public class CloudTesting {

    public static final String USER = "viewer@example.com";
    public static final String PASSWORD = "cloud4321";

    /** Starts the app on the cloud as cloud.json has it, signed out. */
    public static CCTVMainActivity start() {
        forgetScreens();
        Easy4IpComponentApi.reset();
        PreviewTesting.start();
        return PreviewTesting.app;
    }

    /** Opens the side-menu item of this label on the host. */
    public static void menu(FragmentActivity host, int label) {
        ListView menu = (ListView) host.findViewById(R.id.menu);
        int item = 0;
        while (!host.getString(label).equals(menu.getItemAtPosition(item))) {
            item++;
        }
        menu.performItemClick(null, item, item);
        PreviewTesting.idle();
    }

    public static Fragment content(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Types the account into the sign-in form the host shows and signs in; waits for the device query. */
    public static void signIn(FragmentActivity host, String password) {
        assertTrue(content(host) instanceof MessageLoginFragment);
        ((EditText) host.findViewById(R.id.login_user)).setText(USER);
        ((EditText) host.findViewById(R.id.login_password)).setText(password);
        host.findViewById(R.id.login_button).performClick();
        PreviewTesting.idle();
        if (PASSWORD.equals(password)) {
            PreviewTesting.waitUntil(() -> MyApplication.getInstance().isQueryDeviceListOver());
            PreviewTesting.idle();
        }
    }

    /** Opens cloud storage, signs in on the form it asks for, and waits until it shows its channels or its empty layout. */
    public static void signInOnCloudStorage(FragmentActivity host) {
        menu(host, R.string.fun_cloud_storage);
        signIn(host, PASSWORD);
        PreviewTesting.waitUntil(() -> visible(host, R.id.new_cloud_storage_rl) || visible(host, R.id.gridview_sv));
    }

    /** Whether the view shows, once the screen's short delays have run. */
    public static boolean visible(FragmentActivity host, int id) {
        PreviewTesting.later(150);
        return host.findViewById(id) != null && host.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric leaves a test's screens started: a fresh event bus keeps them from hearing the
     * next test's cloud events (call it after each test too).
     */
    public static void forgetScreens() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
