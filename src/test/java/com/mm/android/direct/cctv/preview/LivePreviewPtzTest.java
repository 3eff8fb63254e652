/*
 * Tests the live preview's lens and tracking tools against the simulated camera in Robolectric.
 * Each action goes through the UI, and the outcome is read back either from the simulator's PTZ
 * state for channel 0 or, for auto-track, from the device configuration fetched directly over the
 * SDK. The local press helper also asserts after every hold that the lens stopped when the finger
 * lifted, and the tool helper waits for a button's selected state because the tools start on
 * another thread. Several tests rotate to landscape, so the @After hook returns to portrait as
 * well as logging out.
 */
package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.Simulator;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** PTZ, zoom and focus, fisheye, auto-track and the PTZ guide of the live preview, on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewPtzTest {

    @After
    public void logOut() {
        logoutAll();
        // Runs even when a test fails in landscape, so every test ends in portrait.
        rotate(false);
    }

    private static void openCamera() {
        // Uses the password the simulator itself stores for the camera, so the login succeeds,
        // then waits for its single window to play.
        open(addDevice("camera", device("camera").password));
        waitStatus(PlayWindow.STATUS_PLAYING);
    }

    private static Simulator.Ptz ptz() {
        Simulator.Device d = device("camera");
        // Looks up the lens state of the simulated camera's channel 0 by the device's address and
        // port.
        return Simulator.ptz(d.address, d.port, 0);
    }

    /** Holds the finger on the view for ms; the lift stops the lens. */
    private static void press(int id, long ms) {
        PreviewTesting.press(id, ms);
        // A command of -1 after the release is the test's sign that the lift stopped the lens, so
        // any hold whose motion keeps running fails here.
        assertEquals(-1, ptz().command);
    }

    /** A tap on the tool button; waits for its answer (the tools start on another thread). */
    private static void tool(int id, boolean on) {
        click(id);
        // Polls until the selected state equals on, so tool(id, false) also waits for the tool to
        // switch off.
        waitUntil(() -> app.findViewById(id).isSelected() == on);
    }

    @Test
    public void ptzTurnsTheCameraUntilReleased() {
        openCamera();
        click(R.id.menu_cloud);
        waitUntil(() -> app.findViewById(R.id.menu_second_cloud).getVisibility() == View.VISIBLE);
        // Opening the PTZ panel maximises the window to a split of 1.
        assertEquals(1, playWindow().getSplitNumber());

        Simulator.Ptz before = ptz();
        swipe(0, -200); // left, released at its end
        Simulator.Ptz after = ptz();
        // The left swipe lowers pan and leaves tilt exactly as it was, and the move ran at speed
        // 5.
        assertTrue(after.pan < before.pan);
        assertEquals(before.tilt, after.tilt, 0);
        assertEquals(-1, after.command);
        assertEquals(5, after.speed);
        later(500);
        // After a further 500 ms the pan has not moved, which shows the motion stopped on release.
        assertEquals(after.pan, ptz().pan, 0);

        click(R.id.cloud_ptz_zoom);
        press(R.id.child_plus, 500); // the wide view (4): zooms out
        // A 500 ms hold changes zoom by 25, which is 50 per second; the 200 ms holds later in
        // these tests change a value by 10.
        assertEquals(after.zoom - 25, ptz().zoom, 0.001);
        click(R.id.cloud_ptz_aperture);
        press(R.id.child_minus, 500);
        assertEquals(after.iris - 25, ptz().iris, 0.001);

        click(R.id.cloud_ptz_ptz);
        // The PTZ button opens a speed popup. The NumberPicker is the second child of its content,
        // and confirming stores 3 as the camera's default speed.
        PopupWindow speed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) ((ViewGroup) speed.getContentView()).getChildAt(1)).setValue(3);
        speed.getContentView().findViewById(R.id.conform).performClick();
        assertEquals(3, ptz().defaultSpeed);

        click(R.id.menu_cloud); // closes the panel
        rotate(true);
        // Landscape has its own cloud button and its own panel layout.
        click(R.id.menu_hor_cloud);
        waitUntil(() -> app.findViewById(R.id.menu_hor_layout_cloud).getVisibility() == View.VISIBLE);
        double pan = ptz().pan;
        swipe(0, 200); // right
        // A rightward swipe raises pan, the mirror of the leftward swipe above.
        assertTrue(ptz().pan > pan);
    }

    @Test
    public void ptzNeedsTheUsersRightAndACameraThatTurns() {
        open(addDevice("door", device("door").password)); // its user has no PTZ right
        waitStatus(PlayWindow.STATUS_PLAYING);
        // toastAfter returns the toast that the action raises. Without the right, the panel stays
        // closed.
        assertEquals(app.getString(R.string.common_msg_no_permission), toastAfter(() -> click(R.id.menu_cloud)));
        assertEquals(View.GONE, app.findViewById(R.id.menu_second_cloud).getVisibility());

        open(addRecorder()); // its channels have no PTZ
        waitStatus(PlayWindow.STATUS_PLAYING);
        click(R.id.menu_cloud);
        waitUntil(() -> app.findViewById(R.id.menu_second_cloud).getVisibility() == View.VISIBLE);
        // The recorder's panel opens, but a move is refused with the unsupported toast.
        assertEquals(app.getString(R.string.error_unsupported), toastAfter(() -> swipe(0, -200)));
    }

    @Test
    public void zoomAndFocusToolsDriveTheLens() {
        openCamera();
        tool(R.id.menu_ptz_zoom, true);
        assertEquals(1, playWindow().getSplitNumber());
        double zoom = ptz().zoom;
        press(R.id.child_minus, 500); // the narrow view (5): zooms in
        assertEquals(zoom + 25, ptz().zoom, 0.001);
        tool(R.id.menu_ptz_zoom, false);
        assertEquals(4, playWindow().getSplitNumber());
        // Turning the zoom tool off restores the split of 4 and removes the plus control from the
        // view tree.
        assertEquals(null, app.findViewById(R.id.child_plus));

        tool(R.id.menu_focus, true);
        // While focus is on, the record and capture buttons are disabled; record is enabled again
        // once focus is off.
        assertFalse(app.findViewById(R.id.menu_record).isEnabled());
        assertFalse(app.findViewById(R.id.menu_capture).isEnabled());
        double focus = ptz().focus;
        press(R.id.child_minus, 200);
        // A 200 ms hold on minus lowers focus by 10.
        assertEquals(focus - 10, ptz().focus, 0.001);
        tool(R.id.menu_focus, false);
        assertTrue(app.findViewById(R.id.menu_record).isEnabled());
        assertEquals(4, playWindow().getSplitNumber());

        rotate(true);
        tool(R.id.menu_hor_ptz, true);
        press(R.id.child_minus, 200);
        // Zoom was raised 25 by the earlier 500 ms hold and 10 by this 200 ms hold, so it is now
        // the starting zoom plus 35.
        assertEquals(zoom + 35, ptz().zoom, 0.001);
        tool(R.id.menu_hor_focus, true); // takes over from the zoom tool
        assertFalse(app.findViewById(R.id.menu_hor_ptz).isSelected());
        press(R.id.child_plus, 200);
        // Plus in focus mode raises focus by 10, which cancels the earlier minus 10 and brings
        // focus back to its start value.
        assertEquals(focus, ptz().focus, 0.001);
    }

    @Test
    public void fisheyeShowsTheGuideUntilItIsRead() {
        openCamera();
        SharedPreferences guide = app.getSharedPreferences("preview_guide", 0);
        // Clearing the guide preferences makes the guide show as on first use; commit writes them
        // before the tool opens.
        guide.edit().clear().commit();
        tool(R.id.menu_fisheye, true);
        assertTrue(playWindow().isFishEye(0));
        assertEquals(1, playWindow().getSplitNumber());
        assertEquals(View.VISIBLE, app.findViewById(R.id.guide_ptz_gesture1).getVisibility());

        // Each guide step hides when clicked, and all three flags end stored as false.
        for (int step : new int[] {R.id.guide_ptz_gesture1, R.id.guide_ptz_gesture2, R.id.guide_ptz_gesture3}) {
            click(step);
            assertEquals(View.GONE, app.findViewById(step).getVisibility());
        }
        // getBoolean defaults to true, so a flag that was never written fails this check.
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(guide.getBoolean("first_ptz_guesture1", true),
                guide.getBoolean("first_ptz_guesture2", true), guide.getBoolean("first_ptz_guesture3", true)));

        tool(R.id.menu_fisheye, false);
        assertFalse(playWindow().isFishEye(0));
        assertEquals(4, playWindow().getSplitNumber());
        rotate(true);
        tool(R.id.menu_hor_fisheye, true);
        assertTrue(playWindow().isFishEye(0));
        // The flags are already stored as read, so opening fisheye in landscape shows no guide.
        assertEquals(View.GONE, app.findViewById(R.id.guide_ptz_gesture1).getVisibility());
    }

    /** The camera's tracking rule and analysis scene, as the device holds them. */
    private static CFG_IVS_LETRACK_INFO trackRule(CFG_ANALYSEGLOBAL_INFO global) {
        Simulator.Device d = device("camera");
        // Logs in directly over the SDK, reads and parses both configs into the 10-entry rules
        // structure and into the caller's global object, then logs out. The first rule must have
        // type 366 before its IVS buffer is cast to the tracking rule.
        long login = INetSDK.LoginEx2(d.address, d.port, d.user, d.password, 0, null, null, null);
        CFG_ANALYSERULES_INFO rules = new CFG_ANALYSERULES_INFO(10);
        char[] buf = new char[1024 * 1024];
        assertTrue(INetSDK.GetNewDevConfig(login, "VideoAnalyseRule", 0, buf, buf.length, 0, 0));
        assertTrue(INetSDK.ParseData("VideoAnalyseRule", buf, rules, null));
        assertTrue(INetSDK.GetNewDevConfig(login, "VideoAnalyseGlobal", 0, buf, buf.length, 0, 0));
        assertTrue(INetSDK.ParseData("VideoAnalyseGlobal", buf, global, null));
        INetSDK.Logout(login);
        assertEquals(366, rules.pRuleBuf[0].dwRuleType);
        return (CFG_IVS_LETRACK_INFO) rules.pIvsRuleBuf[0];
    }

    @Test
    public void autoTrackTogglesTheCamerasRule() {
        openCamera();
        // Records whether the rule was enabled before any click, so the toasts expected afterwards
        // hold for either starting state.
        boolean was = trackRule(new CFG_ANALYSEGLOBAL_INFO(10, 10)).bRuleEnable;
        Simulator.Device d = device("camera"); // the camera analyses a scene of a longer name
        long login = INetSDK.LoginEx2(d.address, d.port, d.user, d.password, 0, null, null, null);
        CFG_ANALYSEGLOBAL_INFO scene = new CFG_ANALYSEGLOBAL_INFO(10, 10);
        // The device is given a different scene type first, so the test can show that the click
        // rewrites the scene to LeTrack.
        scene.szSceneType = "NumberStat".getBytes();
        char[] buf = new char[4096];
        INetSDK.PacketData("VideoAnalyseGlobal", scene, buf, buf.length);
        INetSDK.SetNewDevConfig(login, "VideoAnalyseGlobal", 0, buf, buf.length, null, null, 0);
        INetSDK.Logout(login);
        String on = app.getString(R.string.auto_track_detect_on);
        String off = app.getString(R.string.auto_track_detect_off);
        // The toast names the new state: off when the rule was on, and on when it was off.
        assertEquals(was ? off : on, toastAfter(() -> click(R.id.menu_autotrack)));

        CFG_ANALYSEGLOBAL_INFO global = new CFG_ANALYSEGLOBAL_INFO(10, 10);
        CFG_IVS_LETRACK_INFO rule = trackRule(global);
        assertEquals(!was, rule.bRuleEnable);
        // trim drops any NUL or space padding left in the fixed-size byte field.
        assertEquals("LeTrack", new String(global.szSceneType).trim());
        CFG_TIME_SECTION sunday = rule.stuTimeSection[6][9];
        // Section [6][9] of the tracking rule's schedule must span 0:00 to 23:59.
        assertEquals("0:0 23:59", sunday.nBeginHour + ":" + sunday.nBeginMin + " " + sunday.nEndHour + ":" + sunday.nEndMin);

        openCamera(); // opened again, the state comes from the device
        // The camera is opened again and reads its state from the device, so this click reports
        // the opposite toast; the landscape button then flips it back.
        assertEquals(was ? on : off, toastAfter(() -> click(R.id.menu_autotrack)));
        rotate(true);
        assertEquals(was ? off : on, toastAfter(() -> click(R.id.menu_hor_autotrack)));
    }

    @Test
    public void autoTrackTellsAnUnsupportedFromAFailedRead() {
        open(addRecorder()); // it has no tracking rule
        waitStatus(PlayWindow.STATUS_PLAYING);
        // The recorder has no tracking rule, so the click reports that the setting is not
        // supported.
        assertEquals(app.getString(R.string.auto_track_setting_not_support), toastAfter(() -> click(R.id.menu_autotrack)));

        Simulator.Device d = device("camera");
        long login = INetSDK.LoginEx2(d.address, d.port, d.user, d.password, 0, null, null, null);
        char[] kept = new char[1024 * 1024];
        // The camera's rule config is saved, replaced with text that cannot be parsed, and
        // restored in finally even if the assertion fails.
        assertTrue(INetSDK.GetNewDevConfig(login, "VideoAnalyseRule", 0, kept, kept.length, 0, 0));
        char[] broken = "{broken".toCharArray();
        INetSDK.SetNewDevConfig(login, "VideoAnalyseRule", 0, broken, broken.length, 0, 0, 0);
        try {
            openCamera();
            // A rule that exists but cannot be read gives the getting-failed toast, which is
            // distinct from the not-supported toast above.
            assertEquals(app.getString(R.string.auto_track_getting_failed), toastAfter(() -> click(R.id.menu_autotrack)));
        } finally {
            INetSDK.SetNewDevConfig(login, "VideoAnalyseRule", 0, kept, kept.length, 0, 0, 0);
            INetSDK.Logout(login);
        }
    }
}
