/*
 * Lays out one row per favourite group in code rather than XML: a name label stretched across the
 * row and a play label at its end. Rows are built once and then recycled. Each bind rewrites the
 * name and replaces the play label's click handler so that it targets the group now at that
 * position. The listener is optional and may be set after rows exist, because it is read at click
 * time.
 */
package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceGroup;

import java.util.List;

/**
 * Rows of the favourite groups (popup menu_second_favorite), one row a group: its name (a tap on
 * the row is the list's item click) and its play control, which hands the group to the listener.
 */
public class FavoriteAdapter extends BaseAdapter {

    public interface Listener {
        void onDevicesChanged(DeviceGroup group);
    }

    private final Context context;
    private List<DeviceGroup> groups;
    private Listener listener;

    public FavoriteAdapter(Context context, List<DeviceGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<DeviceGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12 dp converted to pixels, for example 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            int white = context.getResources().getColor(R.color.white);
            TextView name = new TextView(context);
            name.setPadding(pad, pad, pad, pad);
            name.setTextColor(white);
            // Width 0 with weight 1 (height -2, wrap content) makes the name take all the space
            // the play label leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
            TextView play = new TextView(context);
            play.setPadding(pad, pad, pad, pad);
            play.setText(R.string.preview_play);
            play.setTextColor(white);
            row.addView(play);
        }
        final DeviceGroup group = groups.get(position);
        ((TextView) row.getChildAt(0)).setText(group.getName());
        // Set on every bind, not only at creation, because a recycled row would otherwise keep the
        // group it first showed.
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDevicesChanged(group);
                }
            }
        });
        return row;
    }
}
