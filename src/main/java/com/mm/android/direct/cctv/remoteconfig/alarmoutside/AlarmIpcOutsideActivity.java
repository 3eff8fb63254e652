/*
 * Shows and edits the alarm-input configuration of one device channel, then sends it back to the
 * device. onCreate reads the starting CFG_EXALARMINPUT_INFO from the launching intent, builds the
 * name arrays and posts redraw messages that run only after bindViews has wired the views. Switch
 * rows change only their icon tags, while delay, channel-mask and schedule picks made in child
 * activities go straight into alarmInfo. saveConfig copies the tags into alarmInfo and hands it to
 * ExAlarmInputConfigManager, which reports back through onGetConfigResult and onSetConfigResult. A
 * "disconnect" broadcast either shows a closing dialog at once or, if the activity is paused,
 * defers it to onResume.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutside;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.BitMaskUtil;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.AlarmConfigHelper;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.sdk.remote.config.ExAlarmInputConfigManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the ExAlarmInputConfigManager callback in onResume and cleared in release, so
 * fetch and save results reach it only in between.
 */
public class AlarmIpcOutsideActivity extends BaseActivity implements ExAlarmInputConfigManager.Callback {

    /**
     * The REQUEST_* codes are passed to startActivityForResult and tell onActivityResult which
     * child screen returned and which alarmInfo field to update; each value is distinct.
     */
    private static final int REQUEST_RECORD_CHANNEL = 109;

    private static final int REQUEST_ALARM_OUT = 111;

    private static final int REQUEST_SNAP = 112;

    private static final int REQUEST_ALARM_IN = 110;

    private static final int REQUEST_DEJITTER = 103;

    private static final int REQUEST_FLASH_LIGHT = 104;

    private static final int REQUEST_RECORD_DELAY = 105;

    private static final int REQUEST_ALARM_OUT_DELAY = 106;

    private static final int REQUEST_CHANNEL = 108;

    private static final int REQUEST_DETAIL = 102;

    /**
     * The MSG_* codes are the what values handled by handler below.
     */
    private static final int MSG_GET_CFG_SUCCESS = 100;

    private static final int MSG_HIDE_EXTRA_ALARM_IN_VIEWS = 101;

    /**
     * The switch icons keep their state in their view tag as the String "on" or "off"; saveConfig
     * reads those tags, not the selected flag.
     */
    private ImageView startupIcon;

    private ImageView detailIcon;

    private ImageView flashIcon;

    private ImageView sensorIcon;

    private ImageView recordIcon;

    private ImageView alarmOutIcon;

    private ImageView snapIcon;

    private TextView detectText;

    private TextView alarmInText;

    private TextView flashDelayText;

    private TextView recordDelayText;

    private TextView alarmOutDelayText;

    private TextView channelText;

    private TextView dejitterText;

    private TextView recordChannelText;

    private TextView alarmOutChannelText;

    private TextView snapChannelText;

    /**
     * Panel that toggleDetailPanel slides in and out below the detail row.
     */
    private View detailPanel;

    private View startupLayout;

    private View detailLayout;

    private View channelLayout;

    private View flashLayout;

    private View flashDelayLayout;

    private View recordLayout;

    private View recordDelayLayout;

    private View alarmOutLayout;

    private View alarmOutDelayLayout;

    private View snapLayout;

    private View snapChannelLayout;

    private View alarmInLayout;

    private View detectLayout;

    private View dejitterLayout;

    private View sensorLayout;

    private View recordChannelLayout;

    private View alarmOutChannelLayout;

    private Animation slideInAnimation;

    private Animation slideOutAnimation;

    /**
     * Non-null only while registered; it is set to null once unregistered, so
     * unregisterDisconnectReceiver can be called more than once.
     */
    private DisconnectReceiver disconnectReceiver;

    private AlarmConfigHelper sdkHelper;

    /**
     * Device channel whose config is held in alarmInfo; it is both shown and the target of
     * saveConfig, and -1 from the device is mapped to 0.
     */
    private int alarmInChannel;

    /**
     * Index into alarmInNames; it only chooses the "alarm in NN" label and starts at 0.
     */
    private int alarmInIndex;

