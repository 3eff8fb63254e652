/*
 * Runs the live-preview screen. It builds the split play window and the portrait and landscape
 * toolbars, turns taps into calls on a ChannelSource presenter, a PaaS door-call controller,
 * StreamManager and the NetSDK, and shows what comes back. Worker threads and SDK callbacks do not
 * change views themselves: they send a message to messageHandler or use runOnUiThread, and the
 * message code picks how a window shows a failure, a success or a tip. Three flags mark the tool
 * modes: isPlaybackMenuOn for PTZ, dragActive for fisheye and isDragging for the zoom and focus
 * overlay. releasePtzMode, releaseFishEye and releaseToolModes clear them, and applyWindowState
 * runs all three before a new menu opens. Device and channel ids of 1000000 and above point, after
 * 1000000 is subtracted, into the account's DeviceDao and ChannelDao, and such a device's stored
 * password is AES-decrypted before use; smaller ids go to DeviceManager or the presenter.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.cctv.color.ColorController;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutConfig;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfig;
import com.mm.android.direct.cctv.window.PlayWindowPolicy;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.cctv.window.PlaybackEnums.PlaybackAction;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.AlarmChannelPrefs;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.CameraConfigPopup;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.commonmodule.widget.wheel.WheelSelector;
import com.mm.android.direct.door.PaasTalkManager;
import com.mm.android.direct.gdmssphone.AppSettings;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.mobilecommon.utils.EncryptUtils;
import com.mm.core.media.session.DeviceSessionListener;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.core.config.DeviceConfigManager;
import com.mm.logic.core.stream.TalkResult;
import com.mm.logic.service.door.DoorCallService;
import com.mm.logic.ui.preview.ConnectWindowTask;
import com.mm.logic.ui.talk.CloudTalkHelper;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.model.FavoriteManager;
import com.mm.module.common.stream.StreamManager;
import com.mm.module.live.media.RecordManager;
import com.mm.request.DoorCallRequest;
import com.mm.request.PlayRequest;
import com.mm.task.device.alarm.LightSoundTask;
import com.mm.task.device.rainbrush.RainBrushTask;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This fragment is a sub fragment on which the live preview interface show. It
 * provide the function of live play:
 * <p>
 * 1. See real time stream.<br>
 * 2. Control camera by send command to device.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CloudTalkHelper.Callback,
        PreviewCallback, StreamManager.Listener, DeviceConfigManager.Callback, ConnectWindowTask.OnConnectListener,
        RainBrushTask.Callback, LightSoundTask.Callback, RecordManager.RecordCallback, DeviceSessionListener,
        FavoriteAdapter.Listener, CCTVMainActivity.ExitListener {

	/**
	 * Picks which toolbar buttons applyWindowMode enables or dims. onCreateView applies
	 * PUSH_WINDOW when the screen was opened for a pushed alarm, an alarm box event or the
	 * part-detail preview. NORMAL re-enables the full set, and the two playback values restrict
	 * buttons for playback states.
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

    /**
     * Points at the fragment created last. onCreate sets it, and onExit and onDestroy set it back
     * to null, so code that reads it sees null once the preview is gone.
     */
    public static LivePreviewFragment instance = null;
    /**
     * Cells per page of the play window. Because it is static, the value outlives a single
     * fragment, so a new preview starts with the split chosen last. initPlayWindow passes it to
     * playWindow.init in the normal mode. switchSplitMode and changeSplitMode store the new cell
     * count here before they tell the presenter.
     */
    private static int splitColumns = 4;
    private ImageView splitOneBtn;
    private ImageView fourSplitBtn;
    private ImageView menuHorAutoTrack;
    private ImageView autoTrackButton;
    private ImageView menuHorTalk;
    private ImageView menuHorMainButton;
    private ImageView focusButton;
    private ImageView wiperButton;
    private ImageView ptzButton;
    private ImageView alarmIcon2;
    private ImageView menuHorPTZMain;
    private ImageView ptzIcon;
    private ImageView conImage;
    private ImageView hueImage;
    private ImageView briImage;
	/**
	 * The toolbar button whose second-level menu or tool mode is open, or null. The toggle methods
	 * compare the tapped view with it by identity: a tap on the same button closes the panel, and
	 * a tap on another button opens that button's panel. clearSelectedMenu deselects it and sets
	 * it to null.
	 */
	private ImageView activeMenuButton;
    private View bottomBar;
    private ImageView menuHorOption;
    private View menuSecondWindows;
    private View menuSecondNetadapt;
    private View menuSecondRotate;
    private View ptzGuideSecond;
    private View ptzGuideThird;
    private FlashlightConfig flashlightConfig;
    private ImageView streamButton;
    private ImageView focusFarButton;
    private ImageView menuHorRotate;
    private ImageView pirButton;
    private ImageView sndlightAlarmButton;
    private PageTips pageTips;
    private View menuSecondPreset;
    private View menuSecondFishEye;
    private View menuSecondShutter;
    private int channelCount;
    private int[] channelIds;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    private PopupWindow streamPopup;
    private PopupWindow presetPopup;
    /**
     * 控件
     */
    private View menuSecondHome;
    private View menuSecondPir;
    private AlarmOutConfig alarmOutConfig;
    private ImageView settingsIcon;
    private ImageView streamTypeIcon;
    private ImageView presetIcon;
    private ImageView iris;
    private ImageView alarmIcon3;
    private ImageView exposureButton;
    private ImageView flashlightButton;
    private ImageView menuHorWindowMode;
    private ImageView fishEyeBtn;
    private ImageView audioButton;
    private ImageView talkButton;
    private View ptzControlMenu;
    private View menuSecondStream;
    // menu ---- brush
    private View brushPanel;
    private HorizontalselectedView splitSelector;
    private View menuSecondFlashlight;
    private CommonAlertDialog commonDialog;
    private String lastMessage;
    private FavoriteAdapter favoriteAdapter;
    private Animation animHide;
    private Animation animShow;
    /**
     * The AutoHideThread that owns the landscape timer, or null. It is volatile because the thread
     * reads it in its loop condition while the main thread replaces or clears it. Setting it to
     * null is how stopAutoHideTimer makes a running thread end.
     */
    private volatile Thread autoHideThread;
    private int screenWidth;
    private LinearLayout presetRow1;
    private LinearLayout presetRow2;
    private View menuSecondAudio;
    private ImageView captureButton;
    /**
     * Plays channels, records, captures and keeps window state. initFragment creates it, and
     * onExit and onDestroy release it. Most buttons check its isBusy and isPlaying before they
     * act.
     */
    private ChannelSource presenter;
    private Activity activity;
    private View anchorView;
    private RelativeLayout rootLayout;
    private RelativeLayout playLayout;
    private ImageView zoomInButton;
    //宫格窗口
    private PlayWindow playWindow;
    private RelativeLayout overlayContainer;
    private RelativeLayout bottomBar2;
    private RelativeLayout autoHideLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout landscapeMenuLayout;
    private LinearLayout bottomToolbar;
    private ImageView netAdaptButton;
    private ImageView zoomOutButton;
    private RelativeLayout topBar;
    private View bottomShadow;
    private ImageView backButton;
    private ImageView playButton;
    private String currentDeviceId = null;
    /**
     * True when the arguments carry isPushEvent. The screen then plays the alarm channels named in
     * the push message, hides the title bar in portrait, starts with the PUSH_WINDOW button set,
     * and lets window swipes act as PTZ gestures.
     */
    private boolean isPlaybackMode = false;
    /**
     * True when the arguments carry isAlarmBoxPushEvent. Recordings then go to the alarm box video
     * folder, the talk long-press is ignored, and a one-cell play window is set up unless
     * isPlaybackMode is also set.
     */
    private boolean alarmBoxPushEvent = false;
    private boolean isRecPlayOn = false;
    private boolean isPortrait = true;
    /**
     * Guards the single replay that onPlayerResult starts when an instant-playback player reports
     * error -2147483624. It is set when that replay is requested, and the playback success and
     * failure messages 1002 and 1003 clear it.
     */
    private boolean playAsyncRequested = false;
    private boolean sndLightOn = false;
    private boolean talkActive = false;
    /**
     * Blocks a second launch while a child activity or the alarm-out panel is open. startTalk,
     * openChannelDialog and showAlarmOutPanel set it; onActivityResult and the alarm-out onClosed
     * listener clear it.
     */
    private boolean activityLaunched = false;
    private boolean isPtzAdjusting = false;
    /**
     * Loop flag of AutoHideThread. It is volatile because the main thread writes it and the timer
     * thread reads it. startAutoHideTimer sets it, and stopAutoHideTimer and onDestroy clear it.
     */
    private volatile boolean isHideTimerRunning = false;
    /**
     * True while the selected window is in PTZ mode. showPtzMenu and showPtzToolbar set it after
     * the permission check, and releasePtzMode clears it. While it is set, onPageChange starts no
     * page playback and the play-success message keeps PTZ on the new stream;
     * onConfigurationChanged uses it to reopen the PTZ panel after rotation.
     */
    private boolean isPlaybackMenuOn = false;
    private boolean erasePushWinEnabled = false;
    /**
     * True while the zoom or focus overlay drives the selected window. activateToolButton,
     * activateGestureButton, toggleMaximizeWindow and toggleFocusMode set it, and releaseToolModes
     * clears it. While it is set, window swipes count as PTZ gestures and page changes start no
     * playback.
     */
    private boolean isDragging = false;
    /**
     * Records whether the page had one cell when a mode was entered. The release methods call
     * resumeWindow only when it is false, since a one-cell page was not maximized.
     */
    private boolean isSingleCell = false;
    /**
     * Set just before the code maximizes, resumes or double-clicks a window. The next
     * onSelectWinIndexChange finds it set, clears it and returns at once, so that selection
     * callback neither toggles the landscape bar nor refreshes the menus.
     */
    private boolean doubleClickZoomed = false;
    private boolean isFirstResume = true;
    private boolean isFisheyeEnabled = false;
    private int pageIndex = 0;
    private int channelIndex = 0;
    private int cruiseIndex = 0;
    /**
     * Seconds of instant playback before now, handed to the presenter by toggleInstantPlayback.
     * initFragment replaces this default with the value picked by the stored prePlaybackTime
     * index.
     */
    private int prePlaybackSeconds = 30;
    /**
     * Window whose toolbar talk button flashes for the open talk, or -1. Talk results set it, talk
     * stops and resets clear it, and dragging that window away or losing its stream hangs the talk
     * up.
     */
    private int lastWindowIndex = -1;
    private int pendingWindowIndex = -1;
    /**
     * Seconds counted by AutoHideThread since the landscape bar was last shown or touched.
     * startAutoHideTimer, stopAutoHideTimer and resetHideTimer put it back to 0.
     */
    private int elapsedSeconds = 0;
    private int clickCount = 0;
    private boolean isDDNSOnly = false;
    private String deviceName = null;
    private String channelName = null;
    private boolean isCloudDevice = false;
    private DeviceEntity currentDevice = null;
    private String analyseRuleName = "VideoAnalyseRule";
    private boolean ruleLoaded = false;
    private boolean ruleSupported = false;
    private static final int DELAYED_TIME = 1000;
	private static final int HIDE_TIME = 5;
    private static final int REQUEST_CHANNEL_DIALOG = 5;
	private ImageView playbackButton;
    private ImageView sixteenSplitBtn;
    private ImageView colorButton;
	private ImageView fishEyeIcon;
    private ImageView rotateButton;
	private View afterMenu;
	private ImageView snapshotIcon;
	private ImageView closeAllIcon;
	private ImageView homeFavorite;
	private ImageView homeStart;
    private ImageView menuHorFavorite;
    private ImageView menuHorStart;
    private ImageView menuHorRecord;
    private PaasTalkManager doorCallController;
    private int rotateType;
    private LinearLayout layoutMainStream;
    private LinearLayout layoutSubStream;
    private ImageView menuIcon;
    private ImageView deviceButton;
    private RelativeLayout contentLayout;
    private ImageView menuHorCloud;
    private ImageView fishEyeSwitchBtn;
    private View bottomControls;
    private ImageView splitButton;
    private ImageView recordButton;
    /**
     * True when the arguments carry isPushAlarmBox. The back button then returns to
     * PartEditFragment, the device list button is hidden, the play window has one cell, and
     * onCreateView plays the channel_id argument.
     */
    private boolean isPlaybackOtherMode = false;
    /**
     * True while a talk is open, whether StreamManager or the door-call controller runs it. The
     * sound button, a new device pick and a dropped link hang the talk up first while it is set.
     */
    private boolean isDoorCallEnabled = false;
    /**
     * Set when the sound button hung up a talk. onTalkReset or a successful onStopTalkResult then
     * calls playAudio on the selected window and clears the flag.
     */
    private boolean soundAfterTalk = false;
    /**
     * Identifies the device of the open talk: the login device index from onStartTalkResult, or
     * the device-table id plus 1000000 for a controller talk, and -1 when no talk is open.
     * startTalk hands it to DeviceTalkActivity, and onDisconnect compares it with the dropped
     * split.
     */
    private int lastSplitIndex = -1;
    /**
     * Scroll position at which the landscape menu counts as scrolled to its end; getScrollOffset
     * fills it.
     */
    private int scrollOffset = 0;
    private boolean isAlarmPushType = false;
    private ImageView alarmButton;
    private String pushMessage = null;
    private boolean isDestroyed = false;
    /**
     * Result of presenter.checkRight. The permission thread of showPtzMenu or showPtzToolbar
     * writes it and the runnable it posts reads it. When the check is skipped it stays 0, which
     * lets the panel open.
     */
    private int permissionResult = 0;
    /**
     * The last selected window index, kept up to date by onSelectWinIndexChange. Alarm box pushes
     * and the part-detail preview play their channel into this window. It is 0 until a selection
     * arrives.
     */
    private int alarmDeviceIndex = 0;
    /**
     * PTZ speed sent as a byte with direction and zoom commands; initFragment loads it from the
     * ptz preference, with 5 as the default.
     */
    private int ptzSpeed = 5;
    /**
     * Channel numbers linked to a pushed alarm. When it has entries, the play window is set up
     * with init(4, 4, 0), handlePushAlarm plays every linked channel instead of the single alarm
     * channel, and empty windows show NONE.
     */
    private int[] linkChannelNums;
    /**
     * Analysis rules of the device. loadAutoTrackRule reads them and toggleAutoTrack writes them
     * back changed; both run on the loginSelectedDevice worker thread.
     */
    private CFG_ANALYSERULES_INFO analyseRuleInfo = new CFG_ANALYSERULES_INFO(100);
    /**
     * Enable state of the tracking rule as last read from the device; it is flipped after each
     * successful write.
     */
    private boolean autoTrackEnabled = false;
    /**
     * True from the autotrack tap until toggleAutoTrack has written the rule. While it is set,
     * loadAutoTrackRule leaves the progress dialog open and toggleAutoTrack flips the rule's
     * enable flag.
     */
    private boolean autoTrackToggling = false;
    /**
     * Feature names from AppUtils.getFeatures, read in initFragment. A feature button is shown
     * only when this string contains its name, so the value has to be set before onCreateView
     * binds the buttons.
     */
    private String deviceAbility;
    private ImageView nineSplitBtn;
    private ImageView alarmOutButton;
    private PopupWindow presetListPopup;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferenceEditor;
    private View controlPanel;
    private View guideLayout;
    /**
     * True while the selected window is in fisheye mode. toggleFishEye sets it once the window
     * accepts fisheye, and releaseFishEye clears it.
     */
    private boolean dragActive = false;
    private int controlViewWidth;
    /**
     * Capture mode passed to presenter.capture, read from the captureMode preference with 0 as the
     * default.
     */
    private int captureMode = 0;
    private CommonAlertDialog pageController;
	// Color controller for each play window
	private ColorController[] colorControllers = new ColorController[256];
    private View colorControlMenu;
    private View menuSecondRotateHor;
    private ImageView HomeDoorCall;
    /**
     * True while a talk runs through the door-call controller. onRtspTalkResult sets it on
     * success, and onTalkReset and the failure results clear it. hangUpDoorCall uses it to choose
     * switchTalk over a DoorCallRequest.
     */
    private boolean isDoorCallActive = false;
    private RelativeLayout bottomToolbarLayout;
    private View colorLayout;
    private View menuSecondLight;
    private PopupWindow netAdaptPopup;
    private ImageView menuHorSound;
    /**
     * Target carried by a door-call push, or null when the push field reads NULL. hangUpDoorCall
     * sends it in a DoorCallRequest.
     */
    private String lastErrorText = null;
    /**
     * Call id from the same push message. This file only logs it.
     */
    private String doorCallId = null;
    private ImageView lightButton;
    private ImageView soundButton;
    private View ptzGuide;
    private PopupWindow favoritePopup;
    private View menuSecondAlarm;
    private HorizontalselectedView rainBrushTimeSelector;
    private View sixteenSplitButton;
    private View fourSplitButton;
    private View nineSplitButton;
    /**
     * Alarm-out state, reset by the alarm-out panel's onClosed listener.
     */
    private boolean isAlarmOutOn = false;
    /**
     * Favourite groups shown by FavoriteAdapter. loadChannelList refills this list in place, so
     * the list object handed to the adapter stays the same.
     */
    private List<DeviceGroup> favoriteGroups = new ArrayList<>();
    private ImageView zoomIcon;
    private View menuSecondCloud;
    private View menuSecondSub;
    private PopupWindow ptzSpeedPopup;
    private ImageView autoScanButton;
    private ImageView flashBtn;
    private ImageView menuBokange;
    private View guideView;
    /**
     * Set by a double click that did not undo a zoom. The next onPageChange then skips page
     * playback and the record-bar hiding, and clears the flag.
     */
    private boolean isCloudMode = false;
    /**
     * Device whose talk should start once the current talk has stopped. onStopTalkResult starts
     * that talk and sets the field back to null.
     */
    private DeviceEntity cloudDevice = null;
    private ImageView menu_capture_btn;
    private ImageView menu_autotrack_btn;
    private ImageView selectBtn;
    private ImageView menu_fisheye_btn;
    private ImageView menu_window_channel_btn;
    private ImageView menu_devicecfg_btn;
    private ImageView menu_ptz_btn;
    private ImageView fullScreenBtn;
    private ImageView menu_hor_audio_btn;
    private ImageView menu_hor_capture_btn;
    private ImageView menu_hor_talk_btn;
    private ImageView menu_hor_autotrack_btn;
    private ImageView menu_hor_fisheye_btn;
    private View menu_hor_control_panel;
    private ImageView favoriteBtn;
    private RelativeLayout menuBar1;
    private ImageView recordStatusIconVer;
    private RelativeLayout menuBar3;
    private LinearLayout toggleMenuBar;
    private RelativeLayout animationLayout;
    private ImageView magicalStickBtn;
    private View screenSwitchLayout;
    private ImageView menu_audio_btn;
    private ImageView menu_talk_btn;
    /**
     * True until the first onStart, which therefore does not replay the page; later starts do.
     */
    private boolean isFirstLoad = true;

    // ================================================================
    //  Handler for UI messages
    // ================================================================

    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isVisible()) {
                switch (msg.what) {

                    // ---- MSG_PLAY_FAIL ----
                    case 103: {
                        // Generic play failure: arg1 is the window, obj the text and arg2 the
                        // error code. Nothing happens for a window that presenter.isWindowValid
                        // rejects.
                        int winIdx  = msg.arg1;
                        String text = (String) msg.obj;
                        int errCode = msg.arg2;

                        if(presenter.isWindowValid(winIdx)) {
                            presenter.showPlayFailure(winIdx, text, errCode);
                            LogHelper.i("info", "MSG_PLAY_FAIL", null);
                            // The help and back link is drawn only when a page shows 1 or 4 cells;
                            // pages of 9 or 16 cells show just the failure text. The other failure
                            // cases below repeat this rule.
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4){
                                playWindow.getWindow(winIdx).showHelpBack();
                            }
                        }
                        break;
                    }

                    // ---- MSG_OTHER_PLAY_FAIL ----
                    case 107: {
                        // Failure sent in a bundle. The text is the connect-failed string followed
                        // by the device name, and unlike case 103 the window is not checked first.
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

                    // onPlayerResult sends this for an RTSP window on error code 4 with type 0;
                    // this case takes no action.
                    case 108:

                        break;

                    case 1002:
                        // Instant playback has started. The dialog closes, e-zoom is enabled, the
                        // presenter marks the success, the retry guard is cleared, and the toolbar
                        // switches to the playback button set for this window before the window
                        // shows its status.
                        dismissProgressDialog();
                        int successWinIdx = msg.arg1;
                        String playbackStatus = (String) msg.obj;
                        if(presenter.isWindowValid(successWinIdx)) {
                            playWindow.enableEZoom(successWinIdx);
                            presenter.onPlaybackSuccess(successWinIdx);
                            playAsyncRequested = false;
                            updateToolbarVisibility(true, successWinIdx);
                            presenter.showWindowTip(successWinIdx, playbackStatus);
                        }
                        break;

                    // ---- PLAYBACK_FAIL ----
                    case 1003: {
                        // Instant playback failed. The window shows the error with the device
                        // name, a toast shows the bare error, the retry guard clears, and the
                        // presenter switches the window back to live view.
                        dismissProgressDialog();
                        Bundle b         = msg.getData();
                        int winIdx       = b.getInt("num");
                        String err       = b.getString("error");
                        String devName   = b.getString("textName");
                        int errCode      = b.getInt("code");
                        String fullError = err + " - " + devName;

                        if(presenter.isWindowValid(winIdx)) {
                            presenter.showPlayFailure(winIdx, fullError, errCode);
                            LogHelper.i("info", "PLAYBACK_FAIL", null);
                            if (playWindow.getSplitNumber() == 1 ||
                                    playWindow.getSplitNumber() == 4) {
                                playWindow.getWindow(winIdx).showHelpBack();
                            }
                            showToast(err);
                            playAsyncRequested = false;
                            presenter.switchToLive(winIdx, true);
                            LogHelper.d("playback", "即时回放失败，跳转到监视----" + fullError, null);
                        }
                        break;
                    }

                    // ---- NET_ERROR_TALK_RIGHTLESS ----
                    case -2147483269:
                    {
                        // Rights error from the bundle. The play is stopped before the failure is
                        // drawn; the message is the no-permission string with the device name. The
                        // window index is not checked first.
                        Bundle b = msg.getData();
                        int num = b.getInt("num");
                        String devname = b.getString("textName");
                        String message = getString(R.string.common_msg_no_permission) + " - " + devname;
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
                        // Disconnect. Once the window passes the validity check, the textName
                        // entry is shown as the failure text together with the code.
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
                        // Recording stopped, sent by onRecordStop. Toolbar slot 2 of the window
                        // stops flashing, and the finished or card-full text is shown as a toast.
                        int ch = msg.arg1;
                        String status = (String) msg.obj;
                        playWindow.stopToolbarBtnFlash(ch, 2,
                                IWindowComponent.FlashMode.Normal);
                        showToast(status);
                        break;
                    }

                    case 110: {
                        // Sent by onPlayerResult when the error code is -1.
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
                        // RTSP play error. The window's pending async play is stopped first; then
                        // the failure text, which ends with the device and channel name, is drawn.
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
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
                        // Live play succeeded. While PTZ mode is on, the playing window gets
                        // e-zoom off and PTZ on, so it follows the mode.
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
                        // RTSP password error, code 7 in onPlayerResult. The async play stops and
                        // the window is locked with the message; onLockClick then opens the
                        // password dialog for that window.
                        int ch     = msg.arg1;
                        String err = (String) msg.obj;
                        playWindow.stopAsync(ch);
                        if(presenter.isWindowValid(ch)) {
                            presenter.setWindowState(PlaybackAction.LOCK,
                                    ch, err);
                        }
                        break;
                    }

                    // ---- Net adapt setting result ----
                    case 1004: {
                        // Result of setRealPlayPolicy from a net-adapt thread, boxed as a Long; 0
                        // counts as success and anything else as failure.
                        dismissProgressDialog();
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
                        // Stream played: obj is the device and channel name, shown as the window
                        // tip.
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
        // Works only in landscape, where it shows or hides the auto-hiding menu. Hiding also
        // removes the overlay and stops the timer. Showing restarts the five-second timer unless
        // the PTZ toolbar is open, and adds the focus overlay back while a tool mode is on.
        // onSelectWinIndexChange calls it when the selected window is tapped again.
        if (!isPortrait) {
            if (autoHideLayout.getVisibility() == View.VISIBLE) {
                // Hide bottom bar
                autoHideLayout.setVisibility(View.GONE);
                autoHideLayout.startAnimation(animHide);
                removeOverlayView();
                stopAutoHideTimer();
            } else {
                // Show bottom bar
                autoHideLayout.setVisibility(View.VISIBLE);
                autoHideLayout.startAnimation(animShow);
                if (bottomToolbar.getVisibility() == View.GONE) {
                    startAutoHideTimer();
                }
                if (isDragging) {
                    showFocusControl(ptzControlMenu);
                }
            }
        }
    }

    private void toggleMaximizeWindow(final View v) {
        // Landscape focus button. A selected button leaves the mode and returns the window to the
        // grid; otherwise, while playing, it enters focus mode. The index is read before the
        // thread starts, so the posted work acts on the window that was selected at tap time.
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread only posts back, so every view change runs on the UI thread after
                    // the progress dialog has been requested.
                    messageHandler.post(new Runnable() {
                        public void run() {
                            // Menus and modes close first. Then the focus overlay is added and the
                            // window is pinned: its zoom is reset, its toolbar stops flashing,
                            // e-zoom goes off, and it is maximized when the page has more than one
                            // cell.
                            applyWindowState(true);
                            dismissProgressDialog();
                            releasePtzMode(false);
                            showFocusControl(ptzControlMenu);
                            releaseFishEye(false);
                            playWindow.setIdentity(winIdx);
                            playWindow.stopToolbarBtnFlash(winIdx, 0, IWindowComponent.FlashMode.Normal);
                            playWindow.disableEZoom(winIdx);
                            isDragging = true;
                            if (playWindow.getPageCellNumber() == 1) {
                                isSingleCell = true;
                            } else {
                                isSingleCell = false;
                                doubleClickZoomed = true;
                                playWindow.maximizeWindow(winIdx);
                            }
                            v.setSelected(true);
                            activeMenuButton = (ImageView) v;
                            // The auto-hide timer stops, so the landscape bar stays up while the
                            // mode runs.
                            stopAutoHideTimer();
                        }
                    });
                }
            }).start();
        }
    }

    private void dismissPopups() {
        // Closes the stream-config, drag-delete, favourite and PTZ speed popups where they are
        // showing, and the alarm-out panel.
        dismissPopup(popupWindow);
        dismissPopup(popupWindow2);
        dismissPopup(favoritePopup);
        dismissPopup(ptzSpeedPopup);
        if (alarmOutConfig != null) {
            alarmOutConfig.dismiss();
        }
    }

    // ================================================================
    //  Same button = hide the menus
    //  Different button = select it and show its panel
    // ================================================================

    private void toggleColorMenu(View v) {
        // Ignored while the presenter is busy or nothing plays. A second tap on the colour button
        // closes its panel. The first tap clears the other modes and marks the button;
        // refreshColorConfig then loads the window's colours before the panel slides in.
        if (presenter.isBusy()) return;

        if (!presenter.isPlaying()) return;

        if (activeMenuButton == v) {
            hideAllMenus();
            showSecondMenu();
        } else {
            applyWindowState(true);
            activeMenuButton = (ImageView) v;
            v.setSelected(true);
            // activeMenuButton has to be set before this call, because refreshColorConfig acts
            // only when the active button is the colour button.
            refreshColorConfig();
            colorLayout.setVisibility(View.VISIBLE);
            colorLayout.startAnimation(animShow);
        }
    }

    // ================================================================
    //  Update page indicator
    // ================================================================

    private void updatePageIndicator() {
        // PageTips takes a 1-based page: on the first of three pages getCurrentPage returns 0, so
        // the indicator reads page 1 of 3. With a single page the indicator is hidden.
        int currentPage = playWindow.getCurrentPage() + 1;
        int totalPages  = playWindow.getPageCount();
        pageTips.setPageInfo(totalPages, currentPage, isPortrait);
        if (totalPages == 1) {
            pageTips.setVisibility(View.GONE);
        } else {
            pageTips.setVisibility(View.VISIBLE);
        }
    }

    private void toggleInstantPlayback(View v) {
        // A second tap only deselects the button. The first tap needs a playing window, clears the
        // other modes and marks the button. In both cases the presenter receives
        // prePlaybackSeconds afterwards.
        if (presenter.isBusy()) return;

        if (activeMenuButton == v) {
            clearSelectedMenu();
        } else {
            if (!presenter.isPlaying()) return;
            applyWindowState(true);
            showSecondMenu();
            activeMenuButton = (ImageView) v;
            v.setSelected(true);
        }
        presenter.applyPrePlaybackSeconds(prePlaybackSeconds);
    }

    // ================================================================
    //  Hide all playback overlays
    // ================================================================

    private void hideOverlays() {
        // Acts only in PTZ mode. It removes the overlay and the speed popup, and in landscape also
        // hides the PTZ toolbar. It does not clear isPlaybackMenuOn; releasePtzMode does that
        // after calling it.
        if(isPlaybackMenuOn){
            removeOverlayView();
            if (ptzSpeedPopup.isShowing()) {
                ptzSpeedPopup.dismiss();
            }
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
        // Does nothing for an empty window. While playing, the selected window stops and the
        // fisheye, PTZ and tool modes end. Otherwise the window starts, unless it still shows its
        // wait progress. The button's selection flips in both branches.
        if (playWindow.isCameraExist(playWindow.getSelectedWindowIndex())) {

                if (presenter.isPlaying()) {
                    presenter.stopPlay(playWindow.getSelectedWindowIndex(), "");
                    v.setSelected(!v.isSelected());
                    releaseFishEye(false);
                    releasePtzMode(false);
                    releaseToolModes(false);
                } else {
                    if (playWindow.getWindow(playWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
                        return;
                    }
                    // An RTSP window is restarted through the presenter from the channel record
                    // found by serial number and channel number. If the device or channel record
                    // is missing, nothing starts, though the button still flips. Other cameras
                    // replay with playAsync.
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera pushDevice = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(pushDevice.getSn());
                        if (deviceEntity != null) {
                            ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(pushDevice.getSn(), pushDevice.getChannelNum());
                            if (channelEntity != null) {
                                presenter.playCloudChannel(playWindow.getSelectedWindowIndex(), channelEntity);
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
        // The Boolean tag records whether ptzControlMenu has been added to a parent. It is removed
        // from overlayContainer and the tag is reset, so the next showZoomControl or
        // showFocusControl adds it again.
        if (((Boolean) this.ptzControlMenu.getTag()).booleanValue()) {
            this.overlayContainer.removeView(this.ptzControlMenu);
            this.ptzControlMenu.setTag(Boolean.valueOf(false));
        }
    }

    private void showAlarmOutPanel(View anchor) {
        // Needs a camera in the selected window and no panel or activity already launched. The
        // alarm-out config is loaded for the camera's device id, and the panel opens 144 dp high
        // above the toolbar.
        if ((this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex()) != null) && (!this.activityLaunched)) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            anchor.setSelected(true);
            Integer cameraKeyId = Integer.valueOf(((DirectBaseCamera) this.playWindow.getCamera(this.playWindow.getSelectedWindowIndex())).loginParam.deviceID);
            this.alarmOutConfig.load(cameraKeyId.intValue());
            int menuWidth;
            int menuHeight = 0;
            int offsetY = 0;
            int offsetX = 0;
            // The y offset is negative so the panel rises above the anchor. In portrait, with a
            // 100 px menu bar and 144 dp at density 2 (288 px), it sits 388 px up and is as wide
            // as the play window. In landscape its width is the play window's height, and it is
            // centred horizontally on the anchor.
            if (this.isPortrait) {
                menuWidth = this.playWindow.getWidth();
                menuHeight = AppUtils.dip2px(this.activity, 144.0F);
                offsetY = this.bottomBar2.getHeight() + menuHeight;
            } else {
                menuWidth = this.playWindow.getHeight();
                menuHeight = AppUtils.dip2px(this.activity, 144.0F);
                offsetX = (this.anchorView.getWidth() - menuWidth) / 2;
                offsetY = this.bottomLayout.getHeight() + menuHeight;
            }
            this.alarmOutConfig.show(this.anchorView, menuWidth, menuHeight, offsetX, -offsetY);
            stopAutoHideTimer();
            // Set so a second tap cannot open the panel again until the onClosed listener clears
            // it.
            this.activityLaunched = true;
        }
    }

    private void hideToolbars() {
        // Hides the landscape PTZ toolbar and its overlay and starts the auto-hide timer again;
        // the timer runs only in landscape.
        menuHorCloud.setSelected(false);
        startAutoHideTimer();
        bottomToolbar.setVisibility(View.GONE);
        removeOverlayView();
    }

    /**
     * Cycles the split mode: 1 → 4 → 9 → 16 → 4.
     */

    private void switchSplitMode(View v) {
        // Menus close, and the PTZ, fisheye and tool modes end, before the layout changes.
        restoreToolbarState(true);

        releasePtzMode(false);
        releaseFishEye(false);

        switch (playWindow.getSplitNumber()) {
            // From one cell the next step is four. doubleClickZoomed makes the coming selection
            // callback return early, and resumeWindow is called on the selected window, which was
            // the single maximized cell.
            case 1:
                // Single → 4 split
                splitColumns = 4;
                playWindow.setSplitMode(4);
                doubleClickZoomed = true;
                playWindow.resumeWindow(playWindow.getSelectedWindowIndex());
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;

            case 4:
                // 4 → 9 split
                splitColumns = 9;
                playWindow.setSplitMode(9);
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 9:
                splitColumns = 16;
                playWindow.setSplitMode(16);
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            case 16:
                splitColumns = 4;
                playWindow.setSplitMode(4);
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            default:
                break;
        }
        // The presenter gets the new column count and the current page; going from 4 to 9 cells on
        // the first page sends (9, 0).
        presenter.changeSplit(splitColumns, playWindow.getCurrentPage());

        // Counts as user activity, so the landscape bar's five seconds start over.
        resetHideTimer();
    }

    private void startAutoHideTimer() {
        // Works only in landscape. A running thread is reused by setting its count back to 0; a
        // new AutoHideThread starts only when none is registered.
        if (!isPortrait) {
            elapsedSeconds = 0;
            isHideTimerRunning = true;
            if (autoHideThread == null) {
                autoHideThread = new AutoHideThread();
                autoHideThread.start();
            }
        }
    }

    private void showPirMenu(View v) {
        // Opened after loadPirConfig returned 3 in onClick. The other modes are cleared first, and
        // this button becomes the active one.
        applyWindowState(true);
        activeMenuButton = (ImageView) v;
        v.setSelected(true);
        menuSecondPir.setVisibility(View.VISIBLE);
        menuSecondPir.startAnimation(animShow);
    }

    private void stopAutoHideTimer() {
        // Clearing autoHideThread ends the running thread at its next loop check, because a thread
        // keeps looping only while it is still the registered one. In portrait the method does
        // nothing, as the timer runs only in landscape.
        if (!isPortrait) {
            isHideTimerRunning = false;
            elapsedSeconds = 0;
            autoHideLayout.clearAnimation();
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
            // stop. A thread that is no longer the timer's (stopped, then a new one started) ends.
            while (isHideTimerRunning && autoHideThread == this) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count rises before each sleep, so this is reached after the fifth one-second
                // sleep. It fires only once: the hide ends this thread, and the next start makes a
                // new one.
                if (elapsedSeconds == HIDE_TIME) {
                    messageHandler.post(new Runnable() {
                        public void run() {
                            if (!isPortrait) {
                                autoHideLayout.setVisibility(View.GONE);
                                autoHideLayout.startAnimation(animHide);
                            }
                            // A stop followed by a new start may have registered another thread
                            // meanwhile; the field is cleared only when it still holds this
                            // thread.
                            if (autoHideThread == AutoHideThread.this) {
                                autoHideThread = null;
                            }
                        }
                    });
                }
            }
        }
    }

    private void toggleWiperMenu(View view) {
        // Closes the wiper panel when it is open. Otherwise, while playing, it resolves the device
        // and starts ConnectWindowTask. The task's answer arrives in onRainBrushQueryResult
        // together with this view and opens the panel if the device supports the wiper.
        if (brushPanel.getVisibility() == View.VISIBLE) {
            applyWindowState(true);
            menuSecondHome.setVisibility(View.VISIBLE);
        } else if (presenter.isPlaying()) {
            showProgressDialog(R.string.common_msg_wait, false);
            DeviceInfo device = null;
            DirectBaseCamera cameraWrapper = (DirectBaseCamera) playWindow
                    .getCamera(playWindow.getSelectedWindowIndex());
            // device IDs from 1000000 up refer to entries of the local DeviceDao
            if (Integer.parseInt(cameraWrapper.loginParam.deviceID) >= 1000000) {
                // Devices from the account table store their password AES-encrypted; it is
                // decrypted with the account key before the device is handed on. A missing row
                // ends the attempt and closes the dialog.
                DeviceEntity entity = DeviceDao.getInstance(
                        activity,
                        AccountManager.getInstance().getUsername(3)).getDeviceById(
                        Integer.parseInt(cameraWrapper.loginParam.deviceID) - 1000000);
                if (entity == null) {
                    dismissProgressDialog();
                    return;
                }
                String password = Easy4IpComponentApi.instance().AesDecrypt256(
                        AccountManager.getInstance().getAesKey(), entity.getPassWord());
                device = entity.toDevice();
                device.setPassword(password);
            }else{
                device = presenter.getDevice();
            }

            // Runs in the background; the progress dialog stays open until onRainBrushQueryResult.
            new ConnectWindowTask(device, this, view).execute();
        }
    }

	private void resetHideTimer() {
		// Works only in landscape. It restarts the count, so the bar hides five seconds after this
		// tap: a tap at second 4 moves the hide from second 5 to second 9.
		if (!isPortrait) {
			animHide.reset();
			elapsedSeconds = 0;
		}
	}

	private void toggleRotateMenu(View view) {
        // Ignored in playback mode or when nothing plays. Portrait and landscape have separate
        // rotate menus with the same item ids, and onClick handles both.
        boolean isPlaybackMode = presenter.isPlaybackMode();
        if (isPlaybackMode) {
			return;
		}
        if(presenter.isPlaying()){
            if (activeMenuButton == view) {
                hideAllMenus();
                showSecondMenu();
            } else {
                applyWindowState(true);
                activeMenuButton = (ImageView) view;
                activeMenuButton.setSelected(true);
                if (isPortrait) {
                    menuSecondRotate.setVisibility(View.VISIBLE);
                } else {
                    menuSecondRotateHor.setVisibility(View.VISIBLE);
                }
            }
        }

	}

	private boolean isFeatureEnabled() {
        // True only when the app's push switch reads the string true and the push was of type 3.
        return AppSettings.getInstance().getPushSwitch().equals("true") && isAlarmPushType;
	}

	private void toggleWindowsMenu() {
		// Toggles the split chooser; closing it brings the home menu back. Unlike the other
		// panels, it marks no active button.
		if (menuSecondWindows.getVisibility() == View.VISIBLE) {
			applyWindowState(true);
			this.menuSecondHome.setVisibility(View.VISIBLE);
		} else {
			applyWindowState(true);
			menuSecondWindows.setVisibility(View.VISIBLE);
			menuSecondWindows.startAnimation(animShow);

		}
	}

	private void toggleRecordingWithKeyFrame() {
		// Acts only on a window that shows a stream. It logs in to the camera's device, asks for a
		// key frame on the camera's channel and releases the login, and then starts or stops
		// recording the same way toggleRecording does.
		int index = playWindow.getSelectedWindowIndex();
		if (playWindow.isStreamPlayed(index)) {
			DirectBaseCamera camera = (DirectBaseCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
			if(Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
				DeviceEntity entity = DeviceDao.getInstance(
						activity,
						AccountManager.getInstance().getUsername(3)).getDeviceById(
						Integer.parseInt(camera.loginParam.deviceID) - 1000000);
				if (entity != null) {
					String password = Easy4IpComponentApi.instance().AesDecrypt256(
							AccountManager.getInstance().getAesKey(),
							entity.getPassWord());
					DeviceInfo device = entity.toDevice();
					device.setPassword(password);
					LoginHandle loginHandle = DeviceSessionManager.getInstance().login(device);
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
			// Start: the file goes under snapshot/alarmbox/video in the alarm box modes and under
			// snapshot/video otherwise, and the start time is stored as a window flag.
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
					// A stop within DELAYED_TIME (1000 ms) of the start is ignored. Started at
					// 10,000 ms and tapped at 10,600 ms gives 600 < 1000, so recording goes on.
					if (System.currentTimeMillis() - second < DELAYED_TIME) {
						return;
					}
				}
				presenter.stopRecord(index, 2);
			}
		}

	}

    private void toggleRecording() {
        // Used in PaaS mode, with no key-frame request. A window that plays and does not record
        // starts recording; in every other state the tap is a stop, which is skipped within one
        // second of the start.
        int windowIndex = playWindow.getSelectedWindowIndex();
        if (!playWindow.isRecording(windowIndex) && playWindow.isStreamPlayed(windowIndex)) {
            String outputPath = "";
            if (isPlaybackOtherMode || alarmBoxPushEvent) {
                outputPath = StorageUtils.getRootPath() + "/snapshot/alarmbox/video/";
            } else {
                outputPath = StorageUtils.getRootPath() + "/snapshot/video/";
            }
            presenter.startRecord(windowIndex, outputPath, 2);
            long currentTime = System.currentTimeMillis();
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
		// Opens DeviceTalkActivity for the current talk's device under request 122.
		// onActivityResult starts the chosen talk after the audio permission check.
		if (!activityLaunched) {
			Intent intent = new Intent();
			intent.putExtra("talkId", lastSplitIndex);
			intent.setClass(activity, DeviceTalkActivity.class);
			startActivityForResult(intent, 122);
			activityLaunched = true;
        }

	}

	private void toggleAudio() {
        // With a talk open, the sound button hangs the talk up and sets soundAfterTalk, so the
        // sound is switched once the talk has ended. Otherwise the presenter's playAudio acts on
        // the selected window.
        if (presenter.isPlaying()) {
			if(isDoorCallEnabled) {
				soundAfterTalk = true;
				hangUpDoorCall(true);
			}else{
				presenter.playAudio(playWindow.getSelectedWindowIndex());
			}
		}
		
	}

	private void showPtzSpeedPopup() {
	    // The overlay is removed first, and the speed popup is shown 60 dp above the bottom of the
	    // anchor.
	    removeOverlayView();
        ptzSpeedPopup.showAtLocation(this.anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtils.dip2px(activity, 60.0F));
	}

	private void showFavoritePopup() {
		// Reloads the groups before showing, so the list matches FavoriteManager at that moment.
		loadChannelList();
		favoritePopup.showAtLocation(playWindow, Gravity.BOTTOM, 0, 0);
	}

	private void openChannelDialog() {
		// Builds the channel id that DialogActivity expects and opens it under
		// REQUEST_CHANNEL_DIALOG. A channel from the account tables is sent as its row id plus
		// 1000000, so row 12 becomes 1000012; a local channel is sent with its own id. If no
		// record matches, nothing opens.
		int id = -1;
		if(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera){
			RTSPCamera cam = (RTSPCamera)playWindow.getCamera(playWindow.getSelectedWindowIndex());
			ChannelEntity channelEntity = ChannelDao.getInstance(activity,
					AccountManager.getInstance().getUsername(3))
					.getChannelBySNAndNum(cam.getSn(), cam.getChannelNum());
			if (channelEntity == null) {
				return;
			}
			id = channelEntity.getId();
            id = id + 1000000;
		}else{
			DirectBaseCamera currentCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
			if (currentCamera == null) {
				return;
			}
            if (Integer.parseInt(currentCamera.loginParam.deviceID) >= 1000000) {
                ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(currentCamera.loginParam.deviceSequence, currentCamera.channel);
                if (channelEntity == null) {
                    return;
                }
                id = channelEntity.getId();
                id = id + 1000000;
            } else {
                Channel channel = presenter.getChannel(currentCamera);
                if (channel == null) {
                    return;
                }
                id = channel.getId();
            }
		}


		// The launch guard stays set until onActivityResult clears it.
		if (!activityLaunched) {
            Intent intent = new Intent();
            intent.putExtra("type", REQUEST_CHANNEL_DIALOG);
            intent.putExtra("channel_id", id);
            intent.setClass(activity, DialogActivity.class);
            startActivityForResult(intent, REQUEST_CHANNEL_DIALOG);
			activityLaunched = true;
        }

	}

	private void clearRotateMenu() {
		// Called on orientation change. It hides both rotate menus, deselects the active button
		// and shows the home menu; onConfigurationChanged sets activeMenuButton afterwards.
		if (activeMenuButton != null) {
			activeMenuButton.setSelected(false);
		}
		menuSecondRotate.setVisibility(View.GONE);
		menuSecondRotateHor.setVisibility(View.GONE);
		showSecondMenu();
	}

	private void updatePlaySwitch() {
		// Updates only the switch of the current orientation; setPlayStateSelected updates both.
		if (isPortrait) {
            homeStart.setSelected(presenter.isPlaying());
		} else {
			menuHorStart.setSelected(presenter.isPlaying());
		}
	}

    /** Shows the talk button of both toolbars as talking or not. */
    private void updateTalkState(boolean talking, int windowIndex) {
        talkButton.setImageResource(talking ? R.drawable.menu_first_talkon : R.drawable.menu_first_talkoff);
        menuHorTalk.setSelected(talking);
    }

    private void setRecordEnabled(boolean enabled) {
        // Enables or dims the portrait and landscape record buttons together through AppUtils'
        // animated helper.
        AppUtils.setViewEnabledAnimated(recordButton, enabled);
        AppUtils.setViewEnabledAnimated(menuHorRecord, enabled);
    }

    private void setSnapshotEnabled(boolean enabled) {
        AppUtils.setViewEnabledAnimated(captureButton, enabled);
    }

    private void setSoundEnabled(boolean enabled) {
        AppUtils.setViewEnabledAnimated(audioButton, enabled);
        AppUtils.setViewEnabledAnimated(menuHorSound, enabled);
    }

    private void setTalkEnabled(boolean enabled) {
        AppUtils.setViewEnabledAnimated(talkButton, enabled);
        AppUtils.setViewEnabledAnimated(menuHorTalk, enabled);
    }

    /** The live play switch of both toolbars. */
    private void setSwitchEnabled(boolean enabled) {
        AppUtils.setViewEnabledAnimated(homeStart, enabled);
        AppUtils.setViewEnabledAnimated(menuHorStart, enabled);
    }

	/**
	 * Moves a 0..100 value up or down by 10, clamped at both ends.
	 * Example: 95 up gives 100, not 105. 5 down gives 0, not -5.
	 */
	private int stepValue(int value, boolean up) {
		int result = up ? (value + 10) : (value - 10);
		result = (result > 100) ? 100 : result;
		result = (result < 0) ? 0 : result;
		return result;
	}

	private int getScrollOffset(HorizontalScrollView scrollView) {
		// The offset is computed once and cached in scrollOffset. A result of 0 or less is not
		// cached and is worked out again on the next call.
		if (scrollOffset > 0) {
			return scrollOffset;
		}
		LinearLayout innerLayout = (LinearLayout) scrollView.getChildAt(0);
		scrollOffset = innerLayout.getWidth();
		// The end position is the inner row's width less half of an 82 dp item. With a 1200 px row
		// and 82 dp at density 2 (164 px), it is 1200 - 82 = 1118.
		scrollOffset -= (AppUtils.dip2px(activity, 82.0F) / 2);
		return scrollOffset;
	}

	private LoginHandle loginDevice(DeviceInfo devInfo) {
	    // Meant for worker threads. It returns the handle whether or not the login worked; handle
	    // 0 marks a failure, and the error text for the login's error code is then shown as a
	    // toast on the UI thread.
	    LoginHandle result = DeviceSessionManager.getInstance().login(
                devInfo);
        if (result.handle == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorString = ErrorMessages.getMessage(result.errorCode,
                            activity);
                    showToast(errorString);
                }
            });
            return result;
        }
		return result;
	}

	/* 切换码流 */
	private void switchStreamType(int windowIndex, int streamType, View target) {
        // In PaaS mode the window stops and the presenter reopens the cloud stream with the new
        // type. Otherwise nothing happens for a missing camera or an unchanged type. The camera
        // takes the new type, the window stops, the camera is added again and replayed, and the
        // presenter refreshes its stream state.
        if (doorCallController.isPaasMode()) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(windowIndex);
            playWindow.stop(windowIndex);
            presenter.switchCloudStream(windowIndex, camera, streamType);
        } else {
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
            if (null == camera) {
                return;
            }
            if (camera.getStreamType() == streamType) {
                return;
            }
            camera.setStreamType(streamType);
            playWindow.stop(windowIndex);
            playWindow.addCamera(windowIndex, camera);
            playWindow.playAsync(windowIndex);
            presenter.refreshStream(false);
        }
		
		// The selection marks follow the requested type: 2 marks the main (HD) row and any other
		// value the sub (SD) row, matching the 2 and 3 given to the StreamSelectListeners.
		if (streamType == 2) {
			layoutSubStream.setSelected(false);
			layoutMainStream.setSelected(true);
		} else {
			layoutMainStream.setSelected(false);
			layoutSubStream.setSelected(true);
		}
	}

    private void sendWhatMessage(int arg1, String obj, int what) {
        // Queues a handler message with the window index in arg1 and the text in obj, so the view
        // work happens when the handler runs the message.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

	private void sendMessageWithArg2(int arg1, String obj, int what, int arg2){
	    // Same as sendWhatMessage, plus the error code in arg2, which the failure cases pass on to
	    // showPlayFailure.
	    Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        msg.arg2 = arg2;
        messageHandler.sendMessage(msg);
	}

	/**
	 * The texts are stored under "error" and "textName", together with the window
	 * index and the error code.
	 */
	private void sendErrorMessage(int index, String error,
			String textName, int what, int errorCode) {
		// The bundle form is what the handler cases that read getData expect, such as 1003.
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("num", index);
		data.putString("textName", textName);
		data.putString("error", error);
		data.putInt("code", errorCode);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	private void loadChannelsFromBundle(Bundle args) {
		// There are two launch forms. A cloud preview names one device by deviceSN and plays all
		// its channels, on the PaaS path for platform 2 and the cloud path otherwise. Any other
		// launch carries favourite group ids in gIds. Both run in a posted runnable, so playback
		// starts on a later turn of the UI thread instead of inside onCreate.
		String previewType = args.getString("previewType");
		if(previewType != null && previewType.equals("cloud")){
			final String deviceSn = args.getString("deviceSN");
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
							AccountManager.getInstance().getUsername(3)).getDeviceBySN(deviceSn);
					if (deviceEntity != null) {
						List<ChannelEntity> list = ChannelDao.getInstance(activity,
								AccountManager.getInstance().getUsername(3)).getChannelListBySN(deviceSn);
						if(deviceEntity.getDevPlatform() == 2){
							presenter.playPaasChannels(list);
						}else{
							presenter.playChannels(list);
						}
					}
				}
			});
		}
		else {
			final ArrayList<Integer> groupIds = args.getIntegerArrayList("gIds");
			// A missing or empty gIds list starts nothing.
			if (groupIds != null && !groupIds.isEmpty()) {
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						presenter.playChannels(groupIds);
					}
				});

			}
		}
	}

    private void initViewBindings(View view) {
        // Order matters. initPlayWindow creates the play window and doorCallController that later
        // listeners use. initMenuButtons builds the split popup that the portrait layout moves.
        // initViews inflates ptzControlMenu and finds pageTips before bindLandscapeMenu builds
        // PtzClickListeners on the overlay and switchOrientationLayout places pageTips.
        // adjustPlayHeight reads bars found by the earlier steps.
        initTitleBar(view);
        initGuideViews(view);
        initPlayWindow(view);
        initDeletePopup();
        initMenuButtons(view);
        initViews(view);
        bindLandscapeMenu(view);
        switchOrientationLayout();
        adjustPlayHeight();
    }

    private void rotateImage(View view, int rotateType) {
        // Stores the operation in rotateType and asks DeviceConfigManager for config 1302 of the
        // camera's channel. onImageInfoResult then changes those settings as rotateType says and
        // writes them back. A window without a stream just closes the menus.
        this.rotateType = rotateType;
        int selectedIndex = playWindow.getSelectedWindowIndex();
        if (playWindow.isStreamPlayed(selectedIndex)) {
            showProgressDialog(R.string.common_msg_wait, false);
            DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedIndex);
            DeviceInfo deviceInfo = null;
            int deviceId = Integer.parseInt(camera.loginParam.deviceID);
            if (deviceId >= 1000000) {
                DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
                if (deviceEntity == null) {
                    dismissProgressDialog();
                    return;
                }
                String decryptedPassword = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceEntity.getPassWord());
                deviceInfo = deviceEntity.toDevice();
                deviceInfo.setPassword(decryptedPassword);
            } else {
                deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
            }
            NET_VIDEOIN_IMAGE_INFO imageInfo = new NET_VIDEOIN_IMAGE_INFO();
            DeviceConfigManager.getInstance().setListener(this);
            DeviceConfigManager.getInstance().queryConfig(getActivity(), deviceInfo, camera.channel, 1302, imageInfo);
        }
        else{
            hideAllMenus();
            showSecondMenu();
        }
    }

    private void toggleStreamMenu(View actionView, boolean isPaas) {
    	// Outside PaaS mode it does nothing during playback. A second tap closes the menu. The
    	// first tap, while playing, opens it with the current stream type marked; the type comes
    	// from the window's winCell flag in PaaS mode and from the camera otherwise.
    	int index;
    	if(isPaas || !presenter.isPlaybackMode()) {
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
                    int streamType = isPaas ? ((PlaybackFlag) playWindow.getFlag(index, "winCell")).getStreamType() : ((DirectBaseCamera) playWindow.getCamera(index)).getStreamType();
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
		// Closes a popup that is showing and clears its content's selected state, which the
		// drag-delete popup uses as its drop mark.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup.getContentView().setSelected(false);
		}
	}

	private void handleAutoTrackResult(final LoginHandle loginHandle, final int deviceId) {
		// Runs on the loginSelectedDevice worker. If the rule cannot be read, the dialog closes
		// and the SDK's last error picks the toast: -2147483625 gives the not-supported text and
		// any other error the read-failed text. A rule that was read is then toggled.
		if (!loadAutoTrackRule(loginHandle, deviceId)) {
			getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                dismissProgressDialog();
	            }
	        });
			if (INetSDK.GetLastError() == -2147483625) {
				showToast(R.string.auto_track_setting_not_support);
			} else {
				showToast(R.string.auto_track_getting_failed);
			}
			return;
		}
		toggleAutoTrack(loginHandle, deviceId);
	}

	private void applyWindowMode(WindowMode windowMode) {
		// Enable state and alpha change together: 255 for an enabled button, 50 for a dimmed one.
		// PUSH_WINDOW changes only the home menu, split, close-all, favourite, start, playback and
		// landscape window-mode buttons and leaves the rest as they are.
		switch (windowMode) {
		case NORMAL:
			menuSecondHome.setEnabled(true);
			splitButton.setEnabled(true);
			splitButton.setAlpha(255);
			playbackButton.setEnabled(true);
			playbackButton.setAlpha(255);
			closeAllIcon.setEnabled(true);
			closeAllIcon.setAlpha(255);
			homeFavorite.setEnabled(true);
			homeFavorite.setAlpha(255);
			homeStart.setEnabled(true);
			homeStart.setAlpha(255);
			recordButton.setEnabled(true);
			recordButton.setAlpha(255);
			ptzButton.setEnabled(true);
			ptzButton.setAlpha(255);
			fishEyeBtn.setEnabled(true);
			fishEyeBtn.setAlpha(255);
			streamButton.setEnabled(true);
			streamButton.setAlpha(255);
			netAdaptButton.setEnabled(true);
			netAdaptButton.setAlpha(255);
			colorButton.setEnabled(true);
			colorButton.setAlpha(255);
			playbackButton.setSelected(false);
			deviceButton.setEnabled(true);
			deviceButton.setAlpha(255);
			menuHorFavorite.setEnabled(true);
			menuHorFavorite.setAlpha(255);
			menuHorWindowMode.setEnabled(true);
			menuHorWindowMode.setAlpha(255);
			menuHorCloud.setEnabled(true);
			menuHorCloud.setAlpha(255);
			fishEyeSwitchBtn.setEnabled(true);
			fishEyeSwitchBtn.setAlpha(255);
			menuHorRecord.setEnabled(true);
			menuHorRecord.setAlpha(255);
			menuHorStart.setEnabled(true);
			menuHorStart.setAlpha(255);
			break;
		case PUSH_WINDOW:
			menuSecondHome.setEnabled(false);
			splitButton.setEnabled(false);
			splitButton.setAlpha(50);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			playbackButton.setEnabled(false);
			playbackButton.setAlpha(50);
			menuHorFavorite.setEnabled(false);
			menuHorFavorite.setAlpha(50);
			menuHorWindowMode.setEnabled(false);
			menuHorWindowMode.setAlpha(50);
			menuHorStart.setEnabled(false);
			menuHorStart.setAlpha(50);
			break;
		case PLAYBACK_OTHER_WINDOW:
			menuSecondHome.setEnabled(false);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			ptzButton.setEnabled(false);
			ptzButton.setAlpha(50);
			recordButton.setEnabled(true);
			recordButton.setAlpha(255);
			streamButton.setEnabled(true);
			streamButton.setAlpha(255);
			netAdaptButton.setEnabled(true);
			netAdaptButton.setAlpha(255);
			colorButton.setEnabled(true);
			colorButton.setAlpha(255);
			playbackButton.setSelected(false);
            deviceButton.setEnabled(false);
            deviceButton.setAlpha(50);
			deviceButton.setEnabled(false);
			deviceButton.setAlpha(50);
			menuHorFavorite.setEnabled(false);
			menuHorFavorite.setAlpha(50);
			menuHorWindowMode.setEnabled(false);
			menuHorWindowMode.setAlpha(50);
			menuHorCloud.setEnabled(false);
			menuHorCloud.setAlpha(50);
			menuHorRecord.setEnabled(true);
			menuHorRecord.setAlpha(255);
			menuHorStart.setEnabled(false);
			menuHorStart.setAlpha(50);
			break;
		case PLAYBACK_WINDOW:
			menuSecondHome.setEnabled(false);
			closeAllIcon.setEnabled(false);
			closeAllIcon.setAlpha(50);
			homeFavorite.setEnabled(false);
			homeFavorite.setAlpha(50);
			homeStart.setEnabled(false);
			homeStart.setAlpha(50);
			recordButton.setEnabled(false);
			recordButton.setAlpha(50);
			ptzButton.setEnabled(false);
			ptzButton.setAlpha(50);
			fishEyeBtn.setEnabled(false);
			fishEyeBtn.setAlpha(50);
			streamButton.setEnabled(false);
			streamButton.setAlpha(50);
			netAdaptButton.setEnabled(false);
			netAdaptButton.setAlpha(50);
			colorButton.setEnabled(false);
			colorButton.setAlpha(50);
			// Playback mode marks playbackButton as selected. NORMAL and PLAYBACK_OTHER_WINDOW clear
			// it.
			playbackButton.setSelected(true);
			deviceButton.setEnabled(false);
			deviceButton.setAlpha(50);
			menuHorFavorite.setEnabled(false);
			menuHorFavorite.setAlpha(50);
			menuHorWindowMode.setEnabled(false);
			menuHorWindowMode.setAlpha(50);
			menuHorCloud.setEnabled(false);
			menuHorCloud.setAlpha(50);
			fishEyeSwitchBtn.setEnabled(false);
			fishEyeSwitchBtn.setAlpha(50);
			menuHorRecord.setEnabled(false);
			menuHorRecord.setAlpha(50);
			menuHorStart.setEnabled(false);
			menuHorStart.setAlpha(50);
			break;
		default:
			break;
		}
	}

    private void sendBundleMessage(int id, Bundle bundle) {
        // Passes a presenter bundle to the handler under the given message code.
        Message msg = messageHandler.obtainMessage();
        msg.what = id;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    private void controlPtzDirection(IWindowListener.Direction direction, boolean start) {
        // Maps a swipe direction to a PTZ command for the selected window: up 0, down 1, left 2,
        // right 3 and the diagonals 32 to 35. Diagonals pass ptzSpeed as both parameters, while
        // straight moves pass 0 and the speed. The boolean goes through unchanged: onPtzDirection
        // passes false and onPtzRelease passes true.
        int windowIndex = playWindow.getSelectedWindowIndex();
        switch (direction) {
            case Left:
                presenter.ptzControl(windowIndex, 2, (byte) 0, (byte) ptzSpeed, start);
                break;
            case Right:
                presenter.ptzControl(windowIndex, 3, (byte) 0, (byte) ptzSpeed, start);
                break;
            case Up:
                presenter.ptzControl(windowIndex, 0, (byte) 0, (byte) ptzSpeed, start);
                break;
            case Down:
                presenter.ptzControl(windowIndex, 1, (byte) 0, (byte) ptzSpeed, start);
                break;
            case Left_up:
                presenter.ptzControl(windowIndex, 32, (byte) ptzSpeed, (byte) ptzSpeed, start);
                break;
            case Left_down:
                presenter.ptzControl(windowIndex, 34, (byte) ptzSpeed, (byte) ptzSpeed, start);
                break;
            case Right_up:
                presenter.ptzControl(windowIndex, 33, (byte) ptzSpeed, (byte) ptzSpeed, start);
                break;
            case Right_down:
                presenter.ptzControl(windowIndex, 35, (byte) ptzSpeed, (byte) ptzSpeed, start);
                break;
            default:
                break;
        }
    }

    private void handlePushEvent(Bundle bundle) {
        // Reads the push fields from the arguments. pushType defaults to 2, and only 3 marks an
        // alarm push, which lets handlePushAlarm read the door-call fields. handlePushAlarm is
        // posted and skipped if the fragment has been destroyed by the time it runs.
        isPlaybackMode = bundle.getBoolean("isPushEvent", false);
        if(isPlaybackMode) {
            linkChannelNums = bundle.getIntArray("linkChannelNums");
            pushMessage = bundle.getString("msg");
            int pushType = bundle.getInt("pushType", 2);
            if(pushType == 3){
                isAlarmPushType = true;
            }
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        handlePushAlarm();
                    }
                }
            });

        }
    }

    private void initMenuButtons(View layoutView) {
        // Binds the portrait toolbar. Buttons tied to a feature (Playback, SmartTrack, PTZ,
        // FishEye, Rotate, AlarmOut, NetAdapt, ColorSetting, Wiper, LightSound) are shown only
        // when deviceAbility contains that name, and hidden with GONE otherwise.
        initSplitPopup(layoutView);
        showNetAdaptPopup();
        // 初始化底部按钮布局
        bottomBar2 = (RelativeLayout) layoutView.findViewById(R.id.menu_layout);
        bottomBar2.bringToFront();
        splitButton = (ImageView) layoutView.findViewById(R.id.menu_split);
        splitButton.setOnClickListener(this);

        recordButton = (ImageView) layoutView.findViewById(R.id.menu_record);
        recordButton.setOnClickListener(this);

        captureButton = (ImageView) layoutView.findViewById(R.id.menu_capture);
        captureButton.setOnClickListener(this);

        playbackButton = (ImageView) layoutView.findViewById(R.id.menu_playback);
        playbackButton.setOnClickListener(this);
        if (deviceAbility.contains("Playback")) {
            playbackButton.setVisibility(View.VISIBLE);
        } else {
            playbackButton.setVisibility(View.GONE);
        }

        autoTrackButton = (ImageView) layoutView.findViewById(R.id.menu_autotrack);
        autoTrackButton.setOnClickListener(this);
        if (deviceAbility.contains("SmartTrack")) {
            autoTrackButton.setVisibility(View.VISIBLE);
        } else {
            autoTrackButton.setVisibility(View.GONE);
        }

        ptzButton = (ImageView) layoutView.findViewById(R.id.menu_cloud);
        ptzButton.setOnClickListener(this);
        if (deviceAbility.contains("PTZ")) {
            ptzButton.setVisibility(View.VISIBLE);
        } else {
            ptzButton.setVisibility(View.GONE);
        }

        fishEyeBtn = (ImageView) layoutView.findViewById(R.id.menu_fisheye);
        fishEyeBtn.setOnClickListener(this);
        if (deviceAbility.contains("FishEye")) {
            fishEyeBtn.setVisibility(View.VISIBLE);
        } else {
            fishEyeBtn.setVisibility(View.GONE);
        }

        rotateButton = (ImageView) layoutView.findViewById(R.id.menu_rotate);
        rotateButton.setOnClickListener(this);
        if (deviceAbility.contains("Rotate")) {
            rotateButton.setVisibility(View.VISIBLE);
        } else {
            rotateButton.setVisibility(View.GONE);
        }

        streamButton = (ImageView) layoutView.findViewById(R.id.menu_stream);
        streamButton.setOnClickListener(this);

        alarmButton = (ImageView) layoutView.findViewById(R.id.menu_alarm);
        alarmButton.setOnClickListener(this);
        if (deviceAbility.contains("AlarmOut")) {
            alarmButton.setVisibility(View.VISIBLE);
        } else {
            alarmButton.setVisibility(View.GONE);
        }

        netAdaptButton = (ImageView) layoutView.findViewById(R.id.menu_netadapt);
        netAdaptButton.setOnClickListener(this);
        if (deviceAbility.contains("NetAdapt")) {
            netAdaptButton.setVisibility(View.VISIBLE);
        } else {
            netAdaptButton.setVisibility(View.GONE);
        }

        audioButton = (ImageView) layoutView.findViewById(R.id.menu_sound);
        audioButton.setOnClickListener(this);

        talkButton = (ImageView) layoutView.findViewById(R.id.menu_talk);
        talkButton.setOnClickListener(this);
        talkButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press on talk opens the talk device picker, except in pushed-alarm or
                // alarm box mode. Returning false leaves the long press unconsumed.
                if (isPlaybackMode || alarmBoxPushEvent) {
                    return false;
                }
                startTalk();
                return false;
            }
        });

        colorButton = (ImageView) layoutView.findViewById(R.id.menu_color);
        colorButton.setOnClickListener(this);
        if (deviceAbility.contains("ColorSetting")) {
            colorButton.setVisibility(View.VISIBLE);
        } else {
            colorButton.setVisibility(View.GONE);
        }

        wiperButton = (ImageView) layoutView.findViewById(R.id.menu_wiper);
        wiperButton.setOnClickListener(this);
        if (deviceAbility.contains("Wiper")) {
            wiperButton.setVisibility(View.VISIBLE);
        } else {
            wiperButton.setVisibility(View.GONE);
        }

        pirButton = (ImageView) layoutView.findViewById(R.id.menu_pir);
        pirButton.setOnClickListener(this);
        if (deviceAbility.contains("LightSound")) {
            pirButton.setVisibility(View.VISIBLE);
        } else {
            pirButton.setVisibility(View.GONE);
        }

        // FlashlightConfig (initFlashlightMenu) takes the taps of this button.
        flashlightButton = (ImageView) layoutView.findViewById(R.id.menu_flashlight);

        // 横屏菜单
        final CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.hscroll_layout);
        final ImageView leftPull = (ImageView) layoutView.findViewById(R.id.leftpull);
        final ImageView rightPull = (ImageView) layoutView.findViewById(R.id.rightpull);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setHandler(messageHandler);
        scrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.State type) {
                switch (type) {
                    case IDLE:
                    case TOUCH_SCROLL: {
                        // The arrows show which way more menu lies. Within 50 px of the start,
                        // only the right arrow shows. Once the visible right edge reaches the end
                        // offset, only the left arrow shows; in between, both show. For example,
                        // scrollX 400 in an 800 px view gives a right edge of 1200, past an offset
                        // of 1118, so the right arrow hides.
                        Rect outRect = new Rect();
                        scrollView.getDrawingRect(outRect);
                        int scrollViewWidth = outRect.right;
                        // Called to fill scrollOffset; the returned value is not used.
                        getScrollOffset(scrollView);
                        int scrollLeftValue = scrollView.getScrollX();
                        if (scrollLeftValue <= 50) {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.VISIBLE);
                        } else if (scrollViewWidth >= scrollOffset) {
                            leftPull.setVisibility(View.VISIBLE);
                            rightPull.setVisibility(View.INVISIBLE);
                        } else {
                            leftPull.setVisibility(View.VISIBLE);
                            rightPull.setVisibility(View.VISIBLE);
                        }
                        LogHelper.e("Scroll边缘", "" + scrollLeftValue, null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * skipChecks skips both the isBusy check and the permission check. A second tap on the active
     * menu button reopens the second menu instead of querying again. Nothing happens unless the
     * selected window is playing.
     */
    private void showPtzMenu(final View selectedItem, final boolean skipChecks) {
        if(skipChecks || !presenter.isBusy()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (activeMenuButton == selectedItem) {
                applyWindowState(true);
                showSecondMenu();
            } else {
                // 窗口正在播放时才打开菜单
                boolean isPlayed = playWindow.isStreamPlayed(windowIndex);
                if (isPlayed) {
                    showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread resets the field and, unless skipChecks is set, stores
                            // the check's answer before posting. With the check skipped, 0 lets
                            // the menu open.
                            permissionResult = 0;
                            if (!skipChecks) {
                                permissionResult = presenter.checkRight();
                            }
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    // 5: 获取失败, 4: 无权限
                                    if (permissionResult == 5) {
                                        showToast(ErrorMessages.getMessage(INetSDK.GetLastError(), getActivity()));
                                    } else if (permissionResult == 4) {
                                        showToast(R.string.common_msg_no_permission);
                                    } else {
                                        hideAllMenus();
                                        releaseFishEye(false);
                                        // 选中播放窗口，并设置播放哪个窗口
                                        playWindow.setIdentity(windowIndex);
                                        playWindow.stopToolbarBtnFlash(windowIndex, 0,
                                                IWindowComponent.FlashMode.Normal);
                                        playWindow.disableEZoom(windowIndex);
                                        playWindow.enablePTZ(windowIndex);

                                        // 播放窗操作模式
                                        isPlaybackMenuOn = true;
                                        // A one-cell page is used as it is. On a larger page the
                                        // window is maximized, and doubleClickZoomed makes the
                                        // resulting selection callback return early.
                                        if (playWindow.getPageCellNumber() == 1) {
                                            isSingleCell = true;
                                        } else {
                                            isSingleCell = false;
                                            doubleClickZoomed = true;
                                            playWindow.maximizeWindow(windowIndex);
                                        }
                                        selectedItem.setSelected(true);
                                        activeMenuButton = (ImageView) selectedItem;
                                        menuSecondCloud.setVisibility(View.VISIBLE);
                                        menuSecondCloud.startAnimation(animShow);
                                        if (!isPlaybackMode && alarmBoxPushEvent) {
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    }

    private void resizePreview(boolean land) {
        // Sets the play area's size. With the flag true it becomes a square as wide as the screen,
        // 45 px shorter on small screens; otherwise it fills its parent. A 320x480 screen counts
        // as small (320 < 480 and 480 < 800) and gets 320x275, while a 1080x1920 screen gets
        // 1080x1080. switchOrientationLayout passes isPortrait here.
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        LogHelper.d("LivePreviewFragment", "screenWidth：" + screenWidth + ", screenHeight:"
                + screenHeight, null);
        int lowLimit = 45;
        int lowSizeHeight = 0;
        if ((screenWidth < 480 && screenHeight < 800) || (screenWidth < 800 && screenHeight < 480)) {
            lowSizeHeight = lowLimit;
        }
        RelativeLayout.LayoutParams params;
        if (land) {
            LogHelper.d("LivePreviewFragment", "lowSizeHeight:" + lowSizeHeight, null);
            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth - lowSizeHeight);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        overlayContainer.setLayoutParams(params);
    }

    private boolean loadAutoTrackRule(LoginHandle handle,int channel){
        // Reads the analysis rules into analyseRuleInfo with a 1 MB buffer and copies the enable
        // flag of rules of type 366 into autoTrackEnabled. It returns true whenever the read and
        // the parse succeed, even if no such rule exists. The dialog closes here only when no
        // toggle is pending.
        boolean configSuccess = false;
        long loginHandle = handle.handle;
        if(readDeviceConfig(analyseRuleName, analyseRuleInfo, loginHandle, channel, 1024 * 1024)){
            for(int i=0; i<analyseRuleInfo.nRuleCount; i++){
                if(analyseRuleInfo.pRuleBuf[i].dwRuleType == 366){
                    CFG_IVS_LETRACK_INFO letrackInfo = (CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i];
                    autoTrackEnabled = letrackInfo.bRuleEnable;
                    //如果正在changeing，不需要刷新
                    if (!autoTrackToggling){
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }

                        });
                    }
                }
            }
            configSuccess = true;
        }
        return configSuccess;
    }

    public static boolean setDeviceConfig(String cmdName, Object config, long loginHandle,
                                          int channel, int buffersize) {
        int maxLength = buffersize;
        Integer error = new Integer(0);
        Integer restart = new Integer(0);
        char buff[] = new char[maxLength];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = 0;
        }
        boolean is = INetSDK.PacketData(cmdName, config, buff, buff.length);
        boolean setSuccess = false;
        if (is) {
            setSuccess = INetSDK.SetNewDevConfig(loginHandle, cmdName, channel,
                    buff, buff.length, error, restart, 5000);
        }
        return setSuccess;
    }

    private void handleAlarmBoxPush(final Bundle bundle) {
        // Plays the pushed ChannelID into window alarmDeviceIndex from a posted runnable, which is
        // skipped once the fragment is destroyed.
        alarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if (alarmBoxPushEvent) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        int channelId = bundle.getInt("ChannelID");
                        presenter.playChannel(alarmDeviceIndex, channelId);
                    }
                }
            });
        }
    }

    private void initTitleBar(View layoutView) {
        // In the part-detail mode, back returns to PartEditFragment inside PartDetailActivity and
        // the device list button is hidden. Otherwise back stops the preview through AppUtils, and
        // the right button opens the device list for several channels. Rapid repeated taps are
        // dropped.
        topBar = (RelativeLayout) layoutView.findViewById(R.id.title_layout);
        topBar.setVisibility(View.VISIBLE);
        TextView textView = (TextView) layoutView.findViewById(R.id.title_center);
        textView.setText(R.string.fun_preview);
        // 左侧按钮
        ImageView leftImageView = (ImageView) layoutView.findViewById(R.id.title_left_image);
        leftImageView.setVisibility(View.VISIBLE);
        if (isPlaybackOtherMode) {
            leftImageView.setBackgroundResource(R.drawable.title_manage_back_btn);
        }
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isRapidClick()) {
                    if (isPlaybackOtherMode) {
                        ((PartDetailActivity)getActivity()).switchFragment(new PartEditFragment(), -1);
                    }else{
                        AppUtils.stopCctvOrDoor(LivePreviewFragment.this);
                    }
                }
            }
        });
        // 右侧按钮 --- 设备列表
        deviceButton = (ImageView) layoutView.findViewById(R.id.title_right_image);
        if (isPlaybackOtherMode) {
            deviceButton.setVisibility(View.INVISIBLE);
        } else {
            deviceButton.setVisibility(View.VISIBLE);
            deviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isRapidClick()) {
                        openDeviceList("multiopen");
                    }
                }
            });
        }
    }

    /**
     * Acts as a toggle. An already-selected button closes the toolbars and leaves PTZ mode.
     * Opening requires presenter.isPlaying() and the same permission check as
     * showPtzMenu.
     */
    private void showPtzToolbar(final View selectedView, final boolean skipChecks) {
        if(skipChecks || !presenter.isBusy()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (selectedView.isSelected()) {
                hideToolbars();
                releasePtzMode(true);
            } else if (presenter.isPlaying()) {
                showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        permissionResult = 0;
                        if (!skipChecks) {
                            permissionResult = presenter.checkRight();
                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // 5: 获取失败, 4: 无权限
                                if (permissionResult == 5) {
                                    showToast(ErrorMessages.getMessage(INetSDK.GetLastError(), getActivity()));
                                } else if (permissionResult == 4) {
                                    showToast(R.string.common_msg_no_permission);
                                } else {
                                    hideAllMenus();
                                    releaseToolModes(false);
                                    releaseFishEye(false);
                                    // 选中播放窗口，并设置播放哪个窗口
                                    playWindow.setIdentity(windowIndex);
                                    playWindow.stopToolbarBtnFlash(windowIndex, 0,
                                            IWindowComponent.FlashMode.Normal);
                                    playWindow.disableEZoom(windowIndex);
                                    playWindow.enablePTZ(windowIndex);

                                    // 播放窗操作模式
                                    isPlaybackMenuOn = true;
                                    if (playWindow.getPageCellNumber() == 1) {
                                        isSingleCell = true;
                                    } else {
                                        // 设置多个cell，自动最大化
                                        isSingleCell = false;
                                        doubleClickZoomed = true;
                                        playWindow.maximizeWindow(windowIndex);
                                    }
                                    selectedView.setSelected(true);
                                    activeMenuButton = (ImageView) selectedView;

                                    AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
                                    stopAutoHideTimer();
                                    // The auto-hide timer stops while the PTZ toolbar is showing;
                                    // hideToolbars starts it again.
                                    bottomToolbar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private void toggleAutoTrack(final LoginHandle handle,final int channel){
        // Runs on a worker thread after loadAutoTrackRule. For rules of type 366 it flips the
        // enable flag when a toggle is pending and rewrites every time section, then writes the
        // rules back. After a successful write it also sets the analysis scene through
        // enableVideoAnalyse, flips autoTrackEnabled and shows an on or off toast.
        long loginHandle = handle.handle;
        for(int i=0; i<analyseRuleInfo.nRuleCount; i++) {
            if(analyseRuleInfo.pRuleBuf[i].dwRuleType == 366) {
                CFG_IVS_LETRACK_INFO info = (CFG_IVS_LETRACK_INFO) analyseRuleInfo.pIvsRuleBuf[i];
                if(autoTrackToggling){
                    if(info.bRuleEnable){
                        info.bRuleEnable = false;
                    }else{
                        info.bRuleEnable = true;
                    }
                }
                // 全周全天时间段
                for(int k=0; k<7; k++){
                    for(int j=0;j<10;j++){
                        // Each of the 7 x 10 sections is set to 00:00:00 through 23:59:59 with
                        // record mask 22.
                        info.stuTimeSection[k][j].dwRecordMask = 22;
                        info.stuTimeSection[k][j].nBeginHour = 0;
                        info.stuTimeSection[k][j].nBeginMin = 0;
                        info.stuTimeSection[k][j].nBeginSec = 0;
                        info.stuTimeSection[k][j].nEndHour = 23;
                        info.stuTimeSection[k][j].nEndMin = 59;
                        info.stuTimeSection[k][j].nEndSec = 59;
                    }
                }
            }
        }

        if(setDeviceConfig(analyseRuleName,analyseRuleInfo, loginHandle, channel, 1024 * 1024)){
            if(!enableVideoAnalyse(handle,channel)){
                showToast(R.string.auto_track_getting_failed);
            }

            if(autoTrackEnabled){
                autoTrackEnabled = false;
                showToast(R.string.auto_track_detect_off);
            }else{
                autoTrackEnabled = true;
                showToast(R.string.auto_track_detect_on);
            }

            // Cleared only after a successful write, so a failed write leaves the toggle pending.
            autoTrackToggling = false;
        }else {
            showToast(R.string.device_function_control_failed);
        }
        //让UI刷新
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private void openDeviceList(String type) {
        // Collects the channel ids open in the play window in the same form as openChannelDialog,
        // with account-table channels as row id plus 1000000. It opens DeviceListActivity with
        // them and the open type, and the answer arrives in onActivityResult under request 120.
        ArrayList<Integer> openChannels = new ArrayList<Integer>();
        Map<Integer, Camera> map = playWindow.getAllCameras();
        for (Integer tag : map.keySet()) {
            if (map.get(tag) instanceof RTSPCamera) {
                RTSPCamera camera = (RTSPCamera) map.get(tag);
                openChannels.add(ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                        .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum()).getId() + 1000000);
            } else {
                DirectBaseCamera camera = (DirectBaseCamera) map.get(tag);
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
        // Portrait closes the second-level menus and shows the home menu; landscape hides the PTZ
        // toolbar and deselects the active button. Both then release the PTZ, fisheye and tool
        // modes with the given flag.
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
        // Callers pass the instant-playback state as isSplitMode. When instant playback runs on
        // the window given as previous and that window is selected, the playback button stays
        // usable and the live-only buttons are dimmed; otherwise playback is dimmed and the rest
        // enabled. With no instant playback, every listed button is enabled. Playback on window 2
        // with window 2 selected dims the stream, PTZ and colour buttons, for example.
        int selectedCell = playWindow.getSelectedWindowIndex();
        if (isSplitMode) {
            if (presenter.getInstantPlaybackIndex() == previous && selectedCell == previous) {
                playbackButton.setSelected(true);
                AppUtils.setViewEnabledAnimated(playbackButton, true);
                AppUtils.setViewEnabledAnimated(streamButton, false);
                AppUtils.setViewEnabledAnimated(netAdaptButton, false);
                AppUtils.setViewEnabledAnimated(alarmButton, false);
                AppUtils.setViewEnabledAnimated(colorButton, false);
                AppUtils.setViewEnabledAnimated(ptzButton, false);
                AppUtils.setViewEnabledAnimated(fishEyeBtn, false);
                AppUtils.setViewEnabledAnimated(alarmOutButton, false);
                AppUtils.setViewEnabledAnimated(menuHorCloud, false);
                AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, false);
                AppUtils.setViewEnabledAnimated(zoomIcon, false);
                AppUtils.setViewEnabledAnimated(focusButton, false);
                AppUtils.setViewEnabledAnimated(bottomControls, false);
                AppUtils.setViewEnabledAnimated(controlPanel, false);
                AppUtils.setViewEnabledAnimated(rotateButton, false);
                AppUtils.setViewEnabledAnimated(menuHorRotate, false);
                AppUtils.setViewEnabledAnimated(menuHorStart, false);
            } else {
                playbackButton.setSelected(false);
                AppUtils.setViewEnabledAnimated(playbackButton, false);
                AppUtils.setViewEnabledAnimated(streamButton, true);
                AppUtils.setViewEnabledAnimated(netAdaptButton, true);
                AppUtils.setViewEnabledAnimated(alarmButton, true);
                AppUtils.setViewEnabledAnimated(colorButton, true);
                AppUtils.setViewEnabledAnimated(ptzButton, true);
                AppUtils.setViewEnabledAnimated(fishEyeBtn, true);
                AppUtils.setViewEnabledAnimated(alarmOutButton, true);
                AppUtils.setViewEnabledAnimated(menuHorCloud, true);
                AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, true);
                AppUtils.setViewEnabledAnimated(zoomIcon, true);
                AppUtils.setViewEnabledAnimated(focusButton, true);
                AppUtils.setViewEnabledAnimated(bottomControls, true);
                AppUtils.setViewEnabledAnimated(controlPanel, true);
                AppUtils.setViewEnabledAnimated(rotateButton, true);
                AppUtils.setViewEnabledAnimated(menuHorRotate, true);
                AppUtils.setViewEnabledAnimated(menuHorStart, true);
            }
        } else {
            playbackButton.setSelected(false);
            AppUtils.setViewEnabledAnimated(playbackButton, true);
            AppUtils.setViewEnabledAnimated(streamButton, true);
            AppUtils.setViewEnabledAnimated(netAdaptButton, true);
            AppUtils.setViewEnabledAnimated(alarmButton, true);
            AppUtils.setViewEnabledAnimated(colorButton, true);
            AppUtils.setViewEnabledAnimated(ptzButton, true);
            AppUtils.setViewEnabledAnimated(fishEyeBtn, true);
            AppUtils.setViewEnabledAnimated(alarmOutButton, true);
            AppUtils.setViewEnabledAnimated(menuHorCloud, true);
            AppUtils.setViewEnabledAnimated(fishEyeSwitchBtn, true);
            AppUtils.setViewEnabledAnimated(zoomIcon, true);
            AppUtils.setViewEnabledAnimated(focusButton, true);
            AppUtils.setViewEnabledAnimated(bottomControls, true);
            AppUtils.setViewEnabledAnimated(controlPanel, true);
            AppUtils.setViewEnabledAnimated(rotateButton, true);
            AppUtils.setViewEnabledAnimated(menuHorRotate, true);
            AppUtils.setViewEnabledAnimated(menuHorStart, true);
        }
    }

    //split mode
    private void initSplitPopup(View view) {
        // Builds presetPopup with the 4, 9 and 16 split choices, each calling changeSplitMode. The
        // popup takes focus and closes on a touch outside it.
        View contentView = View.inflate(activity, R.layout.preview_choose_split_layout, null);
        presetPopup = new PopupWindow(contentView, getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_split_width),
                getResources().getDimensionPixelOffset(
                        R.dimen.popup_up_split_height));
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
        nineSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_ninesplit_btn);
        nineSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(9);
            }
        });
        sixteenSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_sixteensplit_btn);
        sixteenSplitBtn.setOnClickListener(new View.OnClickListener() {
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
        // Zoom tool button. Callers pass doorCallController.isPaasMode() as fromUser; when it is
        // false and the presenter is busy, the tap is ignored. A second tap clears the modes. A
        // first tap on a playing window adds the zoom overlay and pins the window the same way the
        // PTZ menu does.
        if (!fromUser && presenter.isBusy()) {
            return;
        }
        final int selectedCell = playWindow.getSelectedWindowIndex();
        if (activeMenuButton == v) {
            applyWindowState(true);
            showSecondMenu();
        } else if (playWindow.isStreamPlayed(selectedCell)) {
            showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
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
                            showZoomControl(ptzControlMenu);
                            playWindow.setIdentity(selectedCell);
                            playWindow.stopToolbarBtnFlash(selectedCell, 0, IWindowComponent.FlashMode.Normal);
                            playWindow.disableEZoom(selectedCell);
                            isDragging = true;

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
        // With releaseWindow true, a maximized cell also goes back to the grid. Callers that hand
        // the same window to another mode pass false; toggleFocusMode does so before it enters
        // focus mode.
        if (isPlaybackMenuOn) {
            hideOverlays();
            int selectedCellIndex = playWindow.getSelectedWindowIndex();
            playWindow.disablePTZ(selectedCellIndex);
            playWindow.enableEZoom(selectedCellIndex);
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
        if (readDeviceConfig("VideoAnalyseGlobal", pCfg, hLoginHandle.handle, channel, 4 * 1024)) {
            // The old name is cleared first, so "LeTrack" ends in NUL padding and no byte of a
            // longer old name is left after it. The write back is attempted only if the read
            // succeeded, so a failed read returns false without touching the device.
            Arrays.fill(pCfg.szSceneType, (byte) 0);
            System.arraycopy("LeTrack".getBytes(), 0, pCfg.szSceneType, 0, "LeTrack".getBytes().length);
            pCfg.szSceneTypeList[0] = "".getBytes();

            result = setDeviceConfig("VideoAnalyseGlobal", pCfg, hLoginHandle.handle, channel, 4 * 1024);
        }
        return result;
    }

    private void initGuideViews(View view) {
        ptzGuide = view.findViewById(R.id.guide_ptz_gesture1);

        ptzGuideSecond = view.findViewById(R.id.guide_ptz_gesture2);

        ptzGuideThird = view.findViewById(R.id.guide_ptz_gesture3);

        initPtzGuide();

    }

    /**
     * 手势按钮
     */
    private void activateGestureButton(final View v, boolean fromUser) {
        // Landscape gesture button (menu_hor_ptz). Like activateToolButton, it is skipped when
        // fromUser is false and the presenter is busy. A selected button leaves the mode. An
        // unselected one, while playing, enters zoom-overlay mode on the window and stops the
        // auto-hide timer.
        if (!fromUser && presenter.isBusy()) {
            return;
        }

        final int selectedCell = playWindow.getSelectedWindowIndex();
        if (v.isSelected()) {
            isDragging = false;
            v.setSelected(false);
            hideToolbars();
            releasePtzMode(true);
		} else if (presenter.isPlaying()) {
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
							showZoomControl(ptzControlMenu);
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
							stopAutoHideTimer();
						}
					});

				}
			}).start();

		}
	}

    private void releaseFishEye(boolean releaseWindow) {
        // Leaves fisheye mode on the selected window and clears both fisheye buttons. When
        // releaseWindow is true on a multi-cell page, it also returns the cell to the grid.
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
        // Replaces any repush dialog still open, then asks whether to turn push back on. OK calls
        // CCTVMainActivity.openPush and records the repush in AlarmChannelPrefs. The dialog cannot
        // be cancelled with back.
        if (pageController != null && pageController.isShowing()) {
            pageController.dismiss();
            pageController = null;
        }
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

        // Chooses the grid. A pushed alarm with linked channels gets init(4, 4, 0); a single
        // pushed alarm gets init(1, 1, 0) in freeze mode; an alarm box event or the part-detail
        // preview get init(1, 1, 0); the normal preview gets init(16, splitColumns, 0).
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
        // The presenter listens to the window and receives the window and the handler.
        // doorCallController is created here, so onClick paths that ask isPaasMode depend on this
        // having run.
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        playWindow.setWindowPolicy(new PlayWindowPolicy());
        // Cell 0 starts selected.
        playWindow.setCellSelected(0);

        presenter.setPlayWindow(playWindow);
        presenter.setHandler(messageHandler);
        doorCallController = new PaasTalkManager(getActivity(), playWindow, this);
    }

    /**
     * 清理界面上辅助功能模块的状态
     */
    private void releaseToolModes(boolean releaseWindow) {
        // Leaves the zoom and focus tool mode. It deselects the mode's buttons, removes the
        // overlay, hides the landscape toolbar, turns fisheye off and e-zoom back on, and returns
        // the cell to the grid when asked.
        if (isDragging) {
            bottomControls.setSelected(false);
            controlPanel.setSelected(false);
            zoomIcon.setSelected(false);
            focusButton.setSelected(false);
            removeOverlayView();
            // ptzSpeedPopup must already exist here; it is dismissed only if showing.
            if (ptzSpeedPopup.isShowing()) {
                ptzSpeedPopup.dismiss();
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
        // Runs from onCreate before any view exists. It creates the presenter, keeps the screen
        // on, and loads the preferences, the capture sound and the favourite groups. It also
        // decides the orientation and reads deviceAbility, which the view binding in onCreateView
        // needs.
        activity = getActivity();

        presenter = new ChannelSource(activity);
        presenter.setListener(this);

        activity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        //读取配置文件
        SharedPreferences sp = activity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        captureMode = sp.getInt("captureMode", 0);
        ptzSpeed = sp.getInt("ptz", 5);
        preferences = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        preferenceEditor = preferences.edit();

        //回放设置
        int index = sp.getInt("prePlaybackTime", 5);    //default is 30 seconds
        // The stored index maps to 5-second steps, seconds = 5 x (index + 1): index 0 gives 5,
        // index 3 gives 20 and index 11 gives 60. The default index 5 gives 30, and an index
        // outside 0 to 11 gives 15.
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
        isPortrait = (display.getWidth() <= display.getHeight());

        animHide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        animShow = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);

        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        controlViewWidth = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        loadChannelList();


        deviceAbility = AppUtils.getFeatures();
    }

    private void initHomeMenu(View view) {
        // Binds the home row of the portrait menu (memory switch, favourite, play) and the page
        // indicator, then updates the indicator once from the play window.
        menuSecondHome=view.findViewById(R.id.menu_second_home);
        
        closeAllIcon=(ImageView) menuSecondHome.findViewById(R.id.home_memory_switch);//记忆切屏
        closeAllIcon.setOnClickListener(this);
        homeFavorite=(ImageView) menuSecondHome.findViewById(R.id.home_favorite);//预览收藏
        homeFavorite.setOnClickListener(this);
        homeStart=(ImageView) menuSecondHome.findViewById(R.id.home_start);//预览播放
        homeStart.setOnClickListener(this);
        menuSecondPreset = view.findViewById(R.id.menu_second_preset);
        menuSecondAlarm = view.findViewById(R.id.menu_second_alarm);
        
        pageTips=((PageTips)view.findViewById(R.id.preview_pageTips));
        updatePageIndicator();
    }

    private void bindLandscapeMenu(View view) {
        // Binds the landscape menu. Feature buttons follow deviceAbility like the portrait ones,
        // and Zoom and Focus gate the landscape PTZ and focus buttons. The zoom and aperture
        // buttons get PtzClickListeners on ptzControlMenu, so initViews must have inflated it
        // first. The rotate items share onClick with the portrait menu.
        contentLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
        autoHideLayout = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
        bottomLayout = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
        bottomToolbar = (LinearLayout) view.findViewById(R.id.menu_hor_layout_cloud);
        ((ImageView) view.findViewById(R.id.menu_hor_capture)).setOnClickListener(this);
        menuHorWindowMode = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
        menuHorWindowMode.setOnClickListener(this);
        
        menuHorStart = (ImageView) view.findViewById(R.id.menu_hor_start);
        menuHorStart.setOnClickListener(this);
        
        menuHorCloud = (ImageView) view.findViewById(R.id.menu_hor_cloud);
        menuHorCloud.setOnClickListener(this);
        if (deviceAbility.contains("PTZ")) {
            menuHorCloud.setVisibility(View.VISIBLE);
        } else {
            menuHorCloud.setVisibility(View.GONE);
        }
        
        fishEyeSwitchBtn = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
        fishEyeSwitchBtn.setOnClickListener(this);
        if(deviceAbility.contains("FishEye")) {
            fishEyeSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            fishEyeSwitchBtn.setVisibility(View.GONE);
        }
        
        menuHorAutoTrack = (ImageView) view.findViewById(R.id.menu_hor_autotrack);
        menuHorAutoTrack.setOnClickListener(this);
        if(deviceAbility.contains("SmartTrack")) {
            menuHorAutoTrack.setVisibility(View.VISIBLE);
        } else {
            menuHorAutoTrack.setVisibility(View.GONE);
        }
        
        menuHorRotate = (ImageView) view.findViewById(R.id.menu_hor_rotate);
        menuHorRotate.setOnClickListener(this);
        if (deviceAbility.contains("Rotate")) {
            menuHorRotate.setVisibility(View.VISIBLE);
        } else {
            menuHorRotate.setVisibility(View.GONE);
        }
        
        menuHorFavorite = (ImageView) view.findViewById(R.id.menu_hor_favorite);
        menuHorFavorite.setOnClickListener(this);
        menuHorSound = (ImageView) view.findViewById(R.id.menu_hor_sound);
        menuHorSound.setSelected(false);
        menuHorSound.setOnClickListener(this);
        
        menuHorTalk = (ImageView) view.findViewById(R.id.menu_hor_talk);
        menuHorTalk.setOnClickListener(this);
        alarmOutButton = (ImageView) view.findViewById(R.id.menu_hor_alarm);
        alarmOutButton.setOnClickListener(this);
        if (deviceAbility.contains("AlarmOut")) {
            alarmOutButton.setVisibility(View.VISIBLE);
        } else {
            alarmOutButton.setVisibility(View.GONE);
        }
        
        menuHorRecord = (ImageView) view.findViewById(R.id.menu_hor_record);
        menuHorRecord.setOnClickListener(this);
        controlPanel = view.findViewById(R.id.menu_hor_ptz);
        controlPanel.setOnClickListener(this);
        if(deviceAbility.contains("Zoom")) {
            controlPanel.setVisibility(View.VISIBLE);
        }else{
            controlPanel.setVisibility(View.GONE);
        }
        
        bottomControls = view.findViewById(R.id.menu_hor_focus);
        bottomControls.setOnClickListener(this);
        if(deviceAbility.contains("Focus")) {
            bottomControls.setVisibility(View.VISIBLE);
        } else {
            bottomControls.setVisibility(View.GONE);
        }
        
        ((ImageView) view.findViewById(R.id.menu_hor_ptz_zoom)).setOnClickListener(new PtzClickListener(ptzControlMenu, 1));
        ((ImageView) view.findViewById(R.id.menu_hor_ptz_aperture)).setOnClickListener(new PtzClickListener(ptzControlMenu, 3));
        ((ImageView) view.findViewById(R.id.menu_hor_ptz_locate)).setOnClickListener(this);

        menuSecondRotateHor=view.findViewById(R.id.menu_second_rotate_hor);
        LinearLayout mirrir=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_mirror); //镜像
        LinearLayout flip=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_flip); //翻转
        LinearLayout rotate90=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_clockwise);//将画面顺时针方向旋转90°
        LinearLayout rotatenegative90=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_anit_clockwise);//将画面的逆时针方向旋转90°
        LinearLayout rotate180=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_180);//将画面旋转 180°
        LinearLayout reset=(LinearLayout)menuSecondRotateHor.findViewById(R.id.rotate_reset); //画面恢复
        reset.setOnClickListener(this);
        mirrir.setOnClickListener(this);
        flip.setOnClickListener(this);
        rotate90.setOnClickListener(this);
        rotatenegative90.setOnClickListener(this);
        rotate180.setOnClickListener(this);
    }

    /**
     * 控制菜单栏的显示状态
     *
     * @param isChanged
     */
    private void applyWindowState(boolean isChanged) {
        // isChanged becomes the releaseWindow flag of all three release calls; true also returns a
        // maximized cell to the grid.
        hideAllMenus();
        releasePtzMode(isChanged);
        releaseFishEye(isChanged);
        releaseToolModes(isChanged);
    }

    private void loadChannelList() {
        // Refills favoriteGroups in place from FavoriteManager for the current account.
        this.favoriteGroups.clear();
        favoriteGroups.addAll(FavoriteManager.getInstance().getGroups(this.getActivity(), AccountManager.getInstance().getUsername(3)));
    }

    private void initViews(View view) {
        // Builds the overlay control with its tag set to false, meaning not yet added, and then
        // binds the second-level menus and popups that hideAllMenus and the toggles expect to
        // exist.
        this.bottomToolbarLayout = ((RelativeLayout) view.findViewById(R.id.parent_fuction_layout));
        this.ptzControlMenu = View.inflate(this.activity, R.layout.ptz_control_menu, null);
        this.ptzControlMenu.setTag(Boolean.valueOf(false));
        initHomeMenu(view);
        initCloudMenu(view);
        initRotateMenu(view);
        initStreamMenu(view);
        initWindowsMenu(view);
        initNetAdaptMenu(view);
        initRainBrushMenu(view);
        initFavoriteMenu(view);
        initFlashlightMenu(view);
        initAlarmOut();
        initColorMenu(view);
        
        initLightSoundMenu(view);
    }

    private void hangUpDoorCall(boolean isVisible) {
        
        // Does nothing unless a talk is open. A talk through the door-call controller is ended
        // with switchTalk; otherwise a DoorCallRequest carrying the stored target goes to
        // DoorCallService.
        if (this.isDoorCallEnabled) {
            if (this.isDoorCallActive) {
                doorCallController.switchTalk(true, null);
            } else {
                DoorCallRequest var = new DoorCallRequest();
                var.target = lastErrorText;
                DoorCallService.getInstance().sendRequest(var);
            }
        }
        
    }

    private void parseArguments() {
        // With arguments, the alarm box modes make the presenter save under the alarmbox/
        // subdirectory and do not register this fragment with CCTVMainActivity; other launches
        // register it. The bundle is then read for channels to play, a pushed event and an alarm
        // box event, in that order.
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            isPlaybackOtherMode = bundle.getBoolean("isPushAlarmBox", false);
            alarmBoxPushEvent=bundle.getBoolean("isAlarmBoxPushEvent",false);
            if(isPlaybackOtherMode || alarmBoxPushEvent){
                presenter.setSubDirectory("alarmbox/");
                
            }else {
                CCTVMainActivity.instance.setCurrentFragment(this);
            }
            loadChannelsFromBundle(bundle);
            handlePushEvent(bundle);
            handleAlarmBoxPush(bundle);
        }
        else {
            CCTVMainActivity.instance.setCurrentFragment(this);
        }
    }

    private void handlePushAlarm() {
       
        LogHelper.d("pushReaPlay", "监视推送信息：" + pushMessage, null);
        // pushMessage is split on "::". Field 1 is the device id, field 2 the channel and field 3
        // the alarm type; with the door-call feature on, field 8 is the target and field 9 the
        // call id.
        String[] arr = pushMessage.split("::");
        String id = arr[1];
        String channel = arr[2];
        String pushAlarmType = arr[3];
        // a local alarm may carry a channel beyond the device's last one; clamp it
        if(pushAlarmType.equals("AlarmLocal")) {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.parseInt(id));
            // On a 4-channel device, channel 6 becomes 3.
            if((deviceInfo.getChannelCount()-1) < Integer.valueOf(channel)) {
                channel = (deviceInfo.getChannelCount()-1)+"";
            }
        }
        if(isFeatureEnabled()){
            if("NULL".equals(arr[8])){
                lastErrorText = null;
            }else {
                lastErrorText = arr[8];
            }
            doorCallId = arr[9];
            LogHelper.d("door", "mTarget:"+lastErrorText+",mCallID:"+doorCallId, null);
        }
        Channel cha;
        if (Integer.parseInt(id) >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
            DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.parseInt(id) - 1000000);
            ChannelDao channelDao = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
            cha = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(channel)).toChannel();
        }  else {
            cha = ChannelManager.getInstance().getChannel(Integer.parseInt(id), Integer.parseInt(channel));
        }
        // A channel that cannot be found is reported on the selected window as a play failure
        // (message 103).
        if(cha == null) {
            String msg = this.activity.getString(R.string.push_chn_not_exist);
            this.sendWhatMessage(this.playWindow.getSelectedWindowIndex(), msg, 103);
        }  else if(linkChannelNums!=null && linkChannelNums.length>0) {
            // Every linked channel that is found is played together, and windows from the link
            // count up to 3 are set to NONE: two links leave windows 2 and 3 empty.
            List<Integer> list=new ArrayList<Integer>();
            for(int i=0;i<linkChannelNums.length;i++){
                Channel channel1;
                if (Integer.parseInt(id) >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.parseInt(id) - 1000000);
                    ChannelDao channelDao = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
                    channel1 = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), linkChannelNums[i]).toChannel();
                }  else {
                    channel1 = ChannelManager.getInstance().getChannel(Integer.parseInt(id), linkChannelNums[i]);
                }
                if(null!=channel1)
                    list.add(channel1.getId());
            }
            this.presenter.playChannels(list);
            for(int i=linkChannelNums.length;i<4;i++){
                this.presenter.setWindowState(PlaybackEnums.PlaybackAction.NONE, i, null);
            }
        } else {
            // A single channel. Ids from 1000000 belong to the account's channel table, and the
            // device's platform picks PaaS play (2) or cloud play; other ids play directly into
            // the selected window.
            int ch = cha.getId();
            if(ch>=1000000){
                ChannelDao channelDao = ChannelDao.getInstance(this.activity, AccountManager.getInstance().getUsername(3));
                ChannelEntity channelEntity = channelDao.getChannelEntityById(ch-1000000);
                if(null!=channelEntity){
                    DeviceDao deviceDao = DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
                    DeviceEntity deviceEntity =deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
                    if(deviceEntity.getDevPlatform()==2){
                        this.presenter.playPaasChannel(this.playWindow.getSelectedWindowIndex(),channelEntity,deviceEntity);
                    }else {
                        this.presenter.playCloudChannel(this.playWindow.getSelectedWindowIndex(),channelEntity);
                    }
                }
               
            }else {
                this.presenter.playChannel(this.playWindow.getSelectedWindowIndex(), ch);
            }
 
        }
        
    }

    private void initRotateMenu(View view) {
        // The portrait rotate items send their ids to onClick, which turns each into a rotateType.
        menuSecondRotate=view.findViewById(R.id.menu_second_rotate);
        LinearLayout mirrir=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_mirror); //镜像
        LinearLayout flip=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_flip); //翻转
        LinearLayout rotate90=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_clockwise);//将画面顺时针方向旋转90°
        LinearLayout rotatenegative90=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_anit_clockwise);//将画面的逆时针方向旋转90°
        LinearLayout rotate180=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_180);//将画面旋转 180°
        LinearLayout reset=(LinearLayout)menuSecondRotate.findViewById(R.id.rotate_reset); //画面恢复
        reset.setOnClickListener(this);
        mirrir.setOnClickListener(this);
        flip.setOnClickListener(this);
        rotate90.setOnClickListener(this);
        rotatenegative90.setOnClickListener(this);
        rotate180.setOnClickListener(this);
    }

    private void setPlayStateSelected(boolean isSelected) {
        // Sets the play switch of both orientations at once.
        homeStart.setSelected(isSelected);//home界面
        menuHorStart.setSelected(isSelected);//landscape界面
    }

    private void adjustPlayHeight() {
        // Gives the portrait tool area the height left below the title bar, the play area and the
        // menu bar. On a 1920 px screen with bars of 150 and 200 px and a 1080 px play area, it
        // gets 1920 - 150 - 1080 - 200 = 490 px. It reads the layout params, so resizePreview must
        // have set the play area first.
        int topBarHeight=this.topBar.getLayoutParams().height;
        int overlayHeight=this.overlayContainer.getLayoutParams().height;
        int bottomBarHeight=this.bottomBar2.getLayoutParams().height;
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        int height=wm.getDefaultDisplay().getHeight();
        int tempWidth= height-topBarHeight-overlayHeight-bottomBarHeight;
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)bottomToolbarLayout.getLayoutParams();
        layoutParams.height=tempWidth;
        bottomToolbarLayout.setLayoutParams(layoutParams);
    }

    private void changeSplitMode(int cellCount) {
        // Does nothing when the page already has cellCount cells. Otherwise it releases the native
        // surfaces of all 16 windows before the split changes, refreshes the window state, reloads
        // the record bar of window 0 if that window records, and tells the presenter the new count
        // and page.
        this.restoreToolbarState(true);
        this.releaseFishEye(false);
        if(playWindow.getPageCellNumber() !=cellCount){
            for(int i=0;i<16;i++){
                this.playWindow.getPlayerComponent().onSurfaceViewNativeWindowDestroy(i);
            }
            this.playWindow.setSplitMode(cellCount);
            presenter.refreshWindowState(true);
            if(this.playWindow.isRecording(0)){
                this.playWindow.reLoadReocordResource(0);
            }
            splitColumns=cellCount;
            presenter.changeSplit(cellCount,this.playWindow.getCurrentPage());
           
        }
    }

    private void initColorMenu(View view) {
        // The four colour buttons start with a tag of 50 and open the plus and minus overlay for
        // their type: 4 brightness, 5 contrast, 7 saturation and 6 hue. The reset button uses type
        // 8.
        this.colorControlMenu= View.inflate(this.activity, R.layout.ptz_control_menu, null);
        this.colorControlMenu.setTag(Boolean.valueOf(false));
        // Every one of the 256 slots gets its own controller, so no index in colorControllers is null
        // after this runs.
        for(int i=0;i<256;i++){
            ColorController cont = new ColorController();
            this.colorControllers[i] = cont;
        }
        this.colorLayout=view.findViewById(R.id.color_layout);
        briImage=(ImageView) view.findViewById(R.id.color_bri);//亮度
        briImage.setTag(Integer.valueOf(50));
        briImage.setOnClickListener(new ColorClickListener(this.colorControlMenu,4));
        
        conImage=(ImageView) view.findViewById(R.id.color_con);
        conImage.setTag(Integer.valueOf(50));
        conImage.setOnClickListener(new ColorClickListener( this.colorControlMenu,5));
        
        presetIcon=(ImageView) view.findViewById(R.id.color_sat);
        presetIcon.setTag(Integer.valueOf(50));
        presetIcon.setOnClickListener(new ColorClickListener( this.colorControlMenu,7));
        
        hueImage=(ImageView) view.findViewById(R.id.color_hue);
        hueImage.setTag(Integer.valueOf(50));
        hueImage.setOnClickListener(new ColorClickListener( this.colorControlMenu,6));
        
        ((ImageView) view.findViewById(R.id.color_resert)).setOnClickListener(new ColorAdjustClickListener(8, false));
    }

    private void showNetAdaptPopup() {
        // Builds netAdaptPopup with three policy buttons. Each sets the real-play policy of the
        // selected window on a worker thread, with mode 0 for normal, 2 for real time and 1 for
        // smooth and 255 and 3000 passed as they stand, and sends the result to the handler as
        // message 1004.
        View view = View.inflate(this.activity, R.layout.preview_choose_netadapt_layout, null);
        this.netAdaptPopup = new PopupWindow(view, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width)
                , getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
        this.netAdaptPopup.setBackgroundDrawable(new BitmapDrawable());
        this.netAdaptPopup.setOutsideTouchable(true);
        this.netAdaptPopup.setFocusable(true);
        ((ImageView) view.findViewById(R.id.livepreview_normal_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
                new Thread(new Runnable() {
                    public void run() {
                        long result = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 255, 0, 3000, 0L);
                        Message msg = messageHandler.obtainMessage();
                        msg.what =1004;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);
                    }
                }).start();
                
            }
        });
        ((ImageView) view.findViewById(R.id.livepreview_time_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
                new Thread(new Runnable() {
                    public void run() {
                        long result = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 255, 2, 3000, 0L);
                        Message msg = messageHandler.obtainMessage();
                        msg.what =1004;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        ((ImageView) view.findViewById(R.id.livepreview_smooth_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
                new Thread(new Runnable() {
                    public void run() {
                        long result = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 255, 1, 3000, 0L);
                        Message msg = messageHandler.obtainMessage();
                        msg.what =1004;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    private void sendRainBrushCommand(int command) {
        // Sends a wiper command (onClick uses 428 once, 429 start, 430 stop) for the selected
        // camera, with the run time picked on the selector. The RainBrushTask's callback closes
        // the dialog.
        showProgressDialog(R.string.common_msg_wait, false);
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
        if (camera != null) {
            // device IDs from 1000000 up are offset database IDs
            if (Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
                DeviceEntity deviceById = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3))
                        .getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);
                if (deviceById != null && ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                        .getChannelBySNAndNum(deviceById.getSN(), camera.channel) != null) {
                    String password = Easy4IpComponentApi.instance()
                            .AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceById.getPassWord());
                    DeviceInfo device = deviceById.toDevice();
                    device.setPassword(password);
                    new RainBrushTask(device, command, this, camera.channel,
                            Integer.valueOf(rainBrushTimeSelector.getSelectedString())).execute(new String[0]);
                    return;
                }
            } else {
                DeviceInfo device = presenter.getDevice();
                Channel channel = presenter.getChannel();
                if (device != null && channel != null) {
                    new RainBrushTask(device, command, this, channel.getNum(),
                            Integer.valueOf(rainBrushTimeSelector.getSelectedString())).execute(new String[0]);
                    return;
                }
            }
        }
        // No task was started, so no result will close the wait dialog.
        dismissProgressDialog();
    }

    private void initLightSoundMenu(View view) {
        // The light and sound buttons run a LightSoundTask for the selected window's device and
        // channel, with mode 0 and 1 and the door-call target. RTSP windows are resolved through
        // the account tables by serial number, other windows through the presenter. A missing
        // device or channel just closes the dialog.
        menuSecondPir = view.findViewById(R.id.menu_second_pir);
        lightButton = (ImageView) view.findViewById(R.id.livepreview_light);
        soundButton = (ImageView) view.findViewById(R.id.livepreview_sound);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doorCallController != null) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    Channel channel;
                    DeviceInfo device;
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        ChannelEntity channelBySNAndNum = ChannelDao.getInstance(activity,
                                AccountManager.getInstance().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
                                AccountManager.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
                        device = deviceBySN != null ? deviceBySN.toDevice() : null;
                        channel = channelBySNAndNum != null ? channelBySNAndNum.toChannel() : null;
                    } else {
                        device = presenter.getDevice();
                        channel = presenter.getChannel();
                    }
                    if (device == null || channel == null) {
                        dismissProgressDialog();
                        return;
                    }
                    new LightSoundTask(device, doorCallController.getTarget(), channel.getNum(), 0, true,
                            LivePreviewFragment.this).execute(new String[0]);
                }
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doorCallController != null) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    Channel channel;
                    DeviceInfo device;
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        ChannelEntity channelBySNAndNum = ChannelDao.getInstance(activity,
                                AccountManager.getInstance().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
                                AccountManager.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
                        device = deviceBySN != null ? deviceBySN.toDevice() : null;
                        channel = channelBySNAndNum != null ? channelBySNAndNum.toChannel() : null;
                    } else {
                        device = presenter.getDevice();
                        channel = presenter.getChannel();
                    }
                    if (device == null || channel == null) {
                        dismissProgressDialog();
                        return;
                    }
                    new LightSoundTask(device, doorCallController.getTarget(), channel.getNum(), 1, true,
                            LivePreviewFragment.this).execute(new String[0]);
                }
            }
        });
    }

    private void initPtzGuide() {
        // Three guide pages shown in turn. Each tap stores its first_ptz_guesture flag as false
        // and shows the next page; toggleFishEye shows the first page only while its flag is still
        // true.
        ptzGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferenceEditor.putBoolean("first_ptz_guesture1", false);
                preferenceEditor.commit();
                ptzGuide.setVisibility(View.GONE);
                ptzGuideSecond.setVisibility(View.VISIBLE);
            }
        });
        ptzGuideSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferenceEditor.putBoolean("first_ptz_guesture2", false);
                preferenceEditor.commit();
                ptzGuideSecond.setVisibility(View.GONE);
                ptzGuideThird.setVisibility(View.VISIBLE);
            }
        });
        ptzGuideThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferenceEditor.putBoolean("first_ptz_guesture3", false);
                preferenceEditor.commit();
                ptzGuideThird.setVisibility(View.GONE);
            }
        });
    }

    private void initFlashlightMenu(View view) {
        // FlashlightConfig runs the flashlight button and panel. Back returns to the home menu,
        // and completion closes the dialog.
        menuSecondFlashlight = view.findViewById(R.id.menu_second_flashlight);
        flashlightConfig = new FlashlightConfig(activity, menuSecondFlashlight, playWindow, flashlightButton);
        flashlightConfig.setListener(new FlashlightConfig.FlashlightListener() {
            @Override
            public void onBack() {
                hideAllMenus();
                showSecondMenu();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    private void initDeletePopup() {
        // popupWindow2 is the delete strip shown above the play window while a window is dragged.
        // onMovingWindow marks its content when the finger is over it, and dismissal clears that
        // mark.
        View view = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        popupWindow2 = new PopupWindow(view, -1, -2);
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow2.getContentView().setSelected(false);
            }
        });
    }

    private void initStreamMenu(View view) {
        // The main and sub rows switch the stream (types 2 and 3), and their edit buttons open the
        // frame settings popup for the same type.
        menuSecondStream = view.findViewById(R.id.menu_second_stream);
        layoutMainStream = (LinearLayout) menuSecondStream.findViewById(R.id.stream_hd);
        layoutSubStream = (LinearLayout) menuSecondStream.findViewById(R.id.stream_sd);
        LinearLayout mainStreamEdit = (LinearLayout) menuSecondStream.findViewById(R.id.stream_hd_edit);
        LinearLayout subStreamEdit = (LinearLayout) menuSecondStream.findViewById(R.id.stream_sd_edit);
        layoutMainStream.setOnClickListener(new StreamSelectListener(2));
        layoutSubStream.setOnClickListener(new StreamSelectListener(3));
        View frameSettingView = View.inflate(activity, R.layout.fream_setting, null);
        popupWindow = new PopupWindow(frameSettingView, -1, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mainStreamEdit.setOnClickListener(new ConfigPopupClickListener(2));
        subStreamEdit.setOnClickListener(new ConfigPopupClickListener(3));
    }

    private void initAlarmOut() {
        // Loading completion closes the dialog opened by showAlarmOutPanel.
        alarmOutConfig = new AlarmOutConfig(activity);
        alarmOutConfig.setListener(new AlarmOutConfig.AlarmOutListener() {
            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            @Override
            public void onClosed() {
                // Closing from the config resets both the portrait and the landscape alarm-out
                // buttons, so the two orientations stay in step, and lets the panel open again.
                isAlarmOutOn = false;
                activityLaunched = false;
                alarmButton.setSelected(false);
                alarmOutButton.setSelected(false);
                showSecondMenu();
            }
        });
    }

    private void initWindowsMenu(View view) {
        // These split buttons in the main layout share their ids with the split popup's buttons
        // but go through onClick, which calls changeSplitMode.
        menuSecondWindows = view.findViewById(R.id.menu_second_windows);
        fourSplitButton = view.findViewById(R.id.livepreview_foursplit_btn);
        nineSplitButton = view.findViewById(R.id.livepreview_ninesplit_btn);
        sixteenSplitButton = view.findViewById(R.id.livepreview_sixteensplit_btn);
        fourSplitButton.setOnClickListener(this);
        nineSplitButton.setOnClickListener(this);
        sixteenSplitButton.setOnClickListener(this);
    }

    private void refreshColorConfig() {
        // Loads the colour settings of the selected window's channel into that window's
        // ColorController, resolving the device like the other tools. A window without a stream
        // closes the menus instead.
        if (activeMenuButton == colorButton) {
            int selectedWindowIndex = playWindow.getSelectedWindowIndex();
            if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                showProgressDialog(R.string.common_msg_wait, false);
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                DeviceInfo device;
                if (deviceId >= 1000000) {
                    DeviceEntity deviceById = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3))
                            .getDeviceById(deviceId - 1000000);
                    if (deviceById == null) {
                        dismissProgressDialog();
                        return;
                    }
                    String password = Easy4IpComponentApi.instance()
                            .AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceById.getPassWord());
                    device = deviceById.toDevice();
                    device.setPassword(password);
                } else {
                    device = DeviceManager.getInstance().getDeviceById(deviceId);
                }
                // colorControllers holds one entry per play window index, so the index must stay below
                // 256.
                colorControllers[selectedWindowIndex].loadColorConfig(device, camera.channel);
            } else {
                hideAllMenus();
                showSecondMenu();
            }
        }
    }

    private void initNetAdaptMenu(View view) {
        // The inline net-adapt menu uses NetAdaptListener, which sets the same policies as the
        // popup's buttons but only for a playing window.
        menuSecondNetadapt = view.findViewById(R.id.menu_second_netadapt);
        ImageView normalButton = (ImageView) view.findViewById(R.id.livepreview_normal_btn);
        ImageView realTimeButton = (ImageView) view.findViewById(R.id.livepreview_time_btn);
        ImageView smoothButton = (ImageView) view.findViewById(R.id.livepreview_smooth_btn);
        normalButton.setOnClickListener(new NetAdaptListener());
        realTimeButton.setOnClickListener(new NetAdaptListener());
        smoothButton.setOnClickListener(new NetAdaptListener());
    }

    /**
     * Hides all second level menus.
     */
    private void hideAllMenus() {
        // Tool modes stay as they are; applyWindowState pairs this with the release methods.
        menuSecondHome.setVisibility(View.GONE);
        menuSecondCloud.setVisibility(View.GONE);
        menuSecondStream.setVisibility(View.GONE);
        menuSecondWindows.setVisibility(View.GONE);
        menuSecondNetadapt.setVisibility(View.GONE);
        brushPanel.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        menuSecondRotate.setVisibility(View.GONE);
        menuSecondPreset.setVisibility(View.GONE);
        menuSecondAlarm.setVisibility(View.GONE);
        menuSecondPir.setVisibility(View.GONE);
        menuSecondFlashlight.setVisibility(View.GONE);
        // clearSelectedMenu runs only when a menu button was actually active.
        if (activeMenuButton != null) {
            activeMenuButton.setSelected(false);
            clearSelectedMenu();
        }
    }

    private void initRainBrushMenu(View view) {
        // The selector offers run times 0 to 255 as strings, and sendRainBrushCommand turns the
        // picked one back into a number.
        brushPanel = view.findViewById(R.id.menu_second_rainbrush);
        ImageView startButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_start);
        ImageView stopButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_stop);
        ImageView onceButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_once);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        onceButton.setOnClickListener(this);
        rainBrushTimeSelector = (HorizontalselectedView) brushPanel.findViewById(R.id.horizontal_time_select);
        List list = new ArrayList<>();
        for (int i = 0; i < 256; i++) {
            list.add("" + i);
        }
        rainBrushTimeSelector.setData(list);
    }

    private void showSecondMenu() {
        // Refreshes the play switch and shows the home menu, animating it only when it was hidden.
        updatePlaySwitch();
        if (menuSecondHome.getVisibility() != View.VISIBLE) {
            menuSecondHome.setVisibility(View.VISIBLE);
            menuSecondHome.startAnimation(animShow);
        }
    }

    private void initFavoriteMenu(View view) {
        View favoriteView = View.inflate(activity, R.layout.menu_second_favorite, null);
        ((LinearLayout) favoriteView.findViewById(R.id.add)).setOnClickListener(this);
        // The list is three 48 dp rows high and starts with an empty header view, so list
        // positions are one more than group indexes. The popup is as wide as the shorter screen
        // side, so the same width fits both orientations.
        int listHeight = AppUtils.dip2px(activity, 48.0F) * 3;
        ListView favoriteList = (ListView) favoriteView.findViewById(R.id.favorite_list);
        favoriteList.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
        favoriteList.setHeaderDividersEnabled(true);
        favoriteList.addHeaderView(new View(getActivity()));
        favoriteAdapter = new FavoriteAdapter(activity, favoriteGroups);
        favoriteAdapter.setListener(this);
        favoriteList.setAdapter(favoriteAdapter);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null) {
                    // the list starts with a header view
                    int groupIndex = position - 1;
                    List<Integer> list = new ArrayList<>();
                    AccountManager.getInstance().getAesKey();
                    // The selected window's channel is added to the tapped group, with the same id
                    // form as openChannelDialog. If no channel record is found, nothing is added.
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        ChannelEntity channelEntity = ChannelDao.getInstance(activity,
                                AccountManager.getInstance().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        if (channelEntity == null) {
                            return;
                        }
                        list.add(Integer.valueOf(channelEntity.getId() + 1000000));
                    } else {
                        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
                            ChannelEntity channelEntity = ChannelDao.getInstance(activity,
                                    AccountManager.getInstance().getUsername(3))
                                    .getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel);
                            if (channelEntity == null) {
                                return;
                            }
                            list.add(Integer.valueOf(channelEntity.getId() + 1000000));
                        } else {
                            Channel channel = presenter.getChannel(camera);
                            if (channel == null) {
                                return;
                            }
                            list.add(Integer.valueOf(channel.getId()));
                        }
                    }
                    DeviceGroup group = (DeviceGroup) favoriteGroups.get(groupIndex);
                    FavoriteManager.getInstance().addChannels(group, list, activity,
                            AccountManager.getInstance().getUsername(3));
                    showToast(R.string.fav_channel_success);
                    // The list is refreshed only while the popup is showing.
                    if (favoriteAdapter != null && favoritePopup != null && favoritePopup.isShowing()) {
                        favoriteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        favoriteView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoritePopup.dismiss();
            }
        });
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        int popupWidth = width <= height ? width : height;
        favoritePopup = new PopupWindow(favoriteView, popupWidth, -2);
        favoritePopup.setBackgroundDrawable(new BitmapDrawable());
        favoritePopup.setOutsideTouchable(true);
        favoritePopup.setFocusable(true);
    }

    private void initCloudMenu(View view) {
        // Builds the portrait PTZ panel. Zoom and aperture open the plus and minus overlay, and
        // the PTZ button opens the speed wheel above the toolbar except in PaaS mode. Confirming
        // the wheel sends command 10 with the chosen value to a playing window.
        menuSecondCloud = view.findViewById(R.id.menu_second_cloud);
        ptzControlMenu = View.inflate(activity, R.layout.ptz_control_menu, null);
        ptzControlMenu.setTag(Boolean.valueOf(false));
        View speedView = View.inflate(activity, R.layout.ptz_view, null);
        ptzSpeedPopup = new PopupWindow(speedView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ptzSpeedPopup.setBackgroundDrawable(new BitmapDrawable());
        ptzSpeedPopup.setOutsideTouchable(true);
        final WheelSelector wheelSelector = new WheelSelector(activity, speedView);
        ((LinearLayout) speedView.findViewById(R.id.conform)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View confirmView) {
                int selectedWindowIndex = playWindow.getSelectedWindowIndex();
                if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                    presenter.ptzControl(selectedWindowIndex, 10, (byte) 0, (byte) wheelSelector.getSelectedValue(), false);
                    ptzSpeedPopup.dismiss();
                }
            }
        });
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_zoom))
                .setOnClickListener(new PtzClickListener(ptzControlMenu, 1));
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_aperture))
                .setOnClickListener(new PtzClickListener(ptzControlMenu, 3));
        ((Button) menuSecondCloud.findViewById(R.id.cloud_ptz_ptz)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ptzView) {
                if (doorCallController.isPaasMode()) {
                    showToast(R.string.livepreview_function_paas_not_support);
                } else {
                    dismissPopups();
                    if (isPortrait) {
                        ptzSpeedPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomToolbarLayout.getHeight());
                    } else {
                        ptzSpeedPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomLayout.getHeight());
                    }
                }
            }
        });
        focusButton = (ImageView) view.findViewById(R.id.menu_focus);
        focusButton.setOnClickListener(this);
        if (deviceAbility.contains("Focus")) {
            focusButton.setVisibility(View.VISIBLE);
        } else {
            focusButton.setVisibility(View.GONE);
        }
        zoomIcon = (ImageView) view.findViewById(R.id.menu_ptz_zoom);
        zoomIcon.setOnClickListener(this);
        if (deviceAbility.contains("Zoom")) {
            zoomIcon.setVisibility(View.VISIBLE);
        } else {
            zoomIcon.setVisibility(View.GONE);
        }
    }

    private void showZoomControl(View control) {
        // Adds the overlay to the play window's parent once, at the bottom right above the menu,
        // then points plus at direction 4 and minus at 5 with zoom icons. showFocusControl does
        // the same with directions 6 and 7 and focus icons.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView plusButton = (ImageView) control.findViewById(R.id.child_plus);
        ImageView minusButton = (ImageView) control.findViewById(R.id.child_minus);
        // the control is added to the play window's parent only once; its tag marks it as added
        if (!(Boolean) control.getTag()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            if (isPortrait) {
                // In portrait the bottom margin clears the presenter's menu height, and in
                // landscape the current landscape menu height; the padding is added in both.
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

    private void clearSelectedMenu() {
        // Deselects the active button and forgets it, so the next tap on any button counts as a
        // first tap.
        if (activeMenuButton != null) {
            activeMenuButton.setSelected(false);
            activeMenuButton = null;
        }
    }

    private void toggleNetAdaptMenu(View view) {
        // Closing the net-adapt menu brings back the home menu; opening it clears the other modes
        // and marks the button.
        if (menuSecondNetadapt.getVisibility() == View.VISIBLE) {
            applyWindowState(true);
            menuSecondHome.setVisibility(View.VISIBLE);
        } else {
            applyWindowState(true);
            activeMenuButton = (ImageView) view;
            view.setSelected(true);
            menuSecondNetadapt.setVisibility(View.VISIBLE);
            menuSecondNetadapt.startAnimation(animShow);
        }
    }

    private void switchOrientationLayout() {
        // Applies the current isPortrait. Portrait leaves fullscreen and puts the page indicator
        // under the play area; landscape goes fullscreen, shows the auto-hiding menu and puts the
        // indicator at the top centre. updatePageIndicator runs last, so a single page hides the
        // indicator even after landscape made it visible.
        resizePreview(isPortrait);
        if (isPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showPortraitLayout();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(activity, 17.0F));
            params.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, AppUtils.dip2px(activity, 2.0F), 0, 0);
            pageTips.setLayoutParams(params);
            pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
            pageTips.setTextColor(-1);
            pageTips.setTextSize(10);
            pageTips.bringToFront();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showLandscapeLayout();
            pageTips.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(activity, 17.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, AppUtils.dip2px(activity, 5.0F), 0, 0);
            pageTips.setLayoutParams(params);
            pageTips.setBackGroud(R.drawable.horizontal_switching_bg);
            pageTips.setTextColor(getResources().getColor(R.color.white));
            pageTips.setTextSize(12);
            pageTips.setIndicatorResource(R.drawable.livepreview_body_selected_n,
                    R.drawable.livepreview_body_selected_h);
            pageTips.bringToFront();
            bottomBar2.setVisibility(View.GONE);
        }
        updatePageIndicator();
    }

    /**
     * The talk button: ends the talk that is on, else opens a talk with the device of the selected
     * playing window; StreamManager answers through onStartTalkResult and onStopTalkResult.
     */
    private void toggleTalk(View view) {
        if (isDoorCallEnabled) {
            showProgressDialog(R.string.common_msg_wait, false);
            presenter.stopTalk();
        } else if (presenter.isPlaying()) {
            DeviceInfo device = presenter.getDevice();
            Channel channel = presenter.getChannel();
            if (device != null && channel != null) {
                showProgressDialog(R.string.common_msg_wait, false);
                PlayRequest request = new PlayRequest();
                request.windowIndex = playWindow.getSelectedWindowIndex();
                request.device = device;
                request.channelNum = String.valueOf(channel.getNum());
                request.isTalk = true;
                StreamManager.getInstance().startTalk(request);
            }
        }
    }

    private void onRefreshClick(View view) {
        // With a talk open, it shows the wait dialog and re-enables the talk buttons. Otherwise,
        // while playing, it resets the presenter's play and queues an auto-play request with
        // StreamManager for the selected window's device and channel.
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        if (isDoorCallEnabled) {
            showProgressDialog(R.string.common_msg_wait, false);
            setTalkEnabled(true);
        } else if (presenter.isPlaying()) {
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
                                .AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceById.getPassWord());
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
                DeviceInfo device = presenter.getDevice();
                Channel channel = presenter.getChannel();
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

    private void showLandscapeLayout() {
        // Hides the portrait bars, brings the landscape menu to the front, matches its split icon
        // to the page, moves an open split popup and starts the auto-hide timer.
        topBar.setVisibility(View.GONE);
        bottomToolbarLayout.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        autoHideLayout.bringToFront();
        autoHideLayout.setVisibility(View.VISIBLE);
        updateSplitModeIcon();
        if (presetPopup.isShowing()) {
            presetPopup.update(playWindow, 0, -playWindow.getWidth(), -1, -2);
        }
        startAutoHideTimer();
    }

    private void toggleFishEye(View view) {
        // Ignored while busy. A selected button leaves fisheye and PTZ and re-enables capture.
        // Otherwise, on a playing window, the other modes end without a layout restore and fisheye
        // is requested. Only when the window accepts fisheye is the window pinned and maximized
        // and the mode marked.
        if (!presenter.isBusy()) {
            int selectedWindowIndex = playWindow.getSelectedWindowIndex();
            if (view.isSelected()) {
                releaseFishEye(true);
                releasePtzMode(true);
                setSnapshotEnabled(true);
            } else if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                applyWindowState(false);
                releasePtzMode(false);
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
                    if (preferences.getBoolean("first_ptz_guesture1", true)) {
                        ptzGuide.setVisibility(View.VISIBLE);
                    } else {
                        ptzGuide.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showPortraitLayout() {
        // The title bar shows only outside the alarm modes. Fisheye and PTZ modes end, the
        // landscape timer stops, and the talk buttons are redrawn if a talk is open.
        if (!isPlaybackMode && !alarmBoxPushEvent) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
        bottomToolbarLayout.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        autoHideLayout.setVisibility(View.GONE);
        if (presetPopup.isShowing()) {
            presetPopup.update(topBar, 0, 0, -1, -2);
        }
        releaseFishEye(false);
        releasePtzMode(false);
        stopAutoHideTimer();
        if (presenter.isTalkOpen()) {
            updateTalkState(presenter.isTalkOpen(), playWindow.getSelectedWindowIndex());
        }
    }

    private void loginSelectedDevice(View view) {
        // Autotrack tap, run off the UI thread. It needs a playing selected camera, no launched
        // activity, an idle presenter and matching device and channel records. It then clears the
        // modes, marks a toggle pending, logs in, and reads and flips the tracking rule. A failed
        // login closes the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (presenter.isPlaying()
                        && playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null
                        && !activityLaunched && !presenter.isBusy()) {
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                    if (camera != null) {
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
                                    .AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceById.getPassWord());
                            device = deviceById.toDevice();
                            device.setPassword(password);
                        } else {
                            device = DeviceManager.getInstance().getDeviceById(deviceId);
                            if (presenter.getChannel(camera) == null || device == null) {
                                return;
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyWindowState(true);
                                releasePtzMode(true);
                                showProgressDialog(R.string.common_msg_wait, false);
                            }
                        });
                        autoTrackToggling = true;
                        LoginHandle handle = loginDevice(device);
                        if (handle.handle == 0L) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        } else {
                            handleAutoTrackResult(handle, camera.channel);
                        }
                    }
                }
            }
        }).start();
    }

    private void updateSplitModeIcon() {
        // A one-cell page shows the 4-window icon, the step switchSplitMode takes from one cell.
        switch (playWindow.getPageCellNumber()) {
            case 1:
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 4:
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 9:
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 16:
                menuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            default:
                break;
        }
    }

    private void toggleFocusMode(final View view) {
        // Portrait focus button. A second tap ends the mode and re-enables record and capture. A
        // first tap on a playing window disables them, adds the focus overlay and pins the window.
        if (!presenter.isBusy()) {
            final int selectedIndex = playWindow.getSelectedWindowIndex();
            if (activeMenuButton == view) {
                applyWindowState(true);
                releasePtzMode(true);
                setRecordEnabled(true);
                setSnapshotEnabled(true);
            } else if (playWindow.isStreamPlayed(selectedIndex)) {
                showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                releaseFishEye(false);
                                releasePtzMode(false);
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

    @Override
    public void onPlayStopped() {

        // Puts all 16 windows into state 2, resets the talk, sound, record and capture buttons and
        // the memory icon, and saves the channel entry with false.
        for (int i = 0; i < 16; i++) {
            presenter.setWindowState(i, 2);
        }

        setSwitchEnabled(false);
        setTalkEnabled(true);
        clearSelectedMenu();
        setSoundEnabled(true);
        setRecordEnabled(true);
        setSnapshotEnabled(true);
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        menuHorTalk.setSelected(false);
        closeAllIcon.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
        presenter.saveChannelEntry(presenter.getChannelEntry(), false);

        updatePageIndicator();
    }

    @Override
    public void onOperationResult(int errorType) {
        dismissProgressDialog();
        // Only error -2147483623 is shown as a toast; other non-zero codes just close the dialog.
        if (errorType != 0 && errorType == -2147483623) {
            showToast(ErrorMessages.getMessage(errorType, activity));
        }
    }

    @Override
    public void onPageLoaded(int errorCode, int pictureQuality, int playbackToken) {
        // Marks the page as loaded before the indicator is redrawn.
        presenter.setPageLoaded(true);
        updatePageIndicator();
    }

    @Override
    public void onWindowRefresh(int playWindowIndex, int channelIndex, int type, int extra) {
        // Redraws the current page's windows from the player state.
        refreshPageWindows(playWindow.getPageCellNumber(), playWindow.getCurrentPage());
        updatePageIndicator();
    }

    @Override
    public void onStartTalkResult(int result, int windowIndex, int loginDeviceIndex,
                                  TalkResult msg) {
        // Ignored while hidden. On success a window talk makes that window's talk button flash,
        // while a device-level talk (window -1) stops the earlier flash; the window and device are
        // kept for the later stop. On failure, result -3 shows the general error text and any
        // other result the talk error text.
        if (false == isVisible()) {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + result, null);
        dismissProgressDialog();
        if (result == 0) {
            isDoorCallEnabled = true;
            talkButton.setImageResource(R.drawable.menu_first_talkon);
            menuHorTalk.setSelected(true);
            if (windowIndex != -1) {
                PlaybackFlag pptzControl = presenter.getToolbarFlag(windowIndex);
                if (pptzControl != null) {
                    pptzControl.setTalking(true);
                    playWindow.startToolbarBtnFlash(windowIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            } else {
                if (lastWindowIndex != -1) {
                    playWindow.stopToolbarBtnFlash(lastWindowIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            }

            lastWindowIndex = windowIndex;
            lastSplitIndex = loginDeviceIndex;
        } else {
            isDoorCallEnabled = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);

            }
            if (result == -3) {
                showToast((ErrorMessages.getMessage(msg.errorCode, activity)));
            } else {
                showToast(ErrorMessages.getTalkErrorMessage(msg.errorCode, activity));
            }

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        }
    }

    @Override
    public void onImageInfoResult(int result, int loginHandle, Object imageInfo) {
        // Answer to rotateImage's query. An error, or a result of another type, closes the dialog
        // with a toast.
        if (result != 0) {
            dismissProgressDialog();
            showToast((ErrorMessages
                    .getMessage(result, activity)));
            return;
        }

        if (!(imageInfo instanceof NET_VIDEOIN_IMAGE_INFO)) {
            dismissProgressDialog();
            showToast(R.string.common_msg_dev_not_supported);
            return;
        }

        NET_VIDEOIN_IMAGE_INFO info = (NET_VIDEOIN_IMAGE_INFO) imageInfo;
        // Each rotateType turns the current image settings into new ones before they are written
        // back. 9 toggles mirror and 10 toggles flip. 12 sets nRotate90 to 1 from 0, and to 0 from
        // 1 or 2; from 1 (a quarter turn already) it also inverts mirror and flip, a half turn. 13
        // is the same with 2. 14 inverts both mirror and flip, and 15 resets all three.
        switch (rotateType) {
            case 9:
                if (info.bMirror) {
                    info.bMirror = false;
                } else {
                    info.bMirror = true;
                }
                break;
            case 10:
                if (info.bFlip) {
                    info.bFlip = false;
                } else {
                    info.bFlip = true;
                }
                break;
            case 12:
                if (2 == info.nRotate90) {
                    info.nRotate90 = 0;
                } else if (info.nRotate90 == 0) {
                    info.nRotate90 = 1;
                } else {
                    info.nRotate90 = 0;
                    info.bMirror = !info.bMirror;
                    info.bFlip = !info.bFlip;
                }
                break;
            case 13:
                if (1 == info.nRotate90) {
                    info.nRotate90 = 0;
                } else if (info.nRotate90 == 0) {
                    info.nRotate90 = 2;
                } else {
                    info.nRotate90 = 0;
                    info.bMirror = !info.bMirror;
                    info.bFlip = !info.bFlip;
                }
                break;
            case 14:
                info.bMirror = !info.bMirror;
                info.bFlip = !info.bFlip;
                break;
            case 15:
                info.bMirror = false;
                info.bFlip = false;
                info.nRotate90 = 0;
                break;
            default:
                break;
        }
        // The device is resolved again for the write, and the changed settings go back under the
        // same login handle as config 1302.
        int dest = playWindow.getSelectedWindowIndex();
        int deviceId = Integer.parseInt(((DirectBaseCamera) playWindow.getCamera(dest)).loginParam.deviceID);
        DeviceInfo mDeviceInfo;
        // ids from 1000000 on are cloud devices stored in the local database
        if (deviceId >= 1000000) {
            DeviceEntity dev = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
            String pwd = Easy4IpComponentApi.instance()
                    .AesDecrypt256(AccountManager.getInstance().getAesKey(), dev.getPassWord());
            mDeviceInfo = dev.toDevice();
            mDeviceInfo.setPassword(pwd);
        } else {
            mDeviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        }

        DeviceConfigManager.getInstance().setListener(this);
        DeviceConfigManager.getInstance().setConfig(mDeviceInfo, loginHandle, 1302, info);
    }

    @Override
    public void onBundleEvent(int action, Bundle bundle) {
        // Passes a presenter bundle to the handler under the action code.
        sendBundleMessage(action, bundle);
    }

    @Override
    public void onPtzZoom(int index, IWindowListener.ZoomType type) {
        // In PaaS mode the door-call controller zooms; otherwise zoom in sends command 5 and zoom
        // out command 4 at ptzSpeed.
        if (doorCallController.isPaasMode()) {
            doorCallController.zoom(type, false, false);
        } else if (type == IWindowListener.ZoomType.ZOOM_IN) {
            presenter.ptzControl(index, 5, (byte) 0, (byte) ptzSpeed, false);
        } else if (type == IWindowListener.ZoomType.ZOOM_OUT) {
            presenter.ptzControl(index, 4, (byte) 0, (byte) ptzSpeed, false);
        }
    }

    @Override
    public void onRainBrushQueryResult(int result, Object value, View view) {
        // Answer to toggleWiperMenu. A Boolean true opens the wiper panel with the tapped button
        // active, false shows the unsupported text, and a non-zero result shows its error text.
        dismissProgressDialog();
        if (result == 0 && value instanceof Boolean) {
            if ((Boolean) value) {
                applyWindowState(true);
                activeMenuButton = (ImageView) view;
                view.setSelected(true);
                brushPanel.setVisibility(View.VISIBLE);
                brushPanel.startAnimation(animShow);
            } else {
                showToast(R.string.rain_brush_unsupport);
            }
        } else {
            showToast(ErrorMessages.getMessage(result, activity));
        }
    }

    @Override
    public void onTalkTimeout(long idletime) {
        // Moves to the UI thread to hang up the open talk.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDoorCallEnabled) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    hangUpDoorCall(false);
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void onDevicesChanged(DeviceGroup group) {
        // A favourite group was picked. An empty group is ignored. Otherwise any talk is hung up,
        // the menus close and the group's channels play; account-table ids (1000000 and up) are
        // skipped when no AES key is available.
        if (group.getChannelIds().size() > 0) {
            if (isDoorCallEnabled) {
                showProgressDialog(R.string.common_msg_wait, false);
                hangUpDoorCall(true);
            }
            if (activeMenuButton != null) {
                applyWindowState(true);
                showSecondMenu();
            }
            String key = AccountManager.getInstance().getAesKey();
            List channelIds = new ArrayList<>();
            for (int i = 0; i < group.getChannelIds().size(); i++) {
                // cloud channels are only kept while a key is available
                if (group.getChannelIds().get(i) >= 1000000) {
                    if (!TextUtils.isEmpty(key)) {
                        channelIds.add(group.getChannelIds().get(i));
                    }
                } else {
                    channelIds.add(group.getChannelIds().get(i));
                }
            }
            presenter.playChannels(channelIds);
        }
    }

    @Override
    public void onPtzDirection(IWindowListener.Direction direction) {
        // Marks the swipe on the window, then sends the direction with false unless in PaaS mode.
        int index = playWindow.getSelectedWindowIndex();
        playWindow.notifyPTZEvent(index, direction);

        if (!doorCallController.isPaasMode()) {
            controlPtzDirection(direction, false);
        }
    }

    @Override
    public void onShowMessage(String content) {
        showToast(content);
    }

    @Override
    public void onDisconnect(String devIp, int errorID, final int splitIndex) {
        // A device link dropped. On the UI thread the menus and popups close, a talk on that split
        // is hung up, and the presenter and the session manager are told about the split.
        LogHelper.i("blue", "onDisConnectdevIp:" + devIp, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activeMenuButton != null) {
                    hideAllMenus();
                    showSecondMenu();
                }
                dismissPopups();
                if (isDoorCallEnabled && lastSplitIndex == splitIndex) {
                    hangUpDoorCall(true);
                }
                presenter.onDeviceDisconnected(splitIndex, activity);
                DeviceSessionManager.getInstance().update(splitIndex);
            }
        });
    }

    @Override
    public void onRtspTalkResult(String result, int winIdx, String devSn) {
        // Talk result from the door-call controller, as a string. "1" means success; "-1" is a
        // failure, where winIdx 7 shows the password text; other values are a failure with the
        // generic text. On success, the device-table id plus 1000000 is stored in lastSplitIndex,
        // the form startTalk hands on.
        LogHelper.i("blue", "rtsp talk result_var1: " + result + "var2: " + winIdx, null);
        dismissProgressDialog();
        if (result.equals("1")) {
            isDoorCallEnabled = true;
            isDoorCallActive = true;
            talkButton.setImageResource(R.drawable.menu_first_talkon);
            menuHorTalk.setSelected(true);
            PlaybackFlag pptzControl = presenter.getToolbarFlag(winIdx);
            if (pptzControl != null) {
                pptzControl.setTalking(true);
                playWindow.startToolbarBtnFlash(winIdx, 1, IWindowComponent.FlashMode.Normal);

            }

            lastWindowIndex = winIdx;
            DeviceEntity devInfo = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(
                    devSn);
            lastSplitIndex = devInfo.getId() + 1000000;
        } else if (result.equals("-1")) {
            isDoorCallEnabled = false;
            isDoorCallActive = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);
            }
            if (winIdx == 7) {
                showToast(R.string.door_paas_talk_pwd_error);
            } else {
                showToast(R.string.preview_talk_failed);
            }

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        } else {
            isDoorCallEnabled = false;
            isDoorCallActive = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);
            }
            showToast(R.string.preview_talk_failed);

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        }
    }

    @Override
    public void onSoundChanged(boolean isOpen) {
        if (isOpen) {
            audioButton.setImageResource(R.drawable.menu_first_soundon);
            menuHorSound.setSelected(true);
        } else {
            audioButton.setImageResource(R.drawable.menu_first_soundoff);
            menuHorSound.setSelected(false);
        }
    }

    @Override
    public void onFunctionResult(boolean isSuccess, int retMsg) {
        // Only failures are reported; retMsg is a string resource.
        if (!isSuccess) {
            showToast(retMsg);
        }
    }

    @Override
    public void onControlResult(boolean isSupport, int result, int errorId,
                                boolean isFromRainbrush, int value, int windowpos) {
        dismissProgressDialog();
        if (activity == null || activity.isFinishing() || !isVisible()) {
            return;
        }
        if (isSupport) {
            if (result == 20000) {
                showToast(R.string.rain_brush_control_success);
            } else {
                showToast(R.string.device_function_control_failed);
            }
        } else {
            if (result == 0) {
                showToast(R.string.rain_brush_control_success);
            } else {
                showToast(R.string.device_function_control_failed);
            }
        }
    }

    @Override
    public boolean onWindowDoubleClick(int index, int splitMode) {
        boolean handled = true;
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + index + ",type:" + splitMode, null);
        doubleClickZoomed = true;
        if (playWindow.getScale(index) > 1.0f) {
            playWindow.setIdentity(index);
            playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
        } else {
            if (splitMode == 1 && (isPlaybackMenuOn || dragActive || isDragging)) {
                applyWindowState(false);
                showSecondMenu();
            }
            updatePageIndicator();
            isCloudMode = true;
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onPtzTouch(int windowIndex, IWindowListener.Direction direction) {
        // Returning true lets the window take the swipe as a PTZ gesture: the screen is in PTZ,
        // fisheye or a tool mode, or plays a pushed alarm.
        return isPlaybackMenuOn || dragActive || isDragging || isPlaybackMode || alarmBoxPushEvent;
    }

    public boolean readDeviceConfig(String command, Object obj, long handle, int channel, int bufferSize) {
        // Reads a named config into a char buffer with a 10 second timeout and parses it into obj;
        // it returns false if either step fails.
        Integer retLen = new Integer(0);
        char[] szOutBuffer = new char[bufferSize];
        boolean bSuccess = INetSDK.GetNewDevConfig(handle, command, channel, szOutBuffer, bufferSize, retLen, 10000);
        if (false == bSuccess) {
            return false;
        }
        bSuccess = INetSDK.ParseData(command, szOutBuffer, obj, null);
        return bSuccess;
    }

    @Override
    public void onCloseAllPressed() {
        closeAllIcon.setImageResource(R.drawable.livepreview_softkey_closeall_n);
        presenter.refreshWindowState(false);
        updatePageIndicator();
    }

    @Override
    public void onWindowReconnect(int index) {
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(index);
            DeviceEntity dev = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
            if (dev == null) {
                return;
            }
            ChannelEntity channel = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
            if (channel == null) {
                return;
            }
            presenter.reconnectCloudChannel(index, channel, dev);

        } else {
            DirectBaseCamera baseCamera = (DirectBaseCamera) playWindow
                    .getCamera(index);
            if (baseCamera == null) {
                return;
            }
            DeviceSessionManager.getInstance().update(Integer.parseInt(baseCamera.loginParam.deviceID));
            playWindow.playAsync(index);
        }
    }

    @Override
    public void onWindowMoved(int sourceIndex, int destinationIndex) {
        // Window order changed, so the presenter refreshes the window state.
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + sourceIndex + ",desWinIndex:"
                + destinationIndex, null);
        presenter.refreshWindowState(true);
    }

    @Override
    public void onWindowSwapped(int srcIndex, int destIndex, int loginHandle) {
        presenter.refreshWindowState(true);
        updatePageIndicator();
    }

    @Override
    public void onTalkFailed(long idletime) {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hangUpDoorCall(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000L);
    }

    @Override
    public void onPtzRelease(IWindowListener.Direction direction) {
        if (doorCallController.isPaasMode()) {
            doorCallController.move(direction, false);
        } else {
            controlPtzDirection(direction, true);
        }
    }

    @Override
    public void onConfigResult(final boolean value, final int pos) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToolbarVisibility(value, pos);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);
        presenter.stopPlayAll();
        presenter.closeAll();
        presenter.release();
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
    }

    @Override
    public void onOpenSingle(int pos) {
        openDeviceList("singleopen");
    }

    @Override
    public void onWaitStart() {
        showProgressDialog(R.string.common_msg_wait, false);
    }

    @Override
    public void onWindowMaximize(final int errorId) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorId == 1) {
                    doubleClickZoomed = true;
                    playWindow.maximizeWindow(0);
                } else {
                    changeSplitMode(errorId);
                }
            }
        });
    }

    public void refreshPageWindows(int pageSize, int pageIndex) {
        // Redraws page positions start to end - 1: with 4 cells on page 2 that is positions 8 to
        // 11, mapped to windows by getWinIndex. An empty position shows NONE in linked-alarm mode
        // and the empty state otherwise.
        int start = pageSize * pageIndex;
        int end = (pageIndex + 1) * pageSize;

        presenter.clearSelection(playWindow.getSelectedWindowIndex());

        for (int i = start; i < end; i++) {
            int winIdx = playWindow.getWinIndex(i);
            if (playWindow.getCamera(winIdx) == null) {
                if (linkChannelNums != null && linkChannelNums.length > 0) {
                    presenter.setWindowState(PlaybackAction.NONE, winIdx, null);
                } else {
                    presenter.showWindowEmpty(winIdx);
                }
            } else {
                int status = playWindow.getPlayerStatus(winIdx);
                // Player status 2 shows stopped, 1 shows playing or locked, 3 shows paused and 0
                // shows playing. Any other status shows the window as empty.
                switch (status) {
                    case 2:
                        presenter.showWindowStopped(winIdx);
                        break;
                    case 1:
                        if (playWindow.isLockShow(winIdx)) {
                            presenter.showWindowLocked(winIdx);
                        } else {
                            presenter.showWindowPlaying(winIdx);
                        }
                        break;
                    case 3:
                        presenter.showWindowPaused(winIdx);
                        break;
                    case 0:
                        presenter.showWindowPlaying(winIdx);
                        break;
                    default:
                        presenter.showWindowEmpty(winIdx);
                        break;
                }
            }
        }
    }

    @Override
    public void onPlayDone() {
        dismissProgressDialog();
    }

    @Override
    public void onWindowIndexChanged(int index) {
    }

    @Override
    public void onTalkReset() {
        dismissProgressDialog();

        if (lastWindowIndex != -1) {
            PlaybackFlag pptzControl = presenter.getToolbarFlag(lastWindowIndex);
            if (pptzControl != null) {
                pptzControl.setTalking(false);
                playWindow.stopToolbarBtnFlash(lastWindowIndex, 1, IWindowComponent.FlashMode.Normal);
            }
        }

        lastWindowIndex = -1;
        lastSplitIndex = -1;

        isDoorCallActive = false;
        isDoorCallEnabled = false;
        talkButton.setImageResource(R.drawable.menu_first_talkoff);
        menuHorTalk.setSelected(false);

        // A sound tap that hung up the talk switches the window's sound now.
        if (soundAfterTalk) {
            presenter.playAudio(playWindow.getSelectedWindowIndex());
            soundAfterTalk = false;
        }
    }

    @Override
    public void onFaqClick(int pos) {
        String tags = (String) playWindow.getWindow(pos).getTag();
        LogHelper.i("info", "tag=" + tags, null);
        String[] tag = tags.split("&&");
        int errorCode = Integer.parseInt(tag[tag.length - 1]);
        Intent intent = new Intent(this.getActivity(), FaqActvivity.class);
        intent.putExtra("code", errorCode);
        startActivity(intent);
    }

    @Override
    public void onLockClick(final int pos) {
        LogHelper.i("blue", "onClickLock", null);
        if (playWindow.getCamera(pos) != null) {
            if (playWindow.getCamera(pos) instanceof RTSPCamera) {
                CloudPwdDialogFragment newFragment = new CloudPwdDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(pos)).getSn());
                bundle.putBoolean("needDeleteForgetPwd", true);
                newFragment.setArguments(bundle);
                newFragment.show(this.getFragmentManager(), "cloudPwdDialogFragment");
            }
        }
    }

    @Override
    public void onRainBrushControlResult(int result) {
        dismissProgressDialog();
        if (result == 0) {
            showToast(R.string.rain_brush_control_success);
        } else {
            showToast(ErrorMessages.getMessage(result, activity));
        }
    }

    @Override
    public void onStopTalkResult(int result) {
        if (false == isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + result, null);
        dismissProgressDialog();
        if (result == 0) {
            isDoorCallEnabled = false;
            talkButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);
            if (lastWindowIndex != -1) {
                PlaybackFlag pptzControl = presenter.getToolbarFlag(lastWindowIndex);
                if (pptzControl != null) {
                    pptzControl.setTalking(false);
                    playWindow.stopToolbarBtnFlash(lastWindowIndex, 1, IWindowComponent.FlashMode.Normal);

                }
            }
            lastWindowIndex = -1;
            lastSplitIndex = -1;

            if (soundAfterTalk) {
                presenter.playAudio(playWindow.getSelectedWindowIndex());
                soundAfterTalk = false;
            }

            if (cloudDevice != null) {
                showProgressDialog(getString(R.string.common_msg_connecting), false);
                if (cloudDevice.getDevPlatform() == 2) {
                    LogHelper.i("blue", "talk cloud paas true", null);

                    doorCallController.switchTalk(false, cloudDevice);
                } else {
                    LogHelper.i("blue", "talk cloud paas false", null);

                    String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(), cloudDevice.getPassWord());
                    DeviceInfo deviceInfo = cloudDevice.toDevice();
                    deviceInfo.setPassword(pwd);
                    PlayRequest request = new PlayRequest();
                    request.windowIndex = -1;
                    request.device = deviceInfo;
                    request.isSilent = false;
                    request.autoReconnect = false;
                    request.extra = null;
                    request.isTalk = true;

                    StreamManager.getInstance().startTalk(request);
                }
                cloudDevice = null;
            }
        }
    }

    @Override
    public void onStartResult(int requestId) {
        dismissProgressDialog();
        if (requestId != 0) {
            if (requestId == -2147483623) {
                showToast(ErrorMessages.getMessage(requestId, this.activity));
            } else {
                showToast(ErrorMessages.getMessage(20003, this.activity));
            }
        }
    }

    @Override
    public void onStopResult(int requestId) {
        dismissProgressDialog();
        if (requestId != 0) {
            if (requestId == -2147483623) {
                showToast(ErrorMessages.getMessage(requestId, this.activity));
            } else {
                showToast(ErrorMessages.getMessage(20004, this.activity));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every result clears the launch guard, whatever the request.
        activityLaunched = false;
        super.onActivityResult(requestCode, resultCode, data);
        int channelId;
        // Request 120 is the device list; a cancel does nothing.
        if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_CANCELED was already filtered out above, so the list's only other result,
                // RESULT_CHANNELS, is handled below as a multi-channel pick
                channelId = data.getIntExtra("channelId", -1);
                // cloud channel ids are offset by 1000000
                if (channelId >= 1000000) {
                    ChannelEntity channelEntity = ChannelDao.getInstance(activity,
                            AccountManager.getInstance().getUsername(3))
                            .getChannelEntityById(channelId - 1000000);
                    if (channelEntity != null) {
                        DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(),
                                AccountManager.getInstance().getUsername(3))
                                .getDeviceBySN(channelEntity.getDeviceSN());
                        // An account channel plays into the selected window, on the PaaS path for
                        // platform 2 and the cloud path otherwise.
                        if (deviceEntity.getDevPlatform() == 2) {
                            presenter.playPaasChannel(playWindow.getSelectedWindowIndex(), channelEntity, deviceEntity);
                        } else {
                            presenter.playCloudChannel(playWindow.getSelectedWindowIndex(), channelEntity);
                        }
                    }
                } else {
                    presenter.playChannel(playWindow.getSelectedWindowIndex(), channelId);
                }
            } else if (resultCode == DeviceListActivity.RESULT_CHANNELS) {
                String strPreviewType = data.getStringExtra("previewType");
                if (strPreviewType != null && "cloud".equals(strPreviewType)) {
                    String deviceSN = data.getStringExtra("deviceSN");
                    DeviceEntity deviceEntity = DeviceDao.getInstance(this.activity,
                            AccountManager.getInstance().getUsername(3))
                            .getDeviceBySN(deviceSN);
                    if (deviceEntity != null) {
                        List<ChannelEntity> channelEntityList = ChannelDao.getInstance(this.activity,
                                AccountManager.getInstance().getUsername(3))
                                .getChannelListBySN(deviceSN);
                        if (deviceEntity.getDevPlatform() == 2) {
                            this.presenter.playPaasChannels(channelEntityList);
                        } else {
                            this.presenter.playCloudChannels(channelEntityList);
                        }
                    }
                } else {
                    ArrayList<Integer> gIdList = data.getIntegerArrayListExtra("gIds");
                    if (this.isDoorCallEnabled ) {
                        showProgressDialog(R.string.common_msg_wait,false);
                        hangUpDoorCall(true);
                    }
                    if (activeMenuButton != null) {
                        applyWindowState(true);
                        showSecondMenu();
                    }
                    presenter.playChannels(gIdList);
                }
            }
        } else if (requestCode == REQUEST_CHANNEL_DIALOG) {
            // A saved favourite reloads the groups and refreshes the list.
            activityLaunched = false;
            if (resultCode == Activity.RESULT_OK) {
                loadChannelList();
                this.favoriteAdapter.notifyDataSetChanged();
                showToast(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            me.weyye.hipermission.HiPermission.create(getActivity())
                    .checkSinglePermission("android.permission.RECORD_AUDIO", new me.weyye.hipermission.PermissionCallback() {
                        @Override
                        public void onClose() {}
                        @Override
                        public void onDeny(String permission, int position) {}
                        @Override
                        public void onFinish() {}
                        @Override
                        public void onGuarantee(String permission, int position) {
                            showProgressDialog(getString(R.string.common_msg_connecting), false);
                            presenter.stopTalk();
                            // talkId uses the same id form: 1000000 and up are account-table
                            // devices.
                            int talkId = data.getIntExtra("talkId", -1);
                            if (talkId >= 1000000) {
                                LogHelper.i("blue", "talk cloud", null);
                                DeviceEntity deviceById = DeviceDao.getInstance(LivePreviewFragment.this.activity, AccountManager.getInstance().getUsername(3)).getDeviceById(talkId - 1000000);
                                // With a talk already open, that talk ends first; for a talk not
                                // run by the controller, cloudDevice is stored so onStopTalkResult
                                // starts the new talk after the hang-up.
                                if (LivePreviewFragment.this.isDoorCallEnabled) {
                                    LogHelper.i("blue", "talk cloud mIsTalking true", null);
                                    if (LivePreviewFragment.this.isDoorCallActive) {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking true", null);
                                        LivePreviewFragment.this.doorCallController.switchTalk(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking false", null);
                                        LivePreviewFragment.this.cloudDevice = deviceById;
                                        LivePreviewFragment.this.hangUpDoorCall(true);
                                    }
                                    showProgressDialog(getString(R.string.common_msg_connecting), false);
                                    if (deviceById.getDevPlatform() == 2) {
                                        LogHelper.i("blue", "talk cloud paas true", null);
                                        if (LivePreviewFragment.this.doorCallController.supportsFeature("AudioTalk", deviceById)) {
                                            LivePreviewFragment.this.doorCallController.switchTalk(false, deviceById);
                                        } else {
                                            onTalkReset();
                                            showToast(R.string.livepreview_function_paas_not_support);
                                        }
                                    } else {
                                        LogHelper.i("blue", "talk cloud paas false", null);
                                        String password = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(), deviceById.getPassWord());
                                        DeviceInfo device = deviceById.toDevice();
                                        device.setPassword(password);
                                        PlayRequest changeChannelRequest = new PlayRequest();
                                        // windowIndex -1 with isTalk true and both preview and
                                        // playback false asks for a device-level talk stream, not
                                        // a channel stream
                                        changeChannelRequest.windowIndex = -1;
                                        changeChannelRequest.device = device;
                                        changeChannelRequest.isPreview = false;
                                        changeChannelRequest.isPlayback = false;
                                        changeChannelRequest.extra = null;
                                        changeChannelRequest.isTalk = true;
                                        StreamManager.getInstance().startTalk(changeChannelRequest);
                                    }
                                } else {
                                    LogHelper.i("blue", "talk cloud mIsTalking false", null);
                                    LivePreviewFragment.this.doorCallController.switchTalk(false, deviceById);
                                }
                            } else {
                                LogHelper.i("blue", "talk normal", null);
                                // Local devices come from DeviceManager.
                                DeviceManager deviceManager = DeviceManager.getInstance();
                                DeviceInfo device = deviceManager.getDeviceById(talkId);
                                if (LivePreviewFragment.this.isDoorCallEnabled) {
                                    LogHelper.i("blue", "talk normal mIsTalking true", null);
                                    if (LivePreviewFragment.this.isDoorCallActive){
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking true", null);
                                        LivePreviewFragment.this.doorCallController.switchTalk(true, null);

                                        showProgressDialog(getString(R.string.common_msg_connecting), false);
                                        PlayRequest changeChannelRequest = new PlayRequest();
                                        changeChannelRequest.windowIndex = -1;
                                        changeChannelRequest.device = device;
                                        changeChannelRequest.isPreview = false;
                                        changeChannelRequest.isPlayback = false;
                                        changeChannelRequest.extra = null;
                                        changeChannelRequest.isTalk = true;
                                        StreamManager.getInstance().startTalk(changeChannelRequest);
                                    } else{
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking false", null);
                                        StreamManager.getInstance().startDeviceTalk(device, -1);
                                    }
                                } else {
                                    LogHelper.i("blue", "talk normal mIsTalking false", null);
                                    PlayRequest changeChannelRequest = new PlayRequest();
                                    changeChannelRequest.windowIndex = -1;
                                    changeChannelRequest.device = device;
                                    changeChannelRequest.isPreview = false;
                                    changeChannelRequest.isPlayback = false;
                                    changeChannelRequest.extra = null;
                                    changeChannelRequest.isTalk = true;
                                    StreamManager.getInstance().startTalk(changeChannelRequest);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(final View v) {
        // Rapid repeated taps are dropped, and every tap that gets through counts as activity for
        // the landscape timer. Many features answer PaaS mode with a not-supported toast.
        boolean busy = AppUtils.isRapidClick();
        if (busy) {
            return;
        } else {
            final int viewId = v.getId();
            resetHideTimer();
            switch (viewId) {
                case R.id.add:
                    openChannelDialog();
                    break;
                case R.id.home_start:
                case R.id.menu_hor_start:
                    toggleLivePlay(v);
                    break;
                case R.id.home_favorite:
                case R.id.menu_hor_favorite:
                    showFavoritePopup();
                    break;
                case R.id.home_memory_switch:
                    presenter.switchMemory();
                    break;
                case R.id.rotate_mirror:
                    rotateImage(v, 9);
                    break;
                case R.id.rotate_flip:
                    rotateImage(v, 10);
                    break;
                case R.id.rotate_anit_clockwise:
                    rotateImage(v, 13);
                    break;
                case R.id.rotate_clockwise:
                    rotateImage(v, 12);
                    break;
                case R.id.rotate_180:
                    rotateImage(v, 14);
                    break;
                case R.id.rotate_reset:
                    rotateImage(v, 15);
                    break;
                case R.id.livepreview_foursplit_btn:
                    changeSplitMode(4);
                    break;
                case R.id.livepreview_ninesplit_btn:
                    changeSplitMode(9);
                    break;
                case R.id.livepreview_sixteensplit_btn:
                    changeSplitMode(16);
                    break;
                case R.id.menu_split:
                    toggleWindowsMenu();
                    break;
                case R.id.menu_record:
                case R.id.menu_hor_record:
                    if (doorCallController.isPaasMode()) {
                        toggleRecording();
                    } else {
                        toggleRecordingWithKeyFrame();
                    }
                    break;
                case R.id.menu_stream:
                    toggleStreamMenu(v,doorCallController.isPaasMode());
                    break;
                case R.id.menu_sound:
                case R.id.menu_hor_sound:
                    toggleAudio();
                    break;
                case R.id.menu_capture:
                case R.id.menu_hor_capture:
                    presenter.capture(captureMode, playWindow.getSelectedWindowIndex());
                    break;
                case R.id.menu_talk:
                case R.id.menu_hor_talk:
                    // Talk needs the audio permission first. A controller talk ends; another open
                    // talk is stopped by toggleTalk; otherwise a PaaS window starts a controller
                    // talk if the device supports AudioTalk, and a direct window starts a
                    // StreamManager talk.
                    me.weyye.hipermission.HiPermission.create(getActivity())
                            .checkSinglePermission("android.permission.RECORD_AUDIO", new me.weyye.hipermission.PermissionCallback() {
                                @Override
                                public void onClose() {
                                }

                                @Override
                                public void onDeny(String permission, int position) {
                                }

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onGuarantee(String permission, int position) {
                                    LogHelper.i("blue", "talk click", null);
                                    if (isDoorCallActive) {
                                        LogHelper.i("blue", "talk click mRTSPIsTalking true", null);
                                        doorCallController.switchTalk(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk click mRTSPIsTalking false", null);
                                        if (isDoorCallEnabled) {
                                            LogHelper.i("blue", "talk click mIsTalking true", null);
                                            toggleTalk(v);
                                        } else {
                                            LogHelper.i("blue", "talk click mIsTalking false", null);
                                            if (doorCallController.isPaasMode()) {
                                                if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                                                    if (doorCallController.supportsFeature("AudioTalk", null)) {
                                                        // the running talk is stopped before the paas talk
                                                        // starts, and the camera's PSK is handed over before
                                                        // switchTalk uses the device
                                                        presenter.stopTalk();
                                                        LogHelper.i("blue", "talk click paas true", null);
                                                        RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                                                        DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
                                                                AccountManager.getInstance().getUsername(3))
                                                                .getDeviceBySN(rtspCamera.getSn());
                                                        doorCallController.setEncryption(rtspCamera.isEncrypt(), rtspCamera.getPsk());
                                                        doorCallController.switchTalk(false, deviceEntity);
                                                    } else {
                                                        showToast(R.string.livepreview_function_paas_not_support);
                                                    }
                                                }
                                            } else {
                                                LogHelper.i("blue", "talk click paas false", null);
                                                toggleTalk(v);
                                            }
                                        }
                                    }
                                }
                            });
                    break;
                case R.id.menu_playback:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleInstantPlayback(v);
                    }
                    break;
                case R.id.menu_fisheye:
                case R.id.menu_hor_fisheye:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleFishEye(v);
                    }
                    break;
                case R.id.menu_color:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleColorMenu(v);
                    }
                    break;
                case R.id.menu_cloud:
                    if (doorCallController.isPaasMode()) {
                        if (doorCallController.supportsFeature("PTZ", null)){
                            showPtzMenu(v,doorCallController.isPaasMode());
                        }else{
                            showToast(R.string.livepreview_function_paas_not_support);
                        }
                    } else {
                        showPtzMenu(v,false);
                    }
                    break;
                case R.id.menu_hor_cloud:
                    if (doorCallController.isPaasMode()) {
                        if (doorCallController.supportsFeature("PTZ", null)){
                            showPtzToolbar(v,doorCallController.isPaasMode());
                        }else{
                            showToast(R.string.livepreview_function_paas_not_support);
                        }
                    } else {
                        showPtzToolbar(v,false);
                    }
                    break;
                case R.id.menu_ptz_zoom:
                    activateToolButton(v, doorCallController.isPaasMode());
                    break;
                case R.id.menu_hor_ptz:
                    activateGestureButton(v, doorCallController.isPaasMode());
                    break;
                case R.id.menu_focus:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleFocusMode(v);
                    }
                    break;
                case R.id.menu_hor_focus:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleMaximizeWindow(v);
                    }
                    break;
                case R.id.menu_hor_ptz_locate:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        showPtzSpeedPopup();
                    }
                    break;
                case R.id.menu_rotate:
                case R.id.menu_hor_rotate:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleRotateMenu(v);
                    }
                    break;
                case R.id.menu_autotrack:
                case R.id.menu_hor_autotrack:
                    if (doorCallController.isPaasMode()) {
                        doorCallController.resetAutoTrack();
                    } else {
                        loginSelectedDevice(v);
                    }
                    break;
                case R.id.menu_netadapt:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                            toggleNetAdaptMenu(v);
                        }
                    }
                    break;
                case R.id.menu_wiper:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.rain_brush_unsupport);
                    } else {
                        toggleWiperMenu(v);
                    }
                    break;
                case R.id.menu_pir:
                    // The PIR config loads off the UI thread. Result 3 opens the menu, 4 shows not
                    // supported, 5 shows nothing, and other values show their error text.
                    if (presenter.isPirAvailable()) {
                        if (activeMenuButton == v) {
                            hideAllMenus();
                            showSecondMenu();
                        } else {
                            showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                            if (presenter != null){
                                new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        final int result = presenter.loadPirConfig();
                                        messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                switch (result){
                                                    case 3:
                                                        showPirMenu(v);
                                                        break;
                                                    case 4:
                                                        showToast(R.string.livepreview_function_paas_not_support);
                                                        break;
                                                    case 5:
                                                        break;
                                                    default:
                                                        showToast(ErrorMessages.getMessage(result, getActivity()));
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                    }
                    break;
                case R.id.menu_hor_window_mode:
                    switchSplitMode(v);
                    break;
                case R.id.menu_alarm:
                case R.id.menu_hor_alarm:
                    if (doorCallController.isPaasMode()) {
                        showToast(R.string.livepreview_function_paas_not_support);
                    } else {
                        showAlarmOutPanel(v);
                    }
                    break;
                case R.id.rainbrush_start:
                    // Wiper commands: start 429, stop 430, once 428.
                    sendRainBrushCommand(429);
                    break;
                case R.id.rainbrush_stop:
                    sendRainBrushCommand(430);
                    break;
                case R.id.rainbrush_once:
                    sendRainBrushCommand(428);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The drag state, overlay, rotate menus and popups are cleared before the layout is
        // swapped. The mode flags that survive then redraw the buttons: fisheye keeps both fisheye
        // buttons selected, PTZ reopens its panel or toolbar for the new orientation, and tool
        // modes end.
        super.onConfigurationChanged(config);
        playWindow.resetDrag();
        removeOverlayView();
        hideOverlays();
        clearRotateMenu();
        dismissPopups();
        // 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT.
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
            streamButton.setSelected(false);
            isPortrait = true;
        }
        switchOrientationLayout();
        adjustPlayHeight();
        if (isDragging) {
            releaseToolModes(false);
        }
        if (dragActive) {
            fishEyeSwitchBtn.setSelected(true);
            fishEyeBtn.setSelected(true);
        } else {
            fishEyeSwitchBtn.setSelected(false);
            fishEyeBtn.setSelected(false);
        }
        if (isPlaybackMenuOn) {
            menuHorCloud.setSelected(true);
            ptzButton.setSelected(true);
            if (isPortrait) {
                hideAllMenus();
                activeMenuButton = (ImageView) anchorView.findViewById(R.id.menu_cloud);
                menuSecondCloud.setVisibility(View.VISIBLE);
                menuSecondCloud.startAnimation(animShow);
            } else {
                AnimationUtils.loadAnimation(activity, R.anim.menu_slide_right);
                showSecondMenu();
                bottomToolbar.setVisibility(View.VISIBLE);
            }
        } else {
            activeMenuButton = null;
            menuHorCloud.setSelected(false);
            ptzButton.setSelected(false);
        }
        colorButton.setSelected(false);
        updatePlaySwitch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the presenter and reads the arguments before any view exists; the event bus then
        // delivers onMessageEvent.
        super.onCreate(savedInstanceState);
        instance = this;
        initFragment();
        parseArguments();
        super.setEventBusEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, locks buttons in the alarm modes and registers for session and stream
        // results. Orientation is read again and landscape swaps the layout; the part-detail mode
        // plays its channel, and a stored repush flag opens the repush dialog after 200 ms when
        // any device exists.
        PlayWindow.isDoorMode = false;
        LogHelper.d("LivePreviewFragment", this.toString() + ":onCreateView", null);
        anchorView = inflater.inflate(R.layout.preview32, container, false);
        initViewBindings(anchorView);
        if (this.isPlaybackMode || this.alarmBoxPushEvent || this.isPlaybackOtherMode) {
            applyWindowMode(WindowMode.PUSH_WINDOW);
        }

        DeviceSessionManager.getInstance().addListener(this);
        StreamManager.getInstance().addResultCallbackListener(this);

        Display display = activity.getWindowManager().getDefaultDisplay();
        isPortrait = display.getWidth() <= display.getHeight();
        if (!isPortrait) {
            switchOrientationLayout();
            updatePageIndicator();
        }
        if (this.isPlaybackOtherMode) {
            int channelId = getArguments().getInt("channel_id");
            presenter.playChannel(alarmDeviceIndex, channelId);
        }

        if (AlarmChannelPrefs.shouldShowRepush(getContext())) {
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
        isDestroyed = true;
        // the auto-hide thread ends with the preview
        isHideTimerRunning = false;
        // a gone preview hears no more talk results nor dropped links (another preview may be open, e.g. an alarm's)
        StreamManager.getInstance().removeResultCallbackListener(this);
        DeviceSessionManager.getInstance().removeListener(this);
        // Recording and talk stop before the presenter is released.
        dismissPopups();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        presenter.stopAllRecord();
        presenter.stopTalk();
        presenter.release();
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A confirmed cloud password. The selected RTSP camera is marked encrypted, takes the
        // encrypted password as its key, and is added again and replayed.
        super.onMessageEvent(event);
        Bundle bundle = event.getBundle();
        if (bundle != null && "IsNewPwd".equals(bundle.getString("IsNewPwd"))) {
            LogHelper.i("blue", "livepreview cloud confirm pwd", null);
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            camera.setEncrypt(true);
            camera.setPsk(EncryptUtils.encryptPassword(bundle.getString("CloudPwd")));
            playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
            playWindow.playAsync(playWindow.getSelectedWindowIndex());
        }
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {
        // The delete strip appears only when no mode is active and the screen is the normal
        // preview.
        if (!isPlaybackMenuOn && !dragActive && !isDragging && !isPlaybackMode && !alarmBoxPushEvent && !isPlaybackOtherMode) {
            popupWindow2.showAsDropDown(playWindow, 0, -playWindow.getHeight());
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + winIndex, null);

        if (!getActivity().isFinishing()) {
            if (popupWindow2 == null || !popupWindow2.getContentView().isSelected()) {
                dismissPopup(popupWindow2);
                return false;
            }

            if (lastWindowIndex == winIndex) {
                hangUpDoorCall(true);
            }

            presenter.updateWindowChannel(winIndex, "");
            presenter.setChannelChanged(false);
            dismissPopup(popupWindow2);

            if (presenter.isInstantPlayback() && presenter.getInstantPlaybackIndex() == winIndex) {
                presenter.closeInstantPlayback(winIndex, false);
            }

            if (activeMenuButton != null) {
                hideAllMenus();
                showSecondMenu();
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
        // The strip is marked while the finger is no lower than its height below the play window's
        // top: with the top at y = 300 and a 120 px strip, y up to 420 marks it.
        if (popupWindow2.isShowing()) {
            int[] location = new int[2];
            playWindow.getLocationOnScreen(location);
            if (y <= location[1] + popupWindow2.getContentView().getHeight()) {
                popupWindow2.getContentView().setSelected(true);
            } else {
                popupWindow2.getContentView().setSelected(false);
            }
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int totalPages) {
        // Redraws the new page and its indicator, then plays it unless a double click, PTZ or tool
        // mode is active. isCloudMode is cleared here once.
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);

        refreshPageWindows(playWindow.getPageCellNumber(), newPage);
        updatePageIndicator();

        if (!isCloudMode && !isPlaybackMenuOn && !isDragging) {
            presenter.playPage(playWindow.getPageCellNumber(), newPage);
        }

        if (isCloudMode) {
            isCloudMode = false;
        } else {
            playWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onPlayerResult(int wndIndex, int errCode, int errType) {
        final int winIndex = presenter.toWindowIndex(wndIndex);
        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + winIndex + "code=" + errCode + "type=" + errType, null);

        int selectedWindow = playWindow.getSelectedWindowIndex();

        if (errType == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LivePreviewFragment.this.lastWindowIndex == winIndex) {
                        LivePreviewFragment.this.hangUpDoorCall(true);
                    }

                    // A playback player reporting type 1 closes instant playback and switches the
                    // window back.
                    if (wndIndex >= 10000 && LivePreviewFragment.this.presenter.isInstantPlayback()) {
                        LivePreviewFragment.this.presenter.closeInstantPlayback(winIndex, false);
                        LivePreviewFragment.this.playWindow.switchPlayer(winIndex, false);
                    }

                    LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        } else {
            if (errCode == -1) {
                sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 110, errCode);
            }
            // RTSP windows: a missing record gives 103, code 4 with type 0 refreshes the selected
            // window and gives 108, code 7 gives 113, and any other code gives 109.
            if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(winIndex);
                if (rtspCamera == null) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else {
                    LogHelper.i("blue", "rtsp camera code = " + errCode + "type=" + errType, null);
                    DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                    ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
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
                DirectBaseCamera directCamera = (DirectBaseCamera) playWindow.getCamera(winIndex);
                if (directCamera == null) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else if (directCamera.loginParam.deviceID == null || directCamera.loginParam.deviceID.equals("")) {
                    sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()), 103, errCode);
                    return;
                } else {
                    // Direct cameras from the account tables: code 1 with type 0 is a success
                    // (102), and any other code is a failure (103).
                    int p = Integer.valueOf(directCamera.loginParam.deviceID);
                    // ids from 1000000 on refer to devices stored in the cloud database
                    if (p >= 1000000) {
                        DeviceEntity deviceEntity_ = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceById(p - 1000000);
                        if (deviceEntity_ == null) {
                            sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                            return;
                        }
                        ChannelEntity channelEntity_ = ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(deviceEntity_.getSN(), directCamera.channel);
                        if (channelEntity_ == null) {
                            sendMessageWithArg2(winIndex, getString(R.string.push_chn_not_exist), 103, errCode);
                            return;
                        }
                        String channelName = deviceEntity_.getDeviceName() + "-" + channelEntity_.getName();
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
                    // Local cameras: without playback support, a playback player reports 1003 and
                    // a live one 103. With it, a playback player outside instant playback is
                    // switched and replayed; code 1 with type 0 marks success (1002); -2147483624
                    // retries once through playAsyncRequested; other codes give 1003.
                    if (!presenter.isPlaybackSupported(winIndex)) {
                        if (wndIndex >= 10000) {
                            sendErrorMessage(winIndex, ErrorMessages.getMessage(errCode, getActivity()), channelName_, 1003, errCode);
                            return;
                        } else {
                            sendMessageWithArg2(winIndex, ErrorMessages.getMessage(errCode, getActivity()) + " - " + channelName_, 103, errCode);
                            return;
                        }
                    } else if (wndIndex >= 10000) {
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
                                presenter.getToolbarFlag(winIndex).setSuccess(true);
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
        // Error 0 means the file was finished; any other code is reported as a full card.
        getString(R.string.pb_record_finish);
        sendWhatMessage(winIndex,  errCode == 0 ? getString(R.string.pb_record_finish) : getString(R.string.common_msg_sdcard_full), 106);
    }

    @Override
    public void onResume() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onResume", null);
        super.onResume();
        // Clears the presenter's paused state and reloads the favourite groups into the adapter.
        presenter.setPaused(false);
        if (favoriteAdapter != null) {
            favoriteAdapter.setData(FavoriteManager.getInstance().getGroups(activity, AccountManager.getInstance().getUsername(3)));
        }
    }

    @Override
    public void onSelectWinIndexChange(int winIndex, int oldWinIndex) {
        // Updates the play switch and alarmDeviceIndex. A pending doubleClickZoomed swallows this
        // call; a tap on the same window toggles the landscape bar; a new window resets the timer
        // and refreshes the toolbar, menus and state for it.
        if (presenter.isPlaying()) {
            setPlayStateSelected(true);
        } else {
            setPlayStateSelected(false);
        }
        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + winIndex + ",oldWinIndex:" + oldWinIndex, null);
        alarmDeviceIndex = winIndex;
        if (doubleClickZoomed) {
            doubleClickZoomed = false;
        } else if (winIndex == oldWinIndex) {
            toggleBottomBar();
        } else {
            if (!isPortrait && autoHideLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
            }
            boolean isPlaying = presenter.isInstantPlayback();
            updateToolbarVisibility(isPlaying, winIndex);
            if (activeMenuButton != null) {
                hideAllMenus();
                showSecondMenu();
            }
            presenter.refreshWindowState(winIndex);
        }
    }

    @Override
    public void onStart() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStart", null);
        // Later starts replay the current page and resume the presenter in a posted runnable,
        // undoing what onStop paused and stopped.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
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
        // Pauses the presenter, hangs up the talk, ends the modes without restoring the layout,
        // closes instant playback and stops the current page.
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStop", null);
        presenter.pause();
        hangUpDoorCall(true);
        applyWindowState(false);
        showSecondMenu();
        presenter.closeInstantPlayback(presenter.getInstantPlaybackIndex(), true);
        playWindow.stopCurPageAsync();
        setPlayStateSelected(false);
    }

    @Override
    public void onStreamPlayed(int windIndex) {
        // The play switch is set on the UI thread when the played window is selected. The device
        // and channel name goes to the window as a tip (1001), and a missing record reports 103.
        // For RTSP devices of platform 1 or higher, the channel's abilities are also queried.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentWindow = playWindow.getSelectedWindowIndex();
                if (presenter.toWindowIndex(windIndex) == currentWindow) {
                    setPlayStateSelected(true);
                }
            }
        });
        int index = presenter.toWindowIndex(windIndex);
        String channelName;
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            final RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(index);
            if (rtspCamera != null && activity != null) {
                final DeviceEntity deviceEntity = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceBySN(rtspCamera.getSn());
                if (deviceEntity == null) {
                    sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                    return;
                }
                ChannelEntity channelEntity = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(rtspCamera.getSn(), rtspCamera.getChannelNum());
                if (channelEntity == null) {
                    sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                    return;
                }

                channelName = deviceEntity.getDeviceName() + "-" + channelEntity.getName();
                sendWhatMessage(index, channelName, 1001);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceEntity.getDevPlatform() >= 1) {
                            presenter.queryChannelAbility(index, rtspCamera.getSn(), rtspCamera.getChannelNum());
                        }
                    }
                });
            }
        } else {
            DirectBaseCamera directCamera = (DirectBaseCamera) playWindow.getCamera(index);
            if (directCamera != null) {
                if (directCamera.loginParam.deviceID == null || directCamera.loginParam.deviceID.equals("")) {
                    sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                    return;
                }
                int p = Integer.valueOf(directCamera.loginParam.deviceID);
                if (p >= 1000000) {
                    DeviceEntity deviceEntity_ = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getDeviceById(p - 1000000);
                    if (deviceEntity_ == null) {
                        sendWhatMessage(index, getString(R.string.push_chn_not_exist), 103);
                        return;
                    }
                    ChannelEntity channelEntity_ = ChannelDao.getInstance(activity, AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(deviceEntity_.getSN(), directCamera.channel);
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
        // The window shows its progress state while the stream starts.
        presenter.setWindowState(PlaybackEnums.PlaybackAction.PROGRESS, presenter.toWindowIndex(windIndex), null);
    }

    @Override
    public void onWindowSelected(int windIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + windIndex, null);
    }

	/**
	 * One plus or minus press on a colour overlay, which needs a playing window. Type 8 resets the
	 * window's colours; types 4 to 7 move brightness, contrast, hue or saturation by 10 within 0
	 * to 100 and apply the result.
	 */
	private class ColorAdjustClickListener implements View.OnClickListener {
		int colorType;
		boolean increase;

		public ColorAdjustClickListener(int type, boolean add) {
			colorType = type;
			increase = add;
		}

		@Override
		public void onClick(View arg0) {
			int wndNum;
			wndNum = playWindow.getSelectedWindowIndex();
			if (colorControllers[wndNum] == null || !playWindow.isStreamPlayed(wndNum)) {
				return;
			}
			
			showProgressDialog(R.string.common_msg_wait, false);

			AV_CFG_VideoColor temp = colorControllers[wndNum].getVideoColor();

			switch (colorType) {
			case 8:
				colorControllers[wndNum].reset();
				return;
			default:
				break;

			}
			switch (colorType) {
			case 4:
				temp.nBrightness = stepValue(temp.nBrightness, increase);
				break;
			case 5:
				temp.nContrast = stepValue(temp.nContrast, increase);
				break;
			case 6:
				temp.nHue = stepValue(temp.nHue, increase);
				break;
			case 7:
				temp.nSaturation = stepValue(temp.nSaturation, increase);
				break;
			}
			colorControllers[wndNum].apply();
		}
	}

	/**
	 * Shows the plus and minus overlay for one colour type, adding it to the play window's parent
	 * the first time, and binds new ColorAdjustClickListeners with that type's icons.
	 */
	private class ColorClickListener implements View.OnClickListener {
		private View container;
		private int colorType;
		private ImageView childPlus;
		private ImageView childMinus;
		private RelativeLayout.LayoutParams params;
		private int childPlusBg;
		private int childMinusBg;

		public ColorClickListener(View layout, int type) {
			container = layout;
			colorType = type;

			childPlus = (ImageView) container.findViewById(R.id.child_plus);
			childMinus = (ImageView) container.findViewById(R.id.child_minus);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();

			switch (type) {
				case 4:
					childPlusBg = R.drawable.contrast_brightness_big;
					childMinusBg = R.drawable.contrast_brightness_reduce;
					break;
				case 5:
					childPlusBg = R.drawable.contrast_contrast_big;
					childMinusBg = R.drawable.contrast_contrast_reduce;
					break;
				case 6:
					childPlusBg = R.drawable.contrast_chroma_big;
					childMinusBg = R.drawable.contrast_chroma_reduce;
					break;
				case 7:
					childPlusBg = R.drawable.contrast_saturation_big;
					childMinusBg = R.drawable.contrast_saturation_reduce;
					break;

				default:
					break;
			}
		}

		@Override
		public void onClick(View arg0) {
			boolean state = (Boolean) container.getTag();
			if (!state) {
				int margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (isPortrait) {
					int height = ChannelSource.menuHeight + margin;

					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				else {
					int height = bottomLayout.getHeight() + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				((RelativeLayout) playWindow.getParent()).addView(container, params);

				container.setTag(true);
			}

			container.setVisibility(View.VISIBLE);

			childPlus.setOnClickListener(new ColorAdjustClickListener(colorType, true));
			childPlus.setBackgroundResource(childPlusBg);
			childMinus.setOnClickListener(new ColorAdjustClickListener(colorType, false));
			childMinus.setBackgroundResource(childMinusBg);
		}

	}

	/**
	 * Opens the camera config popup for a stream type on a playing window. The config loads first,
	 * load and save results are shown as toasts, and dismissing the popup detaches the listener.
	 */
	class ConfigPopupClickListener implements View.OnClickListener {
		private int type;

		public ConfigPopupClickListener(int configType) {
			type = configType;
		}

		@Override
		public void onClick(View v) {
			if (doorCallController.isPaasMode()) {
				showToast(R.string.livepreview_function_paas_not_support);
			}
			else if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				View view = popupWindow.getContentView();
				DeviceInfo info = null;
				DirectBaseCamera camera = (DirectBaseCamera) playWindow
					.getCamera(playWindow.getSelectedWindowIndex());
				int id = Integer.valueOf(camera.getLoginParam().deviceID);
				int channelNo = camera.getChannel();
				// Ids from 1000000 on refer to devices kept in the cloud database
				if (id >= 1000000) {
					DeviceDao deviceDao = DeviceDao.getInstance(activity, AccountManager.getInstance().getUsername(3));
					DeviceEntity entity = deviceDao.getDeviceById(id-1000000);
					String password = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getInstance().getAesKey(), entity.getPassWord());
					info = entity.toDevice();
					info.setPassword(password);

				}else{
					info = DeviceManager.getInstance().getDeviceById(id);
				}
				if (null != info && channelNo >= 0) {					
					final CameraConfigPopup popup = new CameraConfigPopup(activity, info, channelNo, type, view);
					
					popup.setListener(new CameraConfigPopup.Listener() {
						
						@Override
						public void onLoadResult(int retCode) {
							if(retCode == -2147483623){
								showToast(R.string.common_msg_no_permission);
							}else{
								showToast(R.string.common_msg_get_cfg_failed);
							}
							
						}
						
						@Override
						public void onSaveResult(int retCode) {
							if (retCode == 0) {
								showToast(R.string.common_msg_save_cfg_success);
							}else if(retCode == -2147483623){
								showToast(R.string.common_msg_no_permission);
							}else {
								showToast(R.string.common_msg_save_cfg_failed);
							}
							
						}
					});

					popup.loadConfig();
					if (type == 2) {
						
					}
					popupWindow.showAtLocation(playWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							popup.setListener(null);
						}
					});
				}
			}
		}

	}

	/**
	 * Same policies as the net-adapt popup, but only for a playing window, with 1004 carrying the
	 * result to the handler.
	 */
	class NetAdaptListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				switch (v.getId()) {
				case R.id.livepreview_normal_btn:
					showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									0, 3000, 0L);
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();

					break;
				case R.id.livepreview_time_btn:
					showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									2, 3000, 0L);
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();

					break;
				case R.id.livepreview_smooth_btn:
					showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									1, 3000, 0L);
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();
					break;
				default:
					break;
				}
			}

		}

	}

	/**
	 * Press and hold on an overlay button. Direct cameras send the direction with false on press
	 * and true on release or cancel. RTSP cameras accept only directions 4 and 5, mapped to
	 * ZOOM_OUT and ZOOM_IN on the controller; other directions show not supported.
	 */
	private class PtzTouchListener implements View.OnTouchListener {
		private int direction;

		public PtzTouchListener(int id) {
			direction = id;
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int wndNum = playWindow.getSelectedWindowIndex();

			if(playWindow.getCamera(wndNum) instanceof RTSPCamera)
			{
				if(direction == 4 || direction == 5)
				{
					IWindowListener.ZoomType type = IWindowListener.ZoomType.ZOOM_IN;

					if(direction == 4)
					{
						type = IWindowListener.ZoomType.ZOOM_OUT;
					}else if(direction == 5)
					{
						type = IWindowListener.ZoomType.ZOOM_IN;
					}

					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							doorCallController.zoom(type, false, true);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							doorCallController.zoom(type, true, true);
							break;
						default:
							break;
					}
				}else{
					showToast(R.string.livepreview_function_paas_not_support);
				}
			}else{
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						LogHelper.d("cloud", "ACTION_DOWN",null);
						presenter.ptzControl(wndNum, direction, (byte) 0, (byte)ptzSpeed, false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						LogHelper.d("cloud", "ACTION_UP",null);
						presenter.ptzControl(wndNum, direction, (byte) 0, (byte)ptzSpeed, true);
						break;
					case MotionEvent.ACTION_MOVE:
						LogHelper.d("cloud", "ACTION_MOVE",null);
						break;
				}
			}
			return false;
		}
	}

	/**
	 * Opens the overlay for zoom (1), focus (2) or aperture (3), adding it to the parent once, and
	 * binds PtzTouchListeners for that type's direction pair.
	 */
	private class PtzClickListener implements View.OnClickListener {
		private int type;
		private RelativeLayout.LayoutParams params;
		private View container;
		private int plusDirection;
		private int minusDirection;
		private int plusIcon;
		private int minusIcon;
		private ImageView plusButton;
		private ImageView minusButton;

		public PtzClickListener(View child, int name) {
			container = child;

			plusButton = (ImageView) container.findViewById(R.id.child_plus);
			minusButton = (ImageView) container.findViewById(R.id.child_minus);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();

			type = name;
			switch (name) {
			case 1: // zoom
				plusDirection = 4;
				minusDirection = 5;
				plusIcon = R.drawable.ptz_enlarge_big;
				minusIcon = R.drawable.ptz_enlarge_narrow;
				break;
			case 2: // focus
				plusDirection = 6;
				minusDirection = 7;
				plusIcon = R.drawable.ptz_focus_big;
				minusIcon = R.drawable.ptz_focus_narrow;
				break;
			case 3: // aperture
				plusDirection = 8;
				minusDirection = 9;
				plusIcon = R.drawable.ptz_aperture_big;
				minusIcon = R.drawable.ptz_aperture_narrow;
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Aperture control is not supported in PaaS mode
			if (doorCallController.isPaasMode() && type == 3) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			boolean state = (Boolean) container.getTag();
			if (!state) {
				int margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (isPortrait) {
					int height = ChannelSource.menuHeight + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				else {
					int height = bottomLayout.getHeight() + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				((RelativeLayout) playWindow.getParent()).addView(container, params);
				container.setTag(true);
			}
			plusButton.setOnTouchListener(new PtzTouchListener(plusDirection));
			plusButton.setBackgroundResource(plusIcon);
			minusButton.setOnTouchListener(new PtzTouchListener(minusDirection));
			minusButton.setBackgroundResource(minusIcon);
		}
	}

	/**
	 * Switches the selected playing window to this listener's stream type. While recording, a
	 * missing camera or an unchanged type does nothing; otherwise a confirm dialog stops the
	 * recording before switching.
	 */
	class StreamSelectListener implements View.OnClickListener {
		private int streamType;

		public StreamSelectListener(int type) {
			streamType = type;
		}

		@Override
		public void onClick(View v) {
			final View view = v;
			final int wndNum = playWindow.getSelectedWindowIndex();
			if (presenter.isPlaying()) {
				// Check whether recording is in progress
				if (presenter.isRecording()) {
					if (doorCallController.isPaasMode()) {
						RTSPCamera camera = (RTSPCamera) playWindow.getCamera(wndNum);
						PlaybackFlag flag = (PlaybackFlag)playWindow.getFlag(wndNum, "winCell");
						if ((camera == null) || (flag.getStreamType() == streamType)) {
							return;
						}
					} else {
						DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(wndNum);
						if ((camera == null) || (camera.getStreamType() == streamType)) {
							return;
						}
					}
					new AlertDialog.Builder(activity)
							.setMessage(R.string.preview_recoding)
							.setTitle(R.string.common_msg_title).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											activity.runOnUiThread(new Runnable() {
												public void run() {
													presenter.stopRecord(wndNum, 2);
													switchStreamType(wndNum, streamType, view);
												}
											});
										}
									}
							)
							.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();
				} else {
					switchStreamType(wndNum, streamType, view);
				}
			}
		}
	}
}
