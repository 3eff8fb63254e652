package com.mm.android.direct.cctv.push;

/** Which choice screen is open: type 0 the display type, type 1 the row at the position. */
public class SelectionTracker {

    private int type;
    private int position;

    public SelectionTracker(int type, int position) {
        update(type, position);
    }

    public void update(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
