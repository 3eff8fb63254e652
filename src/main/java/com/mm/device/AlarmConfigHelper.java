package com.mm.device;

/**
 * Held by the alarm config screens for their lifetime and released when they close (twice on a
 * normal exit). The screens keep no state in it, so release has nothing to free.
 */
public class AlarmConfigHelper {

    public void release() {
    }
}
