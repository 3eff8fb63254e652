/*
 * Shows and edits the alarm-input configuration (a CFG_ALARMIN_INFO) for one device, which arrives
 * as an intent extra and can be reloaded from the device through ConfigManager. onCreate reads the
 * extras, builds the display names and posts messages to the main-thread handler; the handler
 * later draws every row from mCFG_ALARMIN_INFO with showEventConfig. Each row opens a sub-screen
 * with startActivityForResult under a numeric request code, and onActivityResult writes the
 * returned value straight into the shared struct. saveConfig copies the switch states into the
 * same struct and sends it. The ConfigListener callbacks, registered in onResume, report load and
 * save results, and a one-shot "disconnect" broadcast ends the screen through a dialog.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmmotion;

import android.annotation.SuppressLint;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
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

public class AlarmMotionActivity extends BaseActivity implements
		ConfigManager.ConfigListener {

	/**
	 * Foreground state that DisconnectReceiver checks, so a dialog is never shown while the screen
	 * is paused.
	 */
	private enum ActivityState {
		Pause, Resume
	}

	/**
	 * The single config being edited; every display method reads it and every result handler
	 * writes into it, so saveConfig sends all edits at once.
	 */
	private CFG_ALARMIN_INFO mCFG_ALARMIN_INFO;
	/**
	 * Display labels for the alarm inputs, indexed from 0 and numbered from 1 ("label 01", "label
	 * 02", and so on).
	 */
	private String mAlarmInNum[];
	/**
	 * Alarm-out labels, indexed by position in the channel array they were built from; stays null
	 * when that array is empty.
	 */
	private String mAlarmOutNum[];
	private boolean mIsMultiAlarmIn = true;
	private String mChannelNames[];
	private AlarmConfigHelper mCfgHelper;

	private DeviceInfo mDeviceInfo;
	/**
	 * Alarm channel whose config is shown and saved; a device value of -1 is stored as 0.
	 */
	private int mChannel = 0;
	/**
	 * Alarm-input row picked with request code 110; it is kept across config reloads.
	 */
	private int mAlarmInIndex = 0;
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	private int mDeviceID;
	private int mDeviceType;
	/**
	 * Whether the flash-light rows are shown; it is cleared when the loaded config has abFlashEn
	 * false and is not set back anywhere in this class.
	 */
	private boolean mFlashLightInfo = true;

	private DisconnectReceiver mReceiver;
	/**
	 * Set when a disconnect arrives while paused, so onResume can show the dialog instead.
	 */
	private boolean mDisconnectPending = false;

	private ActivityState mActivityState;
	/**
	 * One-byte array used only as a monitor guarding mActivityState and mDisconnectPending.
	 */
	private byte[] mStateLock = new byte[1];

	/**
	 * Must run before setContentView and loadConfig, because both rely on the helper, device info
	 * and animations set here; the "alarmMotionInfo" extra must be present, since its channel is
	 * read at once.
	 */
	private void readIntentExtras() {
		AppUtils.initAppData(this);
		mCfgHelper = new AlarmConfigHelper();
		mFlashLightInfo = getIntent().getBooleanExtra("flashLightInfo", true);
		mDeviceID = getIntent().getIntExtra("deviceId", -1);
		mDeviceType = getIntent().getIntExtra("dvrType", 0);
		mAlarmInCount = getIntent().getIntExtra("alarmInCount", 0);
		mAlarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
		mCFG_ALARMIN_INFO = (CFG_ALARMIN_INFO) getIntent()
				.getSerializableExtra("alarmMotionInfo");
		mChannel = mCFG_ALARMIN_INFO.nChannelID;
		mDeviceInfo = DeviceManager.getInstance().getDeviceById(mDeviceID);

		mSlideIn = AnimationUtils.loadAnimation(this,
				R.anim.push_top_in2);
		mSlideOut = AnimationUtils.loadAnimation(this,
				R.anim.push_top_out2);
		// The panel is hidden only after the slide-out ends, so it stays visible while it animates
		// away; toggleDetail relies on this.
		mSlideOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDetailPanel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The tag string "on"/"off" is the state that saveConfig reads back; the selected flag only
	 * drives the drawable.
	 */
	private void setSwitch(ImageView s, boolean on) {
		if (on) {
			s.setTag("on");
			s.setSelected(true);
		} else {
			s.setTag("off");
			s.setSelected(false);
		}
	}

	/**
	 * Expects a tag already set by setSwitch; any tag other than "off" counts as on and flips to
	 * off.
	 */
	private void toggleSwitch(ImageView s) {
		if (s.getTag().equals("off")) {
			s.setTag("on");
			s.setSelected(true);
		} else {
			s.setTag("off");
			s.setSelected(false);
		}
	}

	/**
	 * Channel numbers index into mAlarmOutNum, and numbers past its end are dropped; for example,
	 * channels [0, 2] with two labels show only the label at position 0. Labels are built lazily
	 * here when loadConfig did not build them.
	 */
	private void showAlarmOutChannels(int alarmOutChannels[]) {
		if (mAlarmOutNum == null) {
			initAlarmOutNames(alarmOutChannels);
		}
		if (mAlarmOutNum != null) {
			StringBuffer alarmOutChannelsStr = new StringBuffer();
			for (int i = 0; i < alarmOutChannels.length; i++) {
				if (alarmOutChannels[i] < mAlarmOutNum.length) {
					alarmOutChannelsStr.append(mAlarmOutNum[alarmOutChannels[i]]
							+ " ");
				}
			}
			mOutChannelTextView.setText(alarmOutChannelsStr.toString());
		}
	}

	/**
	 * Maps snapshot channel indices to camera names, skipping any index past the name list; each
	 * name is followed by a space.
	 */
	private void showSnapChannels(int snapChannels[]) {
		StringBuffer snapChannelsStr = new StringBuffer();
		for (int i = 0; i < snapChannels.length; i++) {
			if (snapChannels[i] < mChannelNames.length) {
				snapChannelsStr.append(mChannelNames[snapChannels[i]] + " ");
			}
		}
		mSnapChannelTextView.setText(snapChannelsStr.toString());
	}

	private void showRecordChannels(int[] recordChannels) {
		StringBuffer recordChannelsStr = new StringBuffer();
		for (int i = 0; i < recordChannels.length; i++) {
			if (recordChannels[i] < mChannelNames.length) {
				recordChannelsStr.append(mChannelNames[recordChannels[i]]
						+ " ");
			}
		}
		mRecordChannelTextView.setText(recordChannelsStr.toString());
	}

	/**
	 * Redraws every row from mCFG_ALARMIN_INFO; it runs from the handler after a load and directly
	 * after an alarm-input choice.
	 */
	private void showEventConfig(int channelId, int alarmInIndex) {
		CFG_ALARM_MSG_HANDLE stuEventHandler = mCFG_ALARMIN_INFO.stuEventHandler;
		mAlarmChannelTextView.setText(mAlarmInNum[channelId]);
		setSwitch(mStartUpSwitch, mCFG_ALARMIN_INFO.bEnable);
		// The input index is shown from 1, so index 0 reads as " 01".
		mAlarmInTextview.setText(this.getString(R.string.remote_alarm_in)
				+ String.format(Locale.US, " %02d", alarmInIndex + 1));
		mDetectTextView.setText("");
		String s = this.getString(R.string.remote_second);
		mDejitterTextView.setText(String.valueOf(stuEventHandler.nEventLatch)
				+ s);
		// nAlarmType 1 turns the sensor switch on; saveConfig writes 1 or 0 back from the same
		// switch.
		boolean bSensor = mCFG_ALARMIN_INFO.nAlarmType == 1 ? true : false;
		setSwitch(mSensorSwitch, bSensor);
		if (mFlashLightInfo) {
			setSwitch(mFlashLightSwitch, stuEventHandler.bFlashEnable);
			mFlashLightDelayTextView.setText(stuEventHandler.nFlashLatch + s);
		} else {
			mFlashLightLayout.setVisibility(View.GONE);
			mFlashLightDelayLayout.setVisibility(View.GONE);
		}
		setSwitch(mRecordSwitch, stuEventHandler.bRecordEnable);
		mRecordDelayTextView.setText(stuEventHandler.nRecordLatch + s);
		// Bit masks become channel-index arrays through BitMaskUtil before being shown;
		// onActivityResult does the reverse with toMask.
		int recordChannel[] = BitMaskUtil.toChannels(stuEventHandler.dwRecordMask);
		showRecordChannels(recordChannel);

		setSwitch(mAlarmOutSwitch, stuEventHandler.bAlarmOutEn);
		mAlarmOutDelayTextView.setText(stuEventHandler.nAlarmOutLatch + s);
		int alarmOutChannels[] = BitMaskUtil.toChannels(stuEventHandler.dwAlarmOutMask);
		showAlarmOutChannels(alarmOutChannels);
		int snapChannels[] = BitMaskUtil.toChannels(stuEventHandler.dwSnapshot);
		showSnapChannels(snapChannels);
		setSwitch(mSnapSwitch, stuEventHandler.bSnapshotEn);
	}

	private void parseTimeSection(String timetable, CFG_TIME_SECTION section) {
		String timeSection[] = timetable.split(" ");
		section.dwRecordMask = Integer.parseInt(timeSection[0]);
		String times[] = timeSection[1].split("-");
		String beginTime[] = times[0].split(":");
		String endTime[] = times[1].split(":");
		section.nBeginHour = Integer.parseInt(beginTime[0]);
		section.nBeginMin = Integer.parseInt(beginTime[1]);
		section.nBeginSec = Integer.parseInt(beginTime[2]);
		section.nEndHour = Integer.parseInt(endTime[0]);
		section.nEndMin = Integer.parseInt(endTime[1]);
		section.nEndSec = Integer.parseInt(endTime[2]);
	}

	/**
	 * Reads 42 strings in row-major order (7 rows of 6), the same order openDetectShow uses to
	 * build them, and fills the sections in place.
	 */
	private void parseTimeSections(ArrayList<String> timetables) {
		CFG_TIME_SECTION s[][] = mCFG_ALARMIN_INFO.stuTimeSection;
		int index = 0;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				parseTimeSection(timetables.get(index++), s[i][j]);
			}
		}
	}

	/**
	 * Posted to the UI thread and skipped once the activity is finishing; it cannot be cancelled,
	 * so the user must press confirm, and with finish true the confirm button also leaves the
	 * screen.
	 */
	private void showErrorDialog(final int msg, final boolean finish) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(AlarmMotionActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (finish) {
													exitActivity();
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
	 * For a count of 3 this gives the labels 01, 02 and 03 after the label string; a count of 0
	 * gives an empty array.
	 */
	private void initAlarmInNames(int alarmInCount) {
		String s = this.getString(R.string.remote_alarm_in);
		mAlarmInNum = new String[alarmInCount];
		for (int i = 0; i < alarmInCount; i++) {
			mAlarmInNum[i] = s + String.format(Locale.US, " %02d", i + 1);
		}
	}

	/**
	 * Labels use the channel numbers passed in, not their positions; loadConfig passes 1..count,
	 * so position 0 is labelled " 01".
	 */
	private void initAlarmOutNames(int alarmOutChannels[]) {
		int len = alarmOutChannels.length;
		if (len > 0) {
			String s = this.getString(R.string.fun_alarm_out);
			mAlarmOutNum = new String[len];
			for (int i = 0; i < len; i++) {
				mAlarmOutNum[i] = s
						+ String.format(Locale.US, " %02d", alarmOutChannels[i]);
			}
		}
	}

	/**
	 * With bUseCurrent false the config is fetched from the device and the screen waits for
	 * onGetConfigResult; with true the current struct is redrawn through the handler, which also
	 * applies the flash-light check.
	 */
	private void loadAlarmConfig(int channelId, int alarmInIndex,
			boolean bUseCurrent) {
		if (!bUseCurrent) {
			showProgressDialog(R.string.common_msg_wait, false);
			ConfigManager.getInstance().requestConfig(mDeviceInfo, channelId);
		} else {
			boolean bFlashEn = mCFG_ALARMIN_INFO.stuEventHandler.abFlashEn;
			if (!bFlashEn) {
				mFlashLightInfo = false;
			}

			Message msg = new Message();
			// A channel of -1 is shown, and saved, as channel 0.
			channelId = mChannel = channelId == -1 ? 0 : channelId;
			msg.what = AlarmConfigHandlerType.Alarm_Reflash;
			msg.arg1 = channelId;
			msg.arg2 = alarmInIndex;
			handler.sendMessage(msg);
		}
	}

	/**
	 * With no device the screen only shows a toast, and the name arrays and channel names stay
	 * null.
	 */
	private void loadConfig() {

		if (mDeviceInfo == null) {
			showToast(R.string.common_msg_connect_timeout);
			return;
		}
		// More than one alarm input counts as multi-input; with one or none, hideAlarmOutViews
		// removes the channel-choice rows.
		if (mAlarmInCount > 1) {
			this.mIsMultiAlarmIn = true;
		} else {
			this.mIsMultiAlarmIn = false;
		}

		// Posted before the refresh message from loadAlarmConfig, so rows are hidden before the
		// first draw; both run only after onCreate returns, when initViews has already found the
		// views.
		handler.sendEmptyMessage(AlarmConfigHandlerType.Hide_AlarmOut);

		// Alarm-out channels are numbered from 1; a count of 2 gives [1, 2].
		int[] alarmOutChannels = new int[mAlarmOutCount];
		for (int i = 0; i < mAlarmOutCount; i++) {
			alarmOutChannels[i] = i + 1;
		}
		initAlarmInNames(mAlarmInCount);
		initAlarmOutNames(alarmOutChannels);
		mChannelNames = ChannelManager.getInstance().getChannelNames(mDeviceID)
				.toArray(new String[0]);
		loadAlarmConfig(mChannel, 0, true);
	}

	/**
	 * The sub-screen gets the current value and its allowed range, and returns "delay" under the
	 * same request code to onActivityResult.
	 */
	private void startDelaySetting(int requestCode, int delay, int min,
			int max, String title) {
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", title);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Request codes: 108 picks the alarm channel, 110 the alarm input, 109 record channels, 111
	 * alarm-out channels and 112 snapshot channels. The first two send type 100 and a one-element
	 * current choice; the others send the current mask as indices. Any other code sends null
	 * arrays.
	 */
	private void startChannelChoose(int requestCode) {
		Intent intent = new Intent();
		int usefulChannel[] = null;
		String channels[] = null;

		CFG_ALARM_MSG_HANDLE alarmHandler = mCFG_ALARMIN_INFO.stuEventHandler;
		switch (requestCode) {
		case 108:
			intent.putExtra("type", 100);
			usefulChannel = new int[] { mChannel };
			channels = mAlarmInNum;
			break;
		case 110:
			intent.putExtra("type", 100);
			usefulChannel = new int[] { mAlarmInIndex };
			channels = mAlarmInNum;
			break;
		case 109:
			usefulChannel = BitMaskUtil.toChannels(alarmHandler.dwRecordMask);
			channels = mChannelNames;
			break;
		case 111:
			usefulChannel = BitMaskUtil.toChannels(alarmHandler.dwAlarmOutMask);
			channels = mAlarmOutNum;
			break;
		case 112:
			usefulChannel = BitMaskUtil.toChannels(alarmHandler.dwSnapshot);
			channels = mChannelNames;
			break;
		}
		intent.putExtra("usefulChannel", usefulChannel);
		intent.putExtra("channelNames", channels);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);

	}

	/**
	 * Serialises the 7x6 schedule into 42 strings that parseTimeSection can read back once code
	 * 102 returns.
	 */
	private void openDetectShow() {
		ArrayList<String> timeTable = new ArrayList<String>();
		CFG_TIME_SECTION s[][] = mCFG_ALARMIN_INFO.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				timeTable.add(String.format(Locale.US,
						"%d %02d:%02d:%02d-%02d:%02d:%02d", s[i][j].dwRecordMask,
						s[i][j].nBeginHour, s[i][j].nBeginMin, s[i][j].nBeginSec,
						s[i][j].nEndHour, s[i][j].nEndMin, s[i][j].nEndSec));
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", timeTable);
		startActivityForResult(intent, 102);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Only the switch states are copied here, since latches, masks and the schedule were already
	 * written into the struct by onActivityResult; the outcome arrives in onSaveConfigResult.
	 */
	private void saveConfig() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE alarmHandler = mCFG_ALARMIN_INFO.stuEventHandler;
		mCFG_ALARMIN_INFO.bEnable = mStartUpSwitch.getTag().equals("on");
		mCFG_ALARMIN_INFO.nAlarmType = mSensorSwitch.getTag().equals("on") ? 1
				: 0;
		alarmHandler.bFlashEnable = mFlashLightSwitch.getTag().equals("on");
		alarmHandler.bRecordEnable = mRecordSwitch.getTag().equals("on");
		alarmHandler.bAlarmOutEn = mAlarmOutSwitch.getTag().equals("on");
		alarmHandler.bSnapshotEn = mSnapSwitch.getTag().equals("on");
		ConfigManager.getInstance().saveConfig(mDeviceInfo, mChannel, mCFG_ALARMIN_INFO);
	}

	/**
	 * Replaces the whole struct with the device's copy, while mAlarmInIndex stays as chosen;
	 * drawing goes through the handler, which belongs to the main thread.
	 */
	@Override
	public void onGetConfigResult(int errorCode, LoginHandle loginHandle,
			Integer channelId, Integer index, CFG_ALARMIN_INFO cfg) {
		dismissProgressDialog();
		if (errorCode == 0) {
			mCFG_ALARMIN_INFO = cfg;
			boolean bFlashEn = mCFG_ALARMIN_INFO.stuEventHandler.abFlashEn;
			if (!bFlashEn) {
				mFlashLightInfo = false;
			}

			Message msg = new Message();
			mChannel = channelId;
			if (mChannel == -1) {
				mChannel = 0;
			}
			msg.what = AlarmConfigHandlerType.Alarm_Reflash;
			msg.arg1 = mChannel;
			msg.arg2 = mAlarmInIndex;
			handler.sendMessage(msg);
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}

	@Override
	public void onSaveConfigResult(int errorCode) {
		dismissProgressDialog();
		if (errorCode == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sub-screen changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		CFG_ALARM_MSG_HANDLE stuEventHandler = mCFG_ALARMIN_INFO.stuEventHandler;
		switch (requestCode) {
		case 108:
			if (data != null) {
				// A new alarm channel means a different config, so it is fetched from the device
				// instead of being redrawn locally; onGetConfigResult takes the channel once it
				// has loaded.
				loadAlarmConfig(data.getIntExtra("channelNum", 0), mAlarmInIndex, false);
			}
			break;
		// Choosing another alarm input only redraws from the current struct; no fetch is made.
		case 110:
			if (data != null) {
				int i = data.getIntExtra("channelNum", 0);
				mAlarmInTextview.setText(mAlarmInNum[i]);
				mAlarmInIndex = i;
				showEventConfig(mChannel, mAlarmInIndex);
			}
			break;
		case 109:
			if (data != null) {
				// toMask also takes the old mask, and the ab flag is set only when at least one
				// channel was chosen; an empty choice leaves the flag as it was.
				int recordChannels[] = data.getIntArrayExtra("usefulChannel");
				stuEventHandler.dwRecordMask = BitMaskUtil.toMask(recordChannels,
						stuEventHandler.dwRecordMask);
				if (recordChannels.length > 0) {
					stuEventHandler.abRecordMask = true;
				}
				showRecordChannels(recordChannels);
			}
			break;
		case 111:
			if (data != null) {
				int alarmOutChannels[] = data.getIntArrayExtra("usefulChannel");
				stuEventHandler.dwAlarmOutMask = BitMaskUtil.toMask(
						alarmOutChannels, stuEventHandler.dwAlarmOutMask);
				if (alarmOutChannels.length > 0) {
					stuEventHandler.abAlarmOutMask = true;
				}
				showAlarmOutChannels(alarmOutChannels);
			}
			break;
		case 112:
			if (data != null) {
				int snapChannels[] = data.getIntArrayExtra("usefulChannel");
				stuEventHandler.dwSnapshot = BitMaskUtil.toMask(snapChannels,
						stuEventHandler.dwSnapshot);
				if (snapChannels.length > 0) {
					stuEventHandler.abSnapshot = true;
				}
				showSnapChannels(snapChannels);
			}
			break;
		// For the delay codes, missing data writes a delay of 0 into both the row and the struct.
		case 106:
			int alarmLatch = 0;
			if (data != null) {
				alarmLatch = data.getIntExtra("delay", 0);
			}
			String s = this.getString(R.string.remote_second);
			mAlarmOutDelayTextView.setText(alarmLatch + s);
			stuEventHandler.nAlarmOutLatch = alarmLatch;
			break;
		case 103:
			int eventLatch = 0;
			if (data != null) {
				eventLatch = data.getIntExtra("delay", 0);
			}
			s = this.getString(R.string.remote_second);
			mDejitterTextView.setText(eventLatch + s);
			stuEventHandler.nEventLatch = eventLatch;
			break;
		case 104:
			int flashLatch = 0;
			if (data != null) {
				flashLatch = data.getIntExtra("delay", 0);
			}
			s = this.getString(R.string.remote_second);
			mFlashLightDelayTextView.setText(flashLatch + s);
			stuEventHandler.nFlashLatch = flashLatch;
			break;
		case 105:
			int recordLatch = 0;
			if (data != null) {
				recordLatch = data.getIntExtra("delay", 0);
			}
			s = this.getString(R.string.remote_second);
			mRecordDelayTextView.setText(recordLatch + s);
			stuEventHandler.nRecordLatch = recordLatch;
			break;
		// Replaces the whole schedule in place; a list shorter than 42 entries throws.
		case 102:
			if (data != null) {
				ArrayList<String> times = data.getStringArrayListExtra("time");
				parseTimeSections(times);
			}
			break;
		}
	}

	/**
	 * loadConfig can run before initViews only because it posts its drawing to the handler instead
	 * of touching views itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		setContentView(R.layout.alarm_motion_config);
		loadConfig();
		initViews();
		// A broadcast with the "disconnect" action ends this screen; see DisconnectReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		mReceiver = new DisconnectReceiver();
		registerReceiver(mReceiver, filter);
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.remote_type_alarm_local);
		ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
		imageView.setBackgroundResource(R.drawable.title_btn_back);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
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

		mAlarmChannelTextView = (TextView) findViewById(R.id.alarm_channel);
		mAlarmChannelLayout = findViewById(R.id.alarm_channel_layout);
		mAlarmChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(108);
			}
		});
		mStartUpSwitch = (ImageView) findViewById(R.id.alarm_startup);
		mStartUpLayout = findViewById(R.id.alarm_startup_layout);
		mStartUpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mStartUpSwitch);
			}
		});
		mDetailSwitch = (ImageView) findViewById(R.id.alarm_detail);
		mDetailLayout = findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetail();
			}
		});

		mDetailPanel = findViewById(R.id.alarm_detail_parent);
		mAlarmInTextview = (TextView) findViewById(R.id.alarm_in);
		mAlarmInLayout = findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(110);
			}
		});
		mDetectTextView = (TextView) findViewById(R.id.alarm_detect);
		mDetectLayout = findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetectShow();
			}
		});
		mDejitterTextView = (TextView) findViewById(R.id.alarm_dejitter);
		mDejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dejitter range is 0..600 seconds, or 0..100 when the device type is 20.
				int max = 600;
				if (20 == mDeviceType) {
					max = 100;
				}
				int nEventLatch = mCFG_ALARMIN_INFO.stuEventHandler.nEventLatch;
				startDelaySetting(
						103,
						nEventLatch,
						0,
						max,
						AlarmMotionActivity.this.getString(R.string.remote_dejitter));
			}
		});
		mSensorSwitch = (ImageView) findViewById(R.id.alarm_sensor);
		mSensorLayout = findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mSensorSwitch);
			}
		});
		mFlashLightSwitch = (ImageView) findViewById(R.id.alarm_flash_light);
		mFlashLightLayout = findViewById(R.id.alarm_flashlight_layout);
		mFlashLightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mFlashLightSwitch);
			}
		});
		mFlashLightDelayTextView = (TextView) findViewById(R.id.alarm_flashlight_delay);
		mFlashLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		mFlashLightDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flash and record delays are limited to 10..300; alarm-out delay allows 0..300.
				int nFlashLatch = mCFG_ALARMIN_INFO.stuEventHandler.nFlashLatch;
				startDelaySetting(
						104,
						nFlashLatch,
						10,
						300,
						AlarmMotionActivity.this
								.getString(R.string.remote_delay));
			}
		});
		mRecordSwitch = (ImageView) findViewById(R.id.alarm_record);
		mRecordLayout = findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mRecordSwitch);
			}
		});
		mRecordDelayTextView = (TextView) findViewById(R.id.alarm_record_delay);
		mRecordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int nRecordLatch = mCFG_ALARMIN_INFO.stuEventHandler.nRecordLatch;
				startDelaySetting(
						105,
						nRecordLatch,
						10,
						300,
						AlarmMotionActivity.this
								.getString(R.string.remote_delay));
			}
		});
		mRecordChannelTextView = (TextView) findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(109);
			}
		});
		mAlarmOutSwitch = (ImageView) findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mAlarmOutSwitch);
			}
		});
		mAlarmOutDelayTextView = (TextView) findViewById(R.id.alarm_alarmout_delay);
		mAlarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int nAlarmOutLatch = mCFG_ALARMIN_INFO.stuEventHandler.nAlarmOutLatch;
				startDelaySetting(
						106,
						nAlarmOutLatch,
						0,
						300,
						AlarmMotionActivity.this
								.getString(R.string.remote_delay));
			}
		});

		mOutChannelTextView = (TextView) findViewById(R.id.alarm_alarmout_channel);
		mOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		mOutChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(111);
			}
		});
		mSnapSwitch = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		mSnapChannelTextView = (TextView) findViewById(R.id.snap_channel);
		mSnapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(mSnapSwitch);
			}
		});
		mSnapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		mSnapChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChannelChoose(112);
			}
		});
		// channel names are only loaded when the device is available
		if (mChannelNames != null && mChannelNames.length == 1)
			mSnapChannelLayout.setVisibility(View.GONE);
	}

	/**
	 * Only for single-input devices: hides the channel-choice rows and restyles the record-delay
	 * row as the last row in its table.
	 */
	private void hideAlarmOutViews() {
		if (!mIsMultiAlarmIn) {
			mAlarmChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordDelayLayout
					.setBackgroundResource(R.drawable.table_last_item);
			mOutChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Back goes through exitActivity so that listeners and the receiver are released before
	 * finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * releaseAll also runs in onDestroy, so it may run twice; the null check in
	 * unregisterDisconnectReceiver makes the second unregister skip.
	 */
	private void exitActivity() {
		releaseAll();
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void clearResources() {
	}

	/**
	 * Clears the ConfigManager listener, which onResume sets again, so callbacks stop reaching
	 * this screen.
	 */
	private void releaseAll() {
		ConfigManager.getInstance().setListener(null);
		mCfgHelper.release();
		clearResources();
		unregisterDisconnectReceiver();
	}

	@Override
	protected void onDestroy() {
		releaseAll();
		super.onDestroy();
	}

	/**
	 * The state is written under mStateLock so the receiver sees a consistent state and pending
	 * flag.
	 */
	@Override
	protected void onPause() {
		synchronized (mStateLock) {
			mActivityState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * A disconnect that came while paused is shown now; the listener is set here and cleared only
	 * in releaseAll, not on pause.
	 */
	@Override
	protected void onResume() {
		synchronized (mStateLock) {
			mActivityState = ActivityState.Resume;
			if (mDisconnectPending) {
				mDisconnectPending = false;
				showErrorDialog(R.string.dev_state_disconnected, true);
			}
		}
		ConfigManager.getInstance().setListener(this);
		super.onResume();
	}

	private void unregisterDisconnectReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * One-shot: it unregisters itself after the first disconnect, and the dialog then finishes the
	 * screen.
	 */
	private class DisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("disconnect")) {
				synchronized (mStateLock) {
					if (mActivityState == ActivityState.Pause) {
						mDisconnectPending = true;
					} else {
						showErrorDialog(R.string.dev_state_disconnected, true);
					}
				}
				unregisterDisconnectReceiver();
			}
		}
	}

	private ImageView mSensorSwitch;
	private ImageView mStartUpSwitch;
	private ImageView mDetailSwitch;
	private ImageView mFlashLightSwitch;
	private ImageView mRecordSwitch;
	private ImageView mAlarmOutSwitch;
	private ImageView mSnapSwitch;

	private TextView mAlarmInTextview;
	private TextView mDetectTextView;
	private TextView mDejitterTextView;
	private TextView mFlashLightDelayTextView;
	private TextView mRecordDelayTextView;
	private TextView mAlarmChannelTextView;
	private TextView mOutChannelTextView;
	private TextView mAlarmOutDelayTextView;
	private TextView mRecordChannelTextView;
	private TextView mSnapChannelTextView;

	private View mAlarmInLayout;
	private View mStartUpLayout;
	private View mDetailPanel;
	private View mDetectLayout;
	private View mDetailLayout;
	private View mFlashLightLayout;
	private View mDejitterLayout;
	private View mSensorLayout;
	private View mFlashLightDelayLayout;
	private View mRecordLayout;
	private View mRecordDelayLayout;
	private View mAlarmOutLayout;
	private View mAlarmOutDelayLayout;
	private View mAlarmChannelLayout;
	private View mRecordChannelLayout;
	private View mOutChannelLayout;
	private View mSnapLayout;
	private View mSnapChannelLayout;
	private Animation mSlideIn;
	private Animation mSlideOut;

	/**
	 * Runs on the main thread; messages that arrive once the activity is finishing are dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case AlarmConfigHandlerType.Alarm_Reflash:
				int channelId = msg.arg1;
				int alarmInIndex = msg.arg2;
				showEventConfig(channelId, alarmInIndex);
				break;
			case AlarmConfigHandlerType.Hide_AlarmOut:
				hideAlarmOutViews();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Slide-in starts after the panel is made visible; on slide-out, the listener from
	 * readIntentExtras hides the panel when the animation ends.
	 */
	private void toggleDetail() {
		if (mDetailSwitch.getTag().equals("off")) {
			mDetailSwitch.setTag("on");
			mDetailSwitch.setSelected(true);
			mDetailPanel.setVisibility(View.VISIBLE);
			mDetailPanel.startAnimation(mSlideIn);
		} else {
			mDetailSwitch.setTag("off");
			mDetailSwitch.setSelected(false);
			mDetailPanel.startAnimation(mSlideOut);
		}
	}

	/**
	 * Message codes for the handler; 100 redraws with arg1 as the channel and arg2 as the input
	 * index, and 101 hides the multi-input rows.
	 */
	static class AlarmConfigHandlerType {
		public static final int Alarm_Reflash = 100;
		public static final int Hide_AlarmOut = 101;
	}
}
