package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.preview.callback.PreviewCallback;
import com.mm.android.direct.cctv.preview.manager.PlaybackStateManager;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.AppSettings;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.core.capture.CaptureManager;
import com.mm.logic.core.login.DeviceSessionManager;
import com.mm.logic.core.stream.StreamTask;
import com.mm.logic.ui.fisheye.FishEyeControlManager;
import com.mm.logic.ui.live.LiveTask;
import com.mm.logic.ui.preview.ConnectWindowTask;
import com.mm.logic.ui.preview.PreviewConfigTask;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Live preview screen. Implements the listeners of the live, fisheye, connect, config, capture and
 * stream tasks, so their callbacks all land on this fragment. Device IDs of 1000000 and above mean
 * the entry lives in the local DeviceDao under ID minus 1000000.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements
        View.OnClickListener, LiveTask.OnLiveListener,
        FishEyeControlManager.OnWindowListener,
        ConnectWindowTask.OnConnectListener,
        PreviewConfigTask.OnConfigListener,
        CaptureManager.OnCaptureListener, StreamTask.OnStreamListener,
        FavoriteAdapter.OnItemListener,
        PreviewCallback,
        PreviewStateListener,
        CCTVMainActivity.ExitListener {
	
    private static final int DELAYED_TIME = 1000;
	private static final int HIDE_TIME = 5;
    private static final int REQUEST_CHANNEL_DIALOG = 5;
	private ImageView colorIcon;
	private ImageView alarmIcon;
    private ImageView ivStreamSwitch;
    private ImageView focusNearButton;
    private ImageView ivCloudToggle;
	private ImageView irisOpenButton;
	private ImageView irisCloseButton;
    private ImageView fishEyeBtn;
    private ImageView cloudIcon;
    private ImageView ivAlarm;
	private ImageView fishEyeIcon;
    private ImageView ivLayoutSwitch;
	private ImageView activeMenuButton;
	private View afterMenu;
	private View menuSecondPtz;
	private ImageView snapshotIcon;
    private View menuSecondStream;
	private View menuSecondWindows;
	private View brushPanel;
	private PopupWindow ezoomPopup;
	private PopupWindow alarmPopup;
	private ImageView closeAllIcon;
	private ImageView homeFavorite;
	private ImageView homeStart;
    private ImageView ivPtzDown;
    private ImageView focusFarIcon;
    private ImageView ivTalkAlt;
    private ImageView irisIcon;
	private View leftOverlay;
	private View menuSecondCruise;
    private PlaybackStateManager doorCallController;
	private Animation animHide;
	private Animation animShow;
    private int captureType;
    private LinearLayout layoutMainStream;
    private LinearLayout layoutSubStream;
    private ImageView menuIcon;
    private LivePreviewPresenter presenter;
    private Activity activity;
    private View anchorView;
    private RelativeLayout topBar;
    private ImageView deviceButton;
    private PlayWindow playWindow;
    private RelativeLayout contentLayout;
	private LinearLayout bottomLayout;
    private RelativeLayout bottomBar2;
    private ImageView alarmButtonImage;
    private ImageView fishEyeSwitchBtn;
    private View bottomControls;
    private ImageView ivPushWindow;
    private ImageView focusIcon;
    private boolean alarmBoxPushEvent = false;
    private boolean isPlaybackOtherMode = false;
    private boolean isPortrait = true;
	private boolean isDoorCallEnabled = false;
    private boolean activityLaunched = false;
    private boolean isAlarmOutActive = false;
    private int lastSplitIndex = -1;
    private int elapsedSeconds = 0;
    private int retryCount = 0;
    private boolean isAlarmPushType = false;

	// Hides the overlay controls in landscape after a few seconds without interaction
	private class MyThread extends Thread {
		@Override
		public void run() {
			// Each pass sleeps DELAYED_TIME, so the count rises by about one per second. With
			// HIDE_TIME 5, the overlay hides about 5 s after the last reset.
			while (isHideTimerRunning) {
				elapsedSeconds++;
				try {
					Thread.sleep(DELAYED_TIME);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				// The test is equality, not >=, so the hide runs once per reset. The count keeps
				// climbing past 5 until resetHideTimer sets it back to 0.
				if (elapsedSeconds == HIDE_TIME) {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// A portrait switch can happen during the wait, so orientation is
							// checked again on the UI thread before hiding.
							if (!isPortrait) {
								autoHideLayout.setVisibility(View.GONE);
								autoHideLayout.startAnimation(animHide);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Decides which controls applyWindowMode enables or dims.
	 */
	private enum WindowMode {
		NORMAL,
		PLAYBACK_WINDOW,
		PLAYBACK_OTHER_WINDOW,
		PUSH_WINDOW
	}

	public enum SplitMode {
		CLOUDMODE,
		ONE,
		Four,
		Nine,
		SixTeen,
		NONE
	}

    private void connectWindowDevice(View view) {
        // While the brush panel is open, this button closes it back to the PTZ menu instead of
        // connecting.
        if (brushPanel.getVisibility() == View.VISIBLE) {
            applyWindowState(true);
            menuSecondPtz.setVisibility(View.VISIBLE);
        } else if (presenter.isPlaying()) {
            showWaitMessage(R.string.common_msg_wait, false);
            DeviceInfo idLong = null;
            DirectBaseCamera cameraWrapper = (DirectBaseCamera) playWindow
                    .getCamera(playWindow.getSelectedWindowIndex());
            // device IDs from 1000000 up refer to entries of the local DeviceDao
            if (Integer.parseInt(cameraWrapper.loginParam.deviceID) >= 1000000) {
                DeviceEntity entity = DeviceDao.getInstance(
                        activity,
                        AccountManager.getUserInfo().getUsername(3)).getDeviceById(
                        Integer.parseInt(cameraWrapper.loginParam.deviceID) - 1000000);
                // The stored password is encrypted. It is decrypted with the cloud account key
                // before the DeviceInfo is used to log in.
                String password = Easy4IpComponentApi.instance().AesDecrypt256(
                        AccountManager.getCloudAccount().getDecryptKey(), entity.getPassWord());
                idLong = entity.toDevice();
                idLong.setPassword(password);
            }else{
                idLong = presenter.getSelectedDevice();
            }

            new ConnectWindowTask(idLong, this, view).execute();
        }
    }

	private void resetHideTimer() {
		// Only landscape runs the auto-hide, so portrait leaves the counter alone.
		if (!isPortrait) {
			animHide.reset();
			elapsedSeconds = 0;
		}
	}

	private void selectWindowMenu(View view) {
        boolean isPlaybackMode = presenter.isPlaybackMode();
        // Playback mode ignores this button completely.
        if (isPlaybackMode) {
			return;
		}
        if(presenter.isPlaying()){
            // Tapping the button that is already active closes its menu and goes back to the
            // second-level menu.
            if (activeMenuButton == view) {
                hideAllMenus();
                showSecondMenu();
            } else {
                applyWindowState(true);
                activeMenuButton = (ImageView) view;
                activeMenuButton.setSelected(true);
                if (isPortrait) {
                    leftOverlay.setVisibility(View.VISIBLE);
                } else {
                    menuSecondCruise.setVisibility(View.VISIBLE);
                }
            }
        }

	}
	
	private boolean isFeatureEnabled() {
        // The push switch is stored as the string "true". Both it and the alarm push type must
        // hold.
        return AppSettings.getInstance().getPushSwitch().equals("true") && isAlarmPushType;
	}

	private void toggleBottomPanel() {
		if (menuSecondWindows.getVisibility() == View.VISIBLE) {
			applyWindowState(true);
			this.menuSecondPtz.setVisibility(View.VISIBLE);
		} else {
			applyWindowState(true);
			menuSecondWindows.setVisibility(View.VISIBLE);
			menuSecondWindows.startAnimation(animShow);

		}
	}

	/**
	 * Forces a key frame on the selected channel, then starts or stops recording. The key frame is
	 * requested whether recording starts or stops.
	 */
	private void toggleRecordingWithKeyFrame() {
		int index = playWindow.getSelectedWindowIndex();
		if (playWindow.isStreamPlayed(index)) {
			DirectBaseCamera camera = (DirectBaseCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
			if(Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
				DeviceEntity entity = DeviceDao.getInstance(
						activity,
						AccountManager.getUserInfo().getUsername(3)).getDeviceById(
						Integer.parseInt(camera.loginParam.deviceID) - 1000000);
				// If no DeviceDao entry is found, the key-frame step is skipped, but the record
				// toggle below still runs.
				if (entity != null) {
					String password = Easy4IpComponentApi.instance().AesDecrypt256(
							AccountManager.getCloudAccount().getDecryptKey(),
							entity.getPassWord());
					DeviceInfo idLong = entity.toDevice();
					idLong.setPassword(password);
					// A session is opened just for MakeKeyFrame and released right after, keyed by
					// the device ID as a string.
					LoginHandle loginHandle = DeviceSessionManager.getInstance().login(idLong);
					INetSDK.MakeKeyFrame(loginHandle.handle, camera.channel, 0);
					LoginManager.instance().release(String.valueOf(entity.toDevice().getId()));
				}
			}else {
				DeviceInfo devInfo = presenter.getDevice(playWindow.getSelectedWindowIndex());
				if (devInfo != null) {
					LoginHandle loginHandle = DeviceSessionManager.getInstance().login(devInfo);
					INetSDK.MakeKeyFrame(loginHandle.handle, camera.channel, 0);
					LoginManager.instance().release(String.valueOf(devInfo.getId()));
				}
			}
			if (!playWindow.isRecording(index) && playWindow.isStreamPlayed(index)) {
				String streamUrl = "";
				if (isPlaybackOtherMode || alarmBoxPushEvent) {
					streamUrl = StorageUtils.getRootPath() + "/snapshot/alarmbox/video/";
				} else {
					streamUrl = StorageUtils.getRootPath() + "/snapshot/video/";
				}
				presenter.startRecord(index, streamUrl, 2);
				long lg = System.currentTimeMillis();
				playWindow.addFlag(
						index,
						"startTime", lg);
			} else {
				if (playWindow.getFlag(
						index, "startTime") != null) {
					long second = (Long) playWindow.getFlag(
							index, "startTime");
					// A stop that comes within DELAYED_TIME (1000 ms) of the start is ignored, so
					// every recording lasts at least one second.
					if (System.currentTimeMillis() - second < DELAYED_TIME) {
						return;
					}
				}
				presenter.stopRecord(index, 2);
			}
		}

	}

    private void toggleRecording() {
        int windowIndex = playWindow.getSelectedWindowIndex();
        if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
            String outputPath = "";
            // Alarm-box and other-playback recordings go to their own folder under the storage
            // root.
            if (isPlaybackOtherMode || alarmBoxPushEvent) {
                outputPath = StorageUtils.getRootPath() + "/snapshot/alarmbox/video/";
            } else {
                outputPath = StorageUtils.getRootPath() + "/snapshot/video/";
            }
            presenter.startRecord(windowIndex, outputPath, 2);
            long currentTime = System.currentTimeMillis();
            // The start time is stored per window so the stop path can enforce the one-second
            // minimum.
            playWindow.addFlag(windowIndex, "startTime", currentTime);
        } else {
            if (playWindow.getFlag(windowIndex, "startTime") != null) {
                long startTime = (Long) playWindow.getFlag(windowIndex, "startTime");
                if (System.currentTimeMillis() - startTime < DELAYED_TIME) {
                    return;
                }
            }
            presenter.stopRecord(windowIndex, 2);
        }
    }

	private void startTalk() {
		// Once this flag is set, further taps launch nothing. Only one dialog or talk screen opens
		// per set of the flag.
		if (!activityLaunched) {
			Intent intent = new Intent();
			intent.putExtra("talkId", lastSplitIndex);
			intent.setClass(activity, DeviceTalkActivity.class);
			startActivityForResult(intent, 122);
			activityLaunched = true;
        }

	}

	private void toggleAudio() {
        if (presenter.isPlaying()) {
			if(isDoorCallEnabled) {
				isAlarmOutActive = true;
				hangUpDoorCall(true);
			}else{
				presenter.playAudio(playWindow.getSelectedWindowIndex());
			}
		}
		
	}
	
	private void showBottomPopup() {
	    removeOverlayView();
        ezoomPopup.showAtLocation(this.anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.dip2px(activity, 60.0F));
	}

	private void showTopPopup() {
		loadChannelList();
		alarmPopup.showAtLocation(playWindow, Gravity.BOTTOM, 0, 0);
	}

	private void openChannelDialog() {
		int id = -1;
		if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera){
			RTSPCamera cam = (RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
			id = ChannelDao.getInstance(activity,
					AccountManager.getUserInfo().getUsername(3))
					.getChannelBySNAndNum(cam.getSn(), cam.getChannelNum()).getId();
            // Channel IDs from ChannelDao get the same 1000000 offset that marks DeviceDao device
            // IDs.
            id = id + 1000000;
		}else{
			DirectBaseCamera currentCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
			// With no camera in the selected window there is nothing to describe, so no dialog
			// opens.
			if (currentCamera == null) {
				return;
			}
            if (Integer.parseInt(currentCamera.loginParam.deviceID) >= 1000000) {
                id = ChannelDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getChannelBySNAndNum(currentCamera.loginParam.deviceSequence, currentCamera.channel).getId();
                id = id + 1000000;
            } else {
                Channel channel = presenter.getChannel(currentCamera);
                if (channel == null) {
                    return;
                }
                id = channel.getId();
            }
		}


		if (!activityLaunched) {
            Intent intent = new Intent();
            intent.putExtra("type", REQUEST_CHANNEL_DIALOG);
            intent.putExtra("channel_id", id);
            intent.setClass(activity, DialogActivity.class);
            startActivityForResult(intent, REQUEST_CHANNEL_DIALOG);
			activityLaunched = true;
        }

	}

	private void clearWindowSelection() {
		if (activeMenuButton != null) {
			activeMenuButton.setSelected(false);
		}
		leftOverlay.setVisibility(View.GONE);
		menuSecondCruise.setVisibility(View.GONE);
		showSecondMenu();
	}
	
	private void updateTalkState() {
		if (isPortrait) {
            homeStart.setSelected(presenter.isPlaying());
		} else {
			ivTalkAlt.setSelected(presenter.isPlaying());
		}
	}
	
	/**
	 * Moves a 0..100 value by 10, up when isLast and down otherwise, clamped at both ends.
	 * Example: 95 up gives 100, not 105. 5 down gives 0, not -5.
	 */
	private int stepValue(int value, boolean isLast) {
		int result = isLast ? (value + 10) : (value - 10);
		result = (result > 100) ? 100 : result;
		result = (result < 0) ? 0 : result;
		return result;
	}

	private int getScrollOffset(HorizontalScrollView scrollView) {
		// The offset is computed once and cached in retryCount. A result of 0 or less is not
		// cached and is worked out again on the next call.
		if (retryCount > 0) {
			return retryCount;
		}
		LinearLayout innerLayout = (LinearLayout) scrollView.getChildAt(0);
		// The inner row width minus half of 82 dp. Example: a 1000 px row at density 2 gives 1000
		// - 164 / 2 = 918.
		retryCount = innerLayout.getWidth();
		retryCount -= (AppUtils.dip2px(activity, 82.0F) / 2);
		return retryCount;
	}

	private LoginHandle loginDevice(DeviceInfo devInfo) {
	    LoginHandle result = DeviceSessionManager.getInstance().login(
                devInfo);
        // A handle of 0 means the login failed. The error text is shown on the UI thread, and the
        // failed handle is still returned, so callers must check it.
        if (result.handle == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorString = ErrorMessages.getErrorMessage(result.errorCode,
                            activity);
                    showMessage(errorString);
                }
            });
            return result;
        }
		return result;
	}

	/* 切换码流 */
	private void switchStreamType(int windowIndex, int streamType, View target) {
        // In cloud mode the presenter restarts the stream. Here the selection buttons are always
        // updated, even if the type did not change.
        if (doorCallController.isCloudMode()) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(windowIndex);
            playWindow.stop(windowIndex);
            presenter.switchCloudStream(windowIndex, camera, streamType);
        } else {
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
            if (null == camera) {
                return;
            }
            // A direct camera already on this stream type is left alone, and the selection buttons
            // are not touched.
            if (camera.getStreamType() == streamType) {
                return;
            }
            camera.setStreamType(streamType);
            // The window is stopped before the camera is re-added and played, so playback restarts
            // with the new stream type.
            playWindow.stop(windowIndex);
            playWindow.addCamera(windowIndex, camera);
            playWindow.playAsync(windowIndex);
            presenter.refreshStream(false);
        }
		
		// Stream type 2 selects the main-stream button. Any other value selects the sub-stream
		// button.
		if (streamType == 2) {
			layoutSubStream.setSelected(false);
			layoutMainStream.setSelected(true);
		} else {
			layoutMainStream.setSelected(false);
			layoutSubStream.setSelected(true);
		}
	}

    private void sendWhatMessage(int arg1, String obj, int what) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

	private void sendMessageWithArg2(int arg1, String obj, int what, int arg2){
	    Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        msg.arg2 = arg2;
        messageHandler.sendMessage(msg);
	}
	
	/**
	 * urlString is stored under "error" and likeString under "textName", together with the window
	 * index and the error code.
	 */
	private void sendErrorMessage(int index, String urlString,
			String likeString, int what, int errorCode) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("num", index);
		data.putString("textName", likeString);
		data.putString("error", urlString);
		data.putInt("code", errorCode);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	private void loadChannelsFromBundle(Bundle args) {
		String previewType = args.getString("previewType");
		// Cloud previews are looked up by device SN. Anything else is treated as a group list
		// under "gIds".
		if(previewType != null && previewType.equals("cloud")){
			final String deviceSn = args.getString("deviceSN");
			// Posted so the DAO lookup and playback start run after the current handler message,
			// not inside it.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
							AccountManager.getUserInfo().getUsername(3)).getDeviceBySN(deviceSn);
					if (deviceEntity != null) {
						List<ChannelEntity> list = ChannelDao.getInstance(activity,
								AccountManager.getUserInfo().getUsername(3)).getChannelListBySN(deviceSn);
						// Platform 2 devices play their channels through a separate presenter
						// path.
						if(deviceEntity.getDevPlatform() == 2){
							presenter.playPlatformChannels(list);
						}else{
							presenter.playChannels(list);
						}
					}
				}
			});
		}
		else {
			final ArrayList<Integer> groupIds = args.getIntegerArrayList("gIds");
			// A null or empty group list starts nothing.
			if (groupIds != null && !groupIds.isEmpty()) {
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						presenter.playGroups(groupIds);
					}
				});

			}
		}
	}
	
    private void initViewBindings(View view) {
        initTitleBar(view);
        initGuideViews(view);
        initPlayWindow(view);
        initDeletePopup();
        initMenuButtons(view);
        initViews(view);
        bindLandscapeMenu(view);
        // Full-screen state and play height are applied last, after every view above has been
        // bound.
        toggleFullScreen();
        adjustPlayHeight();
    }

    private void captureImageFromDevice(View view, int captureType) {
        // Kept for the capture callback, which arrives after the config query.
        this.captureType = captureType;
        int selectedIndex = playWindow.getSelectedWindowIndex();
        if (playWindow.isStreamPlayed(selectedIndex)) {
            showWaitMessage(R.string.common_msg_wait, false);
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedIndex);
            DeviceInfo deviceInfo = null;
            int deviceId = Integer.parseInt(camera.loginParam.deviceID);
            if (deviceId >= 1000000) {
                DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getDeviceById(deviceId - 1000000);
                String decryptedPassword = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getCloudAccount().getDecryptKey(), deviceEntity.getPassWord());
                deviceInfo = deviceEntity.toDevice();
                deviceInfo.setPassword(decryptedPassword);
            } else {
                deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
            }
            NET_VIDEOIN_IMAGE_INFO imageInfo = new NET_VIDEOIN_IMAGE_INFO();
            // The listener is registered before queryConfig, so the result reaches this fragment.
            CaptureManager.getInstance().setListener(this);
            CaptureManager.getInstance().queryConfig(getActivity(), deviceInfo, camera.channel, 1302, imageInfo);
        }
        else{
            // If the selected window has no stream, the press just closes the menus.
            hideAllMenus();
            showSecondMenu();
        }
    }

    private void showWindowControl(View actionView, boolean isAlarm) {
    	int index;
    	// The stream menu is refused in playback mode unless it comes from an alarm window.
    	if(isAlarm || !presenter.isPlaybackMode()) {
            if (activeMenuButton == actionView) {
                hideAllMenus();
                showSecondMenu();
            } else {
                if(presenter.isPlaying()){
                    applyWindowState(true);
                    activeMenuButton = (ImageView) actionView;
                    activeMenuButton.setSelected(true);
                    index = playWindow.getSelectedWindowIndex();
                    menuSecondStream.setVisibility(View.VISIBLE);
                    menuSecondStream.startAnimation(animShow);
                    // Alarm windows read the stream type from their "winCell" flag. Other windows
                    // read it from their camera.
                    int streamType = isAlarm ? ((WindowCell) playWindow.getFlag(index, "winCell")).getStreamType() : ((DirectBaseCamera) playWindow.getCamera(index)).getStreamType();
                    if (streamType == 2) {
                        layoutSubStream.setSelected(false);
                        layoutMainStream.setSelected(true);
                    } else {
                        layoutMainStream.setSelected(false);
                        layoutSubStream.setSelected(true);
                    }
                }
            }
    	}
		
	}

	private void dismissPopup(PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			// After dismissing, the popup content's selected state is cleared, and only if the
			// popup was showing.
			popup.getContentView().setSelected(false);
		}
	}

	private void handleAutoTrackResult(final LoginHandle loginHandle, final int deviceId) {
		if (!loadAutoTrackRule(loginHandle, deviceId)) {
			// Panels are reset on the UI thread, because this runs off it.
			getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                resetPanels();
	            }
	        });
			// One specific SDK error code selects the not-supported message. Any other failure
			// shows the generic getting-failed message.
			if (INetSDK.GetLastError() == -2147483625) {
				showErrorMessage(R.string.auto_track_setting_not_support);
			} else {
				showErrorMessage(R.string.auto_track_getting_failed);
			}
			return;
		}
		toggleAutoTrack(loginHandle, deviceId);
	}

	/**
	 * Each mode sets enabled and alpha together. Disabled controls are dimmed to alpha 50, and
	 * enabled ones are shown at full 255.
	 */
	private void applyWindowMode(WindowMode windowMode) {
		switch (windowMode) {
		case NORMAL:
			menuSecondPtz.setEnabled(true);
			closeAllIcon.setEnabled(true);
			closeAllIcon.setAlpha(255);
			homeFavorite.setEnabled(true);
			homeFavorite.setAlpha(255);
			homeStart.setEnabled(true);
			homeStart.setAlpha(255);
			focusIcon.setEnabled(true);
			focusIcon.setAlpha(255);
			alarmIcon.setEnabled(true);
			alarmIcon.setAlpha(255);
			fishEyeBtn.setEnabled(true);
			fishEyeBtn.setAlpha(255);
			focusNearButton.setEnabled(true);
			focusNearButton.setAlpha(255);
			ivAlarm.setEnabled(true);
			ivAlarm.setAlpha(255);
			cloudIcon.setEnabled(true);
			cloudIcon.setAlpha(255);
			colorIcon.setSelected(false);
			deviceButton.setEnabled(true);
			deviceButton.setAlpha(255);
			focusFarIcon.setEnabled(true);
			focusFarIcon.setAlpha(255);
			ivPtzDown.setEnabled(true);
			ivPtzDown.setAlpha(255);
			alarmButtonImage.setEnabled(true);
			alarmButtonImage.setAlpha(255);
			fishEyeSwitchBtn.setEnabled(true);
			fishEyeSwitchBtn.setAlpha(255);
			irisIcon.setEnabled(true);
			irisIcon.setAlpha(255);
			ivTalkAlt.setEnabled(true);
			ivTalkAlt.setAlpha(255);
			break;
		case PUSH_WINDOW:
			menuSecondPtz.setEnabled(false);
			ivPushWindow.setEnabled(false);
			ivPushWindow.setAlpha(50);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			colorIcon.setEnabled(false);
			colorIcon.setAlpha(50);
			focusFarIcon.setEnabled(false);
			focusFarIcon.setAlpha(50);
			ivPtzDown.setEnabled(false);
			ivPtzDown.setAlpha(50);
			ivTalkAlt.setEnabled(false);
			ivTalkAlt.setAlpha(50);
			break;
		case PLAYBACK_OTHER_WINDOW:
			menuSecondPtz.setEnabled(false);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			alarmIcon.setEnabled(false);
			alarmIcon.setAlpha(50);
			focusIcon.setEnabled(true);
			focusIcon.setAlpha(255);
			focusNearButton.setEnabled(true);
			focusNearButton.setAlpha(255);
			ivAlarm.setEnabled(true);
			ivAlarm.setAlpha(255);
			cloudIcon.setEnabled(true);
			cloudIcon.setAlpha(255);
			colorIcon.setSelected(false);
            deviceButton.setEnabled(false);
            deviceButton.setAlpha(50);
			deviceButton.setEnabled(false);
			deviceButton.setAlpha(50);
			focusFarIcon.setEnabled(false);
			focusFarIcon.setAlpha(50);
			ivPtzDown.setEnabled(false);
			ivPtzDown.setAlpha(50);
			alarmButtonImage.setEnabled(false);
			alarmButtonImage.setAlpha(50);
			irisIcon.setEnabled(true);
			irisIcon.setAlpha(255);
			ivTalkAlt.setEnabled(false);
			ivTalkAlt.setAlpha(50);
			break;
		case PLAYBACK_WINDOW:
			menuSecondPtz.setEnabled(false);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			focusIcon.setEnabled(false);
			focusIcon.setAlpha(50);
			alarmIcon.setEnabled(false);
			alarmIcon.setAlpha(50);
			fishEyeBtn.setEnabled(false);
			fishEyeBtn.setAlpha(50);
			focusNearButton.setEnabled(false);
			focusNearButton.setAlpha(50);
			ivAlarm.setEnabled(false);
			ivAlarm.setAlpha(50);
			cloudIcon.setEnabled(false);
			cloudIcon.setAlpha(50);
			// Playback mode marks colorIcon as selected. NORMAL and PLAYBACK_OTHER_WINDOW clear
			// it.
			colorIcon.setSelected(true);
			deviceButton.setEnabled(false);
			deviceButton.setAlpha(50);
			focusFarIcon.setEnabled(false);
			focusFarIcon.setAlpha(50);
			ivPtzDown.setEnabled(false);
			ivPtzDown.setAlpha(50);
			alarmButtonImage.setEnabled(false);
			alarmButtonImage.setAlpha(50);
			fishEyeSwitchBtn.setEnabled(false);
			fishEyeSwitchBtn.setAlpha(50);
			irisIcon.setEnabled(false);
			irisIcon.setAlpha(50);
			ivTalkAlt.setEnabled(false);
			ivTalkAlt.setAlpha(50);
			break;
		default:
			break;
		}
	}

}
