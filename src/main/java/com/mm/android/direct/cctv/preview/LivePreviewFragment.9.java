package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.controller.PlaybackStateManager;
import com.mm.android.direct.cctv.preview.listener.PreviewListener;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.module.common.device.DeviceService;
import com.mm.module.common.stream.StreamManager;
import com.mm.module.live.login.LoginManager;
import com.mm.module.live.media.RecordManager;
import com.mm.module.live.media.TalkManager;
import com.mm.module.live.play.PlayManager;
import com.mm.request.PlayRequest;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi(16) only tells lint this class may use API 16 calls; it adds no check at runtime
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PlayManager.PlayCallback,
    LoginManager.LoginCallback, TalkManager.TalkCallback, RecordManager.RecordCallback, DeviceService.DeviceCallback,
    StreamManager.StreamCallback, FavoriteAdapter.AdapterListener, PreviewListener, PreviewCallback,
    CCTVMainActivity.ExitListener {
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
    private ImageView activeMenuButton;
    private View menu_hor_control_panel;
    private PlaybackStateManager doorCallController;
    private FavoriteAdapter adapter;
    private ImageView favoriteBtn;
    private ChannelSource presenter;
    private Activity activity;
    private RelativeLayout menuBar1;
    private ImageView recordStatusIconVer;
    private PlayWindow playWindow;
    private RelativeLayout menuBar3;
    private LinearLayout toggleMenuBar;
    private RelativeLayout animationLayout;
    private ImageView magicalStickBtn;
    private View anchorView;
    private View screenSwitchLayout;
    private ImageView menu_audio_btn;
    private ImageView menu_talk_btn;
    /**
     * enabled means a door call is set up; active means it is already talking, and each talk path
     * checks active before enabled
     */
    private boolean isDoorCallEnabled = false;
    private boolean isDoorCallActive = false;
    private boolean activityLaunched = false;
    /**
     * passed to presenter.capture together with the selected window index
     */
    private int cameraCount = 0;
    /**
     * set only in the cloud talk path, just before the door call is hung up
     */
    private DeviceEntity cloudDevice = null;

    // hides the controls after five seconds without a touch
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // the loop stops only when running turns false; an interrupt just skips the rest of
            // that sleep and counting goes on
            while (LivePreviewFragment.this.running) {
                // the count goes up before the one-second sleep, so the hide fires about four
                // seconds after the count was last zero
                LivePreviewFragment.this.idleSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // equality, not >=, so the hide is posted once per idle stretch until idleSeconds
                // is set back below 5
                if (LivePreviewFragment.this.idleSeconds == 5) {
                    // the view change is posted to messageHandler instead of run on this worker
                    // thread
                    LivePreviewFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // touched is read when the posted runnable runs, not when it was
                            // posted, so a touch in between keeps the controls visible
                            if (!LivePreviewFragment.this.touched) {
                                // 8 is View.GONE; the fade-out animation is started after the view
                                // is hidden
                                LivePreviewFragment.this.controlsView.setVisibility(8);
                                LivePreviewFragment.this.controlsView.startAnimation(LivePreviewFragment.this.fadeOutAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    private enum WindowMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    public static enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE;
    }

    @Override
    public void onStartResult(int requestId) {
        dismissProgress();
        if (requestId != 0) {
            // this one code is shown with its own message; any other non-zero code falls back to
            // fixed message 20003, and 0 shows nothing
            if (requestId == -2147483623) {
                showToast(ErrorMessages.getMessage(requestId, this.activity));
            } else {
                showToast(ErrorMessages.getMessage(20003, this.activity));
            }
        }
    }

    @Override
    public void onStopResult(int requestId) {
        dismissProgress();
        if (requestId != 0) {
            // same rule as onStartResult, with 20004 as the fallback message
            if (requestId == -2147483623) {
                showToast(ErrorMessages.getMessage(requestId, this.activity));
            } else {
                showToast(ErrorMessages.getMessage(20004, this.activity));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // cleared on every result, whatever the request code, so another screen can be launched
        // afterwards
        activityLaunched = false;
        super.onActivityResult(requestCode, resultCode, data);
        int channelId;
        if (requestCode == 120 && resultCode != 0) {
            if (resultCode == -1) {
                // resultCode -1 is Activity.RESULT_OK, and 0 (RESULT_CANCELED) was already
                // filtered out above, so the code's only other result, 1, is handled below as a
                // multi-channel pick
                channelId = data.getIntExtra("channelId", -1);
                // cloud channel ids are offset by 1000000
                if (channelId >= 1000000) {
                    ChannelEntity channelEntity = ChannelDao.getInstance(activity,
                            AccountManager.getCurrentAccount().getUsername(3))
                            .getChannelEntityById(channelId - 1000000);
                    if (channelEntity != null) {
                        DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(),
                                AccountManager.getCurrentAccount().getUsername(3))
                                .getDeviceBySN(channelEntity.getDeviceSN());
                        // platform 2 routes to the paas play call; any other platform value uses
                        // the plain cloud play call
                        if (deviceEntity.getDevPlatform() == 2) {
                            presenter.playPaasChannel(playWindow.getSelectedWindowIndex(), channelEntity, deviceEntity);
                        } else {
                            presenter.playCloudChannel(playWindow.getSelectedWindowIndex(), channelEntity);
                        }
                    }
                } else {
                    presenter.playChannel(playWindow.getSelectedWindowIndex(), channelId);
                }
            } else if (resultCode == 1) {
                // "cloud" plays every channel of the named device; any other or missing
                // previewType is treated as a list of group ids
                String strPreviewType = data.getStringExtra("previewType");
                if (strPreviewType != null && "cloud".equals(strPreviewType)) {
                    String deviceSN = data.getStringExtra("deviceSN");
                    DeviceEntity deviceEntity = DeviceDao.getInstance(this.activity,
                            AccountManager.getCurrentAccount().getUsername(3))
                            .getDeviceBySN(deviceSN);
                    if (deviceEntity != null) {
                        List<ChannelEntity> channelEntityList = ChannelDao.getInstance(this.activity,
                                AccountManager.getCurrentAccount().getUsername(3))
                                .getChannelListBySN(deviceSN);
                        if (deviceEntity.getDevPlatform() == 2) {
                            this.presenter.playPaasChannels(channelEntityList);
                        } else {
                            this.presenter.playCloudChannels(channelEntityList);
                        }
                    }
                } else {
                    ArrayList<Integer> gIdList = data.getIntegerArrayListExtra("gIds");
                    // an enabled door call is hung up and a wait dialog shown before the groups
                    // start, so the new streams do not share the call's session
                    if (this.isDoorCallEnabled ) {
                        showProgressRes(R.string.common_msg_wait,false);
                        hangUpDoorCall(true);
                    }
                    // an open tool menu is closed and the second menu restored before the window
                    // layout changes under it
                    if (activeMenuButton != null) {
                        applyWindowState(true);
                        showSecondMenu();
                    }
                    presenter.playGroups(gIdList);
                }
            }
        } else if (requestCode == 5) {
            activityLaunched = false;
            if (resultCode == -1) {
                // the channel list is reloaded before notifyDataSetChanged, otherwise the adapter
                // would redraw the old list
                loadChannelList();
                this.adapter.notifyDataSetChanged();
                showToastRes(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == -1) {
            me.weyye.hipermission.a.a(getActivity())
                    .a("android.permission.RECORD_AUDIO", new me.weyye.hipermission.c() {
                        @Override
                        public void a() {}
                        @Override
                        public void a(String permission, int position) {}
                        @Override
                        public void b() {}
                        @Override
                        public void b(String permission, int position) {
                            showProgress(getString(R.string.common_msg_connecting), false);
                            // any running talk is stopped before a new one is opened for the
                            // picked device
                            presenter.stopTalk();
                            int talkId = data.getIntExtra("talkId", -1);
                            // talk ids share the channel offset, so 1000007 loads cloud device 7
                            // and anything below 1000000 is a local DeviceManager id
                            if (talkId >= 1000000) {
                                LogHelper.i("blue", "talk cloud", null);
                                DeviceEntity deviceById = DeviceDao.getInstance(LivePreviewFragment.this.activity, AccountManager.getCurrentAccount().getUsername(3)).getDeviceById(talkId - 1000000);
                                if (LivePreviewFragment.this.isDoorCallEnabled) {
                                    LogHelper.i("blue", "talk cloud mIsTalking true", null);
                                    if (LivePreviewFragment.this.isDoorCallActive) {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking true", null);
                                        LivePreviewFragment.this.doorCallController.setTalking(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk cloud mRTSPIsTalking false", null);
                                        // the device is kept in cloudDevice before
                                        // hangUpDoorCall(true), so it is still at hand after the
                                        // door call ends
                                        LivePreviewFragment.this.cloudDevice = deviceById;
                                        LivePreviewFragment.this.hangUpDoorCall(true);
                                    }
                                    showProgress(getString(R.string.common_msg_connecting), false);
                                    if (deviceById.getDevPlatform() == 2) {
                                        LogHelper.i("blue", "talk cloud paas true", null);
                                        if (LivePreviewFragment.this.doorCallController.supportsFeature("AudioTalk", deviceById)) {
                                            LivePreviewFragment.this.doorCallController.setTalking(false, deviceById);
                                        } else {
                                            stopTalking();
                                            showToastRes(R.string.livepreview_function_paas_not_support);
                                        }
                                    } else {
                                        LogHelper.i("blue", "talk cloud paas false", null);
                                        // the stored password is AES-decrypted with the session
                                        // key before it goes into DeviceInfo, so the talk request
                                        // carries the plain value
                                        String password = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getSession().getAesKey(), deviceById.getPassWord());
                                        DeviceInfo device = deviceById.toDevice();
                                        device.setPassword(password);
                                        PlayRequest changeChannelRequest = new PlayRequest();
                                        // channelIndex -1 with isTalk true and both preview and
                                        // playback false asks for a device-level talk stream, not
                                        // a channel stream
                                        changeChannelRequest.channelIndex = -1;
                                        changeChannelRequest.device = device;
                                        changeChannelRequest.isPreview = false;
                                        changeChannelRequest.isPlayback = false;
                                        changeChannelRequest.extra = null;
                                        changeChannelRequest.isTalk = true;
                                        StreamManager.getInstance().startTalk(changeChannelRequest);
                                    }
                                } else {
                                    LogHelper.i("blue", "talk cloud mIsTalking false", null);
                                    LivePreviewFragment.this.doorCallController.setTalking(false, deviceById);
                                }
                            } else {
                                LogHelper.i("blue", "talk normal", null);
                                DeviceManager deviceManager = DeviceManager.getInstance();
                                DeviceInfo device = deviceManager.getDevice(talkId);
                                if (LivePreviewFragment.this.isDoorCallEnabled) {
                                    LogHelper.i("blue", "talk normal mIsTalking true", null);
                                    if (LivePreviewFragment.this.isDoorCallActive){
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking true", null);
                                        LivePreviewFragment.this.doorCallController.setTalking(true, null);

                                        showProgress(getString(R.string.common_msg_connecting), false);
                                        PlayRequest changeChannelRequest = new PlayRequest();
                                        changeChannelRequest.channelIndex = -1;
                                        changeChannelRequest.device = device;
                                        changeChannelRequest.isPreview = false;
                                        changeChannelRequest.isPlayback = false;
                                        changeChannelRequest.extra = null;
                                        changeChannelRequest.isTalk = true;
                                        StreamManager.getInstance().startTalk(changeChannelRequest);
                                    } else{
                                        LogHelper.i("blue", "talk normal mRTSPIsTalking false", null);
                                        // while a door call is enabled but not yet active, the
                                        // local device talk goes through startDeviceTalk on
                                        // channel -1 instead of a PlayRequest
                                        StreamManager.getInstance().startDeviceTalk(device, -1);
                                    }
                                } else {
                                    LogHelper.i("blue", "talk normal mIsTalking false", null);
                                    PlayRequest changeChannelRequest = new PlayRequest();
                                    changeChannelRequest.channelIndex = -1;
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
        // a tap flagged by isRapidClick is dropped before anything else runs, including the
        // hide-timer reset
        boolean busy = AppUtils.isRapidClick();
        if (busy) {
            return;
        } else {
            final int viewId = v.getId();
            // every accepted tap restarts the idle countdown before its action runs, so the
            // controls stay up while in use
            resetHideTimer();
            switch (viewId) {
                case android.support.v7.appcompat.R.id.add:
                    showAddMenu();
                    break;
                case R.id.home_start:
                case R.id.menu_hor_start:
                    toggleLivePlay(v);
                    break;
                case R.id.home_favorite:
                case R.id.menu_hor_favorite:
                    showTopPopup();
                    break;
                case R.id.home_memory_switch:
                    presenter.switchMemory();
                    break;
                case R.id.rotate_mirror:
                    captureImageFromDevice(v, 9);
                    break;
                case R.id.rotate_flip:
                    captureImageFromDevice(v, 10);
                    break;
                case R.id.rotate_anit_clockwise:
                    captureImageFromDevice(v, 13);
                    break;
                case R.id.rotate_clockwise:
                    captureImageFromDevice(v, 12);
                    break;
                case R.id.rotate_180:
                    captureImageFromDevice(v, 14);
                    break;
                case R.id.rotate_reset:
                    captureImageFromDevice(v, 15);
                    break;
                case R.id.livepreview_foursplit_btn:
                    // the argument is the number of windows in the grid: 4, 9 or 16
                    changeSplitMode(4);
                    break;
                case R.id.livepreview_ninesplit_btn:
                    changeSplitMode(9);
                    break;
                case R.id.livepreview_sixteensplit_btn:
                    changeSplitMode(16);
                    break;
                case R.id.menu_split:
                    toggleBottomPanel();
                    break;
                case R.id.menu_record:
                case R.id.menu_hor_record:
                    // paas devices use toggleRecording; all others go through the key-frame
                    // variant
                    if (doorCallController.isPaasMode()) {
                        toggleRecording();
                    } else {
                        toggleRecordingWithKeyFrame();
                    }
                    break;
                case R.id.menu_stream:
                    showWindowControl(v,doorCallController.isPaasMode());
                    break;
                case R.id.menu_sound:
                case R.id.menu_hor_sound:
                    toggleAudio();
                    break;
                case R.id.menu_capture:
                case R.id.menu_hor_capture:
                    presenter.capture(cameraCount, playWindow.getSelectedWindowIndex());
                    break;
                case R.id.menu_talk:
                case R.id.menu_hor_talk:
                    me.weyye.hipermission.a.a(getActivity())
                            .a("android.permission.RECORD_AUDIO", new me.weyye.hipermission.c() {
                                @Override
                                public void a() {
                                }

                                @Override
                                public void a(String permission, int position) {
                                }

                                @Override
                                public void b() {
                                }

                                @Override
                                public void b(String permission, int position) {
                                    LogHelper.i("blue", "talk click", null);
                                    // the order matters: an active door call only switches to
                                    // talking; an enabled but inactive one connects the selected
                                    // camera; only with no door call does the paas or local talk
                                    // path run
                                    if (isDoorCallActive) {
                                        LogHelper.i("blue", "talk click mRTSPIsTalking true", null);
                                        doorCallController.setTalking(true, null);
                                    } else {
                                        LogHelper.i("blue", "talk click mRTSPIsTalking false", null);
                                        if (isDoorCallEnabled) {
                                            LogHelper.i("blue", "talk click mIsTalking true", null);
                                            connectSelectedCamera(v);
                                        } else {
                                            LogHelper.i("blue", "talk click mIsTalking false", null);
                                            if (doorCallController.isPaasMode()) {
                                                // in paas mode talk needs a stream in the selected
                                                // window and AudioTalk support; a window with no
                                                // stream does nothing and shows no message
                                                if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                                                    if (doorCallController.supportsFeature("AudioTalk", null)) {
                                                        // the running talk is stopped before the paas talk
                                                        // starts, and the camera's PSK is handed over before
                                                        // setTalking uses the device
                                                        presenter.stopTalk();
                                                        LogHelper.i("blue", "talk click paas true", null);
                                                        // the selected window's camera is cast to RTSPCamera
                                                        // here, so in paas mode that window must hold an
                                                        // RTSPCamera
                                                        RTSPCamera rtspCamera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                                                        DeviceEntity deviceEntity = DeviceDao.getInstance(activity,
                                                                AccountManager.getCurrentAccount().getUsername(3))
                                                                .getDeviceBySN(rtspCamera.getSn());
                                                        doorCallController.setPsk(rtspCamera.getPsk());
                                                        doorCallController.setTalking(false, deviceEntity);
                                                    } else {
                                                        showToastRes(R.string.livepreview_function_paas_not_support);
                                                    }
                                                }
                                            } else {
                                                LogHelper.i("blue", "talk click paas false", null);
                                                connectSelectedCamera(v);
                                            }
                                        }
                                    }
                                }
                            });
                    break;
                case R.id.menu_playback:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        onPresetClick(v);
                    }
                    break;
                case R.id.menu_fisheye:
                case R.id.menu_hor_fisheye:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        toggleFishEyeMode(v);
                    }
                    break;
                case R.id.menu_color:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        showColorPanel(v);
                    }
                    break;
                case R.id.menu_cloud:
                    if (doorCallController.isPaasMode()) {
                        // in paas mode this panel opens only for devices reporting PTZ support;
                        // other modes open it with the paas flag false
                        if (doorCallController.supportsFeature("PTZ", null)){
                            showPlaybackPanel(v,doorCallController.isPaasMode());
                        }else{
                            showToastRes(R.string.livepreview_function_paas_not_support);
                        }
                    } else {
                        showPlaybackPanel(v,false);
                    }
                    break;
                case R.id.menu_hor_cloud:
                    if (doorCallController.isPaasMode()) {
                        if (doorCallController.supportsFeature("PTZ", null)){
                            showSplitMenu(v,doorCallController.isPaasMode());
                        }else{
                            showToastRes(R.string.livepreview_function_paas_not_support);
                        }
                    } else {
                        showSplitMenu(v,false);
                    }
                    break;
                case R.id.menu_ptz_zoom:
                    activateToolButton(v, doorCallController.isPaasMode());
                    break;
                case R.id.menu_hor_ptz:
                    showHorPtzPanel(v, doorCallController.isPaasMode());
                    break;
                case R.id.menu_focus:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        selectZoomMode(v);
                    }
                    break;
                case R.id.menu_hor_focus:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        showHorFocusPanel(v);
                    }
                    break;
                case R.id.menu_hor_ptz_locate:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        togglePtzLocate();
                    }
                    break;
                case R.id.menu_rotate:
                case R.id.menu_hor_rotate:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        selectWindowMenu(v);
                    }
                    break;
                case R.id.menu_autotrack:
                case R.id.menu_hor_autotrack:
                    // paas mode resets auto-track locally; other modes log in in the background
                    // first
                    if (doorCallController.isPaasMode()) {
                        doorCallController.resetAutoTrack();
                    } else {
                        loginInBackground(v);
                    }
                    break;
                case R.id.menu_netadapt:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        // nothing opens unless the selected window is already playing a stream
                        if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                            toggleSlidingMenu(v);
                        }
                    }
                    break;
                case R.id.menu_wiper:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.rain_brush_unsupport);
                    } else {
                        showWiperPanel(v);
                    }
                    break;
                case R.id.menu_pir:
                    if (presenter.isPirAvailable()) {
                        // a second tap on the already active PIR button closes the menus instead
                        // of loading again
                        if (activeMenuButton == v) {
                            hideAllMenus();
                            showSecondMenu();
                        } else {
                            showProgress(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                            if (presenter != null){
                                // the config load runs off the UI thread; its result is posted
                                // back to messageHandler, which dismisses the progress for every
                                // outcome
                                new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        final int result = presenter.loadPirConfig();
                                        messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                // 3 opens the panel, 4 shows the not-supported
                                                // toast, 5 shows nothing, and any other value is
                                                // shown through ErrorMessages
                                                switch (result){
                                                    case 3:
                                                        showPtzPanel(v);
                                                        break;
                                                    case 4:
                                                        showToastRes(R.string.livepreview_function_paas_not_support);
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
                    showWindowModeMenu(v);
                    break;
                case R.id.menu_alarm:
                case R.id.menu_hor_alarm:
                    if (doorCallController.isPaasMode()) {
                        showToastRes(R.string.livepreview_function_paas_not_support);
                    } else {
                        showAlarmOutPanel(v);
                    }
                    break;
                case R.id.rainbrush_start:
                    startRemoteRecord(429);
                    break;
                case R.id.rainbrush_stop:
                    startRemoteRecord(430);
                    break;
                case R.id.rainbrush_once:
                    startRemoteRecord(428);
                    break;
                default:
                    break;
            }
        }
    }
}
