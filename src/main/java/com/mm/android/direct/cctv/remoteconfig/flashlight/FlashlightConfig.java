/*
 * Shows and drives a flash panel for the camera in the play window's selected cell. When the panel
 * is hidden, the toggle button first queries the camera's "Flash" function, and the panel opens
 * only if the device answers without error. When the panel is visible, the button deselects itself
 * and leaves closing to the listener. The panel's on and off buttons send control commands down
 * the same path. Each request shows a wait dialog, runs through DeviceConfig.call, and ends in a
 * Result callback that picks a toast from the error code and calls onComplete on every outcome.
 * setListener must be called before the first click, because both callbacks use the listener
 * directly.
 */
package com.mm.android.direct.cctv.remoteconfig.flashlight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceManager;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;
import com.mm.uc.PlayWindow;

/**
 * The panel that switches the flashlight (function "Flash") of the selected window's camera. Its
 * button opens the panel, in place of the other panels, when the camera's device has a flash, and
 * closes it again; the panel's buttons switch the flash on and off.
 */
public class FlashlightConfig {

    /** onBack: the button closed the panel; onComplete: the device answered (the wait ends). */
    public interface FlashlightListener {

        void onBack();

        void onComplete();
    }

    private final BaseActivity activity;
    private final View panel;
    private final PlayWindow playWindow;
    private final View button;
    private FlashlightListener listener;

    public FlashlightConfig(Context context, View panel, PlayWindow playWindow, View button) {
        // The context must be a BaseActivity, since the wait dialog and the toasts go through it.
        // Any other Context fails here with a ClassCastException.
        this.activity = (BaseActivity) context;
        this.panel = panel;
        this.playWindow = playWindow;
        this.button = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides the action. A visible panel is closed through onBack. A
                // hidden one is only probed with -1, and it is shown later, in done, once the
                // probe succeeds.
                if (panel.getVisibility() == View.VISIBLE) {
                    button.setSelected(false);
                    listener.onBack();
                } else {
                    control(-1);
                }
            }
        });
        panel.findViewById(R.id.flashlight_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(1);
            }
        });
        panel.findViewById(R.id.flashlight_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control(0);
            }
        });
    }

    public void setListener(FlashlightListener listener) {
        this.listener = listener;
    }

    /** Asks the selected camera whether it has a flash (-1), or switches it off (0) or on (1). */
    private void control(final int command) {
        int win = playWindow.getSelectedWindowIndex();
        Camera camera = playWindow.getCamera(win);
        // Only a cell whose stream is playing and whose camera is a DirectBaseCamera gives a
        // channel and a login parameter. Otherwise nothing happens: no dialog and no onComplete.
        if (!playWindow.isStreamPlayed(win) || !(camera instanceof DirectBaseCamera)) {
            return;
        }
        final int channel = ((DirectBaseCamera) camera).channel;
        // The device ID string is parsed as an int, so a non-numeric ID throws
        // NumberFormatException before the dialog appears.
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(
                Integer.parseInt(((DirectBaseCamera) camera).loginParam.deviceID));
        // The dialog goes up before the asynchronous call, and the host is expected to take it
        // down in onComplete.
        activity.showProgressDialog(R.string.common_msg_wait, false);
        DeviceConfig.call(device, "flashlight", null, new DeviceConfig.Call() {
            @Override
            public int call(long login) {
                // A negative command queries the function, and 0 or 1 is passed as the control
                // value. For example, control(1) becomes ControlFunction(login, channel, "Flash",
                // 1, 0).
                boolean done = command < 0 ? INetSDK.QueryFunction(login, channel, "Flash")
                        : INetSDK.ControlFunction(login, channel, "Flash", command, 0);
                // Turns the SDK's boolean into 0 or the last error code, so done can tell an
                // unsupported function from other failures.
                return done ? 0 : DeviceConfig.lastError();
            }
        }, new DeviceConfig.Result<Object>() {
            @Override
            public void done(int error, LoginHandle login, Object nothing) {
                // Unsupported is checked before the general error, so it gets its own message
                // instead of the generic failure.
                if (error == INetSDK.NET_ERROR_UNSUPPORTED) {
                    activity.showToast(R.string.common_msg_dev_not_supported);
                } else if (error != 0) {
                    activity.showToast(R.string.device_function_control_failed);
                } else if (command < 0) {
                    // Every sibling under the same parent, this panel included, is hidden first,
                    // and then only this panel is shown. This keeps at most one panel of the group
                    // visible.
                    ViewGroup panels = (ViewGroup) panel.getParent();
                    for (int i = 0; i < panels.getChildCount(); i++) {
                        panels.getChildAt(i).setVisibility(View.GONE);
                    }
                    panel.setVisibility(View.VISIBLE);
                    button.setSelected(true);
                }
                listener.onComplete();
            }
        });
    }
}
