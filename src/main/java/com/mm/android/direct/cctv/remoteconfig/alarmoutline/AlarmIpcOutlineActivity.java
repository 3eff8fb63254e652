/*
 * Shows one device's network-abort alarm settings held in a single CFG_NET_MONITOR_ABORT_INFO,
 * lets the user edit them, and sends them back through NetAbortConfigManager. Settings arrive as
 * intent extras and are drawn by showConfig through the handler. Each row either flips a switch
 * image, whose "on"/"off" tag holds the state, or starts a helper activity whose result
 * onActivityResult writes straight into netInfo. saveConfig copies the switch tags into netInfo
 * and submits it, and the manager reports back through the OnConfigListener callbacks. onCreate
 * must run initData, setContentView, initConfig and initViews in that order, and the redraws
 * initConfig posts only run once onCreate has returned and the views are bound.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutline;

import android.app.Activity;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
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
import com.mm.logic.config.alarm.NetAbortConfigManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Gets load and save results from NetAbortConfigManager as its listener. The listener is set again
 * in every onResume and cleared in cleanup.
 */
public class AlarmIpcOutlineActivity extends BaseActivity implements NetAbortConfigManager.OnConfigListener {

	private View channelLayout;
	private TextView channelText;
	private View startupLayout;
	private ImageView startupImage;
	private View detailLayout;
	private ImageView detailImage;
	private View detailPanel;
	private View alarmInLayout;
	private TextView alarmInText;
	private View detectLayout;
	private TextView detectText;
	private View dejitterLayout;
	private TextView dejitterText;
	private View sensorLayout;
	private ImageView sensorImage;
	private View flashLayout;
	private ImageView flashImage;
	private View flashDelayLayout;
	private TextView flashDelayText;
	private View recordLayout;
	private ImageView recordImage;
	private View recordDelayLayout;
	private TextView recordDelayText;
	private View recordChannelLayout;
	private TextView recordChannelText;
	private View alarmOutLayout;
	private ImageView alarmOutImage;
	private View alarmOutDelayLayout;
	private TextView alarmOutDelayText;
	private View alarmOutChannelLayout;
	private TextView alarmOutChannelText;
	private View snapLayout;
	private View snapChannelLayout;
	private TextView snapChannelText;
	private ImageView snapImage;
	/**
	 * Set by initConfig from alarmInCount, so a count of 0 or 1 makes it false. hideUnusedRows
	 * reads it when message 101 runs.
	 */
	private boolean hasMultipleAlarmIn = true;
	private DisconnectReceiver disconnectReceiver;
	/**
	 * Index into channelNames. Besides the intent extra, only a successful onGetConfigResult
	 * changes it, and that turns -1 into 0.
	 */
	private int selectedChannel = 0;
	/**
	 * Zero-based index into alarmInNames, set when the alarm-in chooser returns. It only picks the
	 * label showConfig draws.
	 */
	private int selectedAlarmIn = 0;
	private Integer alarmInCount = 0;
	private Integer alarmOutCount = 0;
	/**
	 * Starts from the intent extra and is later only ever set to false, when the loaded config has
	 * abFlashEn false. Once false, showConfig keeps the flash rows hidden.
	 */
	private boolean flashLightEnabled = true;
	private String[] channelNames;
	private String[] alarmInNames;
	private String[] alarmOutNames;
	private int deviceId;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private AlarmConfigHelper configHelper;
	/**
	 * The one config object every row edits in place. A successful reload replaces it as a whole,
	 * so edits made but not saved before a channel change are lost.
	 */
	private CFG_NET_MONITOR_ABORT_INFO netInfo;
	private DeviceInfo deviceInfo; // 远程设备
	private int dvrType;

