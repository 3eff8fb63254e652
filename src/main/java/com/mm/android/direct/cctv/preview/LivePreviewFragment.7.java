package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.preview.door.DoorCallController;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.UIUtils;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.wheel.WheelSelector;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.data.PlayRequest;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.business.general.GeneralService;
import com.mm.logic.business.join.JoinService;
import com.mm.logic.business.play.DecodeService;
import com.mm.logic.business.play.PlayService;
import com.mm.logic.common.base.BaseService;
import com.mm.logic.common.stream.StreamManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

/**
 * Live preview screen. It listens to the play, stream, decode and join services and drives the
 * play window and its portrait and landscape toolbars.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, GeneralService.Listener,
        JoinService.Listener, PlayService.Listener, DecodeService.Listener, BaseService.Listener,
        StreamManager.Listener, PreviewHelper.Listener, ChannelSource.Listener, PreviewContract,
        CCTVMainActivity.ExitListener {
    private ImageView deviceButton;
    private ImageView focusIcon;
    private ImageView zoomIcon;
    private ImageView fishEyeSwitchBtn;
    private ImageView irisCloseButton;
    private ImageView activeMenuButton;
    private View menuSecondCloud;
    private View menuSecondSub;
    private View secondMenuLayout;
    private PageTips pageTips;
    private View ptzGestureGuide;
    private PopupWindow ptzSpeedPopup;
    private ImageView closeAllIcon;
    private ImageView menuHorTalk;
    private ImageView splitModeIcon;
    private View ptzControlMenu;
    private View bottomBar;
    private DoorCallController doorCallController;
    private String deviceAbility;
    private Animation animShow;
    private ImageView alarmButtonImage;
    private ChannelSource presenter;
    private SharedPreferences preferences;
    private Activity activity;
    private View rootView;
    private RelativeLayout portraitToolbarLayout;
    private RelativeLayout topBar;
    private ImageView sideMenuButton;
    private PlayWindow playWindow;
    private PopupWindow windowsMenuPopup;
    private RelativeLayout bottomToolbarLayout;
    private RelativeLayout autoHideLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout landscapeToolbarLayout;
    private LinearLayout bottomToolbar;
    private ImageView autoScanButton;
    private ImageView flashBtn;
    private View menuSecondNetadapt;
    private View menuSecondPtz;
    private ImageView autoTrackButton;
    private ImageView menuBokange;
    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private boolean isPortrait = true;
    private boolean isDoorCallEnabled = false;
    private boolean activityLaunched = false;
    private boolean dragActive = false;
    private boolean isDragging = false;
    private boolean isSingleCell = false;
    private boolean doubleClickZoomed = false;
    private boolean autoTrackToggling = false;

    //class 内部使用的类
    private class AutoHideThread extends Thread {
        @Override
        public void run() {

            while (isHideTimerRunning) {
                elapsedSeconds++;
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The test is == 5, not >= 5, so the hide is posted once per run even though the
                // counter keeps growing until the flag clears.
                if (elapsedSeconds == 5) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //若横屏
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
     * 三窗口模式的状态
     */
    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    private void initCloudMenu(View view) {
        menuSecondCloud = view.findViewById(R.id.menu_second_cloud);
        ptzControlMenu = View.inflate(activity, R.layout.ptz_control_menu, null);
        // A false tag marks the PTZ control as not yet added to the layout. It must be set before
        // showZoomControl or showFocusControl reads it.
        ptzControlMenu.setTag(Boolean.valueOf(false));
        View speedView = View.inflate(activity, R.layout.ptz_view, null);
        ptzSpeedPopup = new PopupWindow(speedView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a touch outside the popup dismisses it.
        ptzSpeedPopup.setBackgroundDrawable(new BitmapDrawable());
        ptzSpeedPopup.setOutsideTouchable(true);
        final WheelSelector wheelSelector = new WheelSelector(activity, speedView);
        ((LinearLayout) speedView.findViewById(R.id.conform)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View confirmView) {
                int selectedWindowIndex = playWindow.getSelectedWindowIndex();
                // The speed is sent only for a window that is playing a stream. Otherwise the
                // popup stays open.
                if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                    // The wheel value is cast to byte, so values above 127 wrap around: 200 is
                    // sent as -56.
                    presenter.controlPtz(selectedWindowIndex, 10, (byte) 0, (byte) wheelSelector.getSelectedValue());
                    ptzSpeedPopup.dismiss();
                }
            }
        });
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_zoom))
                .setOnClickListener(new PtzMenuClickListener(ptzControlMenu, 1));
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_aperture))
                .setOnClickListener(new PtzMenuClickListener(ptzControlMenu, 3));
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_ptz)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ptzView) {
                if (doorCallController.isPaasMode()) {
                    showToast(R.string.livepreview_function_paas_not_support);
                } else {
                    hidePopupMenus();
                    if (isPortrait) {
                        // The y offset lifts the popup above the bottom bar visible in the current
                        // orientation. bottomToolbarLayout is GONE in landscape, so bottomLayout
                        // is used there.
                        ptzSpeedPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, bottomToolbarLayout.getHeight());
                    } else {
                        ptzSpeedPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, bottomLayout.getHeight());
                    }
                }
            }
        });
        focusIcon = (ImageView) view.findViewById(R.id.menu_focus);
        focusIcon.setOnClickListener(this);
        // deviceAbility must be non-null before this runs. Focus and zoom are shown when the
        // ability text contains "Focus" or "Zoom" anywhere.
        if (deviceAbility.contains("Focus")) {
            focusIcon.setVisibility(View.VISIBLE);
        } else {
            focusIcon.setVisibility(View.GONE);
        }
        zoomIcon = (ImageView) view.findViewById(R.id.menu_ptz_zoom);
        zoomIcon.setOnClickListener(this);
        if (deviceAbility.contains("Zoom")) {
            zoomIcon.setVisibility(View.VISIBLE);
        } else {
            zoomIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Pins the shared PTZ control to the bottom right of the play window's parent. Layout params
     * are applied only on the first call, so the margins computed then stay after a later
     * rotation. Example: menuHeight 120 and padding 10 give a bottom margin of 130 in portrait.
     * The touch listeners are set again on every call, so the same view switches between zoom and
     * focus duties.
     */
    private void showZoomControl(View control) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView plusButton = (ImageView) control.findViewById(R.id.child_plus);
        ImageView minusButton = (ImageView) control.findViewById(R.id.child_minus);
        // the control is added to the play window's parent only once; its tag marks it as added
        if (!(Boolean) control.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            if (isPortrait) {
                int bottomMargin = ChannelSource.menuHeight + padding;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
            } else {
                int bottomMargin = bottomLayout.getHeight() + padding;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
            }
            ((RelativeLayout) playWindow.getParent()).addView(control, params);
            control.setTag(Boolean.valueOf(true));
        }
        plusButton.setOnTouchListener(new PtzTouchListener(4));
        plusButton.setBackgroundResource(R.drawable.ptz_enlarge_big);
        minusButton.setOnTouchListener(new PtzTouchListener(5));
        minusButton.setBackgroundResource(R.drawable.ptz_enlarge_narrow);
    }

    /**
     * Same placement as showZoomControl, with the same view and tag. Whichever is shown first
     * fixes the position. Only the touch codes and icons differ.
     */
    private void showFocusControl(View control) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView plusButton = (ImageView) control.findViewById(R.id.child_plus);
        ImageView minusButton = (ImageView) control.findViewById(R.id.child_minus);
        if (!(Boolean) control.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            if (isPortrait) {
                int bottomMargin = ChannelSource.menuHeight + padding;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
            } else {
                int bottomMargin = bottomLayout.getHeight() + padding;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
            }
            ((RelativeLayout) playWindow.getParent()).addView(control, params);
            control.setTag(Boolean.valueOf(true));
        }
        plusButton.setOnTouchListener(new PtzTouchListener(6));
        plusButton.setBackgroundResource(R.drawable.ptz_focus_big);
        minusButton.setOnTouchListener(new PtzTouchListener(7));
        minusButton.setBackgroundResource(R.drawable.ptz_focus_narrow);
    }

    /**
     * Safe to call repeatedly. It does nothing when no button is active.
     */
    private void clearSelectedMenu() {
        if (activeMenuButton != null) {
            activeMenuButton.setSelected(false);
            activeMenuButton = null;
        }
    }

    /**
     * Both branches reset the control mode first. When the second menu is already visible, it
     * stays open and the sub menu is revealed. Otherwise the tapped button becomes the active one
     * and the menu is shown with animShow.
     */
    private void toggleSecondMenu(View view) {
        if (secondMenuLayout.getVisibility() == View.VISIBLE) {
            resetControlMode(true);
            menuSecondSub.setVisibility(View.VISIBLE);
        } else {
            resetControlMode(true);
            activeMenuButton = (ImageView) view;
            view.setSelected(true);
            secondMenuLayout.setVisibility(View.VISIBLE);
            secondMenuLayout.startAnimation(animShow);
        }
    }

    /**
     * isPortrait must already hold the new orientation. The play window is resized first, then the
     * matching toolbars are shown. Portrait drops fullscreen and places the 17dp page tips 2dp
     * below the play area. Landscape goes fullscreen and puts them 5dp from the top. The page
     * indicator is updated last.
     */
    private void switchOrientationLayout() {
        resizePlayWindow(isPortrait);
        if (isPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showPortraitLayout();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtils.dp2px(activity, 17.0F));
            params.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, UIUtils.dp2px(activity, 2.0F), 0, 0);
            pageTips.setLayoutParams(params);
            pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
            // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
            pageTips.setTextColor(-1);
            pageTips.setTextSize(10);
            pageTips.bringToFront();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showLandscapeLayout();
            pageTips.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtils.dp2px(activity, 17.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, UIUtils.dp2px(activity, 5.0F), 0, 0);
            pageTips.setLayoutParams(params);
            pageTips.setBackGroud(R.drawable.horizontal_switching_bg);
            pageTips.setTextColor(getResources().getColor(R.color.white));
            pageTips.setTextSize(12);
            pageTips.setIndicatorResource(R.drawable.livepreview_body_selected_n,
                    R.drawable.livepreview_body_selected_h);
            pageTips.bringToFront();
            bottomBar.setVisibility(View.GONE);
        }
        updatePageIndicator();
    }

    private void onRefreshClick(View view) {
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        // In door-call mode a refresh only re-enables talk. Otherwise nothing happens unless the
        // presenter is ready.
        if (isDoorCallEnabled) {
            showProgressDialog(R.string.common_msg_wait, false);
            setTalkEnabled(true);
        } else if (presenter.isReady()) {
            showProgressDialog(R.string.common_msg_wait, false);
            presenter.resetPlay();
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
            // IDs from 1000000 up are offset ids of devices stored in the account's device table
            if (Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
                DeviceEntity deviceById = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                        .getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);
                if (deviceById != null) {
                    ChannelEntity channelBySNAndNum = ChannelDao.getInstance(activity,
                            AccountManager.getInstance().getUsername(3))
                            .getChannelBySNAndNum(deviceById.getSN(), camera.channel);
                    if (channelBySNAndNum != null) {
                        String password = Easy4IpComponentApi.instance()
                                .AesDecrypt256(AccountManager.getSecurity().getDeviceKey(), deviceById.getPassWord());
                        DeviceInfo device = deviceById.toDevice();
                        device.setPassword(password);
                        PlayRequest request = new PlayRequest();
                        request.windowIndex = selectedWindowIndex;
                        request.device = device;
                        request.autoPlay = true;
                        request.channelNum = String.valueOf(channelBySNAndNum.getNum());
                        StreamManager.getInstance().addRequest(request);
                    }
                }
            } else {
                DeviceInfo device = presenter.getSelectedDevice();
                Channel channel = presenter.getSelectedChannel();
                if (device != null && channel != null) {
                    PlayRequest request = new PlayRequest();
                    request.windowIndex = selectedWindowIndex;
                    request.device = device;
                    request.autoPlay = true;
                    request.channelNum = String.valueOf(channel.getNum());
                    StreamManager.getInstance().addRequest(request);
                }
            }
        }
    }

    /**
     * Hides every portrait bar, brings the auto-hide overlay to the front and starts its timer. An
     * open window menu is moved to anchor on the play window.
     */
    private void showLandscapeLayout() {
        topBar.setVisibility(View.GONE);
        bottomToolbarLayout.setVisibility(View.GONE);
        portraitToolbarLayout.setVisibility(View.GONE);
        landscapeToolbarLayout.setVisibility(View.VISIBLE);
        autoHideLayout.bringToFront();
        autoHideLayout.setVisibility(View.VISIBLE);
        updateSplitModeIcon();
        if (windowsMenuPopup.isShowing()) {
            windowsMenuPopup.update(playWindow, 0, -playWindow.getWidth(), -1, -2);
        }
        startAutoHideTimer();
    }

    /**
     * Does nothing while the presenter is locked. Tapping the selected button leaves fisheye.
     * Otherwise fisheye starts only on a playing window where enableFishEye returns true. On a
     * multi-cell page the window is maximized and doubleClickZoomed is set.
     */
    private void toggleFishEye(View view) {
        if (!presenter.isLocked()) {
            int selectedWindowIndex = playWindow.getSelectedWindowIndex();
            if (view.isSelected()) {
                exitFishEyeMode();
                exitPtzMode();
                setSnapshotEnabled(true);
            } else if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                resetControlMode(false);
                exitPtzMode();
                if (playWindow.enableFishEye(selectedWindowIndex)) {
                    playWindow.setIdentity(selectedWindowIndex);
                    playWindow.stopToolbarBtnFlash(selectedWindowIndex, 0, IWindowComponent.FlashMode.Normal);
                    playWindow.disableEZoom(selectedWindowIndex);
                    dragActive = true;
                    if (playWindow.getPageCellNumber() == 1) {
                        isSingleCell = true;
                    } else {
                        isSingleCell = false;
                        doubleClickZoomed = true;
                        playWindow.maximizeWindow(selectedWindowIndex);
                    }
                    view.setSelected(true);
                    activeMenuButton = (ImageView) view;
                    // The gesture guide is shown until "first_ptz_guesture1" is stored as false.
                    if (preferences.getBoolean("first_ptz_guesture1", true)) {
                        ptzGestureGuide.setVisibility(View.VISIBLE);
                    } else {
                        ptzGestureGuide.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The top bar stays hidden in playback mode and for alarm-box push events. Leaving landscape
     * always exits fisheye and PTZ and stops the auto-hide timer. Talk state is refreshed only
     * while talk is open.
     */
    private void showPortraitLayout() {
        if (!isPlaybackMode && !alarmBoxPushEvent) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
        bottomToolbarLayout.setVisibility(View.VISIBLE);
        portraitToolbarLayout.setVisibility(View.VISIBLE);
        landscapeToolbarLayout.setVisibility(View.GONE);
        autoHideLayout.setVisibility(View.GONE);
        if (windowsMenuPopup.isShowing()) {
            windowsMenuPopup.update(topBar, 0, 0, -1, -2);
        }
        exitFishEyeMode();
        exitPtzMode();
        stopAutoHideTimer();
        if (presenter.isTalkOpen()) {
            updateTalkState(presenter.isTalkOpen(), playWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Runs on a background thread because the database lookups and loginDevice block. UI changes
     * go through runOnUiThread. It returns without any UI change when the device row, channel or
     * device cannot be found.
     */
    private void loginSelectedDevice(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (presenter.isReady()
                        && playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null
                        && !activityLaunched && !presenter.isLocked()) {
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                    if (camera != null) {
                        // Uses the same 1000000 offset rule as onRefreshClick.
                        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                        DeviceInfo device;
                        if (deviceId >= 1000000) {
                            DeviceEntity deviceById = DeviceDao.getInstance(activity,
                                    AccountManager.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
                            if (deviceById == null || ChannelDao.getInstance(activity,
                                    AccountManager.getInstance().getUsername(3))
                                    .getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel) == null) {
                                return;
                            }
                            String password = Easy4IpComponentApi.instance()
                                    .AesDecrypt256(AccountManager.getSecurity().getDeviceKey(), deviceById.getPassWord());
                            device = deviceById.toDevice();
                            device.setPassword(password);
                        } else {
                            device = DeviceManager.getInstance().getDevice(deviceId);
                            if (presenter.getChannel(camera) == null || device == null) {
                                return;
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetControlMode(true);
                                exitPtzMode();
                                showProgressDialog(R.string.common_msg_wait, false);
                            }
                        });
                        autoTrackToggling = true;
                        LoginHandle handle = loginDevice(device);
                        // A zero handle only closes the progress dialog. Any other handle opens
                        // settings for the camera's channel.
                        if (handle.handle == 0L) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        } else {
                            openDeviceSettings(handle, camera.channel);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Page sizes 1 and 4 share the 4-window icon. Any other size leaves the icon unchanged.
     */
    private void updateSplitModeIcon() {
        switch (playWindow.getPageCellNumber()) {
            case 1:
                splitModeIcon.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 4:
                splitModeIcon.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 9:
                splitModeIcon.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 16:
                splitModeIcon.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the presenter is locked. Tapping the active button again exits focus
     * mode. Otherwise the mode starts only on a playing window. The worker thread only posts to
     * messageHandler, so all view changes run on that handler's thread.
     */
    private void toggleFocusMode(final View view) {
        if (!presenter.isLocked()) {
            final int selectedIndex = playWindow.getSelectedWindowIndex();
            if (activeMenuButton == view) {
                isDragging = false;
                resetControlMode(true);
                exitPtzMode();
            } else if (playWindow.isStreamPlayed(selectedIndex)) {
                showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                exitFishEyeMode();
                                exitPtzMode();
                                // Recording and snapshots stay disabled while the focus control is
                                // shown.
                                setRecordEnabled(false);
                                setSnapshotEnabled(false);
                                showFocusControl(ptzControlMenu);
                                playWindow.setIdentity(selectedIndex);
                                playWindow.stopToolbarBtnFlash(selectedIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(selectedIndex);
                                isDragging = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isSingleCell = true;
                                } else {
                                    isSingleCell = false;
                                    doubleClickZoomed = true;
                                    playWindow.maximizeWindow(selectedIndex);
                                }
                                view.setSelected(true);
                                activeMenuButton = (ImageView) view;
                                if (!isPlaybackMode && alarmBoxPushEvent) {}
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Puts every window, the toolbar buttons and the channel entry back to the stopped state, then
     * refreshes the page indicator.
     */
    @Override
    public void onPlayStopped() {

        // Covers all 16 cells of the largest split, whatever the current page size.
        for (int i = 0; i < 16; i++) {
            presenter.setWindowState(i, 2);
        }

        setSwitchEnabled(false);
        setTalkEnabled(true);
        clearSelectedMenu();
        setSoundEnabled(true);
        setRecordEnabled(true);
        setSnapshotEnabled(true);
        irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
        menuHorTalk.setSelected(false);
        closeAllIcon.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
        presenter.saveChannelEntry(presenter.getChannelEntry(), false);

        updatePageIndicator();
    }

    @Override
    public void onOperationResult(int errorType) {
        dismissProgressDialog();
        // Only this one error code shows a toast. Every other result just closes the progress
        // dialog.
        if (errorType != 0 && errorType == -2147483623) {
            showToast(ErrorMessages.getMessage(errorType, activity));
        }
    }

    @Override
    public void onPageLoaded(int errorCode, int pictureQuality, int playbackToken) {
        presenter.setPageLoaded(true);
        updatePageIndicator();
    }

    @Override
    public void onWindowRefresh(int playWindowIndex, int channelIndex, int type, int extra) {
        refreshPageWindows(playWindowIndex, channelIndex);
        updatePageIndicator();
    }
}
