package com.mm.android.direct.cctv.devicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.direct.commonmodule.utility.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the device manager the way a user does, from the app's start, on the simulated devices. */
public class DeviceManagerTesting {

    public static ActivityController<? extends FragmentActivity> host;

    /** Starts the app and opens the device manager from the side menu. */
    public static CCTVMainActivity start() {
        if (host != null && !host.get().isDestroyed()) {
            host.pause().stop().destroy(); // the screen left before: its preview no longer hears this test's devices
        }
        PreviewTesting.logoutAll();
        AppUtils.isRapidClick();
        ActivityController<CCTVMainActivity> app = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        host = app;
        shadowOf((ListView) app.get().findViewById(R.id.menu)).performItemClick(3);
        RemoteConfigTesting.idle();
        return app.get();
    }

    /** Starts the app, opens the door side from its side menu and there the device manager (mode 1). */
    public static DoorActivity startDoor() {
        CCTVMainActivity app = start();
        shadowOf((ListView) app.findViewById(R.id.menu)).performItemClick(1);
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        host = door;
        shadowOf((ListView) door.get().findViewById(R.id.menu)).performItemClick(2);
        RemoteConfigTesting.idle();
        return door.get();
    }

    public static FragmentActivity activity() {
        return host.get();
    }

    /** The names on the rows the list shows now (headers included). */
    public static List<String> rows() {
        ListView list = (ListView) activity().findViewById(R.id.device_listview);
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_item_desc);
            names.add(row.getText().toString());
        }
        return names;
    }

    /** Taps the shown row with this name. */
    public static void tapRow(String name) {
        ListView list = (ListView) activity().findViewById(R.id.device_listview);
        int at = rows().indexOf(name);
        if (at < 0) {
            throw new AssertionError(name + " not in " + rows());
        }
        shadowOf(list).performItemClick(at + list.getHeaderViewsCount());
        RemoteConfigTesting.idle();
    }

    /** Opens the row's menu and taps the item {@code id} in it. */
    public static void menu(String name, int id) {
        tapRow(name);
        PopupWindow menu = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        menu.getContentView().findViewById(id).performClick();
        RemoteConfigTesting.idle();
    }

    /** Deletes the device through its menu, confirming. */
    public static void delete(String name) {
        menu(name, R.id.devicemanager_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteConfigTesting.idle();
    }

    /** Taps a view of the device manager (the door side's own title bar has ids of the same names). */
    public static void click(int id) {
        activity().getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id).performClick();
        RemoteConfigTesting.idle();
    }

    /** The screen the host started for a result and nobody took yet, or null. */
    public static ShadowActivity.IntentForResult started() {
        return shadowOf(activity()).peekNextStartedActivityForResult();
    }

    /** Works the screen the host started for a result, then hands its result back as Android does: pause, result, resume. */
    public static <C extends Activity> C child(Class<C> screen, java.util.function.Consumer<C> use) {
        ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
        if (!started.intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + started.intent.getComponent());
        }
        host.pause();
        C child = Robolectric.buildActivity(screen, started.intent).setup().get();
        use.accept(child);
        RemoteConfigTesting.idle();
        shadowOf(activity()).receiveResult(started.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        host.resume();
        RemoteConfigTesting.idle();
        return child;
    }

    /** Adds the simulated device of that kind through the add screens, with this password. */
    public static void add(String kind, String password) {
        add(PreviewTesting.device(kind), password);
    }

    /** Adds the simulated device on the camera side through the add screens, with this password. */
    public static void add(Simulator.Device d, String password) {
        click(R.id.title_right_image);
        child(DeviceTypeActivity.class, type -> form(type, DeviceDetailActivity.class, d, password));
    }

    /** In the add-type screen {@code type}, opens the form, fills it for the simulated device and saves. */
    public static void form(Activity type, Class<? extends Activity> detail, Simulator.Device d, String password) {
        type.findViewById(R.id.device_type_ip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(type).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(detail, started.intent).setup().get();
        fill(form, d.name, d.address, String.valueOf(d.port), d.user, password);
        shadowOf(type).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Fills the device form and saves, waiting for the device's answer. */
    public static void fill(Activity form, String name, String address, String port, String user, String password) {
        ((EditText) form.findViewById(R.id.device_detail_name)).setText(name);
        ((EditText) form.findViewById(R.id.device_detail_address)).setText(address);
        ((EditText) form.findViewById(R.id.device_detail_port)).setText(port);
        ((EditText) form.findViewById(R.id.device_detail_user)).setText(user);
        ((EditText) form.findViewById(R.id.device_detail_password)).setText(password);
        form.findViewById(R.id.title_right_image).performClick();
        RemoteConfigTesting.waitUntil(() -> form.isFinishing() || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
    }
}
