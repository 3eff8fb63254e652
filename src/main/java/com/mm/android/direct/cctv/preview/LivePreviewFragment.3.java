package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.device.alarm.AlarmInManager;
import com.mm.logic.device.alarm.AlarmOutManager;
import com.mm.logic.device.ptz.PtzManager;
import com.mm.logic.device.talk.TalkManager;
import com.mm.logic.media.record.RecordManager;
import com.mm.logic.media.stream.StreamManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PtzManager.Listener,
        TalkManager.Listener, AlarmOutManager.Listener, AlarmInManager.Listener, RecordManager.Listener,
        StreamManager.Listener, FavoriteAdapter.Listener, PreviewController.Callback, PreviewCallback,
        CCTVMainActivity.ExitListener {

    private int retryCount = 0;
    private RelativeLayout topBar;
    private LinearLayout bottomLayout;
    private ImageView deviceButton;
    private ImageView sideMenuButton;
    private LinearLayout bottomToolbar;
    private RelativeLayout bottomBar2;
    private RelativeLayout playLayout;
    private ImageView ivPushWindow;
    private ImageView focusIcon;
    private ImageView autoTrackButton;
    private ImageView alarmIcon;
    private ImageView fishEyeBtn;
    private ImageView ivLayoutSwitch;
    private ImageView focusNearButton;
    private ImageView alarmButton;
    private ImageView ivAlarm;
    private ImageView irisOpenButton;
    private ImageView irisCloseButton;
    private ImageView cloudIcon;
    private ImageView autoTrackIcon;
    private ImageView ivStreamSwitch;
    private ImageView ivCloudToggle;
    private ImageView captureButton;
    private ImageView colorIcon;
    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private Animation animShow;
    private String pushMessage = null;
    private boolean isPlaybackOtherMode = false;
    private boolean isPlaybackMenuOn = false;
    private boolean isSingleCell = false;
    private boolean doubleClickZoomed = false;
    private ChannelSource presenter;
    private PlayWindow playWindow;
    private boolean isDestroyed = false;
    private Activity activity;
    private int permissionResult = 0;
    private int alarmDeviceIndex = 0;
    /**
     * Sent to the device as a byte, so values above 127 wrap negative. The default is 5.
     */
    private int ptzSpeed = 5;
    // 联动设备
    private int linkChannelNums[];
    private RelativeLayout overlayContainer;
    private PopupWindow popupWindow2;
    private ImageView activeMenuButton;
    private View menuPanel;
    private boolean isAlarmPushType = false;
    private String analyseRuleName = "VideoAnalyseRule";
    /**
     * Built with 100 as its size argument. This one instance is shared: loadAutoTrackRule fills it
     * and toggleAutoTrack edits and resends it.
     */
    private CFG_ANALYSERULES_INFO analyseRuleInfo = new CFG_ANALYSERULES_INFO(100);
    private boolean autoTrackEnabled = false;
    /**
     * True while an auto-track change is pending. It gates both the flag flip in toggleAutoTrack
     * and the refresh in loadAutoTrackRule.
     */
    private boolean autoTrackToggling = false;
    private String deviceAbility;

    /**
     * Copies bundle into a message with id as its what and queues it on messageHandler.
     */
    private void sendBundleMessage(int id, Bundle bundle) {
        Message msg = messageHandler.obtainMessage();
        msg.what = id;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Counts seconds while isHideTimerRunning is true. The test uses equality, so the hide fires
     * once per count and not again until elapsedSeconds is reset. An interrupt is only logged and
     * does not end the loop.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (isHideTimerRunning) {
                // The counter is raised before the sleep. Starting from 0, the check passes after
                // the fifth one-second sleep.
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 5秒无操作后隐藏
                if (elapsedSeconds == 5) {
                    // View changes are posted to messageHandler because this runs off the UI
                    // thread. Only landscape hides the layout.
                    messageHandler.post(new Runnable()  {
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
     * Acts on the currently selected window. Straight moves pass 0 as the first byte and ptzSpeed
     * as the second. Diagonals pass ptzSpeed in both. Any other direction sends nothing.
     */
    private void controlPtzDirection(IWindowListener.Direction direction, boolean start) {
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

    /**
     * Nothing changes unless "isPushEvent" is true. pushType defaults to 2, and only 3 sets
     * isAlarmPushType, which is never cleared here. linkChannelNums is null if the key is absent.
     */
    private void handlePushEvent(Bundle bundle) {
        isPlaybackMode = bundle.getBoolean("isPushEvent", false);
        if(isPlaybackMode) {
            linkChannelNums = bundle.getIntArray("linkChannelNums");
            pushMessage = bundle.getString("msg");
            int pushType = bundle.getInt("pushType", 2);
            if(pushType == 3){
                isAlarmPushType = true;
            }
            // Posted so handlePushAlarm runs after the current message has been handled.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                    }
                    handlePushAlarm();
                }
            });

        }
    }

    /**
     * deviceAbility must be set before this runs. Each button's visibility is a substring test on
     * it. Split, record, capture, stream, sound and talk are always shown.
     */
    private void initMenuButtons(View layoutView) {
        initSplitPopup(layoutView);
        showNetAdaptPopup();
        // 初始化底部按钮布局
        bottomBar2 = (RelativeLayout) layoutView.findViewById(R.id.menu_layout);
        // Raised above its siblings so overlapping views do not cover the menu bar.
        bottomBar2.bringToFront();
        ivPushWindow = (ImageView) layoutView.findViewById(R.id.menu_split);
        ivPushWindow.setOnClickListener(this);

        focusIcon = (ImageView) layoutView.findViewById(R.id.menu_record);
        focusIcon.setOnClickListener(this);

        captureButton = (ImageView) layoutView.findViewById(R.id.menu_capture);
        captureButton.setOnClickListener(this);

        colorIcon = (ImageView) layoutView.findViewById(R.id.menu_playback);
        colorIcon.setOnClickListener(this);
        if (deviceAbility.contains("Playback")) {
            colorIcon.setVisibility(View.VISIBLE);
        } else {
            colorIcon.setVisibility(View.GONE);
        }

        autoTrackButton = (ImageView) layoutView.findViewById(R.id.menu_autotrack);
        autoTrackButton.setOnClickListener(this);
        if (deviceAbility.contains("SmartTrack")) {
            autoTrackButton.setVisibility(View.VISIBLE);
        } else {
            autoTrackButton.setVisibility(View.GONE);
        }

        alarmIcon = (ImageView) layoutView.findViewById(R.id.menu_cloud);
        alarmIcon.setOnClickListener(this);
        if (deviceAbility.contains("PTZ")) {
            alarmIcon.setVisibility(View.VISIBLE);
        } else {
            alarmIcon.setVisibility(View.GONE);
        }

        fishEyeBtn = (ImageView) layoutView.findViewById(R.id.menu_fisheye);
        fishEyeBtn.setOnClickListener(this);
        if (deviceAbility.contains("FishEye")) {
            fishEyeBtn.setVisibility(View.VISIBLE);
        } else {
            fishEyeBtn.setVisibility(View.GONE);
        }

        ivLayoutSwitch = (ImageView) layoutView.findViewById(R.id.menu_rotate);
        ivLayoutSwitch.setOnClickListener(this);
        if (deviceAbility.contains("Rotate")) {
            ivLayoutSwitch.setVisibility(View.VISIBLE);
        } else {
            ivLayoutSwitch.setVisibility(View.GONE);
        }

        focusNearButton = (ImageView) layoutView.findViewById(R.id.menu_stream);
        focusNearButton.setOnClickListener(this);

        alarmButton = (ImageView) layoutView.findViewById(R.id.menu_alarm);
        alarmButton.setOnClickListener(this);
        if (deviceAbility.contains("AlarmOut")) {
            alarmButton.setVisibility(View.VISIBLE);
        } else {
            alarmButton.setVisibility(View.GONE);
        }

        ivAlarm = (ImageView) layoutView.findViewById(R.id.menu_netadapt);
        ivAlarm.setOnClickListener(this);
        if (deviceAbility.contains("NetAdapt")) {
            ivAlarm.setVisibility(View.VISIBLE);
        } else {
            ivAlarm.setVisibility(View.GONE);
        }

        irisOpenButton = (ImageView) layoutView.findViewById(R.id.menu_sound);
        irisOpenButton.setOnClickListener(this);

        irisCloseButton = (ImageView) layoutView.findViewById(R.id.menu_talk);
        irisCloseButton.setOnClickListener(this);
        // Long-press talk is ignored in push and alarm-box modes. Returning false leaves the long
        // click unconsumed, so the normal click can still be delivered when the finger lifts.
        irisCloseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isPlaybackMode || alarmBoxPushEvent) {
                    return false;
                }
                startTalk();
                return false;
            }
        });

        cloudIcon = (ImageView) layoutView.findViewById(R.id.menu_color);
        cloudIcon.setOnClickListener(this);
        if (deviceAbility.contains("ColorSetting")) {
            cloudIcon.setVisibility(View.VISIBLE);
        } else {
            cloudIcon.setVisibility(View.GONE);
        }

        autoTrackIcon = (ImageView) layoutView.findViewById(R.id.menu_wiper);
        autoTrackIcon.setOnClickListener(this);
        if (deviceAbility.contains("Wiper")) {
            autoTrackIcon.setVisibility(View.VISIBLE);
        } else {
            autoTrackIcon.setVisibility(View.GONE);
        }

        ivStreamSwitch = (ImageView) layoutView.findViewById(R.id.menu_pir);
        ivStreamSwitch.setOnClickListener(this);
        if (deviceAbility.contains("LightSound")) {
            ivStreamSwitch.setVisibility(View.VISIBLE);
        } else {
            ivStreamSwitch.setVisibility(View.GONE);
        }

        // 横屏菜单
        final CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.hscroll_layout);
        final ImageView leftPull = (ImageView) layoutView.findViewById(R.id.leftpull);
        final ImageView rightPull = (ImageView) layoutView.findViewById(R.id.rightpull);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setHandler(messageHandler);
        scrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.State type) {
                // IDLE and TOUCH_SCROLL share this edge check. A scroll offset of 50 px or less
                // counts as the left edge.
                switch (type) {
                    case IDLE:
                    case TOUCH_SCROLL: {
                        Rect outRect = new Rect();
                        scrollView.getDrawingRect(outRect);
                        int scrollViewWidth = outRect.right;
                        getScrollOffset(scrollView);
                        int scrollLeftValue = scrollView.getScrollX();
                        if (scrollLeftValue <= 50) {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.VISIBLE);
                        } else if (scrollViewWidth >= retryCount) {
                            leftPull.setVisibility(View.GONE);
                            // INVISIBLE keeps the arrow's space, so the row does not shift when it
                            // hides.
                            rightPull.setVisibility(View.INVISIBLE);
                        } else {
                            leftPull.setVisibility(View.GONE);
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
     * trank skips both the isOperating check and the permission check. A second tap on the active
     * menu button reopens the second menu instead of querying again. Nothing happens unless the
     * selected window is playing.
     */
    private void showPlaybackPanel(final View selectedItem, final boolean trank) {
        if(trank || !presenter.isOperating()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (activeMenuButton == selectedItem) {
                applyWindowState(true);
                showSecondMenu();
            } else {
                // 窗口正在播放时才打开菜单
                boolean isPlayed = playWindow.isStreamPlayed(windowIndex);
                if (isPlayed) {
                    showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            permissionResult = 0;
                            if (!trank) {
                                // checkRight runs on this worker thread. Its result goes through
                                // the permissionResult field to the posted UI runnable. Left at 0
                                // it means allowed.
                                permissionResult = presenter.checkRight();
                            }
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshToolbars();

                                    // 5: 获取失败, 4: 无权限
                                    if (permissionResult == 5) {
                                        showErrorMessage(ErrorMessages.getErrorMessage(INetSDK.GetLastError(), getActivity()));
                                    } else if (permissionResult == 4) {
                                        showMessageRes(R.string.common_msg_no_permission);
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
                                        // With more than one cell per page, the chosen window is
                                        // maximised and doubleClickZoomed is set so the zoom state
                                        // matches.
                                        if (playWindow.getPageCellNumber() == 1) {
                                            isSingleCell = true;
                                        } else {
                                            isSingleCell = false;
                                            doubleClickZoomed = true;
                                            playWindow.maximizeWindow(windowIndex);
                                        }
                                        selectedItem.setSelected(true);
                                        activeMenuButton = (ImageView) selectedItem;
                                        menuPanel.setVisibility(View.VISIBLE);
                                        menuPanel.startAnimation(animShow);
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

    /**
     * Landscape sizes the preview from the screen width alone. Screens under 480x800 in either
     * orientation lose 45 px of height. For example, 320x480 gives 320x275, while 1080x1920 gives
     * 1080x1080. Portrait fills the parent.
     */
    private void resizePreview(boolean land) {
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

    /**
     * Reads the whole analysis rule set into the shared analyseRuleInfo. It returns true whenever
     * the read succeeds, even if no rule has type 366, in which case autoTrackEnabled is left
     * unchanged.
     */
    private boolean loadAutoTrackRule(LoginHandle handle,int channel){
        boolean configSuccess = false;
        long loginHandle = handle.handle;
        if(readDeviceConfig(analyseRuleName, analyseRuleInfo, loginHandle, channel, 1024 * 1024)){
            for(int i=0; i<analyseRuleInfo.nRuleCount; i++){
                if(analyseRuleInfo.pRuleBuf[i].dwRuleType == 366){
                    CFG_IVS_LETRACK_INFO letrackInfo = (CFG_IVS_LETRACK_INFO)analyseRuleInfo.pIvsRuleBuf[i];
                    // If several rules have type 366, the last one decides autoTrackEnabled.
                    autoTrackEnabled = letrackInfo.bRuleEnable;
                    //如果正在changeing，不需要刷新
                    if (!autoTrackToggling){
                        // Skipped while a toggle is in progress, so the button is not redrawn from
                        // the device value before toggleAutoTrack finishes.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshToolbars();
                            }

                        });
                    }
                }
            }
            configSuccess = true;
        }
        return configSuccess;
    }

    /**
     * Packs config into a char buffer of buffersize and sends it. When packing fails, nothing is
     * sent and false is returned. With 1024 * 1024 the buffer holds 1,048,576 chars, which is 2
     * MiB because a Java char is two bytes.
     */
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

    /**
     * Runs the channel switch on the handler and skips it once the fragment is destroyed. A
     * missing "ChannelID" reads as 0.
     */
    private void handleAlarmBoxPush(final Bundle bundle) {
        alarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if (alarmBoxPushEvent) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        int mDevId = bundle.getInt("ChannelID");
                        presenter.showAlarmBoxChannel(alarmDeviceIndex, mDevId);
                    }
                }
            });
        }
    }


    /**
     * isPlaybackOtherMode must be set before this runs. In that mode the back button casts the
     * host activity to PartDetailActivity, so the fragment must be hosted there.
     */
    private void initTitleBar(View layoutView) {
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
                // isRapidClick drops repeated taps so one press does not trigger the action twice.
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
            // INVISIBLE keeps the title layout balanced, and no click listener is attached in this
            // mode.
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
     * Opening requires presenter.isToolAvailable() and the same permission check as
     * showPlaybackPanel.
     */
    private void showSplitMenu(final View selectedView, final boolean trank) {
        if(trank || !presenter.isOperating()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (selectedView.isSelected()) {
                hideToolbars();
                releasePtzMode(true);
            } else if (presenter.isToolAvailable()) {
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        permissionResult = 0;
                        if (!trank) {
                            permissionResult = presenter.checkRight();
                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshToolbars();
                                // 5: 获取失败, 4: 无权限
                                if (permissionResult == 5) {
                                    showErrorMessage(ErrorMessages.getErrorMessage(INetSDK.GetLastError(), getActivity()));
                                } else if (permissionResult == 4) {
                                    showMessageRes(R.string.common_msg_no_permission);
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
                                    // The auto-hide timer is stopped so the PTZ toolbar stays
                                    // visible until it is closed.
                                    stopAutoHideTimer();
                                    bottomToolbar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Works on the rule set last read into analyseRuleInfo, so loadAutoTrackRule must have
     * succeeded first. Every rule of type 366 is rewritten and the whole set is written back to
     * the device.
     */
    private void toggleAutoTrack(final LoginHandle handle,final int channel){
        long loginHandle = handle.handle;
        for(int i=0; i<analyseRuleInfo.nRuleCount; i++) {
            if(analyseRuleInfo.pRuleBuf[i].dwRuleType == 366) {
                CFG_IVS_LETRACK_INFO info = (CFG_IVS_LETRACK_INFO) analyseRuleInfo.pIvsRuleBuf[i];
                // The enable flag is flipped only while autoTrackToggling is set. Otherwise the
                // rule is resent with its current flag and only the time sections change.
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

        // Uses the same 1024 * 1024 char buffer size as the read in loadAutoTrackRule.
        if(setDeviceConfig(analyseRuleName,analyseRuleInfo, loginHandle, channel, 1024 * 1024)){
            // A failed enableVideoAnalyse only shows a message. The local state below still flips,
            // because the rule write itself succeeded.
            if(!enableVideoAnalyse(handle,channel)){
                showMessageRes(R.string.auto_track_getting_failed);
            }

            if(autoTrackEnabled){
                autoTrackEnabled = false;
                showMessageRes(R.string.auto_track_detect_off);
            }else{
                autoTrackEnabled = true;
                showMessageRes(R.string.auto_track_detect_on);
            }

            // autoTrackToggling is cleared only on a successful write. After a failure it stays
            // set, and loadAutoTrackRule keeps skipping its toolbar refresh.
            autoTrackToggling = false;
        }else {
            showMessageRes(R.string.device_function_control_failed);
        }
        //让UI刷新
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshToolbars();
            }
        });
    }

    private enum WindowMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    /**
     * Split choices, including CLOUDMODE and NONE alongside the cell counts.
     */
    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }


}