	/**
	 * A missing extra falls back to its default: deviceId -1, dvrType 0, both counts 0, and
	 * flashLightInfo true.
	 */
	private void initData() {
		AppUtils.initAppData(this);
		configHelper = new AlarmConfigHelper();

		flashLightEnabled = getIntent().getBooleanExtra("flashLightInfo", true);
		deviceId = getIntent().getIntExtra("deviceId", -1);
		dvrType = getIntent().getIntExtra("dvrType", 0);
		alarmInCount = getIntent().getIntExtra("alarmInCount", 0);
		alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
		netInfo = (CFG_NET_MONITOR_ABORT_INFO) getIntent().getSerializableExtra("alamrNetInfo");

		selectedChannel = getIntent().getIntExtra("chooseChannel", 0);
		deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);

		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
		// Only the slide-out animation hides the panel, and only when it ends, so the panel stays
		// visible while it slides away. toggleDetail makes it visible before the slide-in starts.
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				detailPanel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Every value comes from the current netInfo. channel only picks the channel label and
	 * alarmInIndex only the alarm-in label, so changing the alarm input redraws the same data
	 * under a new label.
	 */
	private void showConfig(int channel, int alarmInIndex) {

		CFG_ALARM_MSG_HANDLE handle = netInfo.stuEventHandler;

		channelText.setText(channelNames[channel]);
		// 初始化翻转按钮
		setSwitch(startupImage, netInfo.bEnable);

		// Index 2 becomes " 03". Locale.US keeps the digits ASCII whatever the device locale.
		alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmInIndex + 1));

		String unitSec = getString(R.string.remote_second);

		detectText.setText("");
		dejitterText.setText(String.valueOf(handle.nEventLatch) + unitSec);

		// Nothing shows the flash rows again once they are hidden here.
		if (flashLightEnabled) {
			setSwitch(flashImage, handle.bFlashEnable);
			flashDelayText.setText(handle.nFlashLatch + unitSec);
		} else {
			flashLayout.setVisibility(View.GONE);
			flashDelayLayout.setVisibility(View.GONE);
		}

		setSwitch(recordImage, handle.bRecordEnable);
		recordDelayText.setText(handle.nRecordLatch + unitSec);

		// The mask becomes a list of channel numbers, which showRecordChannels uses directly as
		// indexes into channelNames.
		int[] record = BitMaskUtil.toChannels(handle.dwRecordMask);
		showRecordChannels(record);

		setSwitch(alarmOutImage, handle.bAlarmOutEn);
		alarmOutDelayText.setText(handle.nAlarmOutLatch + unitSec);

		int[] alarm = BitMaskUtil.toChannels(handle.dwAlarmOutMask);
		showAlarmOutChannels(alarm);

		int[] snap = BitMaskUtil.toChannels(handle.dwSnapshot);
		showSnapChannels(snap);

		setSwitch(snapImage, handle.bSnapshotEn);
	}

	private enum ActivityState {
		Pause, Resume
	}

	/**
	 * What 100 redraws with arg1 as the channel and arg2 as the alarm-in index, while 101 hides
	 * rows. Messages sent during onCreate run only after initViews has bound the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 100:
				int channelIndex = msg.arg1;
				int alarmIndex = msg.arg2;
				showConfig(channelIndex, alarmIndex);
				break;
			case 101:
				hideUnusedRows();
				break;
			default:
				break;
			}
		};

	};

	/**
	 * The tag string is the real state. toggleSwitch and saveConfig read it, and setSelected only
	 * changes the drawable.
	 */
	private void setSwitch(ImageView img, boolean status) {
		if (status) {// 开
			img.setTag("on");
			img.setSelected(true);
		} else {
			img.setTag("off");
			img.setSelected(false);
		}
	}

	/**
	 * Parses the form openDetect writes, "mask HH:MM:SS-HH:MM:SS". For example, "1
	 * 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. A string with no space, dash
	 * or colon throws ArrayIndexOutOfBoundsException, and a non-number throws
	 * NumberFormatException.
	 */
	private void parseTimeSection(String str, CFG_TIME_SECTION timeSection) {
		String[] strSplit = str.split(" ");
		timeSection.dwRecordMask = Integer.parseInt(strSplit[0]);
		String[] times = strSplit[1].split("-");
		String[] startTimes = times[0].split(":");
		String[] endTimes = times[1].split(":");
		timeSection.nBeginHour = Integer.parseInt(startTimes[0]);
		timeSection.nBeginMin = Integer.parseInt(startTimes[1]);
		timeSection.nBeginSec = Integer.parseInt(startTimes[2]);
		timeSection.nEndHour = Integer.parseInt(endTimes[0]);
		timeSection.nEndMin = Integer.parseInt(endTimes[1]);
		timeSection.nEndSec = Integer.parseInt(endTimes[2]);
	}

	/**
	 * The list is a 7-by-6 grid in row-major order, so section [2][3] is entry 15. It needs at
	 * least 42 entries, and it overwrites the existing section objects in place.
	 */
	private void parseTimeSections(ArrayList<String> timeList) {
		CFG_ALARM_MSG_HANDLE handle = netInfo.stuEventHandler;
		CFG_TIME_SECTION[][] timeSection = handle.stuTimeSection.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				parseTimeSection(timeList.get(i * 6 + j), timeSection[i][j]);
			}
		}
	}

	/**
	 * Channel numbers past the end of channelNames are skipped without a word. Each name that is
	 * kept is followed by a space.
	 */
	private void showRecordChannels(int[] record) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < record.length; i++) {
			int ch = record[i];
			if (ch < channelNames.length) {
				sb.append(channelNames[ch] + " ");
			}
		}
		recordChannelText.setText(sb.toString());
	}

	/**
	 * Can run twice, once from exit and again from onDestroy. Receiver removal is guarded by the
	 * null check in unregisterDisconnectReceiver.
	 */
	private void cleanup() {
		NetAbortConfigManager.getInstance().setListener(null);
		configHelper.release();
		releaseResources();
		unregisterDisconnectReceiver();
	}

	/**
	 * The request codes passed here are the ones onActivityResult switches on: 102 is time
	 * sections, 103 to 106 are delays, and 108 to 112 are choosers.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outline);
		ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
		imageView.setBackgroundResource(R.drawable.title_btn_back);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		imageView = (ImageView) findViewById(R.id.title_right_image);
		imageView.setBackgroundResource(R.drawable.title_save_btn);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});

		channelText = (TextView) findViewById(R.id.alarm_channel);

		channelLayout = findViewById(R.id.alarm_channel_layout);
		channelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(108);
			}
		});

		startupImage = (ImageView) findViewById(R.id.alarm_startup);
		startupLayout = findViewById(R.id.alarm_startup_layout);
		startupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(startupImage);
			}
		});

		detailImage = (ImageView) findViewById(R.id.alarm_detail);
		detailLayout = findViewById(R.id.alarm_detail_layout);
		detailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetail();
			}
		});

		detailPanel = findViewById(R.id.alarm_detail_parent);

		alarmInText = (TextView) findViewById(R.id.alarm_in);
		alarmInLayout = findViewById(R.id.alarm_in_layout);
		alarmInLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(110);
			}
		});

		detectText = (TextView) findViewById(R.id.alarm_detect);
		detectLayout = findViewById(R.id.alarm_detect_layout);
		detectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetect();
			}
		});
		// The detect row, and the dejitter and sensor rows below it, start hidden. Nothing in this
		// class makes them visible again.
		detectLayout.setBackgroundResource(R.color.colour_title_background_n);
		detectLayout.setVisibility(View.GONE);

		dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		dejitterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Upper bound for DelaySettingActivity: 100 when dvrType is 20, otherwise 600,
				// with a lower bound of 0.
				int max = 20 == dvrType ? 100 : 600;
				int currentVal = netInfo.stuEventHandler.nEventLatch;
				startDelaySetting(103, currentVal, 0, max, getString(R.string.remote_dejitter));
			}
		});
		dejitterLayout.setVisibility(View.GONE);

		sensorImage = (ImageView) findViewById(R.id.alarm_sensor);
		sensorLayout = findViewById(R.id.alarm_sensor_layout);
		sensorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(sensorImage);
			}
		});
		sensorLayout.setVisibility(View.GONE);

		flashImage = (ImageView) findViewById(R.id.alarm_flash_light);
		flashLayout = findViewById(R.id.alarm_flashlight_layout);
		flashLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(flashImage);
			}
		});

		flashDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		flashDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		flashDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentVal = netInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays are bounded 10 to 300, and the alarm-out delay below is
				// bounded 0 to 300.
				startDelaySetting(104, currentVal, 10, 300, getString(R.string.remote_delay));
			}
		});

		recordImage = (ImageView) findViewById(R.id.alarm_record);
		recordLayout = findViewById(R.id.alarm_record_layout);
		recordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(recordImage);
			}
		});

		recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
		recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		recordDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int currentVal = netInfo.stuEventHandler.nRecordLatch;
				startDelaySetting(105, currentVal, 10, 300, getString(R.string.remote_delay));
			}
		});

		recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		recordChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(109);
			}
		});

		alarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
		alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		alarmOutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(alarmOutImage);
			}
		});

		alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
		alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		alarmOutDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentVal = netInfo.stuEventHandler.nAlarmOutLatch;
				startDelaySetting(106, currentVal, 0, 300, getString(R.string.remote_delay));
			}
		});

		alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		alarmOutChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(111);
			}
		});

		snapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		snapChannelText = (TextView) findViewById(R.id.snap_channel);
		snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		snapLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(snapImage);
			}
		});
		snapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		snapChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(112);
			}
		});
		// channelNames is already set because initConfig runs before initViews. It stays null when
		// deviceInfo was missing. With a single channel there is nothing to choose, so the snap
		// chooser row is hidden.
		if (channelNames != null && channelNames.length == 1) {
			snapChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A count of 3 gives " 01", " 02" and " 03" after the label. A count of 0 gives an empty
	 * array.
	 */
	private void buildAlarmInNames(int count) {
		String name = getString(R.string.remote_alarm_in);
		alarmInNames = new String[count];
		for (int i = 0; i < count; i++) {
			String number = String.format(Locale.US, " %02d", i + 1);
			alarmInNames[i] = name + number;
		}
	}

	/**
	 * Names are built from the given channels only if initConfig left alarmOutNames null, which
	 * happens when alarmOutCount was 0. If channels is empty too, names stay null and the text is
	 * left as it was.
	 */
	private void showAlarmOutChannels(int[] channels) {
		if (alarmOutNames == null) {
			buildAlarmOutNames(channels);
		}
		if (alarmOutNames != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < channels.length; i++) {
				int ch = channels[i];
				if (ch < alarmOutNames.length) {
					sb.append(alarmOutNames[ch] + " ");
				}
			}
			alarmOutChannelText.setText(sb.toString());
		}
	}

	/**
	 * Reads the tag like toggleSwitch does, but also slides the detail panel in or out.
	 */
	private void toggleDetail() {
		if (detailImage.getTag().equals("off")) {
			detailImage.setTag("on");
			detailImage.setSelected(true);
			detailPanel.setVisibility(View.VISIBLE);
			detailPanel.startAnimation(slideInAnimation);
		} else {
			detailImage.setTag("off");
			detailImage.setSelected(false);
			detailPanel.startAnimation(slideOutAnimation);
		}
	}

	/**
	 * Only codes 108 and 110 pass type 100 with the one current index. Codes 109, 111 and 112 pass
	 * every channel decoded from the matching mask. Any other code sends null arrays.
	 */
	private void startChannelChoose(int requestCode) {
		Intent intent = new Intent();
		int[] useful = null;
		String[] names = null;
		CFG_ALARM_MSG_HANDLE handle = netInfo.stuEventHandler;
		switch (requestCode) {
		case 108:
			intent.putExtra("type", 100);
			useful = new int[] { selectedChannel };
			names = channelNames;
			break;
		case 109:
			useful = BitMaskUtil.toChannels(handle.dwRecordMask);
			names = channelNames;
			break;
		case 110:
			intent.putExtra("type", 100);
			useful = new int[] { selectedAlarmIn };
			names = alarmInNames;
			break;
		case 111:
			useful = BitMaskUtil.toChannels(handle.dwAlarmOutMask);
			names = alarmOutNames;
			break;
		case 112:
			useful = BitMaskUtil.toChannels(handle.dwSnapshot);
			names = channelNames;
			break;
		}
		intent.putExtra("usefulChannel", useful);
		intent.putExtra("channelNames", names);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Names use the channel numbers themselves, not positions, so {1, 2} gives " 01" and " 02". An
	 * empty array leaves the previous alarmOutNames unchanged.
	 */
	private void buildAlarmOutNames(int[] channels) {
		int count = channels.length;
		if (count > 0) {
			String name = getString(R.string.fun_alarm_out);
			alarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				String number = String.format(Locale.US, " %02d", channels[i]);
				alarmOutNames[i] = name + number;
			}
		}
	}

	/**
	 * Flattens the 42 sections row-major into strings that parseTimeSections reads back when code
	 * 102 returns. A section with mask 3 covering a full day becomes "3 00:00:00-23:59:59".
	 */
	private void openDetect() {
		ArrayList<String> times = new ArrayList<String>();
		CFG_TIME_SECTION[][] timeSection = netInfo.stuEventHandler.stuTimeSection.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", timeSection[i][j].dwRecordMask,
						timeSection[i][j].nBeginHour, timeSection[i][j].nBeginMin, timeSection[i][j].nBeginSec,
						timeSection[i][j].nEndHour, timeSection[i][j].nEndMin, timeSection[i][j].nEndSec));
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", times);
		startActivityForResult(intent, 102);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(R.layout.alarm_motion_config);
		initConfig();
		initViews();
		// Listens for the "disconnect" broadcast. The receiver unregisters itself after the first
		// one, or in cleanup.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("disconnect");
		disconnectReceiver = new DisconnectReceiver();
		registerReceiver(disconnectReceiver, intentFilter);
	}

	/**
	 * With no deviceInfo only a toast appears. channelNames and the name arrays stay null and no
	 * redraw is posted.
	 */
	private void initConfig() {

		if (deviceInfo == null) {

			showToast(R.string.common_msg_connect_timeout);

		} else {

			if (alarmInCount.intValue() > 1) {
				hasMultipleAlarmIn = true;
			} else {
				hasMultipleAlarmIn = false;
			}

			// Posted, not run directly, so it runs after initViews has found the rows it hides.
			handler.sendEmptyMessage(101);

			int[] alarmOutChannel = new int[alarmOutCount];
			for (int i = 0; i < alarmOutCount; i++) {
				alarmOutChannel[i] = i + 1; // 报警输出通道号从1开始
			}
			buildAlarmInNames(alarmInCount);
			buildAlarmOutNames(alarmOutChannel);
			// 获取到设备通道列表
			channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
			// The first load draws the config passed in the intent without asking the device.
			loadConfig(selectedChannel, 0, true);

		}
	}

	/**
	 * Guards activityState and disconnected, which both the receiver and the pause and resume
	 * callbacks touch.
	 */
	private byte[] lock = new byte[1];

	/**
	 * With isOnCreate the current netInfo is drawn at once and the device is never queried, and
	 * only this path maps channel -1 to 0. Otherwise a progress dialog opens, and
	 * onGetConfigResult delivers the result and closes it.
	 */
	private void loadConfig(int channel, int alarmInChannel, boolean isOnCreate) {
		if (isOnCreate) {
			Message message = new Message();
			message.what = 100;
			message.arg1 = channel == -1 ? 0 : channel;
			message.arg2 = alarmInChannel;
			if (!netInfo.stuEventHandler.abFlashEn) {
				flashLightEnabled = false;
			}
			handler.sendMessage(message);
			return;
		} else {
			showProgressDialog(R.string.common_msg_wait, false);
		}
		// 从设备加载
		NetAbortConfigManager.getInstance().getConfig(deviceInfo, channel);
	}

	/**
	 * Only the five switch states are copied here. Delays, masks and time sections were already
	 * written into netInfo as each helper screen returned. onSaveConfigResult closes the dialog.
	 */
	private void saveConfig() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE handle = netInfo.stuEventHandler;
		// 更改启用状态
		netInfo.bEnable = startupImage.getTag().equals("on");
		handle.bFlashEnable = flashImage.getTag().equals("on");
		handle.bRecordEnable = recordImage.getTag().equals("on");
		handle.bAlarmOutEn = alarmOutImage.getTag().equals("on");
		handle.bSnapshotEn = snapImage.getTag().equals("on");
		NetAbortConfigManager.getInstance().setConfig(deviceInfo, selectedChannel, netInfo);
	}

	/**
	 * id becomes the request code, so the returned delay is stored in the field that
	 * onActivityResult maps to it.
	 */
	private void startDelaySetting(int id, int delay, int min, int max, String title) {
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", title);
		startActivityForResult(intent, id);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Any tag other than "off" counts as on and is switched off.
	 */
	private void toggleSwitch(ImageView img) {
		if (img.getTag().equals("off")) {
			img.setTag("on");
			img.setSelected(true);
		} else {
			img.setTag("off");
			img.setSelected(false);
		}
	}

	/**
	 * Cancelled results change nothing. For codes 103 to 106 a RESULT_OK with no data stores a
	 * delay of 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			String unit = getString(R.string.remote_second);
			int delay = 0;
			if (data != null) {
				delay = data.getIntExtra("delay", 0);
			}

			CFG_ALARM_MSG_HANDLE handle = netInfo.stuEventHandler;
			switch (requestCode) {
			case 102:
				if (data != null) {
					ArrayList<String> timeList = data.getStringArrayListExtra("time");
					parseTimeSections(timeList);
				}
				break;
			case 103:
				dejitterText.setText(delay + unit);
				handle.nEventLatch = delay;
				break;
			case 104:
				flashDelayText.setText(delay + unit);
				handle.nFlashLatch = delay;
				break;
			case 105:
				recordDelayText.setText(delay + unit);
				handle.nRecordLatch = delay;
				break;
			case 106:
				alarmOutDelayText.setText(delay + unit);
				handle.nAlarmOutLatch = delay;
				break;
			case 108:
				if (data != null) {
					// Changing channel reloads that channel's config from the device and shows a
					// progress dialog; the result arrives in onGetConfigResult, which makes it the
					// selected channel only once it has loaded.
					loadConfig(data.getIntExtra("channelNum", 0), selectedAlarmIn, false);
				}
				break;
			case 109:
				if (data != null) {
					int[] useful = data.getIntArrayExtra("usefulChannel");
					// The chosen channels are merged into a new mask with the current mask passed
					// in. The matching ab flag is set only when at least one channel was chosen,
					// and an empty choice leaves it as it was.
					handle.dwRecordMask = BitMaskUtil.toMask(useful, handle.dwRecordMask);
					if (useful.length > 0) {
						handle.abRecordMask = true;
					}
					showRecordChannels(useful);
				}
				break;
			case 110:
				if (data != null) {
					int channel = data.getIntExtra("channelNum", 0);
					// The returned index is used as is into alarmInNames, and the redraw uses the
					// same netInfo.
					alarmInText.setText(alarmInNames[channel]);
					selectedAlarmIn = channel;
					showConfig(selectedChannel, selectedAlarmIn);
				}
				break;
			case 111:
				if (data != null) {
					int[] useful = data.getIntArrayExtra("usefulChannel");
					handle.dwAlarmOutMask = BitMaskUtil.toMask(useful, handle.dwAlarmOutMask);
					if (useful.length > 0) {
						handle.abAlarmOutMask = true;
					}
					showAlarmOutChannels(useful);
				}
				break;
			case 112:
				if (data != null) {
					int[] useful = data.getIntArrayExtra("usefulChannel");
					handle.dwSnapshot = BitMaskUtil.toMask(useful, handle.dwSnapshot);
					if (useful.length > 0) {
						handle.abSnapshot = true;
					}
					showSnapChannels(useful);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Same rule as showRecordChannels: out-of-range channel numbers are dropped.
	 */
	private void showSnapChannels(int[] snap) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < snap.length; i++) {
			int ch = snap[i];
			if (ch < channelNames.length) {
				sb.append(channelNames[ch] + " ");
			}
		}
		snapChannelText.setText(sb.toString());
	}

	@Override
	protected void onDestroy() {
		cleanup();
		super.onDestroy();
	}

	/**
	 * Back goes through exit so that cleanup and the back transition run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		cleanup();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	/**
	 * With at most one alarm input, the channel, record-channel and alarm-out-channel rows are
	 * hidden. The record-delay row becomes the last row and takes the last-item background.
	 */
	private void hideUnusedRows() {
		if (!hasMultipleAlarmIn) {
			channelLayout.setVisibility(View.GONE);
			recordChannelLayout.setVisibility(View.GONE);
			recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			alarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	private void releaseResources() {

	}

	/**
	 * Nulling the field stops a second unregisterReceiver call when cleanup runs again after the
	 * receiver has already removed itself.
	 */
	private void unregisterDisconnectReceiver() {
		if (disconnectReceiver != null) {
			unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	}

	/**
	 * While the screen is paused, the dialog is put off through the disconnected flag until
	 * onResume. The receiver removes itself after the first disconnect, so at most one dialog
	 * comes from it.
	 */
	private class DisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("disconnect")) {
				synchronized (lock) {
					if (activityState == ActivityState.Pause) {
						// 暂停state时，禁止显示
						disconnected = true;
					} else {
						showErrorDialog(R.string.dev_state_disconnected, true);
					}
				}
				unregisterDisconnectReceiver();
			}
		}

	}

	private ActivityState activityState;
	private boolean disconnected = false;

	@Override
	protected void onPause() {
		synchronized (lock) {
			activityState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * The dialog put off while paused is shown here. The listener is registered again on every
	 * resume because cleanup clears it.
	 */
	@Override
	protected void onResume() {
		synchronized (lock) {
			activityState = ActivityState.Resume;
			if (disconnected) {
				disconnected = false;
				showErrorDialog(R.string.dev_state_disconnected, true);
			}
		}
		// 重新设置监听结果回调函数
		NetAbortConfigManager.getInstance().setListener(this);
		super.onResume();
	}

	/**
	 * Posted to the UI thread, and skipped when finishing. The dialog cannot be cancelled, so only
	 * its button closes it; with finish set that button also leaves the screen. An exception from
	 * showing it is logged, not thrown.
	 */
	private void showErrorDialog(final int msgId, final boolean finish) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(AlarmIpcOutlineActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(msgId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										if (finish) {
											exit();
										}
									}
								}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * dismissProgressDialog runs on both paths. On success the new config replaces netInfo, its
	 * channel becomes the selected one and a -1 channel becomes 0 before the redraw is posted
	 * through the handler; on failure the previous channel and config stay.
	 */
	@Override
	public void onGetConfigResult(int error, LoginHandle loginHandle, Integer channel, Integer index,
			CFG_NET_MONITOR_ABORT_INFO cfg) {
		if (error == 0) {
			dismissProgressDialog();
			netInfo = cfg;
			if (!netInfo.stuEventHandler.abFlashEn) {
				flashLightEnabled = false;
			}
			Message message = new Message();
			selectedChannel = channel;
			if (selectedChannel == -1) {
				selectedChannel = 0;
			}
			message.what = 100;
			message.arg1 = selectedChannel;
			message.arg2 = selectedAlarmIn;
			handler.sendMessage(message);
		} else {
			dismissProgressDialog();
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}

	/**
	 * Called after saveConfig. The dialog closes whether or not the save worked, and only an error
	 * of 0 counts as success.
	 */
	@Override
	public void onSaveConfigResult(int error) {
		dismissProgressDialog();
		if (error == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}
}
