package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.control.ColorController;
import com.mm.android.direct.cctv.preview.state.PlaybackStateManager;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutConfig;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfig;
import com.mm.android.direct.cctv.window.cover.PlaybackAction;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.widget.CommonDialog;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.cloud.base.login.CloudLoginListener;
import com.mm.logic.cloud.stream.StreamManager;
import com.mm.logic.device.group.load.GroupLoadListener;
import com.mm.logic.device.ptz.cruise.CruiseListener;
import com.mm.logic.device.ptz.preset.PresetListener;
import com.mm.logic.device.record.query.RecordQueryListener;
import com.mm.model.DeviceGroup;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, GroupLoadListener,
        RecordQueryListener, PresetListener, CruiseListener, CloudLoginListener, StreamManager.Listener,
        FavoriteAdapter.Listener, PreviewPresenter.PreviewCallback, PreviewController,
        CCTVMainActivity.ExitListener {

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

    public static LivePreviewFragment instance = null;
    private static int splitColumns = 4;

    private ImageView splitOneBtn;
    private ImageView fourSplitBtn;
    private ImageView menuHorAutoTrack;
    private ImageView autoTrackButton;
    private ImageView menuHorTalk;
    private ImageView menuHorMainButton;
    private ImageView sideMenuButton;
    private ImageView autoTrackIcon;
    private ImageView alarmIcon;
    private ImageView alarmIcon2;
    private ImageView menuHorPTZMain;
    private ImageView ptzIcon;
    private ImageView conImage;
    private ImageView hueImage;
    private ImageView briImage;
    private ImageView activeMenuButton; // current active button in horizontal menu
    private View leftOverlay;
    private View bottomBar;
    private ImageView menuHorOption;
    private View menuSecondWindows;
    private View menuSecondNetadapt;
    private View menuSecondCruise;
    private View ptzGuideSecond;
    private View ptzGuideThird;
    private FlashlightConfig flashlightConfig;
    private ImageView focusNearButton;
    private ImageView focusFarButton;
    private ImageView audioSwitchBtn;
    private ImageView ivStreamSwitch;
    private ImageView sndlightAlarmButton;
    private PageTips pageTips;
    private View menuSecondPreset;
    private View menuSecondFishEye;
    private View menuSecondShutter;
    private int channelCount;
    private int[] channelIds;
    private PopupWindow ezoomPopup;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    private PopupWindow streamPopup;
    private PopupWindow presetPopup;
    private View menuSecondPtz;
    private View menuSecondPir;
    private AlarmOutConfig alarmOutConfig;
    private ImageView settingsIcon;
    private ImageView streamTypeIcon;
    private ImageView presetIcon;
    private ImageView fisheyeIcon;
    private ImageView iris;
    private ImageView alarmIcon3;
    private ImageView exposureButton;
    private ImageView flashlightButton;
    private ImageView ivPtzDown;
    private ImageView fishEyeBtn;
    private ImageView irisOpenButton;
    private ImageView irisCloseButton;
    private View ptzControlMenu;
    private View presetListOverlay;
    private View menuSecondStream;
    private View brushPanel;
    private HorizontalselectedView splitSelector;
    private ImageView recordButton;
    private ImageView talkButton;
    private View menuSecondFlashlight;
    private PlaybackStateManager playbackStateManager;
    private CommonDialog commonDialog;
    private String lastMessage;
    private FavoriteAdapter favoriteAdapter;
    private Animation animHide;
    private Animation animShow;
    private Thread autoHideThread;
    private int screenWidth;
    private LinearLayout presetRow1;
    private LinearLayout presetRow2;
    private View ezoomOverlay;
    private View menuSecondAudio;
    private ImageView captureButton;
    private ImageView ptzButton;
    private PreviewPresenter presenter;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;
    private Activity activity;
    private View anchorView;
    private RelativeLayout rootLayout;
    private RelativeLayout playLayout;
    private ImageView zoomInButton;
    private PlayWindow playWindow;
    private RelativeLayout overlayContainer;
    private PopupWindow alarmPopup;
    private RelativeLayout bottomBar2;
    private RelativeLayout autoHideLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout landscapeMenuLayout;
    private LinearLayout bottomToolbar;
    private ImageView ivAlarm;
    private ImageView zoomOutButton;
    private View topBar;
    private View bottomShadow;
    private ImageView backButton;
    private ImageView playButton;
    private ColorController[] colorControllers = new ColorController[256];
    private String currentDeviceId = null;
    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private boolean isRecPlayOn = false;
    private boolean isPortrait = true;
    private boolean playAsyncRequested = false;
    private boolean sndLightOn = false;
    private boolean talkActive = false;
    private boolean activityLaunched = false;
    private boolean isPtzAdjusting = false;
    private boolean isHideTimerRunning = false;
    private boolean isPlaybackMenuOn = false;
    private boolean erasePushWinEnabled = false;
    private boolean isDragging = false;
    private boolean isSingleCell = false;
    private boolean doubleClickZoomed = false;
    private boolean isFirstResume = true;
    private boolean isFisheyeEnabled = false;
    private List<DeviceGroup> deviceGroups = new ArrayList<>();
    private int pageIndex = 0;
    private int channelIndex = 0;
    private int cruiseIndex = 0;
    private int toolbarHideDelay = 5;
    private int prePlaybackSeconds = 30;
    private int lastWindowIndex = -1;
    private int pendingWindowIndex = -1;
    private int elapsedSeconds = 0;
    private int clickCount = 0;
    private boolean isDDNSOnly = false;
    private String deviceName = null;
    private String channelName = null;
    private boolean isCloudDevice = false;
    private DeviceEntity currentDevice = null;
    private String analyseRuleName = "VideoAnalyseRule";
    private CFG_ANALYSERULES_INFO analyseRules = new CFG_ANALYSERULES_INFO(100);
    private boolean ruleLoaded = false;
    private boolean ruleSupported = false;

    // ================================================================
    //  Handler for UI messages
    // ================================================================

    private Handler msgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isVisible()) {
                switch (msg.what) {

                    // ---- MSG_PLAY_FAIL ----
                    case 103: {
                        // This message carries the window index in arg1, the error code in arg2
                        // and the display text in obj.
                        int winIdx  = msg.arg1;
                        String text = (String) msg.obj;
                        int errCode = msg.arg2;

                        if(presenter.isWindowValid(winIdx)) {
                            presenter.showPlayFailure(winIdx, text, errCode);
                            LogHelper.i("info", "MSG_PLAY_FAIL", null);
                            // The help overlay is shown only in the 1- and 4-split layouts; with 9
                            // or 16 windows the failure text alone is shown.
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4){
                                playWindow.getWindow(winIdx).showHelpBack();
                            }
                        }
                        break;
                    }

                    // ---- MSG_OTHER_PLAY_FAIL ----
                    case 107: {
                        // Unlike the arg-based messages, this one carries its window index, device
                        // name and code in the data bundle.
                        Bundle b       = msg.getData();
                        int winIdx     = b.getInt("num");
                        String devName = b.getString("textName");
                        String errMsg  = getString(R.string.common_connect_failed) + " - " + devName;
                        int errCode    = b.getInt("code");

                        presenter.showPlayFailure(winIdx, errMsg, errCode);
                        LogHelper.i("info", "MSG_OTHER_PLAY_FAIL", null);
                        if (playWindow.getSplitNumber() == 1 ||
                                playWindow.getSplitNumber() == 4){
                            playWindow.getWindow(winIdx).showHelpBack();
                        }
                        break;
                    }

                    case 108:

                        break;

                    case 1002:
                        dismissProgressDialog();
                        int successWinIdx = msg.arg1;
                        String playbackStatus = (String) msg.obj;
                        if(presenter.isWindowValid(successWinIdx)) {
                            playWindow.enableEZoom(successWinIdx);
                            presenter.onPlaybackSuccess(successWinIdx);
                            // The pending-request flag is cleared only when the window index is
                            // still valid, so a success for a window that is no longer valid
                            // leaves it set.
                            playAsyncRequested = false;
                            refreshWindowToolbar(true, successWinIdx);
                            presenter.showWindowTip(successWinIdx, playbackStatus);
                        }
                        break;

                    // ---- PLAYBACK_FAIL ----
                    case 1003: {
                        dismissProgressDialog();
                        Bundle b         = msg.getData();
                        int winIdx       = b.getInt("num");
                        String err       = b.getString("error");
                        String devName   = b.getString("textName");
                        int errCode      = b.getInt("code");
                        // For example, an error of "Timeout" from device "Gate" gives "Timeout -
                        // Gate".
                        String fullError = err + " - " + devName;

                        if(presenter.isWindowValid(winIdx)) {
                            presenter.showPlayFailure(winIdx, fullError, errCode);
                            LogHelper.i("info", "PLAYBACK_FAIL", null);
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4) {
                                playWindow.getWindow(winIdx).showHelpBack();
                            }
                            showToast(err);
                            // After a failed playback the request flag is cleared and the window
                            // falls back to live view.
                            playAsyncRequested = false;
                            presenter.switchToLive(winIdx, true);
                            LogHelper.d("playback", "即时回放失败，跳转到监视----" + fullError, null);
                        }
                        break;
                    }

                    // ---- NET_ERROR_TALK_RIGHTLESS ----
                    case -2147483269:
                    {
                        Bundle b = msg.getData();
                        int num = b.getInt("num");
                        String devname = b.getString("textName");
                        String message = getString(R.string.common_msg_no_permission) + " - " + devname;
                        // Play is stopped first, then the failure is shown with this same message
                        // code as its error code.
                        presenter.stopPlay(num, message);
                        presenter.showPlayFailure(num, message, -2147483269);
                        LogHelper.i("info", "NET_ERROR_TALK_RIGHTLESS", null);
                        if (playWindow.getSplitNumber() == 1 || playWindow.getSplitNumber() == 4){
                            playWindow.getWindow(num).showHelpBack();
                        }
                    }
                    break;

                    // ---- MSG_DISCONNECT ----
                    case 105: {
                        // Here the device name itself is passed as the failure text.
                        int winIdx   = msg.getData().getInt("num");
                        if(presenter.isWindowValid(winIdx)) {
                            String devname = msg.getData().getString("textName");
                            int errCode    = msg.getData().getInt("code");
                            presenter.showPlayFailure(winIdx, devname, errCode);
                            LogHelper.i("info", "MSG_DISCONNECT", null);
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4) {
                                playWindow.getWindow(winIdx).showHelpBack();
                            }
                        }
                        break;
                    }

                    case 106: {
                        int ch = msg.arg1;
                        String status = (String) msg.obj;
                        playWindow.stopToolbarBtnFlash(ch, 2,
                                IWindowComponent.FlashMode.Normal);
                        showToast(status);
                        break;
                    }

                    case 110: {
                        int ch      = msg.arg1;
                        String err  = (String) msg.obj;
                        if(presenter.isWindowValid(ch)) {
                            presenter.showPlayFailure(ch, err, msg.arg2);
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4) {
                                playWindow.getWindow(ch).showHelpBack();
                            }
                        }
                        break;
                    }

                    case 109: {
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
                        // The async play is stopped before the validity check, so the stream is
                        // stopped even for an index that is no longer valid.
                        playWindow.stopAsync(ch);
                        if(presenter.isWindowValid(ch)) {
                            presenter.showPlayFailure(ch, err, msg.arg2);
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4) {
                                playWindow.getWindow(ch).showHelpBack();
                            }
                        }
                        break;
                    }

                    case 102: {
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
                        if(presenter.isWindowValid(ch)) {
                            if (isPlaybackMenuOn) {
                                playWindow.disableEZoom(ch);
                                playWindow.enablePTZ(ch);
                            }
                            if (isPlaybackMode == false && alarmBoxPushEvent) {
                            }
                        }
                        break;
                    }

                    case 113: {
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
                        // The stream is stopped even when the window is not valid; the lock state
                        // is drawn only on a valid window.
                        playWindow.stopAsync(ch);
                        if(presenter.isWindowValid(ch)) {
                            presenter.showWindowState(PlaybackAction.LOCK,
                                    ch, err);
                        }
                        break;
                    }

                    // ---- Net adapt setting result ----
                    case 1004: {
                        dismissProgressDialog();
                        // obj must be a non-null Long; a null or another type throws during the
                        // cast or unboxing. Zero means success and any other value means failure.
                        long ret = ((Long) msg.obj).longValue();
                        if (ret == 0L) {
                            String text = getActivity().getResources()
                                    .getString(R.string.preview_netadapt_setting_succeed);
                            showToast(text);
                        } else {
                            String text = getActivity().getResources()
                                    .getString(R.string.preview_netadapt_setting_failed);
                            showToast(text);
                        }
                        break;
                    }

                    case 1001: {
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
                        if(presenter.isWindowValid(ch)) {
                            presenter.showWindowTip(ch, err);
                        }
                        break;
                    }

                }
                super.handleMessage(msg);
            }
        }
    };

    private void toggleBottomBar() {
        // Only landscape has an auto-hiding bottom bar; in portrait this does nothing.
        if (!isPortrait) {
            if (autoHideLayout.getVisibility() == View.VISIBLE) {
                // Hide bottom bar
                autoHideLayout.setVisibility(View.GONE);
                autoHideLayout.startAnimation(animHide);
                removeOverlayView();
                // The timer is stopped while the bar is hidden so it does not count toward a
                // second hide.
                stopAutoHideTimer();
            } else {
                // Show bottom bar
                autoHideLayout.setVisibility(View.VISIBLE);
                autoHideLayout.startAnimation(animShow);
                // The auto-hide countdown starts only when the bottom toolbar is closed, so an
                // open toolbar keeps the bar on screen.
                if (bottomToolbar.getVisibility() == View.GONE) {
                    startAutoHideTimer();
                }
                // In the maximized state the focus controls are rebuilt each time the bar
                // reappears.
                if (isDragging) {
                    initFocusControls(ptzControlMenu);
                }
            }
        }
    }

    private void toggleMaximizeWindow(final View v) {
        // Clicks are ignored while the presenter is busy, so a second tap cannot start a second
        // transition.
        if (presenter.isBusy()) return;

        final int winIdx = playWindow.getSelectedWindowIndex();
        if (v.isSelected()) {
            // Restore from fullscreen
            isDragging = false;
            v.setSelected(false);
            hideToolbars();
            releasePtzMode(true);
        } else if (presenter.isPlaying()) {
            // Maximize current window to fullscreen
            showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
            // The worker thread only posts back to the handler, so all view changes below run on
            // the main thread after the progress dialog has been shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    msgHandler.post(new Runnable() {
                        public void run() {
                            applyWindowState(true);
                            dismissProgressDialog();
                            releasePtzMode(false);
                            initFocusControls(ptzControlMenu);
                            releaseFishEye(false);
                            playWindow.setIdentity(winIdx);
                            playWindow.stopToolbarBtnFlash(winIdx, 0, IWindowComponent.FlashMode.Normal);
                            playWindow.disableEZoom(winIdx);
                            isDragging = true;
                            // A page that already has a single cell needs no maximizing; with
                            // several cells the selected window is maximized and marked as zoomed.
                            if (playWindow.getPageCellNumber() == 1) {
                                isSingleCell = true;
                            } else {
                                isSingleCell = false;
                                doubleClickZoomed = true;
                                playWindow.maximizeWindow(winIdx);
                            }
                            // The button is marked selected last, so the next tap takes the
                            // restore branch above.
                            v.setSelected(true);
                            activeMenuButton = (ImageView) v;
                            stopAutoHideTimer();
                        }
                    });
                }
            }).start();
        }
    }

    private void dismissPopups() {
        dismissPopup(popupWindow);
        dismissPopup(popupWindow2);
        dismissPopup(alarmPopup);
        dismissPopup(ezoomPopup);
        // The alarm-out panel may not exist yet, so it is checked for null before it is dismissed.
        if (alarmOutConfig != null) {
            alarmOutConfig.dismiss();
        }
    }

    // ================================================================
    //  Same button = hide the menus
    //  Different button = select it and show its panel
    // ================================================================

    private void toggleSelectedWindow(View v) {
        if (presenter.isBusy()) return;

        // The panel opens only while video is playing.
        if (!presenter.isPlaying()) return;

        // Tapping the active button again closes its menu instead of reopening it.
        if (activeMenuButton == v) {
            hideAllMenus();
            showSecondMenu();
        } else {
            applyWindowState(true);
            activeMenuButton = (ImageView) v;
            v.setSelected(true);
            restartStreamIfSelected();
            menuSecondPtz.setVisibility(View.VISIBLE);
            menuSecondPtz.startAnimation(animShow);
        }
    }

    // ================================================================
    //  Update page indicator
    // ================================================================

    private void updatePageIndicator() {
        // The page index is zero-based; for example, page 0 of 3 is shown as "1/3".
        int currentPage = playWindow.getCurrentPage() + 1;
        int totalPages  = playWindow.getPageCount();
        pageTips.setPageInfo(totalPages, currentPage, isPortrait);
        // A single page needs no indicator, so it is hidden.
        if (totalPages == 1) {
            pageTips.setVisibility(View.GONE);
        } else {
            pageTips.setVisibility(View.VISIBLE);
        }
    }


    private void onPresetClick(View v) {
        if (presenter.isBusy()) return;

        if (activeMenuButton == v) {
            clearSelectedMenu();
        } else {
            // Selecting the button requires playing video, but deselecting does not; when this
            // return is taken, the pre-playback seconds are not applied.
            if (!presenter.isPlaying()) return;
            applyWindowState(true);
            showSecondMenu();
            activeMenuButton = (ImageView) v;
            v.setSelected(true);
        }
        // This runs after both selecting and deselecting.
        presenter.applyPrePlaybackSeconds(prePlaybackSeconds);
    }

    // ================================================================
    //  Hide all playback overlays
    // ================================================================

    private void hideOverlays() {
        if(isPlaybackMenuOn){
            removeOverlayView();
            if (ezoomPopup.isShowing()) {
                ezoomPopup.dismiss();
            }
            // In portrait the toolbars stay as they are; only the overlay and zoom popup are
            // removed.
            if (isPortrait) {
                return;
            }
            hideToolbars();
        }
    }

    /**
     * Starts or stops live play in the selected window.
     */
    private void toggleLivePlay(View v) {
        // Nothing happens for a window with no camera assigned.
        if (playWindow.isCameraExist(playWindow.getSelectedWindowIndex())) {

                if (presenter.isPlaying()) {
                    presenter.stopPlay(playWindow.getSelectedWindowIndex(), "");
                    v.setSelected(!v.isSelected());
                    releaseFishEye(false);
                    releasePtzMode(false);
                    releaseToolModes(false);
                } else {
                    // While the window is still waiting on a previous request, a second play is
                    // not started.
                    if (playWindow.getWindow(playWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
                        return;
                    }
                    // Push (RTSP) cameras are played through their cloud device and channel
                    // records, looked up by serial number; if either record is missing, nothing is
                    // played.
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera pushDevice = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(pushDevice.getSn());
                        if (deviceEntity != null) {
                            ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(pushDevice.getSn(), pushDevice.getChannelNum());
                            if (channelEntity != null) {
                                presenter.playCloudChannel(playWindow.getSelectedWindowIndex(), channelEntity, deviceEntity);
                            }
                        }
                    } else {
                        playWindow.playAsync(playWindow.getSelectedWindowIndex());
                    }
                    v.setSelected(!v.isSelected());
                }

        }
    }

    private void removeOverlayView() {
        // The menu's tag records whether it is attached to the overlay container, so the tag must
        // already hold a Boolean. Resetting it to false keeps a repeated call from removing the
        // view twice.
        if (((Boolean) this.ptzControlMenu.getTag()).booleanValue()) {
            this.overlayContainer.removeView(this.ptzControlMenu);
            this.ptzControlMenu.setTag(Boolean.valueOf(false));
        }
    }

    private void showAlarmOutPanel(View anchor) {
        // The flag set at the end of this method keeps the panel from opening a second time while
        // it is already launched.
        if ((this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex()) != null) && (!this.activityLaunched)) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            anchor.setSelected(true);
            // The camera in the selected window must be a DirectBaseCamera, or this cast throws.
            Integer cameraKeyId = Integer.valueOf(((DirectBaseCamera) this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex())).loginParam.deviceID);
            this.alarmOutConfig.load(cameraKeyId.intValue());
            int menuWidth;
            int menuHeight = 0;
            int offsetY = 0;
            int offsetX = 0;
            if (this.isPortrait) {
                menuWidth = this.playWindow.getWidth();
                menuHeight = AppUtils.dip2px(this.activity, 144.0F);
                // The negative Y offset places the popup above the anchor. For example, a 150 px
                // bar and a 432 px menu give an offset of -582.
                offsetY = this.bottomBar2.getHeight() + menuHeight;
            } else {
                // In landscape the play window's height is used as the menu width.
                menuWidth = this.playWindow.getHeight();
                menuHeight = AppUtils.dip2px(this.activity, 144.0F);
                // This centers the menu on the anchor; for example, an 800 px anchor and a 600 px
                // menu give an X offset of 100.
                offsetX = (this.anchorView.getWidth() - menuWidth) / 2;
                offsetY = this.bottomLayout.getHeight() + menuHeight;
            }
            this.alarmOutConfig.show(this.anchorView, menuWidth, menuHeight, offsetX, -offsetY);
            stopAutoHideTimer();
            this.activityLaunched = true;
        }
    }

    private void hideToolbars() {
        ivAlarm.setSelected(false);
        // Closing the toolbar restarts the landscape auto-hide countdown, which toggleBottomBar
        // skips while the toolbar is open.
        startAutoHideTimer();
        bottomToolbar.setVisibility(View.GONE);
        removeOverlayView();
    }


    /**
     * Cycles the split mode: 1 → 4 → 9 → 16 → 4.
     */

    private void switchSplitMode(View v) {
        // PTZ and fisheye modes are released before the layout changes, so neither stays active
        // across the new split.
        updateToolbarVisibility(true);

        releasePtzMode(false);
        releaseFishEye(false);

        // Sixteen wraps back to four, not to one. Any other split number is left unchanged, though
        // the timer is still reset.
        switch (playWindow.getSplitNumber()) {
            case 1:
                // Single → 4 split
                splitColumns = 4;
                playWindow.setSplitMode(4);
                doubleClickZoomed = true;
                // When leaving the single-window layout, the selected window is resumed inside the
                // new grid.
                playWindow.resumeWindow(playWindow.getSelectedWindowIndex());
                ivPtzDown.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;

            case 4:
                // 4 → 9 split
                splitColumns = 9;
                playWindow.setSplitMode(9);
                ivPtzDown.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 9:
                splitColumns = 16;
                playWindow.setSplitMode(16);
                ivPtzDown.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            case 16:
                splitColumns = 4;
                playWindow.setSplitMode(4);
                ivPtzDown.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            default:
                break;
        }

        resetHideTimer();
    }

    /**
     * In landscape each call restarts the count at zero. An existing thread is reused, so repeated
     * calls do not start more threads.
     */
    private void startAutoHideTimer() {
        if (!isPortrait) {
            elapsedSeconds = 0;
            isHideTimerRunning = true;
            if (autoHideThread == null) {
                autoHideThread = new AutoHideThread();
                autoHideThread.start();
            }
        }
    }


    private void showPtzPanel(View v) {
        applyWindowState(true);
        activeMenuButton = (ImageView) v;
        v.setSelected(true);
        menuSecondPir.setVisibility(View.VISIBLE);
        menuSecondPir.startAnimation(animShow);
    }



    /**
     * The thread is not interrupted; it leaves its loop at the next flag check, after its current
     * one-second sleep.
     */
    private void stopAutoHideTimer() {
        if (!isPortrait) {
            isHideTimerRunning = false;
            elapsedSeconds = 0;
            autoHideLayout.clearAnimation();
            // The reference is cleared so that the next start creates a new thread.
            autoHideThread = null;
        }
    }

    /**
     * Counts seconds while the timer runs and hides the bottom bar in landscape
     * after five seconds.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // elapsedSeconds is written here and reset to zero from the main thread by start and
            // stop.
            while (isHideTimerRunning) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count rises before each sleep, so this is reached after the fifth one-second
                // sleep. It fires only once, because the counter keeps climbing past 5 until it is
                // reset.
                if (elapsedSeconds == 5) {
                    msgHandler.post(new Runnable() {
                        public void run() {
                            // The orientation is checked again on the main thread, since the
                            // screen may have rotated during the countdown.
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

}
