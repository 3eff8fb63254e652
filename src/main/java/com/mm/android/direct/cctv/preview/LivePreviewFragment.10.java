package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.event.PreviewEventListener;
import com.mm.android.direct.cctv.state.PlaybackEnums;
import com.mm.android.direct.commonmodule.utility.AlarmChannelPrefs;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.device.Channel;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.logic.device.control.PresetControl;
import com.mm.logic.device.control.PtzControl;
import com.mm.logic.device.event.EventCenter;
import com.mm.logic.device.window.WindowEvents;
import com.mm.logic.media.stream.StreamManager;
import com.mm.logic.media.talk.TalkControl;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, WindowEvents.Listener,
        EventCenter.Listener, PtzControl.Callback, PresetControl.Callback, TalkControl.Callback,
        StreamManager.ResultCallback, FavoriteAdapter.ChannelSelectCallback, PreviewEventListener, PreviewCallback,
        CCTVMainActivity.ExitListener {

    /**
     * Set in onCreate and cleared in onDestroy. It is null outside that span.
     */
    public static LivePreviewFragment instance = null;

    private enum WindowMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    /**
     * 播放模式
     */
    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    private Activity activity;
    private PlayWindow playWindow;
    private ChannelSource presenter;
    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private boolean isPlaybackOtherMode = false;
    private boolean isPortrait = true;
    private boolean playAsyncRequested = false;
    /**
     * 控件
     */
    private View menuSecondPtz;

    private Animation animShow;
    private Animation animHide;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar2;
    private RelativeLayout autoHideLayout;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;

    private PopupWindow presetPopup;
    private PopupWindow netAdaptPopup;

    private boolean isHideTimerRunning = false;

    private ImageView deviceButton;
    private ImageView alarmButton;
    private ImageView ivCloudToggle;
    private ImageView cloudIcon;
    private ImageView ivLayoutSwitch;
    private ImageView closeAllIcon;
    private ImageView alarmButtonImage;
    private ImageView colorIcon;
    private ImageView autoTrackButton;
    private ImageView focusNearButton;
    private ImageView alarmIcon;
    private ImageView captureButton;
    private ImageView fisheyeIcon;
    private ImageView fishEyeBtn;
    private ImageView fishEyeSwitchBtn;

    private LinearLayout bottomToolbar;
    private View bottomControls;
    private View menuContainer;
    private ImageView activeMenuButton;
    private View anchorView;
    private PopupWindow popupWindow2;
    private boolean isPlaybackMenuOn = false;
    private boolean dragActive = false;
    private boolean isDragging = false;

    private FavoriteAdapter adapter;

    private boolean doubleClickZoomed = false;

    private boolean isFirstLoad = true;
    private boolean isDestroyed = false;
    private int alarmDeviceIndex = 0;
    private int lastWindowIndex = -1;
    private int elapsedSeconds = 0;

    private boolean isCloudMode = false;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Drag, overlays, selection and popups are cleared before the layout is resized for the
        // new orientation.
        playWindow.resetDrag();
        removeOverlayView();
        hideOverlays();
        clearWindowSelection();
        dismissPopups();
        // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. Any other
        // value leaves isPortrait unchanged.
        if (config.orientation == 2) {
            isPortrait = false;
            if (AppUtils.isCctvActive(this)) {
                AppUtils.setCctvState(this, false);
            }
            if (presetPopup != null && presetPopup.isShowing()) {
                presetPopup.dismiss();
            }
            if (netAdaptPopup != null && netAdaptPopup.isShowing()) {
                netAdaptPopup.dismiss();
            }
        } else if (config.orientation == 1) {
            focusNearButton.setSelected(false);
            isPortrait = true;
        }
        toggleFullScreen();
        adjustPlayHeight();
        if (isDragging) {
            releaseToolModes(false);
        }
        // The tool button selection is re-applied from dragActive, because the views may have been
        // reset by the layout change.
        if (dragActive) {
            ivLayoutSwitch.setSelected(true);
            fishEyeBtn.setSelected(true);
        } else {
            ivLayoutSwitch.setSelected(false);
            fishEyeBtn.setSelected(false);
        }
        if (isPlaybackMenuOn) {
            ivCloudToggle.setSelected(true);
            alarmIcon.setSelected(true);
            // Portrait shows the cloud menu in the slide-in container. Landscape uses the second
            // menu and bottom toolbar instead.
            if (isPortrait) {
                hideAllMenus();
                activeMenuButton = (ImageView) anchorView.findViewById(R.id.menu_cloud);
                menuContainer.setVisibility(View.VISIBLE);
                menuContainer.startAnimation(animShow);
            } else {
                AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
                showSecondMenu();
                bottomToolbar.setVisibility(View.VISIBLE);
            }
        } else {
            activeMenuButton = null;
            ivCloudToggle.setSelected(false);
            alarmIcon.setSelected(false);
        }
        cloudIcon.setSelected(false);
        updateTalkState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initFragment();
        // onCreateView reads the mode flags and arguments set here, so this must run before the
        // view is built.
        parseArguments();
        super.setEventBusEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayWindow.isDoorMode = false;
        LogHelper.d("LivePreviewFragment", this.toString() + ":onCreateView", null);
        anchorView = inflater.inflate(R.layout.preview32, container, false);
        initViewBindings(anchorView);
        // Every playback or push entry forces the push window layout.
        if (this.isPlaybackMode || this.alarmBoxPushEvent || this.isPlaybackOtherMode) {
            applyWindowMode(WindowMode.PUSH_WINDOW);
        }

        EventCenter.getInstance().addListener(this);
        StreamManager.getInstance().addResultCallbackListener(this);

        Display display = activity.getWindowManager().getDefaultDisplay();
        // A square display counts as portrait.
        isPortrait = display.getWidth() <= display.getHeight();
        if (!isPortrait) {
            toggleFullScreen();
            updatePageIndicator();
        }
        if (this.isPlaybackOtherMode) {
            // channel_id is required in the arguments when isPlaybackOtherMode is set.
            int channelId = getArguments().getInt("channel_id");
            presenter.openChannel(alarmDeviceIndex, channelId);
        }

        if (AlarmChannelPrefs.shouldShowRepush(getContext())) {
            // The flag is cleared before the dialog is scheduled, so the dialog shows at most once
            // per flag. Nothing is shown when no devices exist.
            AlarmChannelPrefs.clearRepushFlag(getContext());
            if (DeviceManager.getInstance().getDeviceCount() != 0) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRepushDialog();
                    }
                }, 200L);
            }
        }

        return anchorView;
    }

    @Override
    public void onDestroy() {
        // The flag is set before teardown so work arriving during release can see the fragment is
        // going away.
        isDestroyed = true;
        dismissPopups();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        // Recording and talk are stopped before release frees what they use.
        presenter.stopAllRecord();
        presenter.stopAllTalk();
        presenter.release();
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        Bundle bundle = event.getBundle();
        // The selected window must hold an RTSPCamera, or the cast fails. The camera is re-added
        // with the new key and replayed.
        if (bundle != null && "IsNewPwd".equals(bundle.getString("IsNewPwd"))) {
            LogHelper.i("blue", "livepreview cloud confirm pwd", null);
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            camera.setEncrypt(true);
            camera.setPsk(PasswordUtils.encodePassword(bundle.getString("CloudPwd")));
            playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
            playWindow.playAsync(playWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Hides the landscape toolbar after five seconds while the timer runs.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // isHideTimerRunning is read from this background thread. It stops the loop only after
            // the current one-second sleep ends.
            while (LivePreviewFragment.this.isHideTimerRunning) {
                LivePreviewFragment.this.elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The == check makes the hide fire once. Counting continues past 5 without hiding
                // again until elapsedSeconds is set back below 5.
                if (LivePreviewFragment.this.elapsedSeconds == 5) {
                    // View changes must run on the UI thread, so they are posted rather than done
                    // here.
                    LivePreviewFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Orientation is checked when the post runs, not when the five seconds
                            // elapsed, so rotating to portrait in between cancels the hide.
                            if (!LivePreviewFragment.this.isPortrait) {
                                LivePreviewFragment.this.autoHideLayout.setVisibility(View.GONE);
                                LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.animHide);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {
        if (!isPlaybackMenuOn && !dragActive && !isDragging && !isPlaybackMode && !alarmBoxPushEvent && !isPlaybackOtherMode) {
            // A y offset of minus the window height puts the popup over the top edge of
            // playWindow, not below it. It is shown only when no menu, drag, tool or playback mode
            // is active.
            popupWindow2.showAsDropDown(playWindow, 0, -playWindow.getHeight());
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + winIndex, null);

        if (!getActivity().isFinishing()) {
            // A drop anywhere except the selected popup leaves the window as it was and reports
            // false.
            if (popupWindow2 == null || !popupWindow2.getContentView().isSelected()) {
                dismissPopup(popupWindow2);
                return false;
            }

            if (lastWindowIndex == winIndex) {
                hangUpDoorCall(true);
            }

            // Dropping on the popup clears that window's channel. If the window had the door call
            // (lastWindowIndex), the call is hung up first.
            presenter.updateWindowChannel(winIndex, "");
            presenter.setChannelChanged(false);
            dismissPopup(popupWindow2);

            // Instant playback is closed only if it belongs to the dragged window.
            if (presenter.isInstantPlayback() && presenter.getInstantPlaybackIndex() == winIndex) {
                presenter.closeInstantPlayback(winIndex, false);
            }

            if (activeMenuButton != null) {
                hideAllMenus();
                restoreMenus();
            }
            setPlayStateSelected(false);

            if (presenter.isMemoryChanged()) {
                closeAllIcon.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
            }
        }

        return true;
    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        if (popupWindow2.isShowing()) {
            int[] location = new int[2];
            playWindow.getLocationOnScreen(location);
            // Screen coordinates: with playWindow's top at 300 and a popup 120 high, any y up to
            // 420 marks the popup as the drop target.
            if (y <= location[1] + popupWindow2.getContentView().getHeight()) {
                popupWindow2.getContentView().setSelected(true);
            } else {
                popupWindow2.getContentView().setSelected(false);
            }
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int totalPages) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);

        refreshPageWindows(playWindow.getPageCellNumber(), newPage);
        updatePageIndicator();

        // Cloud mode, the playback menu and tool drag all suppress playing the new page.
        if (!isCloudMode && !isPlaybackMenuOn && !isDragging) {
            presenter.playPage(playWindow.getPageCellNumber(), newPage);
        }

        // isCloudMode is one-shot. The first page change after it is set consumes it and keeps the
        // record bars.
        if (isCloudMode) {
            isCloudMode = false;
        } else {
            playWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onPlayerResult(int wndIndex, int errCode, int errType) {
        // winIndex is final so the UI-thread runnables below can capture it.
        final int winIndex = presenter.toWindowIndex(wndIndex);
        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + winIndex + "code=" + errCode + "type=" + errType, null);

        int selectedWindow = playWindow.getSelectedWindowIndex();

        // Type 1 results send no text message. They only undo call, instant playback and toolbar
        // flash state, on the UI thread.
        if (errType == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LivePreviewFragment.this.lastWindowIndex == winIndex) {
                        LivePreviewFragment.this.hangUpDoorCall(true);
                    }

                    // Instant playback is closed only for raw indices of 10000 and up, and only
                    // while it is active.
                    if (wndIndex >= 10000 && LivePreviewFragment.this.presenter.isInstantPlayback()) {
                        LivePreviewFragment.this.presenter.closeInstantPlayback(winIndex, false);
                        LivePreviewFragment.this.playWindow.switchPlayer(winIndex, false);
                    }

                    LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        } else {
            // This message is sent in addition to, not instead of, the camera-specific message
            // below.
            if (errCode == -1) {
                sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 110, errCode);
            }
            if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(winIndex);
                if (rtspCamera == null) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else {
                    LogHelper.i("blue", "rtsp camera code = " + errCode + "type=" + errType, null);
                    DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                    ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                    if (deviceEntity == null || channelEntity == null) {
                        sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                        return;
                    } else if (errCode == 4) {
                        if (errType == 0) {
                            if (selectedWindow == winIndex) {
                                presenter.refreshWindowState(winIndex);
                            }

                            sendMessageWithArg2(winIndex, deviceEntity.getDeviceName() + "-" + channelEntity.getName(), 108, errCode);
                        }
                    } else if (errCode == 7) {
                        sendMessageWithArg2(winIndex, getString(R.string.preview_cloud_pwd_error) + " - " + deviceEntity.getDeviceName() + "-" + channelEntity.getName(), 113, errCode);
                    } else {
                        sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()) + " - " + deviceEntity.getDeviceName() + "-" + channelEntity.getName(), 109, errCode);
                    }
                    return;
                }
            } else {
                // instanceof is false for null, so an empty window takes this branch. The null
                // check below catches it.
                DirectBaseCamera directCamera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                if (directCamera == null) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else if (directCamera.loginParam.deviceID == null || directCamera.loginParam.deviceID.equals("")) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else {
                    int p = Integer.valueOf(directCamera.loginParam.deviceID);
                    // ids from 1000000 on refer to devices stored in the cloud database
                    if (p >= 1000000) {
                        // If the id is below 1000000, the id is used unchanged with DeviceManager
                        // further down.
                        DeviceEntity deviceEntity_ = DeviceDao.getInstance(getActivity(), AccountManager.getUserInfo().getUsername(3)).getDeviceById(p - 1000000);
                        if (deviceEntity_ == null) {
                            sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                            return;
                        }
                        ChannelEntity channelEntity_ = ChannelDao.getInstance(getActivity(), AccountManager.getUserInfo().getUsername(3)).getChannelBySNAndNum(deviceEntity_.getSN(), directCamera.channel);
                        if (channelEntity_ == null) {
                            sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                            return;
                        }
                        String channelName = deviceEntity_.getDeviceName() + "-" + channelEntity_.getName();
                        // Code 1 with type 0 posts the channel name as message 102. Code 1 with
                        // any other type is silently dropped.
                        if (errCode == 1) {
                            if (errType == 0) {
                                if (selectedWindow == winIndex) {
                                    presenter.refreshWindowState(winIndex);
                                }
                                sendMessageWithArg2(winIndex, channelName, 102, errCode);
                                return;
                            }
                            return;
                        }
                        sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()) + " - " + channelName, 103, errCode);
                        return;
                    }
                    Channel channel = presenter.getChannel(directCamera);
                    DeviceInfo deviceInfo_ = DeviceManager.getInstance().getDeviceById(p);
                    if (channel == null || deviceInfo_ == null) {
                        sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                        return;
                    }
                    String channelName_ = deviceInfo_.getDeviceName() + "-" + channel.getName();
                    // Windows without playback support report every error code as failure. The
                    // message kind depends on whether the raw index is in the playback range.
                    if (!presenter.isPlaybackSupported(winIndex)) {
                        if (wndIndex >= 10000) {
                            sendErrorMessage(winIndex, ErrorMessages.getMessage(errCode, getActivity()), channelName_, 1003, errCode);
                            return;
                        } else {
                            sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()) + " - " + channelName_, 103, errCode);
                            return;
                        }
                    } else if (wndIndex >= 10000) {
                        // If instant playback is not active, any result on a playback-range index
                        // switches that window's player and restarts it. This only happens when
                        // the window holds a DirectPBCamera.
                        if (!presenter.isInstantPlayback()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Camera camera = LivePreviewFragment.this.playWindow.getCamera(winIndex);
                                    if (camera != null && (camera instanceof DirectPBCamera)) {
                                        LivePreviewFragment.this.playWindow.switchPlayer(winIndex, true);
                                        LivePreviewFragment.this.playWindow.playAsync(winIndex);
                                    }
                                }
                            });
                        } else if (errCode == 1) {
                            if (errType == 0) {
                                // The state is marked successful before refreshWindowState, so the
                                // refresh of the selected window sees it.
                                presenter.getPlaybackState(winIndex).setSuccess(true);
                                if (selectedWindow == winIndex) {
                                    presenter.refreshWindowState(winIndex);
                                }
                                LogHelper.d("playback", "即时回放成功", null);
                                sendMessageWithArg2(winIndex, channelName_, 1002, errCode);
                                return;
                            }
                            return;
                        } else if (errCode == -2147483624 && !this.playAsyncRequested) {
                            this.playAsyncRequested = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LivePreviewFragment.this.playWindow.playAsync(winIndex);
                                }
                            });
                            return;
                        } else {
                            sendErrorMessage(winIndex, ErrorMessages.getMessage(errCode, getActivity()), channelName_, 1003, errCode);
                            return;
                        }
                    } else if (errCode == 1) {
                        if (errType == 0) {
                            if (selectedWindow == winIndex) {
                                presenter.refreshWindowState(winIndex);
                            }
                            sendMessageWithArg2(winIndex, channelName_, 102, errCode);
                            return;
                        }
                        return;
                    } else {
                        sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()) + " - " + channelName_, 103, errCode);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRecordStop(int wndIndex, int errCode) {
        int winIndex = presenter.toWindowIndex(wndIndex);
        getString(R.string.pb_record_finish);
        sendWhatMessage(winIndex,  errCode == 0 ? getString(R.string.pb_record_finish) : getString(R.string.common_msg_sdcard_full), 106);
    }

    @Override
    public void onResume() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onResume", null);
        super.onResume();
        presenter.setPaused(false);
        // The favorites may have changed while the fragment was away, so the list is reloaded on
        // every resume.
        if (adapter != null) {
            adapter.setData(AccountManager.getFavoriteManager().getFavoriteList());
        }
    }

    @Override
    public void onSelectWinIndexChange(int winIndex, int oldWinIndex) {
        if (presenter.isSelectedWindowPlaying()) {
            setPlayStateSelected(true);
        } else {
            setPlayStateSelected(false);
        }
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + winIndex + ",oldWinIndex:" + oldWinIndex, null);
        alarmDeviceIndex = winIndex;
        // A double-click zoom also fires a selection change. That one event is swallowed so it
        // neither toggles the bar nor refreshes the window.
        if (doubleClickZoomed) {
            doubleClickZoomed = false;
        } else if (winIndex == oldWinIndex) {
            toggleBottomBar();
        } else {
            // Switching windows in landscape restarts the five-second auto-hide while the toolbar
            // is shown.
            if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
            }
            boolean isPlaying = presenter.isInstantPlayback();
            updateToolbarVisibility(isPlaying, winIndex);
            if (activeMenuButton != null) {
                hideAllMenus();
                restoreMenus();
            }
            presenter.refreshWindowState(winIndex);
        }
    }

    @Override
    public void onStart() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStart", null);
        // The first start is skipped. Later starts replay the page that onStop stopped.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            // Posted so it runs after onStart returns and the fragment is fully started.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                    presenter.resume();
                }
            });
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStop", null);
        // The presenter is paused before the call, menus and instant playback are torn down. The
        // page streams are stopped last.
        presenter.pause();
        hangUpDoorCall(true);
        applyWindowState(false);
        restoreMenus();
        presenter.closeInstantPlayback(presenter.getInstantPlaybackIndex(), true);
        playWindow.stopCurPageAsync();
        setPlayStateSelected(false);
    }

    @Override
    public void onStreamPlayed(int windIndex) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentWindow = playWindow.getSelectedWindowIndex();
                if (windIndex == currentWindow) {
                    setPlayStateSelected(true);
                }
            }
        });
        int index = presenter.toWindowIndex(windIndex);
        String channelName;
        // Each resolved name is sent as message 1001. Any missing device or channel record sends
        // 103 instead.
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            final RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(index);
            if (rtspCamera != null && activity != null) {
                final DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                if (deviceEntity == null) {
                    sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                    return;
                }
                ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                if (channelEntity == null) {
                    sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                    return;
                }

                channelName = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                sendWhatMessage(index, channelName, 1001);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ability queries run only for devices whose platform value is 1 or more.
                        if (deviceEntity.getDevPlatform() >= 1) {
                            presenter.queryChannelAbility(index, rtspCamera.getSn(), rtspCamera.getChannelNum());
                        }
                    }
                });
            }
        } else {
            DirectBaseCamera directCamera = (DirectBaseCamera) playWindow.getCamera(index);
            if (directCamera != null) {
                int p = Integer.valueOf(directCamera.loginParam.deviceID);
                // Same split as in onPlayerResult: 1000000 and above subtracts the offset and
                // reads the cloud database, lower ids go to DeviceManager.
                if (p >= 1000000) {
                    DeviceEntity deviceEntity_ = DeviceDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getDeviceById(p - 1000000);
                    if (deviceEntity_ == null) {
                        sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                        return;
                    }
                    ChannelEntity channelEntity_ = ChannelDao.getInstance(activity, AccountManager.getUserInfo().getUsername(3)).getChannelBySNAndNum(deviceEntity_.getSN(), directCamera.channel);
                    if (channelEntity_ == null) {
                        sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                        return;
                    } else {
                        channelName = deviceEntity_.getDeviceName() + "-" + channelEntity_.getName();
                    }
                } else {
                    Channel channel = presenter.getChannel(directCamera);
                    DeviceInfo deviceInfo_ = DeviceManager.getInstance().getDeviceById(p);
                    if (channel == null || deviceInfo_ == null) {
                        sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                        return;
                    }
                    channelName = deviceInfo_.getDeviceName() + "-" + channel.getName();
                }
                sendWhatMessage(index, channelName, 1001);
            }
        }
    }

    @Override
    public void onStreamStartRequest(int windIndex) {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + windIndex, null);
        presenter.updateWindowState(PlaybackEnums.PlaybackAction.PROGRESS, windIndex, null);
    }

    @Override
    public void onWindowSelected(int windIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + windIndex, null);
    }
}