    private int dvrType;

    private String[] alarmInNames;

    private String[] alarmOutNames;

    private String[] channelNames;

    /**
     * The one working copy of the config; child-screen results are written into it and a
     * successful fetch replaces it whole.
     */
    private CFG_EXALARMINPUT_INFO alarmInfo;

    private DeviceInfo deviceInfo;

    /**
     * Set by loadAlarmInfo from alarmInCount; false hides the channel rows in
     * hideExtraAlarmInViews.
     */
    private boolean hasMultipleAlarmIn = true;

    private int deviceId;

    private Integer alarmInCount = 0;

    private Integer alarmOutCount = 0;

    /**
     * Starts from the intent extra and is cleared whenever the loaded config has abFlashEn false;
     * nothing in this class sets it back to true.
     */
    private boolean hasFlashLight = true;

    /**
     * Null until the first onPause or onResume; a disconnect received then is handled as if
     * resumed.
     */
    private ActivityState activityState;

    /**
     * Records a disconnect that arrived while paused so onResume can show the dialog once.
     */
    private boolean disconnectPending = false;

    /**
     * Monitor for activityState and disconnectPending, shared by the receiver and the pause and
     * resume callbacks.
     */
    private byte[] lock = new byte[1];

    /**
     * Created on the main thread with no looper argument, so messages run on the main looper after
     * the current call, which lets code before bindViews queue view updates.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after finish() are dropped, so no view is touched on a closing
            // activity.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_CFG_SUCCESS:
                    updateAlarmInView(msg.arg1, msg.arg2);
                    break;
                case MSG_HIDE_EXTRA_ALARM_IN_VIEWS:
                    hideExtraAlarmInViews();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reads the launch extras and loads the panel animations; it runs before setContentView, so it
     * touches no view directly.
     */
    private void initParams() {
        AppUtils.initAppData(this);
        sdkHelper = new AlarmConfigHelper();
        hasFlashLight = getIntent().getBooleanExtra("flashLightInfo", true);
        deviceId = getIntent().getIntExtra("deviceId", -1);
        dvrType = getIntent().getIntExtra("dvrType", 0);
        alarmInCount = getIntent().getIntExtra("alarmInCount", 0);
        alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
        // The "alamrNetInfo" extra must be present: its channel is read on the next line with no
        // null check.
        alarmInfo = (CFG_EXALARMINPUT_INFO) getIntent().getSerializableExtra("alamrNetInfo");
        alarmInChannel = alarmInfo.stuAlarmIn.nChannelID;
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
        // The panel is hidden only when the slide-out ends, so it stays visible while the
        // animation plays; detailPanel is bound by then because this only fires after a click.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                detailPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * channel indexes channelNames, and alarmIndex is the zero-based alarm input index. Both must
     * be in range for the arrays built in loadAlarmInfo.
     */
    private void updateAlarmInView(int channel, int alarmIndex) {

        // Fills every row from alarmInfo and overwrites all switch tags, so switch changes made
        // since the last save are lost whenever this runs again, such as after a fetch or an
        // alarm-in pick.
        CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuAlarmIn.stuEventHandler;
        // 报警通道
        channelText.setText(channelNames[channel]);
        // 报警启动
        setSwitch(startupIcon, alarmInfo.stuAlarmIn.bEnable);
        // 报警输入
        alarmInText.setText(getString(R.string.remote_alarm_in)
                + String.format(Locale.US, " %02d", alarmIndex + 1));
        // 侦测区域
        String secondUnit = getString(R.string.remote_second);
        // The detect row shows no summary text; the schedule is edited in DetectShowActivity.
        detectText.setText("");
        // Delays are shown as the raw number followed by the unit string, so an nEventLatch of 5
        // shows as "5" plus the seconds text.
        dejitterText.setText(String.valueOf(stuEventHandler.nEventLatch) + secondUnit);

        boolean onOrOff = false;
        // Only nAlarmType 1 shows the sensor switch as on; any other value shows off and is
        // written back as 0 by saveConfig.
        if (alarmInfo.stuAlarmIn.nAlarmType == 1) {
            // 门磁传感器
            onOrOff = true;
        }
        setSwitch(sensorIcon, onOrOff);

        // With no flash support the two flash rows are hidden; nothing here makes them visible
        // again.
        if (hasFlashLight) {
            // 频闪灯
            setSwitch(flashIcon, stuEventHandler.bFlashEnable);
            flashDelayText.setText(stuEventHandler.nFlashLatch + secondUnit);
        } else {
            flashLayout.setVisibility(View.GONE);
            flashDelayLayout.setVisibility(View.GONE);
        }

        // 录像
        setSwitch(recordIcon, stuEventHandler.bRecordEnable);
        recordDelayText.setText(stuEventHandler.nRecordLatch + secondUnit);
        // BitMaskUtil.toChannels turns a channel mask into channel ids, which the show* methods
        // map to names.
        showRecordChannels(BitMaskUtil.toChannels(stuEventHandler.dwRecordMask));

        // 联动报警输出
        setSwitch(alarmOutIcon, stuEventHandler.bAlarmOutEn);
        alarmOutDelayText.setText(stuEventHandler.nAlarmOutLatch + secondUnit);
        showAlarmOutChannels(BitMaskUtil.toChannels(stuEventHandler.dwAlarmOutMask));
        // snap
        showSnapChannels(BitMaskUtil.toChannels(stuEventHandler.dwSnapshot));
        setSwitch(snapIcon, stuEventHandler.bSnapshotEn);
    }

    /**
     * Opens DelaySettingActivity with the current value and the allowed range; the chosen "delay"
     * returns through onActivityResult under requestCode.
     */
    private void startDelaySetting(int requestCode, int delay, int min, int max, String configTitle) {
        Intent delayIntent = new Intent();
        delayIntent.setClass(this, DelaySettingActivity.class);
        delayIntent.putExtra("delay", delay);
        delayIntent.putExtra("min", min);
        delayIntent.putExtra("max", max);
        delayIntent.putExtra("configTitle", configTitle);
        startActivityForResult(delayIntent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * With local true it redraws from the alarmInfo already held, through the handler so the
     * redraw runs after the current call; otherwise it shows a progress dialog and asks the
     * device, and the answer arrives in onGetConfigResult.
     */
    private void requestConfig(int alarmInChannel, int alarmInIndex, boolean local) {
        if (!local) {
            showProgressDialog(R.string.common_msg_wait, false);
            ExAlarmInputConfigManager.getInstance().getConfig(deviceInfo, alarmInChannel);
        } else {
            // Same rule as onGetConfigResult: a config whose abFlashEn is false turns off the
            // flash rows for good.
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                hasFlashLight = false;
            }

            Message message = new Message();
            // The field is mapped too, so a later redraw and the save use channel 0 as well.
            if (alarmInChannel == -1) {
                alarmInChannel = this.alarmInChannel = 0;
            }
            message.what = MSG_GET_CFG_SUCCESS;
            message.arg1 = alarmInChannel;
            message.arg2 = alarmInIndex;
            handler.sendMessage(message);
        }
    }

    /**
     * Flips the tag and selected state together; it expects a non-null String tag and uses "off"
     * as the only off value.
     */
    private void toggleSwitch(ImageView iv) {
        if (iv.getTag().equals("off")) {
            iv.setTag("on");
            iv.setSelected(true);
        } else {
            iv.setTag("off");
            iv.setSelected(false);
        }
    }

    /**
     * Sets the tag and selected state from a boolean, keeping both in step as toggleSwitch does.
     */
    private void setSwitch(ImageView iv, boolean onOrOff) {
        if (onOrOff) {
            iv.setTag("on");
            iv.setSelected(true);
        } else {
            iv.setTag("off");
            iv.setSelected(false);
        }
    }

    /**
     * Parses one schedule string made by openDetectShow, "mask HH:MM:SS-HH:MM:SS"; for example "1
     * 08:00:00-17:30:00" gives mask 1, begin 8:00:00 and end 17:30:00. A string in any other shape
     * throws from parseInt or an array index.
     */
    private void parseTimeSection(String str, CFG_TIME_SECTION section) {
        String[] secs = str.split(" ");
        section.dwRecordMask = Integer.parseInt(secs[0]);
        String[] times = secs[1].split("-");
        String[] time0 = times[0].split(":");
        String[] time1 = times[1].split(":");
        section.nBeginHour = Integer.parseInt(time0[0]);
        section.nBeginMin = Integer.parseInt(time0[1]);
        section.nBeginSec = Integer.parseInt(time0[2]);
        section.nEndHour = Integer.parseInt(time1[0]);
        section.nEndMin = Integer.parseInt(time1[1]);
        section.nEndSec = Integer.parseInt(time1[2]);
    }

    /**
     * Writes 42 strings into the 7 by 6 schedule grid, row i and slot j taking list entry i * 6 +
     * j (row 2, slot 3 takes entry 15); a list with fewer than 42 entries throws.
     */
    private void parseTimeSections(ArrayList<String> time) {
        CFG_TIME_SECTION[][] timeSections = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                parseTimeSection(time.get(i * 6 + j), timeSections[i][j]);
            }
        }
    }

