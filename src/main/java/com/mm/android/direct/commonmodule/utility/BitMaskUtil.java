package com.mm.android.direct.commonmodule.utility;

/**
 * Channel masks of the device's alarm linkage: channel i is bit (i % 32) of word (i / 32).
 */
public class BitMaskUtil {

    /** The channels whose bits are set, in ascending order. */
    public static int[] toChannels(int[] mask) {
        int count = 0;
        for (int word : mask) {
            count += Integer.bitCount(word);
        }
        int[] channels = new int[count];
        int n = 0;
        for (int i = 0; i < mask.length * 32; i++) {
            if ((mask[i / 32] & (1 << (i % 32))) != 0) {
                channels[n++] = i;
            }
        }
        return channels;
    }

    /** Rewrites {@code mask} so that exactly the given channels are set, and returns it. */
    public static int[] toMask(int[] channels, int[] mask) {
        for (int i = 0; i < mask.length; i++) {
            mask[i] = 0;
        }
        for (int channel : channels) {
            mask[channel / 32] |= 1 << (channel % 32);
        }
        return mask;
    }
}
