package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

/**
 * App-wide helpers.
 */
public class AppUtils {

    /**
     * Called by the remote-config screens when they start. Its callers use no result and no state
     * it could set up, so there is nothing to prepare: the device layer initialises itself on
     * first use.
     */
    public static void initAppData(Context context) {
    }
}
