/*
 * Feeds DetectShowActivity 42 time sections. It checks that confirm refuses an end time past
 * 24:00:00 and that a switched-off section is saved with a leading 0.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetectShowActivityTest {

    @Test
    public void badTimeIsRefusedAndSwitchedOffSectionsGetMaskZero() {
        ArrayList<String> times = new ArrayList<String>();
        // i % 6 == 0 picks entries 0, 6, ..., 36, seven of the 42, as "3 00:00:00-24:00:00". All
        // others are "0 00:00:00-00:00:00".
        for (int i = 0; i < 42; i++) {
            times.add(i % 6 == 0 ? "3 00:00:00-24:00:00" : "0 00:00:00-00:00:00");
        }
        DetectShowActivity screen = Robolectric.buildActivity(DetectShowActivity.class,
                new Intent().putStringArrayListExtra("time", times)).setup().get();
        // The first child of detect_sections edits entry 0.
        ViewGroup first = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.detect_sections)).getChildAt(0);
        ((CheckBox) first.findViewById(R.id.section_enable)).setChecked(false);
        EditText end = (EditText) first.findViewById(R.id.section_end);
        // 24:00:01 is one second past the end of a day, so confirm must leave the screen open.
        end.setText("24:00:01");
        screen.findViewById(R.id.title_right_image).performClick();
        assertFalse(screen.isFinishing());

        // With a valid end of 12:00:00 and the box unchecked, entry 0 returns as "0
        // 00:00:00-12:00:00". Entry 6 is unchanged.
        end.setText("12:00:00");
        screen.findViewById(R.id.title_right_image).performClick();
        ArrayList<String> result = shadowOf(screen).getResultIntent().getStringArrayListExtra("time");
        assertEquals("0 00:00:00-12:00:00", result.get(0));
        assertEquals("3 00:00:00-24:00:00", result.get(6));
    }
}
