package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.preview.callback.PreviewCallback;
import com.mm.android.direct.cctv.preview.controller.PlaybackStateManager;
import com.mm.android.direct.cctv.window.PlayWindowPolicy;
import com.mm.android.direct.commonmodule.utility.AlarmChannelPrefs;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.device.config.task.ConfigTaskListener;
import com.mm.logic.device.play.record.RecordListener;
import com.mm.logic.device.play.snapshot.SnapshotListener;
import com.mm.logic.device.ptz.control.PtzControlListener;
import com.mm.logic.service.alarm.push.AlarmPushListener;
import com.mm.logic.service.talk.task.TalkTaskListener;
import com.mm.model.Channel;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, ConfigTaskListener,
        PtzControlListener, RecordListener, SnapshotListener, AlarmPushListener, TalkTaskListener,
        FavoriteAdapter.Listener, PreviewCallback, PreviewStateListener,
        CCTVMainActivity.ExitListener {
    /**
     * Static, so the column count is shared by every instance of this fragment.
     */
    private static int splitColumns = 4;

    private Activity activity;

    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private RelativeLayout topBar;
    private ImageView fullscreenButton;
    private ImageView fisheyeIcon;
    private ImageView alarmButtonImage;
    private ImageView sideMenuButton;
    private ImageView fourSplitBtn;
    private LinearLayout bottomToolbar;
    private ImageView focusNearButton;
    private ImageView colorIcon;//Color
    private ImageView fishEyeSwitchBtn;
    private ImageView alarmOutButton;
    private ImageView fishEyeBtn;

    private ImageView cloudIcon;//Cloud
    private RelativeLayout contentLayout;

    private ImageView ivTalkAlt;
    private ImageView alarmIcon;//Alarm
    private ImageView audioSwitchBtn;
    private ImageView ivLayoutSwitch;
    private ImageView ivCloudToggle;
    private ImageView ivAlarm;
    private ImageView activeMenuButton;

    private RelativeLayout bottomBar2;

    private ImageView alarmButton;
    private PopupWindow presetPopup;//split mode
    private PopupWindow ezoomPopup;
    private PopupWindow presetListPopup;
    private ChannelSource presenter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferenceEditor;

    private View bottomControls;
    private View controlPanel;
    private View ptzControlMenu;

    private View guideLayout;
    private View ezoomOverlay;
    private View ptzGuideSecond;
    private View presetListOverlay;

    private boolean isPlaybackOtherMode = false;

    private String deviceAbility;

    private RelativeLayout overlayContainer;
    private boolean isPortrait = true;

    private LinearLayout bottomLayout;

    private PlaybackStateManager doorCallController;

    private Animation animHide;
    private Animation animShow;
    private boolean isPlaybackMenuOn = false;
    private boolean dragActive = false;
    private boolean isDragging = false;
    private boolean isSingleCell = false;  // 播放窗口单个显示
    private boolean doubleClickZoomed = false;  // 点击播放窗口放大与复原之间的切换

    //宫格窗口
    private PlayWindow playWindow;

    private int controlViewWidth;
    private int cameraCount = 0;
    private int ptzSpeed = 5;
    private int prePlaybackSeconds = 30;
    private CommonAlertDialog pageController;
    private int[] linkChannelNums;

    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE;
    }

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW;
    }

    //自动隐藏调用
    private class AutoHideThread extends Thread {

        @Override
        public void run() {
            while (isHideTimerRunning) {
                // The counter goes up before each one-second sleep, so it reaches 5 about five
                // seconds after the loop starts. The equality test means the hide runs once per
                // count, not on every later tick.
                elapsedSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (elapsedSeconds == 5) {
                    // The view change is posted to messageHandler rather than made from this
                    // worker thread. It only hides the layout in landscape.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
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
     * Collects the channels already open in the play window so the device list can mark them. Its
     * result arrives with request code 120.
     */
    private void openDeviceList(String type) {
        ArrayList<Integer> openChannels = new ArrayList<Integer>();
        Map<Integer, Camera> map = playWindow.getAllCameras();
        for (Integer tag : map.keySet()) {
            if (map.get(tag) instanceof RTSPCamera) {
                RTSPCamera camera = (RTSPCamera) map.get(tag);
                // RTSP channels are reported as their stored channel id plus 1000000, which keeps
                // them apart from direct-login ids in the openChannels list.
                openChannels.add(ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                        .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum()).getId() + 1000000);
            } else {
                DirectBaseCamera camera = (DirectBaseCamera) map.get(tag);
                // deviceID must be a decimal string, because parseInt throws on anything else. Ids
                // of 1000000 or more are looked up by serial and channel and offset by 1000000
                // like RTSP channels. Smaller ids go through the presenter and are skipped when it
                // returns null.
                if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
                    openChannels.add(ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                            .getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel).getId() + 1000000);
                } else {
                    Channel channelInfo = presenter.getChannel(camera);
                    if (channelInfo != null) {
                        openChannels.add(channelInfo.getId());
                    }
                }
            }
        }
        Intent deviceList = new Intent();
        deviceList.putExtra("type", type);
        deviceList.putExtra("source", "live");
        deviceList.putIntegerArrayListExtra("openChannels", openChannels);
        deviceList.putExtra("mDeviceListIsRequest", MyApplication.getInstance().deviceListIsRequest);
        deviceList.setClass(activity, DeviceListActivity.class);
        startActivityForResult(deviceList, 120);
    }

    /**
     * 恢复界面选项的状态
     */
    private void restoreToolbarState(boolean focused) {
        // Menus are reset first, then each tool mode is released with the same focused flag, so a
        // restored window is returned to its grid position.
        if (isPortrait) {
            hideAllMenus();
            showSecondMenu();
        } else {
            hideToolbars();
            if (activeMenuButton != null) {
                activeMenuButton.setSelected(false);
                removeOverlayView();
            }
        }
        releasePtzMode(focused);
        releaseFishEye(focused);
        releaseToolModes(focused);
    }

    // 更新辅助按钮的状态
    private void updateToolbarVisibility(boolean isSplitMode, int previous) {
        int selectedCell = playWindow.getSelectedWindowIndex();
        if (isSplitMode) {
            // Only when both the presenter and the play window have the cell "previous" selected
            // is the colour tool left enabled and selected, with every other tool disabled.
            // Otherwise the colour tool is disabled and the rest enabled. Outside split mode
            // everything is enabled.
            if (presenter.getActiveWindowIndex() == previous && selectedCell == previous) {
                colorIcon.setSelected(true);
                AppUtils.setViewEnabledAnimated(colorIcon, true);
                AppUtils.setViewEnabledAnimated(focusNearButton, false);
                AppUtils.setViewEnabledAnimated(ivAlarm, false);
                AppUtils.setViewEnabledAnimated(alarmButton, false);
                AppUtils.setViewEnabledAnimated(cloudIcon, false);
                AppUtils.setViewEnabledAnimated(alarmIcon, false);
                AppUtils.setViewEnabledAnimated(fishEyeBtn, false);
                AppUtils.setViewEnabledAnimated(alarmOutButton, false);
                AppUtils.setViewEnabledAnimated(alarmButtonImage, false);
                AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, false);
                AppUtils.setViewEnabledAnimated(fisheyeIcon, false);
                AppUtils.setViewEnabledAnimated(sideMenuButton, false);
                AppUtils.setViewEnabledAnimated(bottomControls, false);
                AppUtils.setViewEnabledAnimated(controlPanel, false);
                AppUtils.setViewEnabledAnimated(ivLayoutSwitch, false);
                AppUtils.setViewEnabledAnimated(audioSwitchBtn, false);
                AppUtils.setViewEnabledAnimated(ivTalkAlt, false);
            } else {
                colorIcon.setSelected(false);
                AppUtils.setViewEnabledAnimated(colorIcon, false);
                AppUtils.setViewEnabledAnimated(focusNearButton, true);
                AppUtils.setViewEnabledAnimated(ivAlarm, true);
                AppUtils.setViewEnabledAnimated(alarmButton, true);
                AppUtils.setViewEnabledAnimated(cloudIcon, true);
                AppUtils.setViewEnabledAnimated(alarmIcon, true);
                AppUtils.setViewEnabledAnimated(fishEyeBtn, true);
                AppUtils.setViewEnabledAnimated(alarmOutButton, true);
                AppUtils.setViewEnabledAnimated(alarmButtonImage, true);
                AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, true);
                AppUtils.setViewEnabledAnimated(fisheyeIcon, true);
                AppUtils.setViewEnabledAnimated(sideMenuButton, true);
                AppUtils.setViewEnabledAnimated(bottomControls, true);
                AppUtils.setViewEnabledAnimated(controlPanel, true);
                AppUtils.setViewEnabledAnimated(ivLayoutSwitch, true);
                AppUtils.setViewEnabledAnimated(audioSwitchBtn, true);
                AppUtils.setViewEnabledAnimated(ivTalkAlt, true);
            }
        } else {
            colorIcon.setSelected(false);
            AppUtils.setViewEnabledAnimated(colorIcon, true);
            AppUtils.setViewEnabledAnimated(focusNearButton, true);
            AppUtils.setViewEnabledAnimated(ivAlarm, true);
            AppUtils.setViewEnabledAnimated(alarmButton, true);
            AppUtils.setViewEnabledAnimated(cloudIcon, true);
            AppUtils.setViewEnabledAnimated(alarmIcon, true);
            AppUtils.setViewEnabledAnimated(fishEyeBtn, true);
            AppUtils.setViewEnabledAnimated(alarmOutButton, true);
            AppUtils.setViewEnabledAnimated(alarmButtonImage, true);
            AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, true);
            AppUtils.setViewEnabledAnimated(fisheyeIcon, true);
            AppUtils.setViewEnabledAnimated(sideMenuButton, true);
            AppUtils.setViewEnabledAnimated(bottomControls, true);
            AppUtils.setViewEnabledAnimated(controlPanel, true);
            AppUtils.setViewEnabledAnimated(ivLayoutSwitch, true);
            AppUtils.setViewEnabledAnimated(audioSwitchBtn, true);
            AppUtils.setViewEnabledAnimated(ivTalkAlt, true);
        }
    }

    //split mode
    private void initSplitPopup(View view) {
        View contentView = View.inflate(activity, R.layout.preview_choose_split_layout, null);
        presetPopup = new PopupWindow(contentView, getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_split_width),
                getResources().getDimensionPixelOffset(
                        R.dimen.popup_up_split_height));
        // A background drawable is set so touches outside the popup dismiss it on older platform
        // versions.
        presetPopup.setBackgroundDrawable(new BitmapDrawable());
        presetPopup.setOutsideTouchable(true);
        presetPopup.setFocusable(true);

        presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        fourSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_foursplit_btn);
        fourSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(4);
            }
        });
        // The field names do not follow the buttons: fullscreenButton is bound to the nine-split
        // button and ivCloudToggle to the sixteen-split button.
        fullscreenButton = (ImageView) contentView.findViewById(R.id.livepreview_ninesplit_btn);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(9);
            }
        });
        ivCloudToggle = (ImageView) contentView.findViewById(R.id.livepreview_sixteensplit_btn);
        ivCloudToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(16);
            }
        });
    }

	/* ----------------------------------------- 菜单 ---------------------------------------- */

    /**
     * 监控界面工具栏按钮的状态
     */
    private void activateToolButton(final View v, boolean fromUser) {
        // Calls not made by the user are dropped while the presenter is busy.
        if (!fromUser && presenter.isBusy()) {
            return;
        }
        final int selectedCell = playWindow.getSelectedWindowIndex();
        // Tapping the active button again leaves the tool mode. Another button is only activated
        // when the selected cell is playing a stream; otherwise the tap does nothing.
        if (activeMenuButton == v) {
            isDragging = false;
            applyWindowState(true);
            showSecondMenu();
        } else if (playWindow.isStreamPlayed(selectedCell)) {
            showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
            // The worker thread only posts back to messageHandler, so all the view and play window
            // changes below run there after the progress dialog is shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            hideAllMenus();
                            showSecondMenu();
                            releasePtzMode(false);
                            releaseFishEye(false);
                            initZoomControls(ptzControlMenu);
                            playWindow.setIdentity(selectedCell);
                            playWindow.stopToolbarBtnFlash(selectedCell, 0, IWindowComponent.FlashMode.Normal);
                            playWindow.disableEZoom(selectedCell);
                            isDragging = true;

                            // With one cell per page the cell is already full size, so it is not
                            // maximized. isSingleCell then stops the release methods from calling
                            // resumeWindow on it.
                            if (playWindow.getPageCellNumber() == 1) {
                                isSingleCell = true;
                            } else {
                                isSingleCell = false;
                                doubleClickZoomed = true;
                                playWindow.maximizeWindow(selectedCell);
                            }
                            v.setSelected(true);
                            activeMenuButton = (ImageView) v;

                            if (!isPlaybackMode && alarmBoxPushEvent) {

                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 退出云台模式
     */
    private void releasePtzMode(boolean releaseWindow) {
        // Guarded by isPlaybackMenuOn, so calling this again when the mode is off does nothing.
        // The same pattern holds for dragActive in releaseFishEye and isDragging in
        // releaseToolModes.
        if (isPlaybackMenuOn) {
            hideOverlays();
            int selectedCellIndex = playWindow.getSelectedWindowIndex();
            playWindow.disablePTZ(selectedCellIndex);
            playWindow.enableEZoom(selectedCellIndex);
            // A maximized cell is restored only when releaseWindow is true and the page shows more
            // than one cell.
            if (releaseWindow && !isSingleCell) {
                doubleClickZoomed = true;
                playWindow.resumeWindow(selectedCellIndex);
            }
            isPlaybackMenuOn = false;
        }
    }

    // 将视频分析场景类型设置为 LeTrack
    private boolean enableVideoAnalyse(LoginHandle hLoginHandle, int channel) {
        boolean result = false;

        CFG_ANALYSEGLOBAL_INFO pCfg = new CFG_ANALYSEGLOBAL_INFO(10, 10);
        // Both the read and the write pass a 4 * 1024 = 4096 byte buffer size.
        if (getDeviceConfig("VideoAnalyseGlobal", pCfg, hLoginHandle.handle, channel, 4 * 1024)) {
            // Copies only the bytes of "LeTrack" into szSceneType and writes nothing after them.
            // The write back is attempted only if the read succeeded, so a failed read returns
            // false without touching the device.
            System.arraycopy("LeTrack".getBytes(), 0, pCfg.szSceneType, 0, "LeTrack".getBytes().length);
            pCfg.szSceneTypeList[0] = "".getBytes();

            result = setDeviceConfig("VideoAnalyseGlobal", pCfg, hLoginHandle.handle, channel, 4 * 1024);
        }
        return result;
    }

    private void initGuideViews(View view) {
        ezoomOverlay = view.findViewById(R.id.guide_ptz_gesture1);

        ptzGuideSecond = view.findViewById(R.id.guide_ptz_gesture2);

        presetListOverlay = view.findViewById(R.id.guide_ptz_gesture3);

        setupPtzGuideListeners();

    }

    /**
     * 手势按钮
     */
    private void activateGestureButton(final View v, boolean fromUser) {
        if (!fromUser && presenter.isBusy()) {
            return;
        }

        final int selectedCell = playWindow.getSelectedWindowIndex();
        // This toggles on the button's own selected state, not on activeMenuButton. Activation
        // also requires the presenter to report gestures enabled.
        if (v.isSelected()) {
            isDragging = false;
            v.setSelected(false);
            hideToolbars();
            releasePtzMode(true);
		} else if (presenter.isGestureEnabled()) {
            showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							applyWindowState(true);
							dismissProgressDialog();
							releasePtzMode(false);
							initZoomControls(ptzControlMenu);
							releaseFishEye(false);
							playWindow.setIdentity(selectedCell);
							playWindow.stopToolbarBtnFlash(selectedCell, 0, IWindowComponent.FlashMode.Normal);
                            playWindow.disableEZoom(selectedCell);
							isDragging = true;

							if (playWindow.getPageCellNumber() == 1){
								isSingleCell = true;
							}else {
								isSingleCell = false;
								doubleClickZoomed = true;
								playWindow.maximizeWindow(selectedCell);
							}
                            v.setSelected(true);
                            activeMenuButton = (ImageView) v;
							// The auto-hide timer is stopped so the toolbars stay visible while
							// gesture control is active.
							stopAutoHideTimer();
						}
					});

				}
			}).start();

		}
	}

    private void releaseFishEye(boolean releaseWindow) {
        if (dragActive) {
            int selectedCell = playWindow.getSelectedWindowIndex();
            playWindow.disableFishEye(selectedCell);
            playWindow.enableEZoom(selectedCell);
            fishEyeBtn.setSelected(false);
            fishEyeSwitchBtn.setSelected(false);
            if (releaseWindow && !isSingleCell) {
                doubleClickZoomed = true;
                playWindow.resumeWindow(selectedCell);
            }
            dragActive = false;
        }
    }

    private void showRepushDialog(){
        // Any dialog still showing is dismissed first, so only one repush dialog exists at a time.
        if (pageController != null && pageController.isShowing()) {
            pageController.dismiss();
            pageController = null;
        }
        // Not cancelable, so the user must pick a button. The positive button needs the host
        // activity to be a CCTVMainActivity.
        pageController = new CommonAlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.alarm_repush_content)
                .setPositiveButton(R.string.alarm_repush_ok, new CommonAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        ((CCTVMainActivity) getActivity()).openPush();
                        AlarmChannelPrefs.markRepushed(getContext());
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.alarm_repush_content).setCheckBoxVisible(true).setCheckBoxChecked(true)
                .setCheckBox(R.string.alarm_repush_tag,
                        new CommonAlertDialog.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CommonAlertDialog dialog, boolean tag) {

                            }
                        }).show();
    }



    // 初始化播放窗口
    private void initPlayWindow(View root) {
        overlayContainer = (RelativeLayout) root.findViewById(R.id.playwindow_parent);
        playWindow = (PlayWindow) root.findViewById(R.id.playwindow);

        // Playback with linked channels uses init(4, 4, 0). Plain playback, alarm box push and
        // other playback modes use a single cell, and only plain playback freezes it. Live preview
        // uses 16 with the shared splitColumns.
        if (isPlaybackMode) {
            if (linkChannelNums != null && linkChannelNums.length > 0) {
                playWindow.init(4, 4, 0);
            } else {
                playWindow.init(1, 1, 0);
                playWindow.setFreezeMode(true);
            }
        } else if (alarmBoxPushEvent) {
            playWindow.init(1, 1, 0);
        } else if (isPlaybackOtherMode) {
            playWindow.init(1, 1, 0);
        } else {
            playWindow.init(16, splitColumns, 0);
        }
        // Listeners and policy are set before the presenter receives the window, and cell 0 is
        // selected as the starting cell.
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        playWindow.setWindowPolicy(new PlayWindowPolicy());
        playWindow.setCellSelected(0);

        presenter.setPlayWindow(playWindow);
        presenter.setHandler(messageHandler);
        // Created last, because it takes the already initialized play window.
        doorCallController = new PlaybackStateManager(getActivity(), playWindow, this);
    }

    /**
     * 清理界面上辅助功能模块的状态
     */
    private void releaseToolModes(boolean releaseWindow) {
        if (isDragging) {
            bottomControls.setSelected(false);
            controlPanel.setSelected(false);
            fisheyeIcon.setSelected(false);
            sideMenuButton.setSelected(false);
            removeOverlayView();
            // ezoomPopup must already exist here; it is dismissed only if showing.
            if (ezoomPopup.isShowing()) {
                ezoomPopup.dismiss();
            }
            if (!isPortrait) {
                hideToolbars();
            }
            int selectedCell = playWindow.getSelectedWindowIndex();
            playWindow.disableFishEye(selectedCell);
            playWindow.enableEZoom(selectedCell);
            if (releaseWindow && !isSingleCell) {
                doubleClickZoomed = true;
                playWindow.resumeWindow(selectedCell);
            }
            isDragging = false;
        }
    }

    private void initFragment() {
        activity = getActivity();

        // The presenter is created and given its listener before loadChannelList runs at the end
        // of this method.
        presenter = new ChannelSource(activity);
        presenter.setListener(this);

        // Keeps the screen on for as long as this window is shown.
        activity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        //读取配置文件
        SharedPreferences sp = activity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        cameraCount = sp.getInt("captureMode", 0);
        // The stored values replace the field defaults, and 5 is also the fallback when nothing is
        // stored.
        ptzSpeed = sp.getInt("ptz", 5);
        preferences = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        preferenceEditor = preferences.edit();

        //回放设置
        int index = sp.getInt("prePlaybackTime", 5);    //default is 30 seconds
        // The stored value is an index, not seconds: indexes 0 to 11 map to (index + 1) * 5
        // seconds, so the default index 5 gives 30 s and 11 gives 60 s. Any other stored index
        // falls back to 15 s.
        switch (index) {
            case 0:
                prePlaybackSeconds = 5;
                break;
            case 1:
                prePlaybackSeconds = 10;
                break;
            case 2:
                prePlaybackSeconds = 15;
                break;
            case 3:
                prePlaybackSeconds = 20;
                break;
            case 4:
                prePlaybackSeconds = 25;
                break;
            case 5:
                prePlaybackSeconds = 30;
                break;
            case 6:
                prePlaybackSeconds = 35;
                break;
            case 7:
                prePlaybackSeconds = 40;
                break;
            case 8:
                prePlaybackSeconds = 45;
                break;
            case 9:
                prePlaybackSeconds = 50;
                break;
            case 10:
                prePlaybackSeconds = 55;
                break;
            case 11:
                prePlaybackSeconds = 60;
                break;
            default:
                prePlaybackSeconds = 15;
                break;
        }
        SoundPlayer player = new SoundPlayer(activity);
        player.loadSound(0, R.raw.capture);
        presenter.setSoundPlayer(player);

        // 屏幕宽不大于高时为竖屏
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Orientation is read once here; a square display counts as portrait.
        isPortrait = (display.getWidth() <= display.getHeight());

        animHide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        animShow = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);

        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        controlViewWidth = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        loadChannelList();


        deviceAbility = AppUtils.getPtzFeatures();
    }

}
