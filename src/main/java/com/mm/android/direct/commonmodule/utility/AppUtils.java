package com.mm.android.direct.commonmodule.utility;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;

import java.io.File;

/**
 * App-wide helpers.
 */
public class AppUtils {

    /**
     * Called by the remote-config screens when they start. Its callers use no result and no state
     * it could set up, so there is nothing to prepare: the device layer initialises itself on
     * first use.
     */
    public static void initAppData(Context context) {
    }

    /** The features of this app, one string; the screens show a tool when its name is in it. */
    private static final String FEATURES = "FishEye,Playback,SmartTrack,PTZ,Rotate,AlarmOut,NetAdapt,"
            + "ColorSetting,Wiper,LightSound,Zoom,Focus,NetworkAlarm,SensorAlarm,CamMasking,FaceDetect,"
            + "HddAlarm,Defocus,AudioDetect,VoltageTest,IVS,ThermalImage";

    /** Taps closer together than this count as one. */
    private static final long RAPID_CLICK_MS = 500;

    /** Set so that the first tap is accepted whatever the clock reads. */
    private static long lastClickTime = -RAPID_CLICK_MS;

    /** The edition of this build: the full one ("lite" builds hide the device manager's disk and remote items). */
    public static String getEdition(Context context) {
        return "full";
    }

    /** Fades a button that was just disabled. */
    public static Animation createFadeAnimation() {
        AlphaAnimation fade = new AlphaAnimation(1f, 0.5f);
        fade.setDuration(200);
        return fade;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getFeatures() {
        return FEATURES;
    }

    /** The root of the activity's content (the view its layout was set into). */
    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** True for a tap that follows the last accepted one within {@link #RAPID_CLICK_MS}. */
    public static boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (elapsed > 0 && elapsed < RAPID_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Enables or disables a tool button; a disabled one fades to half opacity. */
    public static void setViewEnabledAnimated(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.animate().alpha(enabled ? 1f : 0.5f).setDuration(200);
    }

    /** Leaves a section: opens the host's side menu, or goes back where there is none. */
    public static void stopCctvOrDoor(Fragment fragment) {
        Activity host = fragment.getActivity();
        if (host instanceof CCTVMainActivity) {
            ((CCTVMainActivity) host).setMenuOpen(true);
        } else if (host instanceof DoorActivity) {
            ((DoorActivity) host).setMenuOpen(true);
        } else if (host != null) {
            host.onBackPressed();
        }
    }

    /** Whether the soft keyboard is shown for the fragment's screen. */
    public static boolean isKeyboardShown(Fragment fragment) {
        InputMethodManager input = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return input.isAcceptingText();
    }

    public static void setKeyboardShown(Fragment fragment, boolean shown) {
        View focus = fragment.getActivity().getCurrentFocus();
        InputMethodManager input = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus == null) {
            return;
        }
        if (shown) {
            input.showSoftInput(focus, 0);
        } else {
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Whether the side menu of the fragment's camera-side host is open. */
    public static boolean isCctvActive(Fragment fragment) {
        return fragment.getActivity() instanceof CCTVMainActivity
                && ((CCTVMainActivity) fragment.getActivity()).isMenuOpen();
    }

    public static void setCctvState(Fragment fragment, boolean open) {
        if (fragment.getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity) fragment.getActivity()).setMenuOpen(open);
        }
    }

    /** Whether the side menu of the fragment's door-side host is open. */
    public static boolean isDoorActive(Fragment fragment) {
        return fragment.getActivity() instanceof DoorActivity && ((DoorActivity) fragment.getActivity()).isMenuOpen();
    }

    public static void setDoorState(Fragment fragment, boolean open) {
        if (fragment.getActivity() instanceof DoorActivity) {
            ((DoorActivity) fragment.getActivity()).setMenuOpen(open);
        }
    }

    /** Pictures may be taken: the app has no setting that forbids them. */
    public static boolean isCaptureDisabled() {
        return false;
    }

    /** A full-screen player keeps the screen's own window style: nothing to set up. */
    public static void setupActivity(Activity activity) {
    }

    /** Deletes dir and everything in it. */
    public static void deleteFiles(String dir) {
        File file = new File(dir);
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFiles(children[i].getPath());
        }
        file.delete();
    }
}
