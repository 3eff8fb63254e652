/*
 * Wraps a PopupWindow around a multiple-choice ListView of a device's alarm outputs. load
 * registers this object with AlarmControlManager and queries the device. The result first tells
 * the listener, then either toasts and closes, or saves the read outputs, reloads them with their
 * stored names and fills the list. A tap sends the row's new check state to the device, and an
 * error reverts that row's check. The listener must be set before load or any dismiss, because the
 * result and dismiss paths call it without a null check.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.data.AlarmOutItem;
import com.mm.data.AlarmOutManager;
import com.mm.device.DeviceManager;
import com.mm.logic.remote.alarm.AlarmControlManager;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup that switches a device's alarm outputs: a list of its outputs, each checked while on; a
 * tap switches that output on the device. A device without outputs, or one that cannot be read, is
 * toasted and the popup closes.
 */
public class AlarmOutConfig implements AlarmControlManager.AlarmControlCallback, AdapterView.OnItemClickListener {

    /** On the main thread: the outputs are loaded; the popup closed. */
    public interface AlarmOutListener {

        void onComplete();

        void onClosed();
    }

    private final Context context;
    private final ListView list;
    private final PopupWindow popup;
    private List<AlarmOutItem> items = new ArrayList<AlarmOutItem>();
    private AlarmOutListener listener;
    private DeviceInfo device;

    public AlarmOutConfig(Context context) {
        this.context = context;
        list = new ListView(context);
        // Multiple choice lets each row keep its own check, which stands for the output's on or
        // off state.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(this);
        popup = new PopupWindow(list);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fires on every dismissal: an outside touch, a call to dismiss(), or the early
                // return after a failed read.
                listener.onClosed();
            }
        });
    }

    public void setListener(AlarmOutListener listener) {
        this.listener = listener;
    }

    /** Reads the outputs of the stored device. */
    public void load(int deviceId) {
        device = DeviceManager.getInstance().getDeviceById(deviceId);
        AlarmControlManager.getInstance().register(this);
        AlarmControlManager.getInstance().queryAlarmControl(device);
    }

    /**
     * Width and height are set before showing; x and y are offsets from the anchor's lower left
     * corner.
     */
    public void show(View anchor, int width, int height, int x, int y) {
        popup.setWidth(width);
        popup.setHeight(height);
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void onAlarmControlResult(int errorCode, ALARM_CONTROL[] controls) {
        listener.onComplete();
        // A nonzero errorCode toasts a read failure. A zero errorCode with no outputs toasts "not
        // supported". In both cases the popup closes, which also calls onClosed.
        if (errorCode != 0 || controls.length == 0) {
            toast(errorCode != 0 ? R.string.common_msg_get_cfg_failed : R.string.common_msg_dev_not_supported);
            dismiss();
            return;
        }
        List<AlarmOutItem> read = new ArrayList<AlarmOutItem>();
        for (ALARM_CONTROL control : controls) {
            AlarmOutItem item = new AlarmOutItem();
            item.setIndex(control.index);
            item.setState(control.state);
            read.add(item);
        }
        // Saving and then loading means items come from AlarmOutManager, so the names and order
        // are the stored ones, with the default name passed for outputs it has not named yet.
        AlarmOutManager.getInstance().save(device.getId(), read, context.getString(R.string.fun_alarm_out));
        items = AlarmOutManager.getInstance().load(device.getId());
        List<String> names = new ArrayList<String>();
        for (AlarmOutItem item : items) {
            names.add(item.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names));
        // Row i stands for items.get(i); a check means state 1.
        for (int i = 0; i < items.size(); i++) {
            list.setItemChecked(i, items.get(i).getState() == 1);
        }
    }

    /** The switch failed: the output shows its state as it was. */
    @Override
    public void onAlarmControlError(int errorCode, ALARM_CONTROL[] controls) {
        toast(R.string.device_function_control_failed);
        for (int i = 0; i < items.size(); i++) {
            // Only controls[0] is used. The row with that output index is checked only when the
            // reported state is not 1, so an output reported as 1 ends up unchecked.
            if (items.get(i).getIndex() == controls[0].index) {
                list.setItemChecked(i, controls[0].state != 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the ListView flips the row's check before calling this listener,
        // so isItemChecked already gives the state the user wants sent.
        AlarmControlManager.getInstance().setAlarmControl(device, items.get(position).getIndex(),
                list.isItemChecked(position) ? 1 : 0);
    }

    /**
     * The toast is shown only when the context is a BaseActivity; otherwise nothing is shown.
     */
    private void toast(int text) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToast(text);
        }
    }
}
