package com.mm.android.direct.commonmodule.commonSpinner;

import java.io.Serializable;

/** An option of CommonSpinnerActivity: its name, an id of the caller's, and whether it is ticked. */
public class SpinnerOption implements Serializable {

    public final String name;
    public final int id;
    public boolean selected;

    public SpinnerOption(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
