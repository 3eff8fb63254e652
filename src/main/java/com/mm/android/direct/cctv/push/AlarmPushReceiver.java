package com.mm.android.direct.cctv.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.device.DoorDevice;
import com.mm.model.Channel;
import com.mm.model.PushRegistry;
import com.mm.model.PushRule;

import java.util.Date;

/**
 * Gets the alarm pushes of the devices (data pushUid, deviceName, event, channel, time; a door
 * call's also target and callId) and shows each as a notification of its device; a tap opens the
 * alarm's screens (a door station's call: its door preview; its unanswered call: the live preview,
 * as its rule shows) with the push arguments their fragments read. A push whose subscription this
 * phone no longer keeps is dropped.
 */
public class AlarmPushReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        PushRule rule = PushRegistry.getInstance().findRule(intent.getStringExtra("pushUid"));
        if (rule == null) {
            return;
        }
        int deviceId = rule.getDeviceId();
        String deviceName = intent.getStringExtra("deviceName");
        int channel = Integer.parseInt(intent.getStringExtra("channel"));
        long time = Long.parseLong(intent.getStringExtra("time"));
        Channel alarmed = ChannelManager.getInstance().getChannel(deviceId, channel);

        // the form the live and door previews read: kind::device id::channel::event::media key (none here)
        String msg = "alarm::" + deviceId + "::" + channel + "::" + event + "::NULL";
        String target = intent.getStringExtra("target");
        if (target != null) {
            // a door call's (push type 3): fields 5-7 unused, then the call's target and id
            msg += "::NULL::NULL::NULL::" + target + "::" + intent.getStringExtra("callId");
        }
        Intent screens = new Intent(context, PushEventsTabActivity.class);
        if (DeviceManager.getInstance().getDeviceById(deviceId) instanceof DoorDevice && !"CallNoAnswered".equals(event)) {
            // a door station's call opens its door preview, which answers it
            screens = new Intent(context, DoorActivity.class).putExtra("type", true);
        }
        screens.putExtra("isPushEvent", true);
        screens.putExtra("pushType", target != null ? 3 : rule.getPushType());
        screens.putExtra("msg", msg);
        // the playback's form: the channel and a minute around the alarm (type 2 = motion recordings, 1 = alarm ones)
        screens.putExtra("channelId", alarmed == null ? -1 : alarmed.getId());
        screens.putExtra("playbackType", "VideoMotion".equals(event) ? 2 : 1);
        screens.putExtra("startTime", new Date(time - 30000));
        screens.putExtra("endTime", new Date(time + 30000));
        Intent main = new Intent(context, CCTVMainActivity.class);
        PendingIntent open = PendingIntent.getActivities(context, deviceId, new Intent[] { main, screens },
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.push_alarm_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify("push", deviceId, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(deviceName)
                .setContentText(context.getString(R.string.push_alarm_notification, deviceName, event, channel + 1))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
