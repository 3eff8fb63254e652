package com.mm.android.direct.commonmodule.widget.wheel;

import android.content.Context;
import android.view.View;

/**
 * Speed wheel of the PTZ speed popup (layout ptz_view).
 * Only the members LivePreviewFragment calls; its job (PTZ speed) comes with a later issue.
 */
public class WheelSelector {

    private int selectedValue = 1;

    public WheelSelector(Context context, View content) {
    }

    public int getSelectedValue() {
        return selectedValue;
    }
}
