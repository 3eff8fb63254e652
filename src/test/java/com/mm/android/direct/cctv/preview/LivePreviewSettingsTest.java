/*
 * Tests the live preview's device settings panels in Robolectric. Each test presses panel buttons
 * and then checks the result on the simulated device: image and colour configs read back over the
 * SDK, wiper, light, sound and flash states from the simulator, alarm outputs from the recorder's
 * state array, and the real-play mode from the player component. Every change is awaited with
 * waitUntil. Most steps then also wait for the latest dialog to close, which marks the step as
 * done before the next button is pressed.
 */
package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The live preview's settings of the selected window's device: image, colour, network mode, wiper, light and sound. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewSettingsTest {

    private static final int PLAYING = PlayWindow.STATUS_PLAYING;

    @After
    public void logOut() {
        logoutAll();
    }

    /** Reads config cmd of the camera's channel from the simulated device, or writes it when cfg is to be set. */
    private static <T> T cameraConfig(String cmd, T cfg, boolean write) {
        Simulator.Device d = device("camera");
        // Uses one login per call. With write set, cfg is packed into the buffer and sent to the
        // device; otherwise the buffer is fetched and parsed into cfg. Either way the cfg passed
        // in is returned, so a read fills the caller's object.
        long login = INetSDK.LoginEx2(d.address, d.port, d.user, d.password, 0, null, null, null);
        char[] buf = new char[4096];
        if (write) {
            INetSDK.PacketData(cmd, cfg, buf, buf.length);
            INetSDK.SetNewDevConfig(login, cmd, 0, buf, buf.length, null, null, 0);
        } else {
            INetSDK.GetNewDevConfig(login, cmd, 0, buf, buf.length, null, 0);
            INetSDK.ParseData(cmd, buf, cfg, null);
        }
        INetSDK.Logout(login);
        return cfg;
    }

    private static String image() {
        NET_VIDEOIN_IMAGE_INFO i = cameraConfig("1302", new NET_VIDEOIN_IMAGE_INFO(), false);
        // Turns the image config into one string for comparison: "mirror" and "flip" appear only
        // when set, followed by the quarter-turn count. For example, flip set with nRotate90 equal
        // to 2 gives "flip turn 2".
        return (i.bMirror ? "mirror " : "") + (i.bFlip ? "flip " : "") + "turn " + i.nRotate90;
    }

    private static String color() {
        AV_CFG_VideoColor c = cameraConfig("VideoColor", new AV_CFG_VideoColor(), false);
        // Brightness, contrast, hue and saturation in that order; the reset values read "50 50 50
        // 50".
        return c.nBrightness + " " + c.nContrast + " " + c.nHue + " " + c.nSaturation;
    }

    private static void waitDialogGone() {
        // Waits until the most recent dialog is no longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void clickAndWait(int id, String image) {
        click(id);
        waitUntil(() -> image().equals(image));
        waitDialogGone(); // the step is done: a user can press the next button only now
    }

    @Test
    public void rotateMenuTurnsTheCameraImageStepByStep() {
        open(addDevice("camera", device("camera").password));
        waitStatus(PLAYING);
        click(R.id.menu_rotate);
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_second_rotate).getVisibility());
        clickAndWait(R.id.rotate_reset, "turn 0");
        clickAndWait(R.id.rotate_clockwise, "turn 1");
        // Each expected string is the whole image state after that step, so the sequence also
        // checks that the mirror button toggles only its own flag.
        clickAndWait(R.id.rotate_clockwise, "mirror flip turn 0"); // twice a quarter turn: a half turn
        clickAndWait(R.id.rotate_mirror, "flip turn 0");
        clickAndWait(R.id.rotate_anit_clockwise, "flip turn 2");
        clickAndWait(R.id.rotate_reset, "turn 0");
    }

    @Test
    public void colourButtonsStepTheDeviceAndResetRestoresTheDefaults() {
        open(addDevice("camera", device("camera").password));
        waitStatus(PLAYING);
        click(R.id.menu_color);
        assertEquals(View.VISIBLE, app.findViewById(R.id.color_layout).getVisibility());
        waitDialogGone();
        // color_resert sets all four colour values to 50.
        click(R.id.color_resert);
        waitUntil(() -> color().equals("50 50 50 50"));
        waitDialogGone(); // each step ends before the next button: a user can press it only now

        click(R.id.color_bri);
        // Starting from 50, each plus press raises brightness by 10, so five presses give 60, 70,
        // 80, 90 and 100.
        for (int brightness = 60; brightness <= 100; brightness += 10) {
            click(R.id.child_plus);
            String expected = brightness + " 50 50 50";
            waitUntil(() -> color().equals(expected));
            waitDialogGone();
        }
        click(R.id.child_plus); // stays at 100
        waitDialogGone();
        assertEquals("100 50 50 50", color());
        click(R.id.color_con);
        // Contrast minus lowers contrast by 10 to 40 and leaves brightness at 100.
        click(R.id.child_minus);
        waitUntil(() -> color().equals("100 40 50 50"));
        waitDialogGone();

        // Opened again, the panel steps what the device holds now.
        AV_CFG_VideoColor changed = cameraConfig("VideoColor", new AV_CFG_VideoColor(), false);
        changed.nSaturation = 70;
        cameraConfig("VideoColor", changed, true);
        // Two clicks close and reopen the panel so it reloads saturation 70 from the device; plus
        // then gives 80 rather than 60.
        click(R.id.menu_color);
        click(R.id.menu_color);
        waitDialogGone();
        click(R.id.color_sat);
        click(R.id.child_plus);
        waitUntil(() -> color().equals("100 40 50 80"));
        waitDialogGone();

        click(R.id.color_resert);
        // A second reset brings all four values back to 50.
        waitUntil(() -> color().equals("50 50 50 50"));
        waitDialogGone();
    }

    @Test
    public void networkModeIsSetOnTheSelectedWindow() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        tap(1);
        click(R.id.menu_netadapt);
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_second_netadapt).getVisibility());
        click(R.id.livepreview_smooth_btn);
        String succeed = app.getString(R.string.preview_netadapt_setting_succeed);
        waitUntil(() -> succeed.equals(ShadowToast.getTextOfLatestToast()));
        // Only the selected window 1 takes the smooth mode and reads 1, while window 0 keeps -1.
        assertEquals(1, playWindow().getPlayerComponent().getRealPlayMode(1));
        assertEquals(-1, playWindow().getPlayerComponent().getRealPlayMode(0));
        click(R.id.menu_netadapt); // closes the panel
        assertFalse(app.findViewById(R.id.menu_second_netadapt).getVisibility() == View.VISIBLE);
    }

    /** Window 0 plays the recorder's first channel, window 1 the camera's; returns the camera. */
    private static Simulator.Device recorderAndCameraWindows() {
        ArrayList<Integer> ids = new ArrayList<Integer>(addRecorder().subList(0, 1));
        ids.addAll(addDevice("camera", device("camera").password));
        // Opens the recorder's first channel followed by the camera's channels, then waits for
        // both windows to play.
        open(ids);
        waitStatus(PLAYING, PLAYING);
        return device("camera");
    }

    private static void waitToast(int text) {
        waitUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the latest toast prevents the next waitToast from matching a toast that was
        // already seen.
        ShadowToast.reset();
    }

    @Test
    public void wiperRunsOnTheCameraThatHasOne() {
        Simulator.Device camera = recorderAndCameraWindows();
        click(R.id.menu_wiper); // the recorder has none
        waitToast(R.string.rain_brush_unsupport);

        // Selecting the camera's window lets the wiper panel open, because the camera has a wiper.
        tap(1);
        click(R.id.menu_wiper);
        waitUntil(() -> app.findViewById(R.id.menu_second_rainbrush).getVisibility() == View.VISIBLE);
        click(R.id.rainbrush_start);
        waitToast(R.string.rain_brush_control_success);
        assertEquals("running", Simulator.functionState(camera.address, camera.port, "Wiper", 0));
        click(R.id.rainbrush_stop);
        waitUntil(() -> "stopped".equals(Simulator.functionState(camera.address, camera.port, "Wiper", 0)));

        View seconds = app.findViewById(R.id.horizontal_time_select); // dragged 10 entries on: 10 s
        // One entry is 40 dp, converted to pixels with the screen density. The touch goes down at
        // 11 steps and moves to 1 step, a drag of 10 entries, which the simulator reports as "once
        // 10 s".
        float step = 40 * app.getResources().getDisplayMetrics().density;
        seconds.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 11 * step, 5, 0));
        seconds.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, step, 5, 0));
        click(R.id.rainbrush_once);
        waitUntil(() -> "once 10 s".equals(Simulator.functionState(camera.address, camera.port, "Wiper", 0)));
        waitDialogGone();
    }

    @Test
    public void lightAndSoundPanelOpensOnlyWhereTheDeviceHasThem() {
        Simulator.Device camera = recorderAndCameraWindows();
        click(R.id.menu_pir);
        // Window 0, the recorder, lacks these functions, so a toast appears and the panel stays
        // closed.
        waitToast(R.string.livepreview_function_paas_not_support);
        assertFalse(app.findViewById(R.id.menu_second_pir).getVisibility() == View.VISIBLE);

        tap(1);
        click(R.id.menu_pir);
        waitUntil(() -> app.findViewById(R.id.menu_second_pir).getVisibility() == View.VISIBLE);
        click(R.id.livepreview_light);
        // The light button sets the camera to flashing and reports success; the sound button then
        // switches it to a sounding siren.
        waitUntil(() -> "light flashing".equals(Simulator.functionState(camera.address, camera.port, "LightSound", 0)));
        waitToast(R.string.rain_brush_control_success);
        click(R.id.livepreview_sound);
        waitUntil(() -> "siren sounding".equals(Simulator.functionState(camera.address, camera.port, "LightSound", 0)));
        waitDialogGone();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void alarmOutputsOfTheDeviceAreSwitchedFromThePopup() {
        open(addRecorder());
        waitStatus(PLAYING);
        // The test polls outputs[1], which the list click is expected to change.
        int[] outputs = device("recorder").alarmOutStates;
        int before = outputs[1];
        click(R.id.menu_alarm);
        ListView list = (ListView) popup().getContentView();
        waitUntil(() -> list.getCount() == 2);
        // Item 1 is labelled with the alarm-out text and " 02", and its check mark is set exactly
        // when output 1 was 1.
        assertEquals(app.getString(R.string.fun_alarm_out) + " 02", list.getItemAtPosition(1));
        assertEquals(before == 1, list.isItemChecked(1));
        // Clicking position 1 switches that output to its other state.
        list.performItemClick(null, 1, 1);
        waitUntil(() -> outputs[1] != before);
        waitDialogGone();

        popup().dismiss();
        // Dismissing the popup clears the alarm button's selected state.
        assertFalse(app.findViewById(R.id.menu_alarm).isSelected());
        click(R.id.menu_alarm); // opens again, with what the device holds
        ListView again = (ListView) popup().getContentView();
        waitUntil(() -> again.getCount() == 2);
        // The reopened list shows the switched state, and a second click returns the output to its
        // starting value.
        assertEquals(before != 1, again.isItemChecked(1));
        again.performItemClick(null, 1, 1);
        waitUntil(() -> outputs[1] == before);
    }

    @Test
    public void flashlightOfTheCameraIsSwitchedFromItsPanel() {
        Simulator.Device camera = recorderAndCameraWindows();
        click(R.id.menu_flashlight); // the recorder has none
        waitToast(R.string.common_msg_dev_not_supported);

        tap(1);
        click(R.id.menu_flashlight);
        waitUntil(() -> app.findViewById(R.id.menu_second_flashlight).getVisibility() == View.VISIBLE);
        // While the flashlight panel is open the home panel is hidden; clicking menu_flashlight
        // again brings the home panel back.
        assertEquals(View.GONE, app.findViewById(R.id.menu_second_home).getVisibility());
        click(R.id.flashlight_on);
        waitUntil(() -> "on".equals(Simulator.functionState(camera.address, camera.port, "Flash", 0)));
        click(R.id.flashlight_off);
        waitUntil(() -> "off".equals(Simulator.functionState(camera.address, camera.port, "Flash", 0)));
        waitDialogGone();
        click(R.id.menu_flashlight);
        assertEquals(View.GONE, app.findViewById(R.id.menu_second_flashlight).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_second_home).getVisibility());
    }

    @Test
    public void imageAndColourOfADeviceWithoutThemAreRefused() {
        open(addDevice("door", device("door").password));
        waitStatus(PLAYING);
        click(R.id.menu_rotate);
        click(R.id.rotate_mirror);
        // The door device refuses image changes with the unsupported toast, while reading its
        // colour fails with the get-config-failed toast.
        waitToast(R.string.error_unsupported);
        waitDialogGone();
        click(R.id.menu_color);
        waitToast(R.string.common_msg_get_cfg_failed);
        waitDialogGone();
    }
}
