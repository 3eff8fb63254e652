/*
 * Opens ChannelChooseActivity with three channel names and checks two ways of leaving it. A single
 * pick finishes at once with the chosen index. A multi-pick returns its checked set on confirm.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelChooseActivityTest {

    private static final String[] NAMES = { "A", "B", "C" };

    /**
     * Every test gets the names A, B and C, so list positions 0 to 2 map to them.
     */
    private static ChannelChooseActivity start(Intent intent) {
        intent.putExtra("channelNames", NAMES);
        return Robolectric.buildActivity(ChannelChooseActivity.class, intent).setup().get();
    }

    @Test
    public void singleChoiceReturnsThePickedIndex() {
        // This test relies on type 100 with usefulChannel {-1} for single-choice mode. Tapping row
        // 2 must finish with channelNum 2.
        ChannelChooseActivity chooser = start(new Intent().putExtra("type", 100).putExtra("usefulChannel", new int[] { -1 }));
        shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(2);
        ShadowActivity shadow = shadowOf(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("channelNum", -1));
    }

    @Test
    public void multiChoiceReturnsTheCheckedIndices() {
        // No type extra is given here. usefulChannel {0, 2} starts rows 0 and 2 checked, so
        // tapping row 0 unchecks it and confirming returns {2}.
        ChannelChooseActivity chooser = start(new Intent().putExtra("usefulChannel", new int[] { 0, 2 }));
        shadowOf((ListView) chooser.findViewById(R.id.channel_list)).performItemClick(0);
        // The title bar's right image acts as the confirm button.
        chooser.findViewById(R.id.title_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertArrayEquals(new int[] { 2 }, shadowOf(chooser).getResultIntent().getIntArrayExtra("usefulChannel"));
    }
}
