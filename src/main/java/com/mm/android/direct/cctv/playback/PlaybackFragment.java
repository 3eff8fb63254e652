/*
 * Runs recorded-video playback in a PlayWindow of up to four cells, with its controls, seek bars,
 * cut-and-download, local recording and the entry to cloud storage, in portrait and landscape
 * layouts. Playback requests come from fragment arguments or from the device-list activity's
 * result. They are turned into PlaybackController calls by startPlaybackFromArgs or
 * startMultiPlayback. The controller, the NetSDK and DeviceStateTask report back through this
 * fragment's listener and callback methods. Those methods post to the handler, which updates the
 * play button, seek bars and status texts on the thread that built the fragment. Per-cell state
 * lives in the parallel arrays playbackTypes, channelIds and windowLoading, indexed 0 to 3, where
 * -100 marks an empty cell. onCreate must build the controller before onCreateView wires it into
 * the PlayWindow.
 */
package com.mm.android.direct.cctv.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.cctv.listener.PlaybackEventListener;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cctv.window.PlayWindowPolicy;
import com.mm.android.direct.cctv.window.PlaybackEnums.PlaybackAction;
import com.mm.android.direct.cloud.navigation.CloudPageLauncher;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.commonmodule.widget.timebar.TimeBarClipRect;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.AppSettings;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.eventbus.event.CommonEvent;
import com.mm.common.time.TimeUtils;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.core.device.task.DeviceStateTask;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.model.Channel;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackFragment extends BaseFragment implements CCTVMainActivity.ExitListener, PlaybackEventListener, PlaybackWindowListener, View.OnClickListener, CB_fDataCallBack, CB_fMessageCallBack, CB_fTimeDownLoadPosCallBack, DeviceStateTask.PlayStateListener, DateSeekBar.OnSeekBarChangeListener {
	/**
	 * Message codes used with the handler: postHandlerMessage sends them from onPlayerResult, and
	 * initPlayWindow also registers them on the PlayWindow through addStrategy.
	 */
	private static final int HANDLE_RESULT_COMPLETED = 102;
	private static final int HANDLE_RESULT_STOPPED = 103;
	private PlayWindow playWindow;
	private PopupWindow deletePopup;
	/**
	 * Read from the "isPushEvent" argument. When set, the window shows a single frozen cell, the
	 * close and cut buttons are disabled or hidden, and a stopped cell is put in the REFRESH state
	 * instead of NORMAL.
	 */
	private boolean isPushEvent = false;
	private boolean isPortrait = true;
	/**
	 * Seconds counted by AutoHideThread since the last interaction in landscape;
	 * startAutoHideTimer, stopAutoHideTimer and resetAutoHideTimer set it back to 0.
	 */
	private int elapsedSeconds = 0;
	/**
	 * A thread keeps looping only while this is true and timerThread still points at that thread,
	 * so at most one countdown acts at a time.
	 */
	private boolean timerRunning;
	private Thread timerThread;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private PlaybackController controller;
	/**
	 * Read from the "dss_config" preferences in initPlayback and passed unchanged to
	 * controller.capture.
	 */
	private int captureMode = 0;
	/**
	 * Set by onDestroy and onExit. The runnables posted by handlePushIntent check it, so a post
	 * that runs after teardown only logs.
	 */
	private boolean destroyed;
	/**
	 * Record type per cell. -100 means no choice yet, and -1 is used for push playback.
	 * refreshSeekBar picks the bar colour from it, and downloadCutRecord sends -1 to the device as
	 * 0.
	 */
	private int[] playbackTypes = new int[] { -100, -100, -100, -100 };
	/**
	 * Channel id per cell, with -100 for an empty cell. For cloud ids the database row id is the
	 * value minus 1000000; for example, 1000042 reads row 42.
	 */
	private int[] channelIds = new int[] { -100, -100, -100, -100 };
	/**
	 * Maps an SDK download handle to the base name of its file, with no directory and no
	 * extension, so the position callback can name the file whose progress it reports.
	 */
	private HashMap<Long, String> downloadFileNames = new HashMap();
	private Button manageButton;
	private Button titleBackButton;
	private Button titleSelectButton;
	private boolean isAlarmBoxPush;
	private View cloudStorageButton;
	/**
	 * The cut fields are written by markCutStart and markCutStop on the main thread and read by
	 * downloadCutRecord on its worker thread.
	 */
	private NET_TIME cutStartTime;
	private NET_TIME cutStopTime;
	private float cutStartProgress;
	private float cutStopProgress;
	private Date cutStartDate;
	private Date cutStopDate;
	/**
	 * Last title or error text per cell, written by the handler; the speed buttons pass the
	 * selected cell's text to controller.changeSpeed.
	 */
	private SparseArray<String> windowStatusTexts = new SparseArray();
	/**
	 * Last text reported by any cell; the frame-step button writes it back onto the selected
	 * cell's toolbar.
	 */
	private String currentToolbarText;
	/**
	 * True from the start of a playback request until the handler, onPlayError or a drag-to-delete
	 * clears it; onPageChange shows the progress state again for cells still loading.
	 */
	private boolean[] windowLoading = new boolean[] { false, false, false, false };
	/**
	 * Set when the cloud button is tapped before the device query is over. The CODE_QUERY_OVER
	 * event and the ten-second timeout each clear it before acting, so the first of the two wins.
	 */
	private boolean waitingCloudState = false;
	private LinearLayout playMenuLayout;
	private View horLayout;
	private RelativeLayout horMenuLayout;
	private LinearLayout mainMenuLayout;
	private LinearLayout cutMenuLayout;
	private ImageView closeMenuButton;
	private ImageView closeMenuButtonHor;
	private ImageView cameraMenuButton;
	private ImageView cameraMenuButtonHor;
	private ImageView recordMenuButton;
	private ImageView recordMenuButtonHor;
	private ImageView soundMenuButton;
	private ImageView soundMenuButtonHor;
	private ImageView fisheyeMenuButton;
	private ImageView fisheyeMenuButtonHor;
	private ImageView cutMenuButton;
	private ImageView cutMenuButtonHor;
	private ImageView cutStartButton;
	private ImageView cutStopButton;
	private LinearLayout controlLayout;
	private RelativeLayout horControlLayout;
	private ImageView playButton;
	private ImageView playButtonHor;
	private ImageView frameButton;
	private ImageView frameButtonHor;
	private ImageView fastButton;
	private ImageView fastButtonHor;
	private ImageView slowButton;
	private ImageView slowButtonHor;
	private DateSeekBar seekBar;
	private DateSeekBar seekBarHor;
	
	/**
	 * Bound to the thread that constructs the fragment, so callbacks from SDK or worker threads
	 * reach the UI by posting here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is not visible are dropped entirely,
			// including the windowLoading reset.
			if (isVisible()) {
				switch (msg.what) {
					// Success: the controller marks the cell as played, the play icon and seek bar
					// follow that cell, and its title becomes both the stored status text and the
					// current toolbar text.
					case HANDLE_RESULT_COMPLETED: {
						int index = msg.arg1;
						String name = (String)msg.obj;
						controller.onPlaySuccess(index, name);
						updatePlayButton(index);
						refreshSeekBar(index);
						PlaybackFragment.this.windowStatusTexts.put(index, name);
						currentToolbarText = name;
						if (PlaybackCallbacks.refreshCallback != null) {
							PlaybackCallbacks.refreshCallback.refresh();
						}
						windowLoading[index] = false;
						break;
					}
					// Failure records the error text just as success records the title, but leaves
					// the play button and seek bar untouched.
					case HANDLE_RESULT_STOPPED: {
						int index = msg.arg1;
						String name = (String)msg.obj;
						controller.onPlayFailed(index, name);
						currentToolbarText = name;
						PlaybackFragment.this.windowStatusTexts.put(index, name);
						if (PlaybackCallbacks.refreshCallback != null) {
							PlaybackCallbacks.refreshCallback.refresh();
						}
						windowLoading[index] = false;
						break;
					}
					default: {
						break;
					}
					// Record-stop: stops the flash on toolbar button 1 of the cell and shows the
					// text from onRecordStop. Seeking is enabled again if the cell is selected,
					// because onSelectWinIndexChange locks the bars of a recording cell.
					case 106: {
						int index = msg.arg1;
						String recordPath = (String)msg.obj;
						playWindow.stopToolbarBtnFlash(index, 1, IWindowComponent.FlashMode.Normal);
						PlaybackFragment.this.showToast(recordPath);
						if (index == PlaybackFragment.this.playWindow.getSelectedWindowIndex()) {
							PlaybackFragment.this.seekBar.setCanTouch(true);
							PlaybackFragment.this.seekBarHor.setCanTouch(true);
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Uses the selected cell's channel id minus 1000000 as a database row id. A cloud state of 2
	 * opens the cloud record query. A missing row or any other state shows the purchase prompt.
	 */
	private void openCloudStorage() {
		int channelId = channelIds[playWindow.getSelectedWindowIndex()];
		ChannelEntity channel = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(channelId - 1000000);
		boolean purchase = channel != null && channel.getCloudState() == 2;
		if (purchase) {
			// Each of the three host activities opens the query its own way; under any other host
			// the purchased case does nothing.
			if (getActivity() instanceof CCTVMainActivity) {
				((CCTVMainActivity)getActivity()).showCloudRecord(channel.getDeviceSN(), "" + channel.getNum(), 1);
			} else if (getActivity() instanceof DoorActivity) {
				((DoorActivity)getActivity()).showCloudRecord(channel.getDeviceSN(), "" + channel.getNum(), 1);
			} else if (getActivity() instanceof PushEventsTabActivity) {
				((PushEventsTabActivity)getActivity()).setTabVisible(false);
				// Under PushEventsTabActivity the tab bar is hidden and the query fragment
				// replaces fragment_content; onResume shows the tabs again.
				// commitAllowingStateLoss lets the commit go through even after the activity has
				// saved its state.
				Fragment cloudFragment = new CloudRecordQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putString("CHANNEL_INDEX", "" + channel.getNum());
				bundle.putString("DEVICE_SNCODE", channel.getDeviceSN());
				bundle.putInt("CLOUD_STORAGE_PARENT_INDEX", 2);
				cloudFragment.setArguments(bundle);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_content, cloudFragment, "tag_CloudRecordQueryFragment");
				transaction.commitAllowingStateLoss();
			}
		} else {
			(new AlertDialog.Builder(getActivity())).setMessage(R.string.cloud_no_package_tips).setCancelable(false).setPositiveButton(R.string.cloud_no_package_go_buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// without a matching row there is no channel to buy for
					if (channel != null) {
						CloudPageLauncher.openPurchasePage(PlaybackFragment.this.getActivity(), channel.getNum(), channel.getDeviceSN());
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Turns each record into a pair of offsets in seconds from startDate for the time bar. For
	 * example, with startDate at 00:00:00, a record from 01:00:00 to 01:30:00 gives (3600, 5400).
	 * Null records give null; an empty list gives an empty list.
	 */
	private ArrayList<TimeBarClipRect> buildClipRects(List<NET_RECORDFILE_INFO> records, Date startDate) {
		ArrayList<TimeBarClipRect> list;
		if (records == null) {
			list = null;
		} else {
			list = new ArrayList<>();
			for (NET_RECORDFILE_INFO recordFileInfo : records) {
				long startTime = (TimeUtils.toDate(recordFileInfo.starttime).getTime() - startDate.getTime()) / 1000L;
				long endTime = (TimeUtils.toDate(recordFileInfo.endtime).getTime() - startDate.getTime()) / 1000L;
				list.add(new TimeBarClipRect(startTime, endTime));
			}
		}
		
		return list;
	}
	
	/**
	 * The cell index travels in arg1 and the text in obj. Callers on SDK threads use this so the
	 * handler applies the result on its own thread.
	 */
	private void postHandlerMessage(int index, String info, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = index;
		msg.obj = info;
		handler.sendMessage(msg);
	}
	
	/**
	 * The work is posted rather than run here because this is reached from onCreate, while
	 * playWindow, used inside the runnable, is only assigned in onCreateView.
	 */
	private void handlePushIntent(final Bundle bundle) {
		isPushEvent = bundle.getBoolean("isPushEvent", false);
		if (isPushEvent) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed) {
						LogHelper.d("PlaybackFragment", "open push", null);
						// Push playback always goes to cell 0 with type -1; the window tag holds
						// the channel id that updateDownloadButtonState and onPlayError read back.
						playbackTypes[0] = -1;
						channelIds[0] = bundle.getInt("channelId", -1);
						playWindow.getWindow(0).setTag(Integer.valueOf(bundle.getInt("channelId", -1)));
						startPlaybackFromArgs(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
		
		// The alarm-box path does the same steps as the push path, with its own log text.
		if (isAlarmBoxPush) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed) {
						LogHelper.d("PlaybackFragment", "open alarmbox push", null);
						playbackTypes[0] = -1;
						channelIds[0] = bundle.getInt("channelId", -1);
						playWindow.getWindow(0).setTag(Integer.valueOf(bundle.getInt("channelId", -1)));
						startPlaybackFromArgs(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
	}
	
	/**
	 * The init calls run in this order because updateOrientation needs playWindow, both control
	 * bars and the landscape views, and adjustControlBarHeight reads the play window's and menu's
	 * layout heights that updateOrientation has just set.
	 */
	private void initViews(View view) {
		initParentButtons(view);
		initPlayWindow(view);
		initDeletePopup();
		initControlBar(view);
		initMenuButtons(view);
		initHorizontalViews(view);
		updateOrientation();
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			// After the slide-out ends in landscape the menu is removed and the countdown stopped;
			// in portrait the end of the animation does nothing.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isPortrait) {
					horMenuLayout.setVisibility(View.GONE);
					stopAutoHideTimer();
				}
			}
		});
		adjustControlBarHeight();
	}
	
	/**
	 * Clears the selected flag as well, so the next drag starts with the delete target off.
	 */
	private void dismissPopup(PopupWindow popup) {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
				popup.getContentView().setSelected(false);
			}
		}
	}
	
	private void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Always targets the selected cell. Times come from the "startTime"/"endTime" Date extras when
	 * present. Otherwise both times share one day built from "year", "month" and "day", with
	 * missing fields read as 0. For example, startHour 8 and endHour 9 with all minutes and
	 * seconds 0 give a one-hour span on that day.
	 */
	private void startPlaybackFromArgs(final Bundle bundle) {
		controller.setWindowState(PlaybackAction.PROGRESS, playWindow.getSelectedWindowIndex(), null);
		int channelId = bundle.getInt("channelId", -1);
		int type = bundle.getInt("playbackType");
		Date startDate = (Date)bundle.getSerializable("startTime");
		Date endDate = (Date)bundle.getSerializable("endTime");
		NET_TIME startTime;
		NET_TIME endTime;
		if (startDate == null) {
			int year = bundle.getInt("year", 0);
			int month = bundle.getInt("month", 0);
			int date = bundle.getInt("day", 0);
			int shour = bundle.getInt("startHour", 0);
			int sminute = bundle.getInt("startMinute", 0);
			int ssecond = bundle.getInt("startSecond", 0);
			int ehour = bundle.getInt("endHour", 0);
			int eminute = bundle.getInt("endMinute", 0);
			int esecond = bundle.getInt("endSecond", 0);
			startTime = TimeUtils.createNetTime(year, month, date, shour, sminute, ssecond);
			endTime = TimeUtils.createNetTime(year, month, date, ehour, eminute, esecond);
		} else {
			startTime = TimeUtils.toNetTime(startDate);
			endTime = TimeUtils.toNetTime(endDate);
		}
		
		// ids from 1000000 up are channels of cloud accounts
		if (channelId >= 1000000) {
			controller.startCloudPlayback(playWindow.getSelectedWindowIndex(), channelId, startTime, endTime, type, false, getActivity(), AccountManager.getInstance().getUsername(3));
			updateDownloadButtonState();
		} else {
			controller.startPlayback(playWindow.getSelectedWindowIndex(), channelId, startTime, endTime, type, false);
		}
		
		// Stays true until the handler or an error path clears it.
		windowLoading[playWindow.getSelectedWindowIndex()] = true;
	}
	
	/**
	 * The three title buttons are looked up only when this fragment is nested in a parent
	 * fragment; otherwise they stay null. title_select is reused as the exit-cut-mode button.
	 */
	private void initParentButtons(View view) {
		if (getParentFragment() != null) {
			manageButton = (Button)getParentFragment().getView().findViewById(R.id.manage);
			titleBackButton = (Button)getParentFragment().getView().findViewById(R.id.title_back);
			titleSelectButton = (Button)getParentFragment().getView().findViewById(R.id.title_select);
			titleSelectButton.setBackgroundResource(R.drawable.title_btn_back);
			titleSelectButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Runs in onCreate, before any view exists, so it only sets up state: the controller, its
	 * sound player with the capture sound under id 0, the capture mode, the starting orientation
	 * and the menu animations.
	 */
	private void initPlayback() {
		if (getActivity() != null) {
			// The screen stays on during playback.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		Bundle arg = getArguments();
		if (arg != null) {
			isAlarmBoxPush = arg.getBoolean("isAlarmBoxPushEvent", false);
		}
		
		controller = new PlaybackController();
		controller.setListener(this);
		if (isAlarmBoxPush) {
			// Alarm-box playback files go to their own subfolder, matching the
			// "/snapshot/alarmbox/video/" folder toggleRecord uses.
			controller.setSubDirectory("alarmbox/");
		}
		
		PlayBackTabFragment.setListener(this);
		captureMode = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("captureMode", 0);
		SoundPlayer soundPlayer = new SoundPlayer(getActivity());
		soundPlayer.loadSound(0, R.raw.capture);
		controller.setSoundPlayer(soundPlayer);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// A square display counts as portrait.
		isPortrait = display.getWidth() <= display.getHeight();
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
	}
	
	/**
	 * Queues one PlaybackTaskInfo per id in PlaybackController's static taskList, with taskCount
	 * set to the number of ids. It starts only the first task directly, then removes it from the
	 * list and leaves the rest there for the controller. Cell indexes follow list order, so at
	 * most four ids fit the four-entry windowLoading array.
	 */
	private void startMultiPlayback(Bundle bundle) {
		Date startDate = (Date)bundle.getSerializable("startTime");
		Date endDate = (Date)bundle.getSerializable("endTime");
		NET_TIME startTime = TimeUtils.toNetTime(startDate);
		NET_TIME endTime = TimeUtils.toNetTime(endDate);
		int playbackType = bundle.getInt("playbackType");
		ArrayList gIds = bundle.getIntegerArrayList("gIds");
		if (gIds != null) {
			PlaybackController.taskCount = gIds.size();
			
			for (int i = 0; i < gIds.size(); ++i) {
				PlaybackController.taskList.add(new PlaybackTaskInfo(i, (Integer)gIds.get(i), startTime, endTime, playbackType, true));
				controller.setWindowState(PlaybackAction.PROGRESS, i, null);
				windowLoading[i] = true;
				if (playWindow.getSelectedWindowIndex() == i) {
					updateDownloadButtonState();
				}
			}
			
			// Whether cloud or local playback is used is decided by the first id alone.
			if (((Integer)gIds.get(0)).intValue() >= 1000000) {
				controller.startCloudPlayback(0, (Integer)gIds.get(0), startTime, endTime, playbackType, true, getActivity(), AccountManager.getInstance().getUsername(3));
			} else {
				controller.startPlayback(0, (Integer)gIds.get(0), startTime, endTime, playbackType, true);
			}
			
			PlaybackController.taskList.remove(0);
		}
	}
	
	/**
	 * Push, alarm-box or a true "flag" argument give a single frozen cell; otherwise four cells
	 * are laid out. The controller is registered as both window and player listener, so
	 * initPlayback must have created it already.
	 */
	private void initPlayWindow(View view) {
		playWindow = (PlayWindow)view.findViewById(R.id.playwindow);
		if (isPushEvent || isAlarmBoxPush) {
			playWindow.init(1, 1, 0);
			playWindow.setFreezeMode(true);
		} else if (getArguments() != null && getArguments().getBoolean("flag")) {
			playWindow.init(1, 1, 0);
			playWindow.setFreezeMode(true);
		} else {
			playWindow.init(4, 4, 0);
		}
		
		playWindow.setWindowListener(controller);
		playWindow.setPlayerEventListener(controller);
		playWindow.setWindowPolicy(new PlayWindowPolicy());
		playWindow.setCellSelected(0);
		playWindow.setUIControlMode(3, 1);
		
		for (int i = 0; i < 4; ++i) {
			playWindow.hideToolbarBitRateText(i);
		}
		
		// 106 is the record-stop case of handler.
		playWindow.addStrategy(1002, 0, HANDLE_RESULT_COMPLETED);
		playWindow.addStrategy(1002, 1, 106);
		playWindow.addStrategy(1003, 0, HANDLE_RESULT_STOPPED);
		controller.setPlayWindow(playWindow);
		controller.selectWindow(0);
	}
	
	/**
	 * In portrait the window is full width and its height is the smaller of the width and the
	 * height left after the title, control bar and menu. For example, on a 1080x1920 screen with
	 * 150, 300 and 150 px taken, 1320 px remain, so the window is 1080x1080. In landscape it fills
	 * its parent.
	 */
	private void updatePlayWindowLayout(boolean isPortrait) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int dis_w = display.getWidth();
		int dis_h = display.getHeight();
		RelativeLayout.LayoutParams params;
		if (isPortrait) {
			int top = getResources().getDimensionPixelOffset(R.dimen.common_title_height);
			int bottom = getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height);
			int menu = getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			int available = dis_h - top - bottom - menu;
			int dis_hh;
			if (available > dis_w) {
				dis_hh = dis_w;
			} else {
				dis_hh = available;
			}
			
			params = new RelativeLayout.LayoutParams(dis_w, dis_hh);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		
		playWindow.setLayoutParams(params);
	}
	
	private void handleArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			handlePushIntent(bundle);
		}
	}
	
	/**
	 * Both bars start on cell 0 at midnight today. The cloud button starts disabled at half alpha
	 * until updateDownloadButtonState finds a platform device. Its whole layout is hidden when
	 * cloud storage is not supported.
	 */
	private void initControlBar(View view) {
		controlLayout = (LinearLayout)view.findViewById(R.id.playBackControl);
		seekBar = (DateSeekBar)view.findViewById(R.id.playBackSeekBar);
		seekBar.setWinIndex(0);
		Date dest = new Date(System.currentTimeMillis());
		dest.setHours(0);
		dest.setMinutes(0);
		dest.setSeconds(0);
		seekBar.setStartDate(dest);
		seekBar.setOnSeekBarChangeListener(this);
		playButton = (ImageView)view.findViewById(R.id.playBackPlay);
		playButton.setOnClickListener(this);
		frameButton = (ImageView)view.findViewById(R.id.playBackframe);
		frameButton.setOnClickListener(this);
		fastButton = (ImageView)view.findViewById(R.id.playBackfast);
		fastButton.setOnClickListener(this);
		slowButton = (ImageView)view.findViewById(R.id.playBackslow);
		slowButton.setOnClickListener(this);
		cloudStorageButton = view.findViewById(R.id.playback_go_cloud_storeage);
		cloudStorageButton.setOnClickListener(this);
		cloudStorageButton.setAlpha(0.5F);
		cloudStorageButton.setEnabled(false);
		View cloud_layout = view.findViewById(R.id.playback_cloud_storage_layout);
		if (AppSettings.getInstance().isCloudStorageSupported()) {
			cloud_layout.setVisibility(View.VISIBLE);
		} else {
			cloud_layout.setVisibility(View.GONE);
		}
		
		ImageView cloud_help = (ImageView)view.findViewById(R.id.playback_go_help);
		cloud_help.setOnClickListener(this);
	}
	
	/**
	 * Gives the control bar the height left after the play window, the menu and 96 px. For
	 * example, 1920 − 1080 − 150 − 96 = 594. Both heights are read from layout params, so
	 * updateOrientation must have sized the window first.
	 */
	private void adjustControlBarHeight() {
		int windowHeight = playWindow.getLayoutParams().height;
		int menu = playMenuLayout.getLayoutParams().height;
		WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int control = display.getHeight() - windowHeight - menu - 96;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)controlLayout.getLayoutParams();
		layoutParams.height = control;
		controlLayout.setLayoutParams(layoutParams);
	}
	
	private void initMenuButtons(View view) {
		playMenuLayout = (LinearLayout)view.findViewById(R.id.playBackMenu);
		mainMenuLayout = (LinearLayout)view.findViewById(R.id.playBackMenu_main);
		cutMenuLayout = (LinearLayout)view.findViewById(R.id.playBackMenu_cut);
		closeMenuButton = (ImageView)view.findViewById(R.id.playback_menuclose);
		closeMenuButton.setOnClickListener(this);
		// ImageView.setAlpha(int) takes 0–255, so 76 dims the button to about 30%.
		if (true == isPushEvent || true == isAlarmBoxPush) {
			closeMenuButton.setEnabled(false);
			closeMenuButton.setAlpha(76);
		}
		
		cameraMenuButton = (ImageView)view.findViewById(R.id.playback_menucamera);
		cameraMenuButton.setOnClickListener(this);
		recordMenuButton = (ImageView)view.findViewById(R.id.playback_menurecord);
		recordMenuButton.setOnClickListener(this);
		soundMenuButton = (ImageView)view.findViewById(R.id.playback_menusound);
		soundMenuButton.setOnClickListener(this);
		fisheyeMenuButton = (ImageView)view.findViewById(R.id.playback_menufisheye);
		fisheyeMenuButton.setOnClickListener(this);
		if (AppUtils.getFeatures().contains("FishEye")) {
			fisheyeMenuButton.setVisibility(View.VISIBLE);
		} else {
			fisheyeMenuButton.setVisibility(View.GONE);
		}
		
		cutMenuButton = (ImageView)view.findViewById(R.id.playback_menucut);
		cutMenuButton.setOnClickListener(this);
		if (true == isPushEvent || true == isAlarmBoxPush) {
			cutMenuButton.setVisibility(View.GONE);
		}
		
		// Tag 0 means no cut start is marked yet. markCutStart sets it to 1, and onSeekTimeChanged
		// re-enables the stop button only when it is 1.
		cutStartButton = (ImageView)view.findViewById(R.id.cut_start);
		cutStartButton.setTag(0);
		cutStartButton.setOnClickListener(this);
		cutStopButton = (ImageView)view.findViewById(R.id.cut_stop);
		cutStopButton.setOnClickListener(this);
		cutStopButton.setEnabled(false);
	}
	
	/**
	 * The popup appears at the top of the play window while a cell is dragged; the selected state
	 * of its content view means a drop there deletes the cell.
	 */
	private void initDeletePopup() {
		View view = View.inflate(getActivity(), R.layout.preview_delete_window, null);
		deletePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				deletePopup.getContentView().setSelected(false);
			}
		});
	}
	
	/**
	 * Acts only for the selected cell. It first colours both bars by record type: 0 green, 1 red,
	 * 2 yellow, -1 default, and other values keep the previous colour. While neither bar is
	 * pressed, an empty cell or a cell without "winCell" state resets the controls. A cell with
	 * state loads its records, scale and progress into the bar.
	 */
	private void refreshSeekBar(final int index) {
		if (index == playWindow.getSelectedWindowIndex()) {
			if (playbackTypes[index] == 0) {
				seekBar.setFillColoe(getResources().getColor(R.color.colour_video_greeen_timebg_n));
				seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_greeen_timebg_n));
			} else if (playbackTypes[index] == 1) {
				seekBar.setFillColoe(getResources().getColor(R.color.colour_video_red_timebg_n));
				seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_red_timebg_n));
			} else if (playbackTypes[index] == 2) {
				seekBar.setFillColoe(getResources().getColor(R.color.colour_video_yellow_timebg_n));
				seekBarHor.setFillColoe(getResources().getColor(R.color.colour_video_yellow_timebg_n));
			} else if (playbackTypes[index] == -1) {
				seekBar.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
				seekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
			}
			
			if (seekBar != null && !seekBar.isPressed()) {
				if (seekBarHor != null && !seekBarHor.isPressed()) {
					if (!playWindow.isCameraExist(index)) {
						seekBar.setWinIndex(index);
						seekBarHor.setWinIndex(index);
						refreshPlayControls();
					} else if (playWindow.getFlag(index, "winCell") != null) {
						final WindowPlaybackState winCell = (WindowPlaybackState)playWindow.getFlag(index, "winCell");
						if (winCell == null) {
							seekBar.setWinIndex(index);
							seekBarHor.setWinIndex(index);
							refreshPlayControls();
						} else {
							// Only the bar for the current orientation is loaded;
							// updateOrientation calls this again after a rotation, so the other
							// bar catches up then.
							handler.post(new Runnable() {
								@Override
								public void run() {
									ArrayList clipRects = PlaybackFragment.this.buildClipRects(winCell.getRecords(), winCell.getStartDate());
									if (isPortrait) {
										seekBar.setWinIndex(index);
										seekBar.setStartDate(winCell.getStartDate());
										seekBar.setClipRects(clipRects);
										seekBar.setScale(winCell.getScale());
										seekBar.setProgress(winCell.getProgress());
									} else {
										seekBarHor.setWinIndex(index);
										seekBarHor.setStartDate(winCell.getStartDate());
										seekBarHor.setClipRects(clipRects);
										seekBarHor.setScale(winCell.getScale());
										seekBarHor.setProgress(winCell.getProgress());
									}
								}
							});
						}
					} else {
						refreshPlayControls();
					}
				}
			}
		}
	}
	
	/**
	 * The landscape cut button is always hidden, and requestCutMode also checks for portrait, so
	 * cut mode is only reachable in portrait.
	 */
	private void initHorizontalViews(View view) {
		horLayout = view.findViewById(R.id.playback_hor);
		horMenuLayout = (RelativeLayout)view.findViewById(R.id.playback_twomenu_hor);
		horControlLayout = (RelativeLayout)view.findViewById(R.id.playBackControl_hor);
		cameraMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menucamera_hor);
		cameraMenuButtonHor.setOnClickListener(this);
		playButtonHor = (ImageView)view.findViewById(R.id.playBackPlay_hor);
		playButtonHor.setOnClickListener(this);
		frameButtonHor = (ImageView)view.findViewById(R.id.playBackframe_hor);
		frameButtonHor.setOnClickListener(this);
		fastButtonHor = (ImageView)view.findViewById(R.id.playBackfast_hor);
		fastButtonHor.setOnClickListener(this);
		slowButtonHor = (ImageView)view.findViewById(R.id.playBackslow_hor);
		slowButtonHor.setOnClickListener(this);
		closeMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menuclose_hor);
		closeMenuButtonHor.setOnClickListener(this);
		fisheyeMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menufisheye_hor);
		fisheyeMenuButtonHor.setOnClickListener(this);
		if (AppUtils.getFeatures().contains("FishEye")) {
			fisheyeMenuButtonHor.setVisibility(View.VISIBLE);
		} else {
			fisheyeMenuButtonHor.setVisibility(View.GONE);
		}
		
		cutMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menucut_hor);
		cutMenuButtonHor.setOnClickListener(this);
		cutMenuButtonHor.setVisibility(View.GONE);
		soundMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menusound_hor);
		soundMenuButtonHor.setOnClickListener(this);
		recordMenuButtonHor = (ImageView)view.findViewById(R.id.playback_menurecord_hor);
		recordMenuButtonHor.setOnClickListener(this);
		seekBarHor = (DateSeekBar)view.findViewById(R.id.playBackSeekBar_hor);
		seekBarHor.setWinIndex(0);
		Date dest = new Date(System.currentTimeMillis());
		dest.setHours(0);
		dest.setMinutes(0);
		dest.setSeconds(0);
		seekBarHor.setStartDate(dest);
		seekBarHor.setOnSeekBarChangeListener(this);
		if (true == isPushEvent || true == isAlarmBoxPush) {
			closeMenuButtonHor.setEnabled(false);
			closeMenuButtonHor.setAlpha(76);
		}
		
	}
	
	/**
	 * FLAG_FULLSCREEN is set in landscape, cleared in portrait.
	 */
	private void updateOrientation() {
		if (isPortrait) {
			stopAutoHideTimer();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showPortraitLayout();
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showLandscapeLayout();
		}
		
		// The window is resized after the layouts are switched, then the seek bar is refreshed so
		// the newly visible bar shows the selected cell.
		updatePlayWindowLayout(isPortrait);
		refreshSeekBar(playWindow.getSelectedWindowIndex());
	}
	
	/**
	 * A true "framePlay" flag, meaning frame-step mode, shows the play icon. Player status 0 shows
	 * pause, and any other status shows play.
	 */
	private void updatePlayButton(int index) {
		Object pause = playWindow.getFlag(index, "framePlay");
		if (pause != null && (Boolean)pause) {
			playButton.setImageResource(R.drawable.playback_play_s);
			playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		} else if (playWindow.getPlayerStatus(index) == 0) {
			playButton.setImageResource(R.drawable.playback_pause_s);
			playButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
			
		} else {
			playButton.setImageResource(R.drawable.playback_play_s);
			playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}
	
	private void showLandscapeLayout() {
		horLayout.setVisibility(View.VISIBLE);
		playMenuLayout.setVisibility(View.GONE);
		controlLayout.setVisibility(View.GONE);
		horControlLayout.setVisibility(View.VISIBLE);
		horMenuLayout.setVisibility(View.VISIBLE);
		// The landscape menu slides in and the auto-hide countdown starts; isPortrait must already
		// be false, since startAutoHideTimer does nothing in portrait.
		horMenuLayout.startAnimation(slideInAnimation);
		startAutoHideTimer();
	}
	
	/**
	 * Status 0 shows the pause icon and 1 to 4 the play icon; any other value leaves both icons as
	 * they are.
	 */
	private void updatePlayButtonByStatus(int playerStatus) {
		switch (playerStatus) {
			case 0: {
				playButton.setImageResource(R.drawable.playback_pause_s);
				playButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4: {
				playButton.setImageResource(R.drawable.playback_play_s);
				playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				break;
			}
			default: {
				break;
			}
		}
	}
	
	private void showPortraitLayout() {
		horLayout.setVisibility(View.GONE);
		playMenuLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		horControlLayout.setVisibility(View.GONE);
		horMenuLayout.setVisibility(View.GONE);
		stopAutoHideTimer();
	}
	
	/**
	 * Restarting only zeroes the counter when a thread already exists; a new thread is created
	 * only when timerThread is null.
	 */
	private void startAutoHideTimer() {
		if (!isPortrait) {
			elapsedSeconds = 0;
			timerRunning = true;
			if (timerThread == null) {
				timerThread = new AutoHideThread();
				timerThread.start();
			}
		}
	}
	
	/**
	 * Dropping timerThread ends the running thread's loop at its next check, after its current
	 * one-second sleep. In portrait nothing happens at all.
	 */
	private void stopAutoHideTimer() {
		if (!isPortrait) {
			timerRunning = false;
			elapsedSeconds = 0;
			horMenuLayout.clearAnimation();
			timerThread = null;
		}
	}
	
	/**
	 * Every click and every seek start or stop calls this, so the landscape menu hides five
	 * seconds after the last interaction.
	 */
	private void resetAutoHideTimer() {
		if (!isPortrait) {
			slideOutAnimation.reset();
			elapsedSeconds = 0;
		}
	}
	
	/**
	 * Tapping a cell in landscape hides a shown menu with the slide-out, whose end listener then
	 * stops the timer, or shows a hidden menu and starts the countdown.
	 */
	private void toggleHorizontalMenu() {
		if (!isPortrait) {
			if (horMenuLayout.getVisibility() == View.VISIBLE) {
				horMenuLayout.startAnimation(slideOutAnimation);
			} else {
				horMenuLayout.setVisibility(View.VISIBLE);
				horMenuLayout.startAnimation(slideInAnimation);
				startAutoHideTimer();
			}
		}
	}
	
	/**
	 * Request code 120 is the one onActivityResult checks; when nested, the parent fragment starts
	 * the activity.
	 */
	private void openSingleDeviceList() {
		Intent intent = new Intent();
		intent.putExtra("type", "singleopen");
		intent.putExtra("source", "playback");
		intent.putIntegerArrayListExtra("openChannels", controller.getOpenChannels());
		intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null) {
			this.startActivityForResult(intent, 120);
		} else {
			getParentFragment().startActivityForResult(intent, 120);
		}
	}
	
	/**
	 * Runs on a worker thread. It saves a snapshot of the selected cell to pathInfo[1], then
	 * resolves and logs in to the device. It then starts a download by time from cutStartTime to
	 * cutStopTime into pathInfo[0]. This fragment is passed as both the position and the data
	 * callback.
	 */
	private void downloadCutRecord() {
		showProgressDialog(R.string.common_msg_wait, false);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				String[] pathInfo = StorageUtils.createFilePaths(StorageUtils.getRootPath() + "/snapshot/video/");
				int selectedWin = playWindow.getSelectedWindowIndex();
				int result = playWindow.snapShot(selectedWin, pathInfo[1]);
				// snapShot reports success as 1; any other result ends here.
				if (result != 1) {
					showToast(R.string.local_file_clould_download_failed);
					PlaybackFragment.this.dismissProgressDialog();
				} else {
					Channel channel = null;
					DeviceInfo deviceInfo = null;
					if (channelIds[selectedWin] >= 1000000) {
						ChannelEntity cEntity = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(channelIds[selectedWin] - 1000000);
						if (cEntity != null) {
							DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceBySN(cEntity.getDeviceSN());
							if (deviceEntity != null) {
								deviceInfo = deviceEntity.toDevice();
								// Cloud device passwords are decrypted with the account's key
								// before the login.
								deviceInfo.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceInfo.getPassword()));
							}
						}
					} else {
						deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(channelIds[selectedWin]);
					}
					
					if (deviceInfo == null) {
						showToast(R.string.local_file_clould_download_failed);
						PlaybackFragment.this.dismissProgressDialog();
					} else {
						boolean uid = deviceInfo.getType() == 0 || deviceInfo.getType() == 4;
						String ip = uid ? "127.0.0.1" : deviceInfo.getAddress();
						int port = uid ? PlaybackFragment.this.getActivity().getSharedPreferences("mapport", Context.MODE_PRIVATE).getInt(deviceInfo.getAddress(), -1) : Integer.valueOf(deviceInfo.getPort()).intValue();
						int capability = uid ? 19 : 20;
						LogHelper.i("nxw_p2p", "ip:" + ip + "port:" + port + "UserName:" + deviceInfo.getUserName() + "CAP:" + capability, null);
						// A cloud device is logged in by its serial number, through the cloud.
						long loginHandle = deviceInfo.isCloud() ? DeviceSessionManager.getInstance().login(deviceInfo).handle
								: INetSDK.LoginEx2(ip, port, deviceInfo.getUserName(), deviceInfo.getPassword(), capability, "", null, null);
						// A login handle of 0 means failure; the snapshot is deleted and the SDK's
						// last error is shown.
						if (loginHandle == 0L) {
							PlaybackFragment.this.dismissProgressDialog();
							PlaybackFragment.this.showToast(ErrorMessages.getMessage(INetSDK.GetLastError(), PlaybackFragment.this.getActivity()));
							PlaybackFragment.this.deleteFile(pathInfo[1]);
						} else {
							if (channelIds[selectedWin] >= 1000000) {
								ChannelEntity cEntity = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(channelIds[selectedWin] - 1000000);
								if (cEntity != null) {
									channel = cEntity.toChannel();
								}
							} else {
								channel = ChannelManager.getInstance().getChannelById(channelIds[selectedWin]);
							}
							
							if (channel != null) {
								// Record type -1, used for push playback, is sent to the device as
								// 0.
								long playHandle = INetSDK.DownloadByTimeEx2(loginHandle, channel.getNum(), playbackTypes[selectedWin] == -1 ? 0 : playbackTypes[selectedWin], PlaybackFragment.this.cutStartTime, PlaybackFragment.this.cutStopTime, pathInfo[0], PlaybackFragment.this, PlaybackFragment.this, -1, null);
								if (playHandle != 0L) {
									// Keeps the text between the last "/" and the last "."; for
									// example, ".../snapshot/video/clip.ext" is stored as "clip".
									PlaybackFragment.this.downloadFileNames.put(playHandle, pathInfo[0].substring(pathInfo[0].lastIndexOf("/") + 1, pathInfo[0].lastIndexOf(".")));
									System.out.println(PlaybackFragment.this.downloadFileNames.toString());
									showToast(R.string.pb_start_download_record);
								} else {
									PlaybackFragment.this.deleteFile(pathInfo[1]);
									PlaybackFragment.this.showToast(ErrorMessages.getMessage(INetSDK.GetLastError(), PlaybackFragment.this.getActivity()));
								}
								
								PlaybackFragment.this.dismissProgressDialog();
							}
						}
					}
				}
			}
		})).start();
	}
	
	/**
	 * Only the selected cell in portrait can enter cut mode, and only while its stream plays and
	 * is not being recorded. A cloud device, with id 1000000 or more, is read from the database,
	 * and its channel is matched by device address and channel number. DeviceStateTask then
	 * reports to onPlayFinished(int), which opens the cut menu on 0. If either lookup fails,
	 * nothing is shown.
	 */
	private void requestCutMode() {
		int currentSelectedWindowIndex = playWindow.getSelectedWindowIndex();
		if (!playWindow.isRecording(currentSelectedWindowIndex) && playWindow.isStreamPlayed(currentSelectedWindowIndex)) {
			if (isPortrait) {
				DirectPBCamera camera = (DirectPBCamera)playWindow.getCamera(currentSelectedWindowIndex);
				int deviceId = Integer.valueOf(camera.loginParam.deviceID).intValue();
				int channelNum = camera.channel;
				DeviceInfo deviceInfo;
				Channel channel;
				if (deviceId >= 1000000) {
					DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
					if (deviceEntity != null) {
						deviceInfo = deviceEntity.toDevice();
						ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(deviceInfo.getAddress(), channelNum);
						channel = channelEntity != null ? channelEntity.toChannel() : null;
					} else {
						deviceInfo = null;
						channel = null;
					}
				} else {
					channel = ChannelManager.getInstance().getChannel(deviceId, channelNum);
					if (channel != null) {
						deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
					} else {
						deviceInfo = null;
					}
				}
				
				if (deviceInfo != null && channel != null) {
					showProgressDialog(R.string.common_msg_wait, false);
					(new DeviceStateTask(deviceInfo, channel, this)).execute("");
				}
			}
		}
	}
	
	/**
	 * Records the start as a bar progress, a Date and a NET_TIME, and marks it on the bar. Stop
	 * becomes usable at full alpha.
	 */
	private void markCutStart() {
		cutStartButton.setTag(1);
		cutStartProgress = seekBar.getProgress();
		cutStartDate = seekBar.getDateByProgress(cutStartProgress);
		seekBar.setCutStartProgress(cutStartProgress);
		cutStartTime = TimeUtils.toNetTime(cutStartDate);
		cutStopButton.setEnabled(true);
		cutStopButton.setAlpha(255);
	}
	
	private void markCutStop() {
		cutStopProgress = seekBar.getProgress();
		// A stop at or before the start leaves cut mode with a message, and the start must be
		// marked again.
		if (cutStopProgress <= cutStartProgress) {
			showToast(R.string.pb_starttime_endtime);
			seekBar.clearCut();
			mainMenuLayout.setVisibility(View.VISIBLE);
			cutMenuLayout.setVisibility(View.GONE);
			manageButton.setVisibility(View.VISIBLE);
			titleBackButton.setVisibility(View.VISIBLE);
			titleSelectButton.setVisibility(View.GONE);
		} else {
			cutStopDate = seekBar.getDateByProgress(cutStopProgress);
			seekBar.setCutStopProgress(cutStopProgress);
			cutStopTime = TimeUtils.toNetTime(cutStopDate);
			// a cut may span at most 30 minutes
			if ((cutStopDate.getTime() - cutStartDate.getTime()) / 1000L > 1800L) {
				// For example, from 10:00:00 to 10:31:00 is 1860 s, which is rejected while cut
				// mode stays open for another stop; exactly 1800 s is allowed.
				showToast(R.string.playback_cut_time_invalid);
			} else {
				(new AlertDialog.Builder(getActivity())).setMessage(R.string.pb_download_confirm).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						seekBar.clearCut();
						mainMenuLayout.setVisibility(View.VISIBLE);
						cutMenuLayout.setVisibility(View.GONE);
						manageButton.setVisibility(View.VISIBLE);
						titleBackButton.setVisibility(View.VISIBLE);
						titleSelectButton.setVisibility(View.GONE);
						downloadCutRecord();
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						seekBar.clearCut();
						mainMenuLayout.setVisibility(View.VISIBLE);
						cutMenuLayout.setVisibility(View.GONE);
						manageButton.setVisibility(View.VISIBLE);
						titleBackButton.setVisibility(View.VISIBLE);
						titleSelectButton.setVisibility(View.GONE);
					}
				}).show();
			}
		}
		
	}
	
	/**
	 * Restores the main menu and title buttons. It is also called when the selected cell changes,
	 * so a cut never carries over to another cell.
	 */
	private void exitCutMode() {
		seekBar.clearCut();
		mainMenuLayout.setVisibility(View.VISIBLE);
		cutMenuLayout.setVisibility(View.GONE);
		manageButton.setVisibility(View.VISIBLE);
		titleBackButton.setVisibility(View.VISIBLE);
		titleSelectButton.setVisibility(View.GONE);
	}
	
	/**
	 * Before the record state is checked, a key frame is requested for the selected cell's channel
	 * through a session login, which is released right after. This happens on both start and stop,
	 * and only for channels DeviceManager knows.
	 */
	private void toggleRecord() {
		Channel channel = controller.getChannel(playWindow.getSelectedWindowIndex());
		if (channel != null) {
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(channel.getId());
			if (deviceInfo != null) {
				LoginHandle loginHandle = DeviceSessionManager.getInstance().login(deviceInfo);
				DirectBaseCamera directPlayer = (DirectBaseCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
				INetSDK.MakeKeyFrame(loginHandle.handle, directPlayer.channel, 0);
				LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
			}
		}
		
		int index = playWindow.getSelectedWindowIndex();
		if (!playWindow.isRecording(index) && playWindow.isStreamPlayed(index)) {
			String dir;
			if (isAlarmBoxPush) {
				dir = StorageUtils.getRootPath() + "/snapshot/alarmbox/video/";
			} else {
				dir = StorageUtils.getRootPath() + "/snapshot/video/";
			}
			
			// Records go to the alarm-box folder for alarm-box playback and to the normal video
			// folder otherwise. The start time is stored as a cell flag for the one-second check
			// on stop.
			controller.startRecord(index, dir, 1);
			long time = System.currentTimeMillis();
			playWindow.addFlag(index, "startTime", time);
		} else {
			// ignore stop requests within one second of starting
			if (playWindow.getFlag(index, "startTime") != null) {
				long duration = (Long)playWindow.getFlag(index, "startTime");
				long now = System.currentTimeMillis();
				if (now - duration < 1000L) {
					return;
				}
			}
			
			controller.stopRecord(index, 1);
		}
	}
	
	/**
	 * Posted so callers on any thread can use it. It resets both bars and shows the play icon in
	 * both layouts.
	 */
	private void refreshPlayControls() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (seekBar != null) {
					seekBar.reset();
				}
				
				if (seekBarHor != null) {
					seekBarHor.reset();
				}
				
				if (playButton != null) {
					playButton.setImageResource(R.drawable.playback_play_s);
				}
				
				if (playButtonHor != null) {
					playButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				}
			}
		});
	}
	
	/**
	 * Enables the cloud button only for a cloud channel whose device has a platform value above 0.
	 * The channel id is read from the selected window's tag, and a null tag is treated as -100,
	 * which checks nothing.
	 */
	private void updateDownloadButtonState() {
		int channelId;
		if (playWindow.getWindow(playWindow.getSelectedWindowIndex()).getTag() == null) {
			channelId = -100;
		} else {
			channelId = ((Integer)playWindow.getWindow(playWindow.getSelectedWindowIndex()).getTag()).intValue();
		}
		
		Log.i("info", "channelId=" + channelId);
		boolean hasDps = false;
		if (channelId != -100) {
			if (channelId >= 1000000) {
				ChannelEntity cEntity = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(channelId - 1000000);
				if (cEntity != null) {
					DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceBySN(cEntity.getDeviceSN());
					if (deviceEntity != null && deviceEntity.getDevPlatform() > 0) {
						hasDps = true;
					}
				}
			}
		}
		
		// Under PushEventsTabActivity the pushed channel from the arguments can enable the button
		// whatever cell is selected; clearAllWindows sets that argument to -1.
		if (getActivity() instanceof PushEventsTabActivity) {
			int pushChannelId = getArguments().getInt("channelId", -1);
			ChannelEntity pushChannel = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(pushChannelId - 1000000);
			if (pushChannel != null) {
				DeviceEntity pushDevice = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceBySN(pushChannel.getDeviceSN());
				if (pushDevice != null && pushDevice.getDevPlatform() > 0) {
					hasDps = true;
				}
			}
		}
		
		if (hasDps) {
			cloudStorageButton.setEnabled(true);
			cloudStorageButton.setAlpha(1.0F);
		} else {
			cloudStorageButton.setEnabled(false);
			cloudStorageButton.setAlpha(0.5F);
		}
		
	}
	
	/**
	 * Stops all playback and clears every cell's id and tag. Cells with a camera have it removed,
	 * and empty ones are set back to NORMAL. playbackTypes are left as they were.
	 */
	private void clearAllWindows() {
		controller.stopAll();
		if (getArguments() != null) {
			getArguments().putInt("channelId", -1);
		}
		
		for (int i = 0; i < 4; ++i) {
			channelIds[i] = -100;
			if (playWindow.getWindow(i) != null) {
				playWindow.getWindow(i).setTag(null);
			}
			
			if (playWindow.isCameraExist(i)) {
				playWindow.removeCamera(i);
			} else {
				controller.setWindowState(PlaybackAction.NORMAL, i, null);
			}
		}
		
		cloudStorageButton.setEnabled(false);
		cloudStorageButton.setAlpha(0.5F);
	}
	
	/**
	 * The channel argument is not used; the icons follow whichever cell reports.
	 */
	@Override
	public void onPlayStatusChanged(int channel, int status) {
		updatePlayButtonByStatus(status);
	}
	
	/**
	 * Looks for the cell whose window tag equals playHandle. If none matches, the incoming channel
	 * value is used as the cell index. The stop and the loading reset run on the callback thread,
	 * and only the refresh callback is moved to the UI thread.
	 */
	@Override
	public void onPlayError(int channel, int errCode, int playHandle) {
		int i;
		for (i = 0; i < 4; ++i) {
			Integer tag = (Integer)playWindow.getWindow(i).getTag();
			if (tag != null && tag == playHandle) {
				channel = i;
				break;
			}
		}
		
		controller.stopPlay(channel, ErrorMessages.getMessage(errCode, getActivity()));
		windowLoading[channel] = false;
		if (isPushEvent || isAlarmBoxPush) {
			controller.setWindowState(PlaybackAction.REFRESH, channel, null);
		}
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PlaybackCallbacks.refreshCallback != null) {
					PlaybackCallbacks.refreshCallback.refresh();
				}
				
			}
		});
	}
	
	/**
	 * Progress is the play time in seconds minus the start date in seconds. For example, with a
	 * start at midnight and a play time of 08:30:15, progress is 30615. The cell state is always
	 * updated; the bars only when the cell is selected and neither bar is being dragged.
	 */
	@Override
	public void onPlayTimeUpdate(int winIndex, Time time) {
		WindowPlaybackState playBackState = (WindowPlaybackState)playWindow.getFlag(winIndex, "winCell");
		if (playBackState != null) {
			final float offset = (float)(time.toSeconds() - playBackState.getStartDate().getTime() / 1000L);
			playBackState.setProgress(offset);
			if (!seekBar.isPressed() && !seekBarHor.isPressed() && winIndex == playWindow.getSelectedWindowIndex()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						seekBar.setProgress(offset);
						seekBarHor.setProgress(offset);
					}
				});
			}
		}
	}
	
	/**
	 * Seeking is locked while the selected cell loads. When loading ends, resId is shown and the
	 * bars unlock.
	 */
	@Override
	public void onWindowLoadingChanged(int winIndex, boolean loadingStart, int resId) {
		if (!loadingStart) {
			showToast(resId);
			if (winIndex == playWindow.getSelectedWindowIndex()) {
				seekBar.setCanTouch(true);
				seekBarHor.setCanTouch(true);
			}
		} else if (winIndex == playWindow.getSelectedWindowIndex()) {
			seekBar.setCanTouch(false);
			seekBarHor.setCanTouch(false);
		}
		
	}
	
	@Override
	public void onHandlerMessage(Message msg) {}
	
	/**
	 * While the user drags, only the cell state's seek progress changes; the jump itself happens
	 * in onSeekTimeChanged.
	 */
	@Override
	public void onSeekProgress(DateSeekBar bar, float progress) {
		int index = playWindow.getSelectedWindowIndex();
		if (playWindow.getCamera(index) != null) {
			WindowPlaybackState playBackState = (WindowPlaybackState)playWindow.getFlag(index, "winCell");
			if (playBackState != null) {
				playBackState.setSeekProgress(progress);
			}
		}
	}
	
	@Override
	public void onSeekStart(DateSeekBar bar, float startProgress, float endProgress) {
		resetAutoHideTimer();
	}
	
	/**
	 * Cut stop is disabled during the seek. When getSeekTime gives -1 the bar snaps back to the
	 * last played progress. Otherwise the cell seeks, and stop is enabled again if a cut start is
	 * marked (tag 1).
	 */
	@Override
	public void onSeekTimeChanged(DateSeekBar dateSeekBar, long timeStamp, int index) {
		cutStopButton.setEnabled(false);
		if (playWindow.getCamera(index) != null) {
			WindowPlaybackState playBackState = (WindowPlaybackState)playWindow.getFlag(index, "winCell");
			if (playBackState != null) {
				long offset = controller.getSeekTime(timeStamp, playBackState);
				if (offset == -1L) {
					dateSeekBar.setProgress(playBackState.getProgress());
				} else {
					controller.seek(index, offset);
					if (cutStartButton != null && ((Integer)cutStartButton.getTag()).intValue() == 1) {
						cutStopButton.setEnabled(true);
					}
				}
			}
		}
	}
	
	@Override
	public void onDeviceDisconnected(String deviceName, int chn, final int deviceId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				controller.setActive(false);
				// The scan covers only the current page: positions from page × cells-per-page,
				// each mapped to a cell index. For example, page 1 with one cell per page checks
				// position 1 only.
				int stIndex = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
				
				for (int index = stIndex; index < playWindow.getPageCellNumber() + stIndex; ++index) {
					int i = playWindow.getWinIndex(index);
					DirectBaseCamera cameraBase = (DirectBaseCamera)playWindow.getCamera(i);
					if (cameraBase != null) {
						DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
						// Only cells whose camera belongs to the disconnected device get the
						// "disconnected – device – channel" message; devices unknown to
						// DeviceManager are skipped.
						if (deviceInfo != null && Integer.valueOf(cameraBase.loginParam.deviceID).intValue() == deviceId) {
							Channel channel = ChannelManager.getInstance().getChannel(deviceId, cameraBase.channel);
							if (channel != null) {
								String state = getActivity().getString(R.string.dev_state_disconnected) + " - " + deviceInfo.getDeviceName() + " - " + channel.getName();
								controller.setWindowMessage(i, state);
							}
						}
					}
				}
				
			}
		});
	}
	
	@Override
	public void updateSoundIcon(boolean isOn) {
		// The portrait button swaps its image while the landscape one switches its selected state.
		if (isOn) {
			soundMenuButton.setImageResource(R.drawable.liveperview_soundon_s);
			soundMenuButtonHor.setSelected(true);
		} else {
			soundMenuButton.setImageResource(R.drawable.liveperview_soundoff_s);
			soundMenuButtonHor.setSelected(false);
		}
		
	}
	
	@Override
	public void onStreamError(boolean success, int resId) {
		if (!success) {
			this.showToast(resId);
		}
	}
	
	/**
	 * Same as openSingleDeviceList but with "multiopen"; the chosen group returns as
	 * RESULT_CHANNELS.
	 */
	@Override
	public void openMultiDeviceList() {
		Intent intent = new Intent();
		intent.putExtra("type", "multiopen");
		intent.putExtra("source", "playback");
		intent.putIntegerArrayListExtra("openChannels", controller.getOpenChannels());
		intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null) {
			this.startActivityForResult(intent, 120);
		} else {
			getParentFragment().startActivityForResult(intent, 120);
		}
	}
	
	@Override
	public void onPlayRequested(int index) {
		playWindow.playAsync(index);
		// In push modes a replay restarts the fragment's own arguments into the selected cell.
		if (isPushEvent || isAlarmBoxPush) {
			this.startPlaybackFromArgs(getArguments());
		}
	}
	
	@Override
	public void onSeekStop(DateSeekBar bar, float startProgress, float endProgress) {
		cutStopButton.setEnabled(false);
		controller.stopSeek();
		resetAutoHideTimer();
	}
	
	@Override
	public void updateFisheyeIcon(boolean isOn) {
		fisheyeMenuButton.setSelected(isOn);
		fisheyeMenuButtonHor.setSelected(isOn);
	}
	
	@Override
	public void onExit() {
		// The Chinese log text says this is the back-key exit callback for the playback screen.
		// destroyed is set before stopping, so posted push runnables skip their work.
		LogHelper.d("PlaybackFragment", "返回键退出程序回调：回放界面", null);
		destroyed = true;
		controller.stopAll();
		controller.release();
	}
	
	@Override
	public void onAddWindowRequested(int index) {
		// Rapid repeated taps are ignored so only one device list opens.
		if (!AppUtils.isRapidClick()) {
			openSingleDeviceList();
		}
		
	}
	
	@Override
	public void onPageRefresh(int index) {
		// An index of -1 refreshes the controls whatever cell is selected.
		if (index == -1 || index == playWindow.getSelectedWindowIndex()) {
			this.refreshPlayControls();
		}
		
	}
	
	/**
	 * Needs at least one record. It sets progress to the first record's start relative to the
	 * start date; for example, a start at midnight and a first record at 06:00:00 give 21600. Then
	 * on the handler it stops the cell and sets the speed as onResume does. It also refreshes the
	 * controls and puts the cell in REPLAY.
	 */
	@Override
	public void onRecordStartFound(int index) {
		final WindowPlaybackState playBackState = (WindowPlaybackState)playWindow.getFlag(index, "winCell");
		if (playBackState != null) {
			playBackState.setProgress(TimeUtils.toTimestamp(((NET_RECORDFILE_INFO)playBackState.getRecords().get(0)).starttime) - playBackState.getStartDate().getTime() / 1000L);
			final int finalIndex = index;
			handler.post(new Runnable() {
				@Override
				public void run() {
					playWindow.stopAsync(finalIndex);
					controller.setPlaySpeed(finalIndex, 2, 1.0F);
					updatePlayButton(finalIndex);
					refreshSeekBar(finalIndex);
					playWindow.stopToolbarBtnFlash(finalIndex, 0, IWindowComponent.FlashMode.Normal);
					controller.setWindowState(PlaybackAction.REPLAY, finalIndex, null);
				}
			});
		}
	}
	
	@Override
	public void onPlayFinished(int result) {
		dismissProgressDialog();
		// Result 0 from DeviceStateTask opens cut mode: the cut menu replaces the main menu,
		// title_select becomes the exit button, the start tag is reset and stop is dimmed.
		if (result == 0) {
			mainMenuLayout.setVisibility(View.GONE);
			cutMenuLayout.setVisibility(View.VISIBLE);
			manageButton.setVisibility(View.GONE);
			titleBackButton.setVisibility(View.GONE);
			titleSelectButton.setVisibility(View.VISIBLE);
			cutStartButton.setTag(0);
			cutStopButton.setEnabled(false);
			cutStopButton.setAlpha(76);
		} else if (result == -2147483269) {
			// This is the same code the message callback uses for a play result of 1.
			showToast(R.string.play_module_common_no_authority);
		} else {
			showToast(R.string.common_connect_failed);
		}
		
	}
	
	@Override
	public int invoke(long lPlayHandle, int dwDataType, byte[] buffer, int dwBufSize) {
		return 0;
	}
	
	@Override
	public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO lpRecordFileInfo) {
		LogHelper.d("DownLoadInfo", "lPlayHandle = " + lPlayHandle + ", dwTotalSize = " + dwTotalSize + ", dwDownLoadSize = " + dwDownLoadSize, null);
		int percent;
		if (dwDownLoadSize == -1) {
			percent = 100;
		} else {
			percent = dwDownLoadSize * 100 / dwTotalSize;
		}
		
		String fileName = downloadFileNames.get(lPlayHandle);
		if (PlaybackCallbacks.dataCallback != null) {
			PlaybackCallbacks.dataCallback.onProgress(percent, fileName);
		}
		
	}
	
	@Override
	public boolean invoke(int lCommand, long lLoginID, Object pBuf, String sDeviceIP, int iDeviceTCPPort) {
		boolean isProcessed = false;
		int index = 0;
		if (lCommand == 12296) {
			long lPlayHandle = ((DEV_PLAY_RESULT)pBuf).lPlayHandle;
			index = playWindow.getWinIndexByPlayHandle(lPlayHandle);
			int position = playWindow.getWinPosition(index);
			int startIndex = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
			int endIndex = startIndex + playWindow.getPageCellNumber();
			if (position >= startIndex && position < endIndex) {
				if (((DEV_PLAY_RESULT)pBuf).dwResultCode == 1) {
					controller.stopPlay(index, ErrorMessages.getMessage(-2147483269, getActivity()));
				} else {
					final int finalIndex = index;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							controller.stopPlay(finalIndex, getString(R.string.common_connect_failed));
						}
					});
				}
			}
			
			isProcessed =  true;
		}
		
		return isProcessed;
	}
	
	/**
	 * RESULT_OK carries one channel for the selected cell; RESULT_CHANNELS carries a group
	 * for all cells.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In the single case the type, channel id and tag go to the selected cell before starting.
		// In the group case audio is closed and all cameras cleared, every cell gets the same
		// type, and ids fill cells in list order. A result with an empty bundle only records
		// values and starts nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				playbackTypes[playWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");
				channelIds[playWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);
				playWindow.getWindow(playWindow.getSelectedWindowIndex()).setTag(bundle.getInt("channelId", -1));
				if (!bundle.isEmpty()) {
					startPlaybackFromArgs(bundle);
				}
			}
		}
		
		if (requestCode == 120 && resultCode == DeviceListPlaybackActivity.RESULT_CHANNELS && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				playWindow.closeAllAudio();
				playWindow.clearCameras();
				
				List gIds;
				for (int i = 0; i < 4; ++i) {
					playbackTypes[i] = bundle.getInt("playbackType");
				}
				
				gIds = bundle.getIntegerArrayList("gIds");
				if (gIds != null) {
					for (int i = 0; i < gIds.size(); ++i) {
						channelIds[i] = (Integer)gIds.get(i);
						playWindow.getWindow(i).setTag(gIds.get(i));
					}
				}
				
				if (!bundle.isEmpty()) {
					startMultiPlayback(bundle);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Every click restarts the landscape hide countdown.
		resetAutoHideTimer();
		switch (id) {
			case R.id.title_select: {
				exitCutMode();
				break;
			}
			case R.id.playback_menucamera:
			case R.id.playback_menucamera_hor: {
				if (!AppUtils.isRapidClick()) {
					controller.capture(captureMode, playWindow.getSelectedWindowIndex());
				}
				break;
			}
			case R.id.playback_menucut:
			case R.id.playback_menucut_hor: {
				requestCutMode();
				break;
			}
			case R.id.playback_menufisheye:
			case R.id.playback_menufisheye_hor: {
				controller.toggleFishEye(playWindow.getSelectedWindowIndex());
				break;
			}
			// Close stops every cell and every recording (stop mode 2). It shows the play icon as
			// cell 0's state would, and returns at once.
			case R.id.playback_menuclose:
			case R.id.playback_menuclose_hor: {
				cloudStorageButton.setAlpha(0.5F);
				cloudStorageButton.setEnabled(false);
				controller.stopAll();
				refreshPlayControls();
				updatePlayButton(0);
				
				for (int i = 0; i < 4; ++i) {
					controller.stopRecord(i, 2);
				}
				
				return;
			}
			case R.id.playback_menurecord:
			case R.id.playback_menurecord_hor: {
				toggleRecord();
				break;
			}
			case R.id.playback_menusound:
			case R.id.playback_menusound_hor: {
				if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
					controller.toggleSound(playWindow.getSelectedWindowIndex());
				}
				break;
			}
			case R.id.cut_start: {
				markCutStart();
				break;
			}
			case R.id.cut_stop: {
				markCutStop();
				break;
			}
			case R.id.playBackslow:
			case R.id.playBackslow_hor: {
				// Slow and fast pass the cell's stored status text, which onClick does not
				// otherwise touch.
				controller.changeSpeed(playWindow.getSelectedWindowIndex(), false, windowStatusTexts.get(playWindow.getSelectedWindowIndex()));
				break;
			}
			case R.id.playBackPlay:
			case R.id.playBackPlay_hor: {
				controller.playOrPause(playWindow.getSelectedWindowIndex());
				break;
			}
			case R.id.playBackfast:
			case R.id.playBackfast_hor: {
				controller.changeSpeed(playWindow.getSelectedWindowIndex(), true, windowStatusTexts.get(playWindow.getSelectedWindowIndex()));
				break;
			}
			case R.id.playBackframe:
			case R.id.playBackframe_hor: {
				// Frame step is refused only on cell 0 before any cell has reported a toolbar
				// text.
				if (playWindow.getSelectedWindowIndex() != 0 || this.currentToolbarText != null) {
					controller.playFrame(playWindow.getSelectedWindowIndex());
					playWindow.setToolbarText(playWindow.getSelectedWindowIndex(), this.currentToolbarText);
				}
				break;
			}
			case R.id.playback_go_cloud_storeage: {
				// When the device query is already over the page opens directly; otherwise
				// onMessageEvent opens it once CODE_QUERY_OVER arrives.
				if (MyApplication.getInstance().isQueryDeviceListOver()) {
					openCloudStorage();
				} else {
					// wait up to ten seconds for the cloud state query to finish
					waitingCloudState = true;
					showProgressDialog(R.string.common_msg_wait, false);
					(new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(10000L);
								LogHelper.d("blue", "wati 10s", null);
								LogHelper.d("blue", "mIsWaitCloudState:" + waitingCloudState, null);
								if (waitingCloudState) {
									waitingCloudState = false;
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dismissProgressDialog();
												showToast(R.string.common_msg_request_timeout);
											}
										});
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
					})).start();
				}
				break;
			}
			case R.id.playback_go_help: {
				// Help opens only when the account has a token.
				if (!TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
					CloudPageLauncher.openHelpPage(getActivity());
				}
				break;
			}
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any orientation other than landscape and portrait keeps the
		// previous one. The soft keyboard is hidden on turning to landscape. The hide
		// timer stops while the old orientation still holds (it acts only in landscape).
		stopAutoHideTimer();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			if (AppUtils.isKeyboardShown(this)) {
				AppUtils.setKeyboardShown(this, false);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
		
		// updateOrientation runs before super so the layouts are switched as part of handling the
		// change.
		updateOrientation();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initPlayback creates the controller before handleArguments posts the push runnables that
		// use it. The fragment then registers as the NetSDK message callback and turns on the
		// event bus for onMessageEvent.
		initPlayback();
		handleArguments();
		INetSDK.SetDVRMessCallBack(this);
		super.setEventBusEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The door flag on PlayWindow is static, so it is reset every time this view is built.
		PlayWindow.isDoorMode = false;
		View view = inflater.inflate(R.layout.playback_layout, container, false);
		initViews(view);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// initViews has already applied the orientation from initPlayback; it is measured again
		// and applied a second time only when the screen is landscape.
		isPortrait = display.getWidth() <= display.getHeight();
		if (!isPortrait) {
			updateOrientation();
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Same teardown as onExit; destroyed is set first.
		destroyed = true;
		controller.stopAll();
		controller.release();
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		LogHelper.d("PlaybackFragment", "onDestroyView", null);
		// The countdown thread is released with the views; in portrait this does nothing, as
		// stopAutoHideTimer only acts in landscape.
		stopAutoHideTimer();
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogHelper.d("PlaybackFragment", "onDetach", null);
	}
	
	@Subscribe(
			threadMode = ThreadMode.MAIN
	)
	public void onMessageEvent(CommonEvent event) {
		// The progress dialog is dismissed on every query-over event; cloud storage opens only if
		// a tap is still waiting.
		if ("CODE_QUERY_OVER".equals(event.getCode())) {
			dismissProgressDialog();
			LogHelper.d("blue", "receive query over", null);
			LogHelper.d("blue", "mIsWaitCloudState:" + waitingCloudState, null);
			if (waitingCloudState) {
				waitingCloudState = false;
				openCloudStorage();
			}
		}
		
	}
	
	@Override
	public void onMoveWindowBegin(int winIndex) {
		// An offset of minus the window's height places the popup over the window's top edge.
		deletePopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
	}
	
	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		// Returns true when the drop deleted the cell and also when the activity is finishing, in
		// which case nothing is done. A drop on the selected popup stops the cell with an empty
		// message and clears its loading flag.
		boolean isMoving = true;
		if (!getActivity().isFinishing()) {
			if (deletePopup != null && deletePopup.getContentView().isSelected()) {
				controller.stopPlay(winIndex, "");
				windowLoading[winIndex] = false;
				dismissPopup(deletePopup);
			} else {
				dismissPopup(deletePopup);
				isMoving = false;
			}
		}
		
		return isMoving;
	}
	
	@Override
	public void onMovingWindow(int winIndex, float x, float y) {
		// The cell is over the delete target when y is no lower than the play window's top on
		// screen plus the popup's height; y is compared as a screen coordinate.
		if (deletePopup.isShowing()) {
			int[] location = new int[2];
			playWindow.getLocationOnScreen(location);
			if (y <= location[1] + deletePopup.getContentView().getHeight()) {
				deletePopup.getContentView().setSelected(true);
			} else {
				deletePopup.getContentView().setSelected(false);
			}
		}
		
	}
	
	@Override
	public void onPageChange(int srcPage, int newPage, int pageCount) {
		// Maps each of the four positions to its cell and shows the progress state again for cells
		// still loading after the page change.
		for (int i = 0; i < 4; ++i) {
			int index = playWindow.getWinIndex(i);
			LogHelper.d("blue", "i:" + i + "index:" + index, null);
			if (windowLoading[index]) {
				LogHelper.d("blue", "index:" + index, null);
				controller.setWindowState(PlaybackAction.PROGRESS, index, null);
			}
		}
		
	}
	
	@Override
	public void onPlayerResult(int resultCode, int errCode, int winIndex) {
		// resultCode is used as the cell index. With no camera there, the cell is marked stopped
		// with the error text.
		DirectPBCamera baseCamera = (DirectPBCamera)playWindow.getCamera(resultCode);
		if (baseCamera == null) {
			postHandlerMessage(resultCode, ErrorMessages.getMessage(errCode, getActivity()), HANDLE_RESULT_STOPPED);
		} else {
			int deviceId = Integer.valueOf(baseCamera.loginParam.deviceID).intValue();
			int channelNum = baseCamera.channel;
			DeviceEntity deviceEntity;
			DeviceInfo deviceInfo;
			Channel channel;
			// Device ids from 1000000 up are read from the database as row id minus 1000000, with
			// the channel matched by device address and number; smaller ids come from the
			// in-memory managers.
			if (deviceId >= 1000000) {
				deviceEntity = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
				if (deviceEntity != null) {
					deviceInfo = deviceEntity.toDevice();
					ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(deviceInfo.getAddress(), channelNum);
					channel = channelEntity != null ? channelEntity.toChannel() : null;
				} else {
					deviceInfo = null;
					channel = null;
				}
			} else {
				channel = ChannelManager.getInstance().getChannel(deviceId, channelNum);
				if (channel != null) {
					deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
				} else {
					deviceInfo = null;
				}
			}
			
			if (channel != null && deviceInfo != null) {
				String title = deviceInfo.getDeviceName() + "-" + channel.getName();
				// errCode 1 posts success, with a "device-channel" title, only when winIndex is 0;
				// a success with any other winIndex posts nothing. Every other errCode posts the
				// error text followed by the title.
				if (errCode == 1) {
					if (winIndex == 0) {
						postHandlerMessage(resultCode, title, HANDLE_RESULT_COMPLETED);
					}
				} else {
					postHandlerMessage(resultCode, ErrorMessages.getMessage(errCode, getActivity()) + " - " + title, HANDLE_RESULT_STOPPED);
				}
			} else {
				// A camera whose device or channel can no longer be found is shown as a channel
				// that does not exist.
				postHandlerMessage(resultCode, getString(R.string.push_chn_not_exist), HANDLE_RESULT_STOPPED);
			}
		}
		
	}
	
	@Override
	public void onRecordStop(int resultCode, int errCode) {
		String recordPath = getString(R.string.pb_record_finish);
		// errCode 0 gives the finished message and any other value the storage-full message; both
		// reach the handler under code 106 with resultCode as the cell.
		if (errCode == 0) {
			recordPath = getString(R.string.pb_record_finish);
		} else {
			recordPath = getString(R.string.common_msg_sdcard_full);
		}
		
		postHandlerMessage(resultCode, recordPath, 106);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Undoes the tab hiding done by openCloudStorage when returning from the cloud query in
		// the push tab.
		if (getActivity() instanceof PushEventsTabActivity) {
			((PushEventsTabActivity)getActivity()).setChildFragment(null);
			((PushEventsTabActivity)getActivity()).setTabVisible(true);
		}
		
		controller.setStopped(false);
		// The selected cell is set back to the speed call that onRecordStartFound also uses, and
		// the cloud button is re-evaluated.
		controller.setPlaySpeed(playWindow.getSelectedWindowIndex(), 2, 1.0F);
		updateDownloadButtonState();
		// Without an account token, cells playing cloud devices, with device id 1000000 or more,
		// are stopped on the handler.
		if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; ++i) {
						DirectPBCamera baseCamera = (DirectPBCamera)playWindow.getCamera(i);
						if (baseCamera != null) {
							int deviceId = Integer.valueOf(baseCamera.loginParam.deviceID).intValue();
							if (deviceId >= 1000000) {
								controller.stopPlay(i, "");
							}
						}
					}
					
				}
			});
		}
		
	}
	
	@Override
	public void onSelectWinIndexChange(int srcIndex, int dstIndex) {
		LogHelper.i("info", "onSelectWinIndexChange=" + srcIndex, null);
		if (srcIndex != dstIndex) {
			exitCutMode();
		}
		
		if (playWindow.getCamera(srcIndex) == null) {
			seekBar.setWinIndex(srcIndex);
			seekBarHor.setWinIndex(srcIndex);
			refreshPlayControls();
		} else {
			if (playWindow.isRecording(srcIndex)) {
				seekBar.setCanTouch(false);
				seekBarHor.setCanTouch(false);
			} else {
				seekBar.setCanTouch(true);
				seekBarHor.setCanTouch(true);
			}
			
			refreshSeekBar(srcIndex);
		}
		
		updatePlayButton(srcIndex);
	}
	
	@Override
	public void onStop() {
		controller.stopSeek();
		controller.setActive(false);
		int currentPage = playWindow.getCurrentPage();
		int startIndex = playWindow.getPageCellNumber() * currentPage;
		int endIndex = startIndex + playWindow.getPageCellNumber();
		
		for (int j = startIndex; j < endIndex; ++j) {
			int i = playWindow.getWinIndex(j);
			if (controller.isOpened(i)) {
				controller.stopPlay(i, "");
				if (!isPushEvent && !isAlarmBoxPush) {
					controller.setWindowState(PlaybackAction.NORMAL, i, "");
				} else {
					controller.setWindowState(PlaybackAction.REFRESH, i, "");
				}
			} else {
				playWindow.stopToolbarBtnFlash(i, 0, IWindowComponent.FlashMode.Normal);
				controller.setWindowMessage(i, "");
				updatePlayButtonByStatus(1);
			}
		}
		
		// Outside push modes all cells are cleared, so the grid comes back empty. Push modes keep
		// their arguments so onPlayRequested can start them again.
		if (!isPushEvent && !isAlarmBoxPush) {
			clearAllWindows();
		}
		
		super.onStop();
	}
	
	@Override
	public void onStreamPlayed(int winIndex) {}
	
	@Override
	public void onStreamStartRequest(int winIndex) {}
	
	@Override
	public void onWindowSelected(int winIndex) {
		updateDownloadButtonState();
		toggleHorizontalMenu();
	}
	
	// hides the landscape menu after five seconds without interaction
	private class AutoHideThread extends Thread {
		private AutoHideThread() {}
		
		@Override
		public void run() {
			// The counter is raised before each one-second sleep, so the slide-out is posted once,
			// about five seconds after the last reset. Afterwards the count keeps rising without
			// posting again until it is reset.
			while (timerRunning && timerThread == this) {
				++elapsedSeconds;
				
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (elapsedSeconds == 5) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isPortrait) {
								horMenuLayout.startAnimation(slideOutAnimation);
							}
						}
					});
				}
			}
			
		}
	}
}
