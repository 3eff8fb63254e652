/*
 * An Android screen for editing how a device's network alarm input reacts when it fires: flash,
 * recording, alarm output and snapshot, plus the arming schedule, sensor type and delays. onCreate
 * reads a serialized CFG_NETALARMIN_INFO and the input and output counts from the intent. It
 * builds the display names, then posts handler messages that fill the switches and texts from that
 * object. Rows open sub-screens under request codes 102–112, and onActivityResult writes their
 * answers straight into alarmInInfo.stuEventHandler, which all the methods share. Switch states
 * live only in view tags until saveConfig copies them into alarmInInfo and hands it to
 * ConfigManager, whose answers come back through the ConfigCallback methods.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmnet;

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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.remote.config.ConfigManager;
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

import java.util.ArrayList;
import java.util.Locale;

public class AlarmNetActivity extends BaseActivity implements ConfigManager.ConfigCallback {
    /**
     * Device id from the intent, -1 when the extra is absent; used to look up deviceInfo and the
     * channel names.
     */
    private int deviceId;
    /** 设备类型 */
    private int dvrType;
    /** 主控数据 */
    private DeviceInfo deviceInfo;
    /** 报警输入个数 */
    private Integer alarmInCount = 0;
    /** 报警输出个数 */
    private Integer alarmOutCount = 0;

    private TextView channelText;
    private View channelLayout;
    private ImageView alarmOutSwitch;
    private View alarmOutLayout;
    private TextView alarmOutDelayText;
    private View alarmOutDelayLayout;
    private TextView alarmOutChannelText;
    private View alarmOutChannelLayout;
    private ImageView snapSwitch;
    private View snapLayout;
    private View snapChannelChooseLayout;
    private TextView snapChannelText;

    private TextView detectText;
    private View detectLayout;
    private TextView dejitterText;
    private View dejitterLayout;

    /** 闪光灯 */
    private View flashLightLayout;
    private View flashDelayLayout;
    private TextView flashDelayText;

    private TextView alarmInText;
    /**
     * Index into alarmInNames picked with request 110; it only drives the alarm-in label shown by
     * showAlarmConfig.
     */
    private int alarmInChannel = 0;
    private View alarmInLayout;

    private View startupLayout, sensorLayout;
    private ImageView startupSwitch, sensorSwitch;
    private ImageView detailSwitch;
    private View detailLayout;
    private View detailParent;

    private TextView recordChannelText;
    private TextView recordDelayText;
    private ImageView recordSwitch;
    private View recordLayout;
    private View recordDelayLayout;
    private View recordChannelLayout;

    private ImageView flashLightSwitch;

    /** 当前所选通道 */
    private int channelNum = 0;
    private Animation pushTopInAnim, pushTopOutAnim;
    /**
     * Set in loadConfig to alarmInCount > 1; when false, updateVisibility hides the rows that only
     * make sense with several inputs.
     */
    private boolean hasMultipleAlarmIn = true;

    /** 网络报警配置信息 */
    private CFG_NETALARMIN_INFO alarmInInfo;
    /** 通道名称 */
    private String[] channelNames;
    /** 报警输入名称 */
    private String[] alarmInNames;
    /** 报警输出名称 */
    private String[] alarmOutNames;
    /** 是否有闪光灯 */
    private boolean flashLightEnabled = true;

    private DisconnectReceiver disconnectReceiver;
    /**
     * Set by DisconnectReceiver when a disconnect arrives while the page is paused, so onResume
     * can show the dialog once the page is visible again.
     */
    private boolean disconnectedWhilePaused = false;
    private enum ActivityState {Pause, Resume}
    private ActivityState state;
    /**
     * One-byte array used only as the monitor guarding state and disconnectedWhilePaused between
     * the receiver and the lifecycle methods.
     */
    private byte[] stateLock = new byte[1];

    /**
     * Created in readIntentExtras and released in cleanup; it is not used anywhere else in this
     * class.
     */
    private AlarmConfigHelper configHelper;
    
    /**
     * The handler is created on the thread that builds the activity, so its messages are queued
     * and run after onCreate returns, once initViews has bound every view. Message 100 fills the
     * form for channel arg1 and alarm input arg2, and message 101 applies updateVisibility.
     * Nothing runs once the page is finishing, so late messages cannot touch a closing screen.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!AlarmNetActivity.this.isFinishing()) {
                switch (msg.what) {
                    case 100:
                        int channelNum = msg.arg1;
                        int aiChannel = msg.arg2;
                        showAlarmConfig(channelNum, aiChannel);
                        break;
                    case 101:
                        updateVisibility();
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Must run first in onCreate, because loadConfig reads the counts, channelNum and deviceInfo
     * set here. The intent must carry the "alamrNetInfo" extra; if it is missing, alarmInInfo is
     * null and reading nChannelID throws.
     */
    private void readIntentExtras() {
        AppUtils.initAppData(this);
        configHelper = new AlarmConfigHelper();

        flashLightEnabled = getIntent().getBooleanExtra("flashLightInfo", true);
        deviceId = getIntent().getIntExtra("deviceId", -1);
        dvrType = getIntent().getIntExtra("dvrType", 0);
        alarmInCount = getIntent().getIntExtra("alarmInCount", 0);
        alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);

        alarmInInfo = (CFG_NETALARMIN_INFO) getIntent().getSerializableExtra("alamrNetInfo");
        channelNum = alarmInInfo.nChannelID;

        // May be null when the device is no longer known; loadConfig checks for that and stops.
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);

        pushTopInAnim = AnimationUtils.loadAnimation(this,R.anim.push_top_in2);
        pushTopOutAnim = AnimationUtils.loadAnimation(this,R.anim.push_top_out2);
        // The slide-out animation only moves the panel, so this listener hides detailParent once
        // the animation ends; hiding it earlier would cut the animation off.
        pushTopOutAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies every field of alarmInInfo into the views. channelNum indexes alarmInNames, so it
     * must lie between 0 and alarmInCount - 1. aiChannel is shown 1-based with two digits, so 0
     * becomes " 01" after the alarm-in label.
     */
    private void showAlarmConfig(int channelNum, int aiChannel) {
        CFG_ALARM_MSG_HANDLE alarmHandler = alarmInInfo.stuEventHandler;
        channelText.setText(alarmInNames[channelNum]);
        setSwitch(startupSwitch, alarmInInfo.bEnable);

        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", aiChannel + 1));

        String second = getString(R.string.remote_second);
        // The schedule row shows no summary text; the times are edited on the DetectShowActivity
        // screen.
        detectText.setText("");
        dejitterText.setText(String.valueOf(alarmHandler.nEventLatch) + second);

        // nAlarmType 1 turns the sensor switch on and 0 turns it off; saveConfig maps the switch
        // back the same way.
        boolean isNC = alarmInInfo.nAlarmType == 1;
        setSwitch(sensorSwitch, isNC);
        // Without flash support, both flash rows are hidden and the flash switch is left untouched
        // rather than set from the config.
        if (flashLightEnabled) {
            setSwitch(flashLightSwitch, alarmHandler.bFlashEnable);
            flashDelayText.setText(alarmHandler.nFlashLatch + second);
        } else {
            flashLightLayout.setVisibility(View.GONE);
            flashDelayLayout.setVisibility(View.GONE);
        }
        setSwitch(recordSwitch, alarmHandler.bRecordEnable);
        recordDelayText.setText(alarmHandler.nRecordLatch + second);
        showRecordChannels(BitMaskUtil.toChannels(alarmHandler.dwRecordMask));// bit convert into int array
        setSwitch(alarmOutSwitch, alarmHandler.bAlarmOutEn);
        alarmOutDelayText.setText(alarmHandler.nAlarmOutLatch + second);
        // The output mask goes through showAlarmOutChannels, which can also build alarmOutNames if
        // none exist yet.
        showAlarmOutChannels(BitMaskUtil.toChannels(alarmHandler.dwAlarmOutMask));
        showSnapChannels(BitMaskUtil.toChannels(alarmHandler.dwSnapshot));
        setSwitch(snapSwitch, alarmHandler.bSnapshotEn);
    }

    /**
     * 打开延时设置页
     *
     * @param requestCode
     * @param delay
     * @param min
     * @param max
     * @param configTitle 配置名称
     */
    private void openDelaySetting(int requestCode, int delay, int min, int max, String configTitle) {
        // The chooser gets the current delay and its bounds, and it answers in onActivityResult
        // under the same requestCode with a "delay" extra.
        Intent it = new Intent();
        it.setClass(this, DelaySettingActivity.class);
        it.putExtra("delay", delay);
        it.putExtra("min", min);
        it.putExtra("max", max);
        it.putExtra("configTitle", configTitle);
        startActivityForResult(it, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * 请求报警配置
     *
     * @param channelNumRequest        报警通道
     * @param aiChannelRequest
     * @param local
     */
    private void requestAlarmConfig(int channelNumRequest, int aiChannelRequest, boolean local) {
        // With local false, the configuration is fetched from the device behind a progress dialog,
        // and the answer arrives in onConfigLoaded. With local true, the alarmInInfo already held
        // is shown without contacting the device.
        if (!local) {
            showProgressDialog(R.string.common_msg_wait, false);
            ConfigManager.getInstance().getAlarmConfig(deviceInfo, channelNumRequest);
        } else {
            // Once flash is marked unsupported, nothing in this class sets flashLightEnabled back
            // to true, so the flash rows stay hidden for the life of the page.
            if (!alarmInInfo.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }

            Message msg = new Message();
            // As in onConfigLoaded, -1 means "no channel" and is shown, and saved, as the first
            // alarm input.
            channelNumRequest = channelNum = channelNumRequest == -1 ? 0 : channelNumRequest;
            // Posted instead of calling showAlarmConfig directly: when loadConfig runs inside
            // onCreate the views are not bound yet, and the queued message runs only after
            // initViews.
            msg.what = 100;
            msg.arg1 = channelNumRequest;
            msg.arg2 = aiChannelRequest;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 切换开关
     *
     * @param view
     */
    private void toggleSwitch(ImageView view) {
        // The "on"/"off" tag is the switch state that saveConfig reads, and setSelected only
        // changes how it looks. The view needs a tag set first, as setSwitch does, because a null
        // tag would throw here.
        if (view.getTag().equals("off")) {
            view.setTag("on");
            view.setSelected(true);
        } else {
            view.setTag("off");
            view.setSelected(false);
        }
    }


    /**
     * 设置开关状态
     *
     * @param imageView : 开关控件
     * @param on        : true 开 ； false 关
     */
    private void setSwitch(ImageView imageView, boolean on) {
        if (on) {
            imageView.setTag("on");
            imageView.setSelected(true);
        } else {
            imageView.setTag("off");
            imageView.setSelected(false);
        }
    }


    /**
     * 解析时间段
     *
     * @param time ：格式如 0 00:00:00-09:00:00
     */
    private void parseTimeSection(String time, CFG_TIME_SECTION section) {
        // Splitting "1 08:30:00-17:45:00" gives dwRecordMask 1, a start of 8,30,0 and an end of
        // 17,45,0. Text that does not match the format throws NumberFormatException or
        // ArrayIndexOutOfBoundsException. The fields are written into the given section in place.
        String[] originals = time.split(" ");// ex. 2 03:10:10-12:10:10
        section.dwRecordMask = Integer.parseInt(originals[0]);

        String[] duration = originals[1].split("-");

        String[] start = duration[0].split(":");
        String[] end = duration[1].split(":");

        section.nBeginHour = Integer.parseInt(start[0]);
        section.nBeginMin = Integer.parseInt(start[1]);
        section.nBeginSec = Integer.parseInt(start[2]);

        section.nEndHour = Integer.parseInt(end[0]);
        section.nEndMin = Integer.parseInt(end[1]);
        section.nEndSec = Integer.parseInt(end[2]);
    }

    /**
     * 解析时间段
     *
     * @param detail : Array List容器的顺序时间段
     */
    private void parseTimeSections(ArrayList<String> detail) {
        // 7 天，每天 6 个时间段
        CFG_TIME_SECTION[][] timeSections = alarmInInfo.stuTimeSection;
        // detail must hold at least 42 entries, day by day with six slots each; the entry for day
        // 2, slot 3 is read from index 2*6+3 = 15. The existing section objects in alarmInInfo are
        // overwritten, so the new schedule goes out with the next save.
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k < 6; k++) {
                parseTimeSection(detail.get(i * 6 + k), timeSections[i][k]);
            }
        }
    }

    /**
     * 显示录像通道
     *
     * @param usefulChannel 有用的通道
     */
    private void showRecordChannels(int[] usefulChannel) {
        // Channel indices at or beyond channelNames.length are skipped. Each kept name is followed
        // by a space, and an empty array leaves the text empty.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < usefulChannel.length; i++) {
            int index = usefulChannel[i];
            if (index < channelNames.length)
                sb.append(channelNames[index] + " ");
        }
        recordChannelText.setText(sb.toString());
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_network);
        ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        ImageView saveImageView = (ImageView) findViewById(R.id.title_right_image);
        saveImageView.setBackgroundResource(R.drawable.title_save_btn);
        saveImageView.setVisibility(View.VISIBLE);
        saveImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        channelText = (TextView) findViewById(R.id.alarm_channel);
        channelLayout = findViewById(R.id.alarm_channel_layout);  // 报警通道选择
        channelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 108 picks the alarm channel being edited; its result fetches that
                // channel's configuration from the device.
                openChannelChooser(108);
            }
        });
        startupSwitch = (ImageView) findViewById(R.id.alarm_startup);
        startupLayout = findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(startupSwitch);
            }
        });

        detailSwitch = (ImageView) findViewById(R.id.alarm_detail);
        detailLayout = findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailPanel();
            }
        });
        detailParent = findViewById(R.id.alarm_detail_parent);

        alarmInText = (TextView) findViewById(R.id.alarm_in);
        alarmInLayout = findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request 110 only changes which alarm input the label shows, without reloading
                // anything.
                openChannelChooser(110);
            }
        });

        // 布防时间
        detectText = (TextView) findViewById(R.id.alarm_detect);
        detectLayout = findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openDetectShow();
            }
        });
        detectLayout.setBackgroundResource(R.color.colour_title_background_n);

        // 抗抖动
        dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
        dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // For dvrType 20 the limit is 100 seconds, and 600 for every other type.
                int max = (20 == dvrType) ? 100 : 600;
                int delay = alarmInInfo.stuEventHandler.nEventLatch;   // 当前延时
                openDelaySetting(103, delay, 0, max,
                        getString(R.string.remote_dejitter));
            }
        });
        // The dejitter row is always hidden, but nEventLatch is still shown in its text and sent
        // back unchanged on save.
        dejitterLayout.setVisibility(View.GONE);

        // 感应类型
        sensorSwitch = (ImageView) findViewById(R.id.alarm_sensor);
        sensorLayout = findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(sensorSwitch);
            }
        });
        // The sensor row is always hidden, yet saveConfig still derives nAlarmType from the switch
        // state that showAlarmConfig set.
        sensorLayout.setVisibility(View.GONE);

        // 闪光灯报警
        flashLightSwitch = (ImageView) findViewById(R.id.alarm_flash_light);
        flashLightLayout = findViewById(R.id.alarm_flashlight_layout);
        flashLightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(flashLightSwitch);
            }
        });
        flashDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
        flashDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
        flashDelayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int delay = alarmInInfo.stuEventHandler.nFlashLatch;
                // Flash delay may be chosen from 10 to 300 seconds; the record delay below uses
                // the same range, and the alarm-out delay allows 0 to 300.
                openDelaySetting(104, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        // 录像配置
        recordSwitch = (ImageView) findViewById(R.id.alarm_record);
        recordLayout = findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(recordSwitch);
            }
        });
        recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
        recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int delay = alarmInInfo.stuEventHandler.nRecordLatch;
                openDelaySetting(105, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });
        recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
        recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openChannelChooser(109);
            }
        });

        alarmOutSwitch = (ImageView) findViewById(R.id.alarm_alarmout);
        alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(alarmOutSwitch);
            }
        });
        alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int delay = alarmInInfo.stuEventHandler.nAlarmOutLatch;
                openDelaySetting(106, delay, 0, 300,
                        getString(R.string.remote_delay));
            }
        });
        alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openChannelChooser(111);
            }
        });

        snapSwitch = (ImageView) findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) findViewById(R.id.snap_channel);
        snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSwitch(snapSwitch);
            }
        });
        snapChannelChooseLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelChooseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openChannelChooser(112);
            }
        });
        // Relies on loadConfig having filled channelNames before initViews runs. With exactly one
        // channel there is nothing to choose, so the snapshot chooser row is hidden. When
        // loadConfig stopped early, channelNames is null and the row stays.
        if (channelNames != null && channelNames.length == 1)
            snapChannelChooseLayout.setVisibility(View.GONE);
    }

    /**
     * 显示对话框
     *
     * @param resId
     * @param finish
     */
    private void showDialog(final int resId, final boolean finish) {
        // May be called from the broadcast receiver, so the dialog is built on the UI thread and
        // skipped if the page is already finishing. Errors from show are caught and printed. The
        // dialog cannot be cancelled; with finish true, its confirm button closes the page through
        // exitPage.
        runOnUiThread(new Runnable() {
            public void run() {
                if (AlarmNetActivity.this.isFinishing())
                    return;
                try {
                    new AlertDialog.Builder(AlarmNetActivity.this)
                            .setTitle(R.string.common_msg_title).setMessage(resId).setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (finish) {
                                        exitPage();
                                    }
                                }
                            }
                    ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * 显示快照通道
     *
     * @param usefulChannel 通道
     */
    private void showSnapChannels(int[] usefulChannel) {
        // Follows the same rules as showRecordChannels: out-of-range indices are dropped, and each
        // name is followed by a space.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < usefulChannel.length; i++) {
            int index = usefulChannel[i];
            if (index < channelNames.length)
                sb.append(channelNames[index] + " ");
        }
        snapChannelText.setText(sb.toString());
    }

    private void updateVisibility() {
        // This method only hides rows and never shows them again, which is enough because
        // hasMultipleAlarmIn is set once per page.
        if (!hasMultipleAlarmIn) {
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For cnt 3 this gives the alarm-in label followed by " 01", " 02" and " 03"; for cnt 0 it
     * gives an empty array.
     */
    private void buildAlarmInNames(int cnt) {
        String alarmIn = getString(R.string.remote_alarm_in);
        alarmInNames = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            String name = alarmIn + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = name;
        }
    }

    /**
     * 显示报警输出
     *
     * @param usefulChannel
     */
    private void showAlarmOutChannels(int[] usefulChannel) {
        // Names are built lazily from the given channels when none exist yet. If the list is
        // empty, buildAlarmOutNames leaves alarmOutNames null, and the text is then left as it
        // was.
        if (alarmOutNames == null)
            buildAlarmOutNames(usefulChannel);

        if (alarmOutNames != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < usefulChannel.length; i++) {
                int index = usefulChannel[i];
                // alarmOutNames is indexed by position in the list it was built from, so indices
                // past its length are skipped.
                if (index < alarmOutNames.length)
                    sb.append(alarmOutNames[index] + " ");
            }
            alarmOutChannelText.setText(sb.toString());
        }
    }

    /**
     * 布防设置显示或隐藏
     */
    private void toggleDetailPanel() {
        // Showing makes the panel visible before it slides in. Hiding only starts the slide-out,
        // and the listener from readIntentExtras sets it GONE when the animation ends.
        if (detailSwitch.getTag().equals("off")) {
            detailSwitch.setTag("on");
            detailSwitch.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(pushTopInAnim);
        } else {
            detailSwitch.setTag("off");
            detailSwitch.setSelected(false);
            detailParent.startAnimation(pushTopOutAnim);
        }
    }

    /**
     * 打开通道选择器
     *
     * @param requestCode
     */
    private void openChannelChooser(int requestCode) {
        // Each request code chooses the names offered and the selection already made. Codes 108
        // and 110 send type 100 with a single current index. Codes 109, 111 and 112 send the
        // current record, alarm-out or snapshot mask turned into channel indices. Any other code
        // leaves both extras null.
        Intent it = new Intent();
        String[] names = null;
        int[] usefulChannel = null;
        CFG_ALARM_MSG_HANDLE handler = alarmInInfo.stuEventHandler;
        switch (requestCode) {
            case 108:
                it.putExtra("type", 100);
                names = alarmInNames;
                usefulChannel = new int[]{channelNum};
                break;
            case 110:
                it.putExtra("type", 100);
                names = alarmInNames;
                usefulChannel = new int[]{alarmInChannel};
                break;
            case 109:
                names = channelNames;
                usefulChannel = BitMaskUtil.toChannels(handler.dwRecordMask);
                break;
            case 111:
                names = alarmOutNames;
                usefulChannel = BitMaskUtil.toChannels(handler.dwAlarmOutMask);
                break;
            case 112:
                names = channelNames;
                usefulChannel = BitMaskUtil.toChannels(handler.dwSnapshot);
                break;
            default:
                break;

        }
        it.putExtra("usefulChannel", usefulChannel);
        it.putExtra("channelNames", names);
        it.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(it, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * 建立报警输出
     *
     * @param usefulChannel
     */
    private void buildAlarmOutNames(int[] usefulChannel) {
        // Each name uses the channel value, not its position: for {1, 2} the names are the
        // alarm-out label with " 01" and " 02", stored at positions 0 and 1. An empty array leaves
        // alarmOutNames as it was.
        int length = usefulChannel.length;
        if (length > 0) {
            String alarmOut = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[length];
            for (int i = 0; i < length; i++) {
                String name = alarmOut + String.format(Locale.US, " %02d", usefulChannel[i]);
                alarmOutNames[i] = name;
            }
        }
    }

    /**
     * 具体说明：检测显示
     */
    private void openDetectShow() {
        // 时间段  其长度为 7 * 6
        ArrayList<String> time = new ArrayList<String>();
        // Writes all 42 slots in the same text form that parseTimeSection reads back. A slot with
        // mask 1 running from 8:05:00 to 17:30:00 becomes "1 08:05:00-17:30:00". The edited list
        // returns under request 102.
        CFG_TIME_SECTION[][] timeSection = alarmInInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                String s = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", timeSection[i][j].dwRecordMask,
                        timeSection[i][j].nBeginHour, timeSection[i][j].nBeginMin, timeSection[i][j].nBeginSec,
                        timeSection[i][j].nEndHour, timeSection[i][j].nEndMin, timeSection[i][j].nEndSec);
                time.add(s);
            }
        }

        Intent it = new Intent();
        it.setClass(this, DetectShowActivity.class);
        it.putStringArrayListExtra("time", time);
        startActivityForResult(it, 102);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * 加载报警配置
     */
    private void loadConfig() {
        //连接超时 直接返回
        if(deviceInfo == null){
            showToast(R.string.common_msg_connect_timeout);
            return;
        }

        if (alarmInCount > 1) {
            hasMultipleAlarmIn = true;
        } else {
            hasMultipleAlarmIn = false;
        }
        // Queued ahead of message 100 from requestAlarmConfig, so the rows are hidden before the
        // form is filled; both run after initViews.
        uiHandler.sendEmptyMessage(101);

        // Output channels are numbered from 1, so alarmOutCount 3 gives {1, 2, 3}, and these
        // numbers become the suffixes of alarmOutNames.
        int[] usefulChannel = new int[alarmOutCount];
        for (int i = 0; i < alarmOutCount; i++) {
            usefulChannel[i] = i + 1;
        }
        buildAlarmInNames(alarmInCount);
        buildAlarmOutNames(usefulChannel);
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        // Shows the intent's configuration for the starting channel, with alarm input 0, without a
        // device request.
        requestAlarmConfig(channelNum, 0, true);
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
        // Only the switch states are copied here, because the delays, masks and schedule were
        // already written into alarmInInfo as each sub-screen returned. The progress dialog is
        // dismissed in onConfigSaved.
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE alarmHandler = alarmInInfo.stuEventHandler;
        alarmInInfo.bEnable = startupSwitch.getTag().equals("on");
        alarmInInfo.nAlarmType = (sensorSwitch.getTag().equals("on")) ? 1 : 0;// 0:常开 1：常闭

        alarmHandler.bFlashEnable = flashLightSwitch.getTag().equals("on");
        alarmHandler.bRecordEnable = recordSwitch.getTag().equals("on");
        alarmHandler.bAlarmOutEn = alarmOutSwitch.getTag().equals("on");
        alarmHandler.bSnapshotEn = snapSwitch.getTag().equals("on");

        ConfigManager.getInstance().setAlarmConfig(deviceInfo, channelNum, alarmInInfo);
    }

    private void releaseResources() {
    }

    /**
     * Can run twice, from exitPage and again from onDestroy. Clearing the ConfigManager callback
     * keeps late results from reaching a closing page, and the receiver is unregistered only while
     * disconnectReceiver is non-null.
     */
    private void cleanup() {
        ConfigManager.getInstance().setCallback(null);
        configHelper.release();
        releaseResources();
        unregisterDisconnectReceiver();
    }

    /**
     * The back button, the title back image and a confirmed disconnect dialog all leave through
     * here, so cleanup runs before finish.
     */
    private void exitPage() {
        cleanup();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    @Override
    public void onConfigLoaded(int result, LoginHandle loginHandle, Integer operateType, Integer channelId, CFG_NETALARMIN_INFO stuNetAlarmIn) {
        dismissProgressDialog();
        if (result == 0) {
            alarmInInfo = stuNetAlarmIn;
            if (!alarmInInfo.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }

            Message msg = new Message();
            // The loaded channel becomes the current one; -1 is mapped to 0 so that
            // alarmInNames[channelNum] in showAlarmConfig stays in range.
            channelNum = channelId == -1 ? 0 : channelId;
            msg.what = 100;
            msg.arg1 = channelNum;
            msg.arg2 = alarmInChannel;
            uiHandler.sendMessage(msg);

        } else {
            showToast(R.string.common_msg_get_cfg_failed);
        }
    }

    @Override
    public void onConfigSaved(int result) {
        dismissProgressDialog();
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String unit = getString(R.string.remote_second);
            int second = 0;
            if (data != null) {
                second = data.getIntExtra("delay", 0);
            }
            CFG_ALARM_MSG_HANDLE alarmHandler = alarmInInfo.stuEventHandler;
            int[] usefulChannel = null;
            switch (requestCode) {
                case 102:
                    if (data != null) {
                        ArrayList<String> times = data.getStringArrayListExtra("time");
                        parseTimeSections(times);
                    }
                    break;
                case 103:
                    dejitterText.setText(second + unit);
                    alarmHandler.nEventLatch = second;
                    break;
                case 104:
                    flashDelayText.setText(second + unit);
                    alarmHandler.nFlashLatch = second;
                    break;
                case 105:
                    recordDelayText.setText(second + unit);
                    alarmHandler.nRecordLatch = second;
                    break;
                case 106:
                    alarmOutDelayText.setText(second + unit);
                    alarmHandler.nAlarmOutLatch = second;
                    break;
                case 108:
                    if (data != null) {
                        // Choosing another alarm channel fetches that channel's configuration from
                        // the device. The answer arrives in onConfigLoaded, which makes it the
                        // current channel only once it has loaded.
                        requestAlarmConfig(data.getIntExtra("channelNum", 0), alarmInChannel, false);
                    }
                    break;
                case 110:
                    if (data != null) {
                        int channel = data.getIntExtra("channelNum", 0);
                        // The chosen index comes from alarmInNames, so it is expected to lie
                        // within that array.
                        alarmInText.setText(alarmInNames[channel]);
                        alarmInChannel = channel;
                        showAlarmConfig(channelNum, alarmInChannel);
                    }
                    break;
                case 109:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        // The new selection and the old mask both go to BitMaskUtil.toMask. The
                        // matching "ab" flag is set only for a non-empty selection; an empty one
                        // leaves the flag as it was.
                        alarmHandler.dwRecordMask = BitMaskUtil.toMask(usefulChannel, alarmHandler.dwRecordMask);
                        if (usefulChannel.length > 0)
                            alarmHandler.abRecordMask = true;

                        showRecordChannels(usefulChannel);
                    }
                    break;
                case 111:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        alarmHandler.dwAlarmOutMask = BitMaskUtil.toMask(usefulChannel, alarmHandler.dwAlarmOutMask);
                        if (usefulChannel.length > 0)
                            alarmHandler.abAlarmOutMask = true;
                        showAlarmOutChannels(usefulChannel);
                    }
                    break;
                case 112:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        alarmHandler.dwSnapshot = BitMaskUtil.toMask(usefulChannel, alarmHandler.dwSnapshot);
                        if (usefulChannel.length > 0)
                            alarmHandler.abSnapshot = true;
                        showSnapChannels(usefulChannel);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.alarm_motion_config);
        loadConfig();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage so cleanup and the exit animation match the title back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Written under stateLock so that the receiver sees either Pause or Resume, never a change
        // halfway through.
        synchronized (stateLock) {
            state = ActivityState.Pause;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A disconnect that arrived while the page was paused is shown now as a dialog that closes
        // the page. The ConfigManager callback is registered on every resume and cleared only in
        // cleanup.
        synchronized (stateLock) {
            state = ActivityState.Resume;
            if (disconnectedWhilePaused) {
                disconnectedWhilePaused = false;
                showDialog(R.string.dev_state_disconnected, true);
            }
        }
        ConfigManager.getInstance().setCallback(this);
        super.onResume();
    }

    /**
     * Fires once per page: after its first disconnect broadcast it unregisters itself. If the page
     * is paused, the dialog is deferred to onResume. Any other state, including null before the
     * first resume, shows the dialog at once.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("disconnect")) {
                synchronized (stateLock) {
                    if (state == ActivityState.Pause) {
                        disconnectedWhilePaused = true;
                    } else {
                        showDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }

}
