package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.device.DeviceGroup;

import java.util.List;

/**
 * Rows of the favourite groups (popup menu_second_favorite), one row a group showing its name.
 * Only the members LivePreviewFragment calls; its job (favourites) comes with a later issue.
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
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setText(groups.get(position).getName());
        return row;
    }
}
