/*
 * Builds a plain ListView whose adapter is backed by the shared messages list, and refreshData
 * refills that list from the account's JSON array. Because the adapter holds the same list,
 * refreshData changes it in place and only needs to notify the adapter. refreshData may run before
 * onCreateView; the messages then wait in the list and appear once the adapter is created.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.cover.MessageCoverHelper;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's cloud messages, each with the title and cover the message module gives
 * it: an accessory's by its device type, any other by its alarm type.
 */
public class MessageCenterFragment extends BaseFragment {

    /**
     * The adapter's backing list; it is only ever cleared and refilled, never replaced, so the
     * adapter keeps seeing its contents.
     */
    private final List<AlarmMessage> messages = new ArrayList<AlarmMessage>();
    /**
     * Null until onCreateView runs.
     */
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new MessageAdapter(inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    /** Reads the account's messages again. */
    public void refreshData() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        messages.clear();
        JSONArray list = AccountManager.getInstance().getMessages();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // optString gives "" for a missing key, so a message without "deviceType" gets an
            // empty type and takes the alarm-type cover in getView.
            messages.add(new AlarmMessage(o.optString("title"), o.optString("deviceType"), o.optString("eventType"),
                    o.optString("deviceName"), o.optString("channelId")));
        }
        // Skips the notify when the view has not been created yet; the adapter picks up the filled
        // list when it is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class MessageAdapter extends ArrayAdapter<AlarmMessage> {

        MessageAdapter(Context context) {
            // Handing over the shared list makes the adapter's count follow it.
            super(context, R.layout.device_item, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
            }
            // The cover is chosen by type: a message with deviceType "" is looked up by its event
            // type alone; one with, say, "WD1" is looked up by event type and device type
            // together.
            AlarmMessage message = messages.get(position);
            ((ImageView) convertView.findViewById(R.id.device_icon)).setImageResource(
                    TextUtils.isEmpty(message.getDeviceType())
                            ? MessageCoverHelper.getCoverByAlarmType(message.getEventType())
                            : MessageCoverHelper.getCoverByDeviceType(message.getEventType(), message.getDeviceType()));
            ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(
                    MessageCoverHelper.getMessageTitle(parent.getContext(), message));
            ((TextView) convertView.findViewById(R.id.device_state)).setText(message.getDeviceName());
            return convertView;
        }
    }
}
