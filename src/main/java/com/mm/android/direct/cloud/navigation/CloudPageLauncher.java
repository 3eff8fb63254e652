package com.mm.android.direct.cloud.navigation;

import android.app.Activity;

/**
 * Opens the cloud service's pages. Only the members PlaybackFragment calls; the pages come with
 * the cloud issue, and no cloud channel or session reaches them before then.
 */
public class CloudPageLauncher {

    public static void openPurchasePage(Activity activity, int channelNum, String sn) {
    }

    public static void openHelpPage(Activity activity) {
    }
}
