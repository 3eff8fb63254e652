/*
 * Keeps each user's favourite groups in the "favorites" preferences as one JSON array string under
 * the key "user:" plus the user name. getGroups parses that string into fresh DeviceGroup objects.
 * addChannels reads the whole list through getGroups, merges channel ids into the group whose name
 * matches, and writes the whole list back through save. Both public methods are synchronized on
 * the one shared instance, so one call's read-modify-write cannot interleave with another call
 * made through this object. Malformed stored JSON is rethrown as IllegalStateException.
 */
package com.mm.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.device.DeviceGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite groups of each user, kept in the preferences "favorites" (one entry a user:
 * the groups in order, each its name and channel ids). A group is known by its name.
 */
public class FavoriteManager {

    private static final FavoriteManager INSTANCE = new FavoriteManager();

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    /**
     * A user with no stored entry reads as "[]", which gives an empty list. Each stored item needs
     * both "name" and "ids", or the JSONException becomes an IllegalStateException.
     */
    public synchronized List<DeviceGroup> getGroups(Context context, String user) {
        List<DeviceGroup> groups = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs(context).getString("user:" + user, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                DeviceGroup group = new DeviceGroup(item.getString("name"));
                JSONArray ids = item.getJSONArray("ids");
                for (int j = 0; j < ids.length(); j++) {
                    group.getChannelIds().add(ids.getInt(j));
                }
                groups.add(group);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return groups;
    }

    /** Puts the channels not in it yet into the group (and into the caller's group object). */
    public synchronized void addChannels(DeviceGroup group, List<Integer> channelIds, Context context, String user) {
        List<DeviceGroup> groups = getGroups(context, user);
        // Groups are matched only by name. A name not yet stored gets a new group added at the
        // end, so the stored order is the order groups were first created.
        DeviceGroup stored = find(groups, group.getName());
        if (stored == null) {
            stored = new DeviceGroup(group.getName());
            groups.add(stored);
        }
        // Ids already present are skipped, so the merge keeps order without duplicates: stored [1,
        // 2] merged with [2, 3] becomes [1, 2, 3].
        for (Integer id : channelIds) {
            if (!stored.getChannelIds().contains(id)) {
                stored.getChannelIds().add(id);
            }
            if (stored != group && !group.getChannelIds().contains(id)) {
                group.getChannelIds().add(id);
            }
        }
        // Rewrites the user's whole entry, so groups other than this one are written back
        // unchanged.
        save(context, user, groups);
    }

    private static DeviceGroup find(List<DeviceGroup> groups, String name) {
        for (DeviceGroup group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    private static void save(Context context, String user, List<DeviceGroup> groups) {
        JSONArray stored = new JSONArray();
        try {
            for (DeviceGroup group : groups) {
                stored.put(new JSONObject().put("name", group.getName()).put("ids", new JSONArray(group.getChannelIds())));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply() writes to disk asynchronously. A later getGroups still reads the updated string
        // from the in-memory preferences.
        prefs(context).edit().putString("user:" + user, stored.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }
}
