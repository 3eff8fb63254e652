/*
 * Checks BitMaskUtil's mapping between channel numbers and bits spread over 32-bit words, in both
 * directions.
 */
package com.mm.android.direct.commonmodule.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BitMaskUtilTest {

    @Test
    public void channelsAreBitsAcrossWords() {
        // Word 0 (0b1001) has bits 0 and 3, giving channels 0 and 3; word 1 has bits 0 and 31,
        // giving 32 and 63; word 2 is empty.
        int[] mask = { 0b1001, 1 | 1 << 31, 0 };
        assertArrayEquals(new int[] { 0, 3, 32, 63 }, BitMaskUtil.toChannels(mask));
    }

    @Test
    public void toMaskKeepsOnlyTheChosenChannels() {
        int[] mask = { -1, -1, -1 };
        // toMask fills the given array in place and returns it. Channels 1 and 31 set bits 1 and
        // 31 of word 0, channel 64 sets bit 0 of word 2, and every other preset bit is cleared.
        assertSame(mask, BitMaskUtil.toMask(new int[] { 1, 31, 64 }, mask));
        assertArrayEquals(new int[] { 2 | 1 << 31, 0, 1 }, mask);
        // An empty channel list clears every word.
        assertArrayEquals(new int[] { 0, 0, 0 }, BitMaskUtil.toMask(new int[0], mask));
    }
}
