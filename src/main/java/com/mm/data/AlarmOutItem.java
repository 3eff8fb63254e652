package com.mm.data;

import java.io.Serializable;

/** An alarm output of a device as the app lists it: its index, state (or trigger mode) and name. */
public class AlarmOutItem implements Serializable {

    private int index;
    private int state;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