    /**
     * Joins the names of the given channel ids, each followed by a space; ids at or beyond
     * channelNames.length are skipped and an empty array gives an empty text.
     */
    private void showRecordChannels(int[] channelIdArray) {
        StringBuffer chaninelStrBuf = new StringBuffer();
        int channelLength = channelIdArray.length;
        for (int i = 0; i < channelLength; i++) {
            int channelId = channelIdArray[i];
            if (channelId < channelNames.length) {
                chaninelStrBuf.append(channelNames[channelId] + " ");
            }
        }
        recordChannelText.setText(chaninelStrBuf.toString());
    }

    /**
     * Binds each row and its click action; it runs after loadAlarmInfo, whose queued messages
     * redraw these views once onCreate returns.
     */
    private void bindViews() {
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(R.string.remote_type_alarm_ipc_outside);

        ImageView backImageVew = (ImageView) findViewById(R.id.title_left_image);
        backImageVew.setBackgroundResource(R.drawable.title_btn_back);
        backImageVew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        ImageView saveImageView = (ImageView) findViewById(R.id.title_right_image);
        saveImageView.setBackgroundResource(R.drawable.title_save_btn);
        saveImageView.setVisibility(View.VISIBLE);
        saveImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveConfig();
            }

        });

        channelText = (TextView) findViewById(R.id.alarm_channel);
        channelLayout = findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChannelChooser(REQUEST_CHANNEL);
            }

        });

        // 报警启动
        startupIcon = (ImageView) findViewById(R.id.alarm_startup);
        startupLayout = findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(startupIcon);
            }
        });

        // 详细信息
        detailIcon = (ImageView) findViewById(R.id.alarm_detail);
        detailLayout = findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleDetailPanel();
            }
        });

        detailPanel = findViewById(R.id.alarm_detail_parent);

        // 报警输入
        alarmInText = (TextView) findViewById(R.id.alarm_in);
        alarmInLayout = findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChannelChooser(REQUEST_ALARM_IN);
            }
        });

        // 侦测区域
        detectText = (TextView) findViewById(R.id.alarm_detect);
        detectLayout = findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetectShow();
            }
        });

        // 消除抖动
        dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
        dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dejitter range is 0 to 600, or 0 to 100 when dvrType is 20.
                int max = 600;
                if (20 == dvrType) {
                    max = 100;
                }

                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nEventLatch;
                startDelaySetting(REQUEST_DEJITTER, delay, 0, max,
                        getString(R.string.remote_dejitter));
            }
        });

        // 门磁传感器
        sensorIcon = (ImageView) findViewById(R.id.alarm_sensor);
        sensorLayout = findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(sensorIcon);
            }
        });

        // LED灯显示
        flashIcon = (ImageView) findViewById(R.id.alarm_flash_light);
        flashLayout = findViewById(R.id.alarm_flashlight_layout);
        flashLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(flashIcon);
            }
        });

        flashDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
        flashDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
        flashDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nFlashLatch;
                // Flash and record delays use 10 to 300, while the alarm-out delay below allows 0
                // to 300.
                startDelaySetting(REQUEST_FLASH_LIGHT, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        // 联动录像
        recordIcon = (ImageView) findViewById(R.id.alarm_record);
        recordLayout = findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(recordIcon);
            }
        });

        recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
        recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nRecordLatch;
                startDelaySetting(REQUEST_RECORD_DELAY, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });
        // 录像通道
        recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
        recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChannelChooser(REQUEST_RECORD_CHANNEL);
            }
        });

        /* 联动报警 */
        alarmOutIcon = (ImageView) findViewById(R.id.alarm_alarmout);
        alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(alarmOutIcon);
            }
        });

        alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nAlarmOutLatch;
                startDelaySetting(REQUEST_ALARM_OUT_DELAY, delay, 0, 300,
                        getString(R.string.remote_delay));
            }
        });

        /* 报警通道 */
        alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChannelChooser(REQUEST_ALARM_OUT);
            }
        });

        // snap
        snapIcon = (ImageView) findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) findViewById(R.id.snap_channel);
        snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(snapIcon);
            }
        });

        snapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChannelChooser(REQUEST_SNAP);
            }
        });
        // channelNames is set by loadAlarmInfo before this runs, unless no device was found; with
        // exactly one video channel the snap channel row is hidden.
        if (channelNames != null && 1 == channelNames.length) {
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one label per alarm input, numbered from 1 with two digits: a count of 2 gives the
     * prefix plus " 01" and " 02", and 0 gives an empty array.
     */
    private void buildAlarmInNames(int alarmInNums) {
        String prefix = getString(R.string.remote_alarm_in);
        alarmInNames = new String[alarmInNums];
        for (int i = 0; i < alarmInNums; i++) {
            alarmInNames[i] = prefix + String.format(Locale.US, " %02d", i + 1);
        }
    }

    /**
     * Shows a non-cancelable dialog on the UI thread; when finishFlag is true, its confirm button
     * closes the activity.
     */
    private void showErrorDialog(final int msgResId, final boolean finishFlag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dialog is skipped if the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                try {
                    new AlertDialog.Builder(AlarmIpcOutsideActivity.this)
                            .setTitle(R.string.common_msg_title)
                            .setMessage(msgResId)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (finishFlag) {
                                                exitActivity();
                                            }
                                        }
                                    })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same naming rule as showRecordChannels, written to the snap channel row.
     */
    private void showSnapChannels(int[] channelIdArray) {
        StringBuffer chaninelStrBuf = new StringBuffer();
        for (int i = 0; i < channelIdArray.length; i++) {
            int channelId = channelIdArray[i];
            if (channelId < channelNames.length) {
                chaninelStrBuf.append(channelNames[channelId] + " ");
            }
        }
        snapChannelText.setText(chaninelStrBuf.toString());
    }

    /**
     * Runs from the handler queue because it is posted before bindViews has bound these views.
     */
    private void hideExtraAlarmInViews() {
        if (!hasMultipleAlarmIn) {
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the chooser with the ids currently set and the names that match them. The channel and
     * alarm-in choices pass the single current id along with a "type" extra of 100, while the
     * other choices pass every id decoded from their mask. An unknown code sends null arrays.
     */
    private void startChannelChooser(int requestCode) {
        String[] names = null;
        int[] channelIds = null;
        Intent intent = new Intent();
        CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuAlarmIn.stuEventHandler;
        switch (requestCode) {
            case REQUEST_CHANNEL:
                intent.putExtra("type", 100);
                channelIds = new int[] {
                        alarmInChannel
                };
                names = channelNames;
                break;
            case REQUEST_RECORD_CHANNEL:
                channelIds = BitMaskUtil.toChannels(stuEventHandler.dwRecordMask);
                names = channelNames;
                break;
            case REQUEST_ALARM_IN:
                intent.putExtra("type", 100);
                channelIds = new int[] {
                        alarmInIndex
                };
                names = alarmInNames;
                break;
            case REQUEST_ALARM_OUT:
                channelIds = BitMaskUtil.toChannels(stuEventHandler.dwAlarmOutMask);
                names = alarmOutNames;
                break;
            case REQUEST_SNAP:
                channelIds = BitMaskUtil.toChannels(stuEventHandler.dwSnapshot);
                names = channelNames;
                break;
            default:
                break;
        }

        intent.putExtra("usefulChannel", channelIds);
        intent.putExtra("channelNames", names);
        intent.setClass(AlarmIpcOutsideActivity.this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Builds alarmOutNames from the given ids if none exist yet, as happens when alarmOutCount is
     * 0; if the ids are empty the names stay null and the row text is left as it was.
     */
    private void showAlarmOutChannels(int[] channelIdArray) {
        if (alarmOutNames == null) {
            buildAlarmOutNames(channelIdArray);
        }
        if (alarmOutNames != null) {
            StringBuffer chaninelStrBuf = new StringBuffer();
            int channelLength = channelIdArray.length;
            for (int i = 0; i < channelLength; i++) {
                int channelId = channelIdArray[i];
                if (channelId < alarmOutNames.length) {
                    chaninelStrBuf.append(alarmOutNames[channelId] + " ");
                }
            }
            alarmOutChannelText.setText(chaninelStrBuf.toString());
        }
    }

    /**
     * The detail icon's tag is the only record of whether the panel is open; showing makes it
     * visible before animating in, while hiding leaves the GONE to the slide-out listener.
     */
    private void toggleDetailPanel() {
        if (detailIcon.getTag().equals("off")) {
            detailIcon.setTag("on");
            detailIcon.setSelected(true);
            detailPanel.setVisibility(View.VISIBLE);
            detailPanel.startAnimation(slideInAnimation);
        } else {
            detailIcon.setTag("off");
            detailIcon.setSelected(false);
            detailPanel.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Labels are numbered by the ids given, not by position: ids {1, 2, 3} give " 01", " 02" and "
     * 03" after the prefix. An empty array leaves alarmOutNames as it was.
     */
    private void buildAlarmOutNames(int[] alarmOutChannels) {
        int alarmOutNum = alarmOutChannels.length;
        if (alarmOutNum > 0) {
            String prefix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[alarmOutNum];
            for (int i = 0; i < alarmOutNum; i++) {
                alarmOutNames[i] = prefix + String.format(Locale.US, " %02d", alarmOutChannels[i]);
            }
        }
    }

    /**
     * Flattens the 7 by 6 schedule grid into 42 strings in row order, one per slot, with the mask
     * and times formatted as parseTimeSection expects, so the list can round-trip through
     * DetectShowActivity.
     */
    private void openDetectShow() {
        ArrayList<String> time = new ArrayList<String>();
        CFG_TIME_SECTION[][] timeSections = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                time.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeSections[i][j].dwRecordMask, timeSections[i][j].nBeginHour,
                        timeSections[i][j].nBeginMin, timeSections[i][j].nBeginSec,
                        timeSections[i][j].nEndHour, timeSections[i][j].nEndMin,
                        timeSections[i][j].nEndSec));
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", time);
        startActivityForResult(intent, REQUEST_DETAIL);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * With no matching device it only shows a toast and returns, leaving the name arrays null and
     * queuing no redraw.
     */
    private void loadAlarmInfo() {
        if (deviceInfo == null) {
            showToast(R.string.common_msg_connect_timeout);
            return;
        }

        // A single alarm input hides the channel rows. That takes effect when the queued
        // MSG_HIDE_EXTRA_ALARM_IN_VIEWS message runs.
        if (alarmInCount > 1) {
            hasMultipleAlarmIn = true;
        } else {
            hasMultipleAlarmIn = false;
        }
        handler.sendEmptyMessage(MSG_HIDE_EXTRA_ALARM_IN_VIEWS);
        // Alarm-out ids are numbered from 1, so alarmOutCount 2 gives {1, 2}.
        int[] alarmOutChannels = new int[alarmOutCount];
        for (int i = 0; i < alarmOutCount; i++) {
            alarmOutChannels[i] = i + 1;
        }
        buildAlarmInNames(alarmInCount);
        buildAlarmOutNames(alarmOutChannels);
        // The video channel names must be set before bindViews, which checks their count to hide
        // the snap channel row.
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        // The first draw uses the config passed in the intent, with alarm input index 0, rather
        // than fetching from the device.
        requestConfig(alarmInChannel, 0, true);
    }

    /**
     * Delays, masks and schedule are already in alarmInfo from onActivityResult, so only the
     * switch tags are copied in here before the whole struct is sent for alarmInChannel. The
     * progress dialog is closed in onSetConfigResult.
     */
    private void saveConfig() {
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuAlarmIn.stuEventHandler;

        alarmInfo.stuAlarmIn.bEnable = startupIcon.getTag().equals("on");// 报警启动
        alarmInfo.stuAlarmIn.nAlarmType = sensorIcon.getTag().equals("on") ? 1 : 0;

        stuEventHandler.bFlashEnable = flashIcon.getTag().equals("on");
        stuEventHandler.bRecordEnable = recordIcon.getTag().equals("on");
        stuEventHandler.bAlarmOutEn = alarmOutIcon.getTag().equals("on");
        stuEventHandler.bSnapshotEn = snapIcon.getTag().equals("on");

        ExAlarmInputConfigManager.getInstance().setConfig(deviceInfo, alarmInChannel, alarmInfo);

    }

    private void cleanup() {
    }

    /**
     * Runs from both exitActivity and onDestroy, so it can run twice; the receiver step is guarded
     * by its null check.
     */
    private void release() {
        ExAlarmInputConfigManager.getInstance().setCallback(null);
        sdkHelper.release();
        cleanup();
        unregisterDisconnectReceiver();
    }

    /**
     * Back button, back key and the disconnect dialog all leave through here, so release runs
     * before finish.
     */
    private void exitActivity() {
        release();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private enum ActivityState {
        Pause, Resume,
    }

    /**
     * Handles only the "disconnect" action; it unregisters itself after the first one, so one
     * disconnect gives at most one dialog.
     */
    private class DisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("disconnect")) {
                synchronized (lock) {
                    // While paused the dialog is only recorded, and onResume shows it.
                    if (activityState == ActivityState.Pause) {
                        disconnectPending = true;
                    } else {
                        showErrorDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }

    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    /**
     * The redraw is posted to handler, so the views are updated on the main looper whatever thread
     * delivers this result.
     */
    @Override
    public void onGetConfigResult(int resultCode, LoginHandle handle, Integer channel, Integer subSeq,
            CFG_EXALARMINPUT_INFO configInfo) {
        dismissProgressDialog();
        // Result code 0 means success. The fetched struct replaces alarmInfo, so any unsaved edits
        // on the previous channel are dropped, and its channel becomes the current one. On failure
        // both stay as they were.
        if (resultCode == 0) {
            alarmInfo = configInfo;
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                hasFlashLight = false;
            }
            // The channel comes from the result rather than from the request, and alarmInIndex
            // keeps its value so the alarm-in label does not change.
            Message message = new Message();
            alarmInChannel = channel;
            if (alarmInChannel == -1) {
                alarmInChannel = 0;
            }
            message.what = MSG_GET_CFG_SUCCESS;
            message.arg1 = alarmInChannel;
            message.arg2 = alarmInIndex;
            handler.sendMessage(message);
        } else {
            showToast(R.string.common_msg_get_cfg_failed);
        }
    }

    /**
     * Closes the progress dialog opened by saveConfig; result code 0 means the device accepted the
     * config.
     */
    @Override
    public void onSetConfigResult(int resultCode) {
        dismissProgressDialog();
        if (resultCode == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing. For the delay codes a missing data intent gives a
        // delay of 0.
        if (resultCode == android.app.Activity.RESULT_OK) {
            String secondUnit = getString(R.string.remote_second);
            int delay = 0;
            if (data != null) {
                delay = data.getIntExtra("delay", 0);
            }
            // Each case writes the chosen value into alarmInfo and updates its row, and nothing is
            // sent to the device until saveConfig.
            CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuAlarmIn.stuEventHandler;
            switch (requestCode) {
                case REQUEST_DEJITTER:
                    // 消除抖动
                    dejitterText.setText(delay + secondUnit);
                    stuEventHandler.nEventLatch = delay;
                    break;
                case REQUEST_FLASH_LIGHT:
                    flashDelayText.setText(delay + secondUnit);
                    stuEventHandler.nFlashLatch = delay;
                    break;
                case REQUEST_RECORD_DELAY:
                    recordDelayText.setText(delay + secondUnit);
                    stuEventHandler.nRecordLatch = delay;
                    break;
                case REQUEST_ALARM_OUT_DELAY:
                    alarmOutDelayText.setText(delay + secondUnit);
                    stuEventHandler.nAlarmOutLatch = delay;
                    break;
                case REQUEST_SNAP:
                    if (data != null) {
                        int[] channelIdArray = data.getIntArrayExtra("usefulChannel");

                        // The old mask is passed to toMask along with the chosen ids; the ab flag
                        // is set only when at least one id was chosen and is never cleared here.
                        stuEventHandler.dwSnapshot = BitMaskUtil.toMask(channelIdArray,
                                stuEventHandler.dwSnapshot);
                        if (channelIdArray.length > 0) {
                            stuEventHandler.abSnapshot = true;
                        }
                        showSnapChannels(channelIdArray);
                    }
                    break;
                // Changing the alarm input only changes alarmInIndex and redraws from alarmInfo;
                // no config is fetched.
                case REQUEST_ALARM_IN:
                    if (data != null) {
                        int channelId = data.getIntExtra("channelNum", 0);
                        alarmInText.setText(alarmInNames[channelId]);
                        alarmInIndex = channelId;
                        // This full redraw also resets every switch from alarmInfo, dropping
                        // switch changes not yet saved.
                        updateAlarmInView(alarmInChannel, alarmInIndex);
                    }
                    break;
                case REQUEST_RECORD_CHANNEL:
                    if (data != null) {
                        int[] channelIdArray = data.getIntArrayExtra("usefulChannel");

                        stuEventHandler.dwRecordMask = BitMaskUtil.toMask(channelIdArray,
                                stuEventHandler.dwRecordMask);
                        if (channelIdArray.length > 0) {
                            stuEventHandler.abRecordMask = true;
                        }
                        showRecordChannels(channelIdArray);
                    }
                    break;
                case REQUEST_ALARM_OUT:
                    if (data != null) {
                        int[] channelIdArray = data.getIntArrayExtra("usefulChannel");

                        stuEventHandler.dwAlarmOutMask = BitMaskUtil.toMask(channelIdArray,
                                stuEventHandler.dwAlarmOutMask);
                        if (channelIdArray.length > 0) {
                            stuEventHandler.abAlarmOutMask = true;
                        }
                        showAlarmOutChannels(channelIdArray);
                    }
                    break;
                case REQUEST_CHANNEL:
                    if (data != null) {
                        // Switching channel re-fetches that channel's config from the device.
                        // Edits not yet saved are replaced; the channel is taken once it has
                        // loaded.
                        requestConfig(data.getIntExtra("channelNum", 0), alarmInIndex, false);
                    }
                    break;
                case REQUEST_DETAIL:
                    // Replaces the schedule grid with the 42 strings returned by
                    // DetectShowActivity.
                    if (data != null) {
                        ArrayList<String> time = data.getStringArrayListExtra("time");
                        parseTimeSections(time);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * initParams must run first because loadAlarmInfo needs alarmInfo and the counts, and
     * loadAlarmInfo must run before bindViews because bindViews reads channelNames.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setContentView(R.layout.alarm_motion_config);
        loadAlarmInfo();
        bindViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Back is consumed and routed through exitActivity so release and the exit animation run; all
     * other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The paused state is set under lock so a disconnect arriving now is deferred, not shown.
     */
    @Override
    protected void onPause() {
        synchronized (lock) {
            activityState = ActivityState.Pause;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Switching to Resume and taking the pending flag happen under one lock, so a disconnect
        // is shown only once.
        synchronized (lock) {
            activityState = ActivityState.Resume;
            if (disconnectPending) {
                disconnectPending = false;
                showErrorDialog(R.string.dev_state_disconnected, true);
            }
        }
        // The callback is set on each resume and cleared only in release.
        ExAlarmInputConfigManager.getInstance().setCallback(this);
        super.onResume();
    }
}
