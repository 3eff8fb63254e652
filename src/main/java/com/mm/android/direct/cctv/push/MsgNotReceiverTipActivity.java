/*
 * Shows a tip screen with two toggles: one for whether the app is exempt from battery optimization
 * and one for whether its notifications are enabled. initViews wires both toggles to this
 * activity's onClick. A tap flips the toggle's selected state at once and opens the matching
 * system settings page. When the user comes back, onResume reads the real state again and
 * overwrites the flip, but only on API 23 and above. A more-help link opens
 * MsgNotReceiverMoreHelpActivity, and the title back image finishes the activity.
 */
package com.mm.android.direct.cctv.push;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 功能描述：未开启接收消息 提示页面
 */
public class MsgNotReceiverTipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected state shows the status: selected means exempt from battery optimization, or
     * notifications enabled.
     */
    private ImageView batteryOptimizationToggle;
    private ImageView notificationToggle;

    private void initViews() {

        batteryOptimizationToggle = (ImageView) findViewById(R.id.battery_better);
        notificationToggle = (ImageView) findViewById(R.id.msg_notification);

        findViewById(R.id.msg_more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MsgNotReceiverTipActivity.this, MsgNotReceiverMoreHelpActivity.class);
                startActivity(intent);
            }
        });
        // Both toggles share this activity's onClick, which picks the action by view id.
        batteryOptimizationToggle.setOnClickListener(this);
        notificationToggle.setOnClickListener(this);

        View leftView = findViewById(R.id.title_left_image);
        leftView.setBackgroundResource(R.drawable.title_back_btn_s);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void toggleNotification() {
        // The flip only guesses the result. On API 23+ onResume replaces it with the real state.
        // On older levels nothing corrects it, so it stays as tapped.
        notificationToggle.setSelected(!notificationToggle.isSelected());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            openAppNotificationSettings();
        }
    }

    private void toggleBatteryOptimization() {
        batteryOptimizationToggle.setSelected(!batteryOptimizationToggle.isSelected());
        // This settings action exists only from API 23, so on older devices a tap just flips the
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled(){

        boolean isOpened = false;

        // API 24+ asks the compat manager directly; older levels fall back to AppOpsManager.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            isOpened = manager.areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getApplicationInfo();
            String pkg = getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int)opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode returned by checkOpNoThrow
                // leaves isOpened false.
                isOpened = ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                // Any reflection failure leaves isOpened false, so the toggle then shows
                // notifications as off.
                e.printStackTrace();
            }

        }

        return isOpened;
    }

    private void openAppNotificationSettings() {

        Intent intent = new Intent();

        // API 26+ uses the documented package extra; API 21–25 pass the package and uid as plain
        // string keys; older levels open the app's details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // setFlags replaces any earlier flags, so only NEW_TASK is set and settings starts in its
        // own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_better:
                toggleBatteryOptimization();
                break;
            case R.id.msg_notification:
                toggleNotification();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_not_receiver_tip);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String pkg = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True means the package is on the battery-optimization whitelist, which the selected
            // toggle shows.
            if (pm.isIgnoringBatteryOptimizations(pkg)) {
                batteryOptimizationToggle.setSelected(true);
            } else {
                batteryOptimizationToggle.setSelected(false);
            }

            // isNotificationEnabled needs API 19; being inside the API 23 check meets that.
            if (isNotificationEnabled()){
                notificationToggle.setSelected(true);
            }else {
                notificationToggle.setSelected(false);
            }
        }
    }
}
