/*
 * Checks that DelaySettingActivity keeps the delay inside the min and max it is given, both for
 * the shown start value and for the returned result.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelaySettingActivityTest {

    @Test
    public void delayStaysWithinTheRange() {
        // The passed delay 0 lies below min 10, so the picker must show 10.
        Intent intent = new Intent().putExtra("delay", 0).putExtra("min", 10).putExtra("max", 300)
                .putExtra("configTitle", "Delay");
        DelaySettingActivity screen = Robolectric.buildActivity(DelaySettingActivity.class, intent).setup().get();
        NumberPicker picker = (NumberPicker) screen.findViewById(R.id.delay_picker);
        assertEquals(10, picker.getValue());
        // 500 is above max 300. Whatever the picker does with it, the delay sent back on confirm
        // must be 300.
        picker.setValue(500);
        screen.findViewById(R.id.title_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(300, shadowOf(screen).getResultIntent().getIntExtra("delay", -1));
    }
}
