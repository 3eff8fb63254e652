/*
 * Checks two parts of the push centre reached from PushTesting.start. The first is the screen
 * explaining why messages may not arrive: its tip buttons reflect the system notification and
 * battery states and open the matching system settings. The second is the cloud tab, which stays
 * on the login form after a wrong password and, once signed in, lists the account's messages with
 * titles and cover images.
 */
package com.mm.android.direct.cctv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTipsAndMessagesTest {

    /** The tips show the notification and battery states; their buttons open the system settings. */
    @Test
    public void tipsShowStatesAndOpenSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // System states are set on the shadows before the app starts, so the tips screen reads
        // them when it is created: notifications off, battery optimisation ignored.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        PushTesting.start();
        PreviewTesting.click(R.id.push_not_receive);
        // Robolectric records the started intent instead of launching it, so the tips screen is
        // built from that intent here.
        Intent started = shadowOf(PreviewTesting.app).getNextStartedActivity();
        MsgNotReceiverTipActivity tips = Robolectric.buildActivity(MsgNotReceiverTipActivity.class, started).setup().get();
        // The selected flag mirrors each state: not selected for notifications off, selected for
        // optimisation ignored.
        assertFalse(tips.findViewById(R.id.msg_notification).isSelected());
        assertTrue(tips.findViewById(R.id.battery_better).isSelected());

        ShadowActivity shadow = shadowOf(tips);
        tips.findViewById(R.id.msg_notification).performClick();
        // The notification button opens the app's own notification settings, named by package.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        tips.findViewById(R.id.battery_better).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadow.getNextStartedActivity().getAction());
        tips.findViewById(R.id.msg_more_help).performClick();
        // The more-help button opens the help screen inside the app.
        assertEquals(MsgNotReceiverMoreHelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in, the cloud tab lists the account's messages with the helper's titles and covers. */
    @Test
    public void cloudMessagesShowTitlesAndCovers() {
        PushTesting.start();
        PreviewTesting.click(R.id.cloud);
        ((EditText) PreviewTesting.app.findViewById(R.id.login_user)).setText("viewer@example.com");
        ((EditText) PreviewTesting.app.findViewById(R.id.login_password)).setText("wrong");
        PreviewTesting.click(R.id.login_button);
        // A wrong password leaves the login tab in place.
        assertTrue(PushTesting.tab() instanceof MessageLoginFragment);
        ((EditText) PreviewTesting.app.findViewById(R.id.login_password)).setText("cloud4321");
        PreviewTesting.click(R.id.login_button);
        assertTrue(PushTesting.tab() instanceof MessageCenterFragment);

        // The message centre fragment's root view is the message list itself.
        ListView list = (ListView) PushTesting.tab().getView();
        assertEquals(3, list.getCount());
        row(list, 0, "Door contact alarm", R.drawable.message_module_message_cover_wd1);
        row(list, 1, "Door station: someone came home", R.drawable.message_module_message_cover_open);
        row(list, 2, "Alarm", R.drawable.message_module_common_defaultcover_small);
    }

    /**
     * Builds the row view through the adapter with no recycled view, then checks its title and the
     * resource its cover drawable was created from.
     */
    private static void row(ListView list, int position, String title, int cover) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.device_item_desc)).getText().toString());
        assertEquals(cover, shadowOf(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());
    }
}
