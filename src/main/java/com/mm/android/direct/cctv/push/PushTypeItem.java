package com.mm.android.direct.cctv.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An entry of the push settings: an event row, an event type of a row, or a channel (alarm input)
 * under one; a channel's id is the channel's row id and its index the number on the device.
 */
public class PushTypeItem implements Serializable {

    private int id;
    private String name;
    private String eventType;
    private int index;
    private boolean selected;
    private ArrayList<PushTypeItem> children = new ArrayList<PushTypeItem>();

    public PushTypeItem() {
    }

    public PushTypeItem(int id, String name, String eventType, int index) {
        this.id = id;
        this.name = name;
        this.eventType = eventType;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<PushTypeItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<PushTypeItem> children) {
        this.children = children;
    }

    /** True for a row whose entries are event types with channels of their own. */
    public boolean hasSubTypes() {
        return !children.isEmpty() && children.get(0).hasChannelItems();
    }

    /** True for an entry that holds channels. */
    public boolean hasChannelItems() {
        return !children.isEmpty();
    }

    public PushTypeItem findChildById(int childId) {
        for (PushTypeItem child : children) {
            if (child.id == childId) {
                return child;
            }
        }
        return null;
    }

    public PushTypeItem findChildByIndex(int childIndex) {
        for (PushTypeItem child : children) {
            if (child.index == childIndex) {
                return child;
            }
        }
        return null;
    }
}
