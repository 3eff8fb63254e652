package com.mm.android.direct.commonmodule.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * Speed wheel of the PTZ speed popup (layout ptz_view): a wheel of the speeds 1 to 8 put under the
 * popup's title.
 */
public class WheelSelector {

    private final NumberPicker wheel;

    public WheelSelector(Context context, View content) {
        wheel = new NumberPicker(context);
        wheel.setMinValue(1);
        wheel.setMaxValue(8);
        wheel.setValue(5);
        ((ViewGroup) content).addView(wheel, 1);
    }

    public int getSelectedValue() {
        return wheel.getValue();
    }
}
