package com.mm.android.direct.cloud.navigation;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.stanley.R;

/** Opens the cloud service's pages: orders, help (what cloud storage is) and the purchase of a channel's package. */
public class CloudPageLauncher {

    public static void openOrderPage(Activity activity) {
        open(activity, activity.getString(R.string.cloud_page_order), false);
    }

    public static void openHelpPage(Activity activity) {
        open(activity, activity.getString(R.string.cloud_page_help), false);
    }

    /** The purchase page of channel {@code channelNum} (0-based) of the device {@code sn}. */
    public static void openPurchasePage(Activity activity, int channelNum, String sn) {
        open(activity, activity.getString(R.string.cloud_page_purchase, sn, channelNum + 1), true);
    }

    private static void open(Activity activity, String text, boolean purchase) {
        activity.startActivity(new Intent(activity, CloudPageActivity.class).putExtra(CloudPageActivity.EXTRA_TEXT, text)
                .putExtra(CloudPageActivity.EXTRA_PURCHASE, purchase));
    }
}
