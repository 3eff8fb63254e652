package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.preview.cloud.PlaybackStateManager;
import com.mm.android.direct.cctv.preview.window.PreviewCallback;
import com.mm.android.direct.cctv.window.state.PlaybackAction;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceGroup;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.core.config.DeviceConfigManager;
import com.mm.logic.core.session.DeviceSessionManager;
import com.mm.logic.core.stream.StreamManager;
import com.mm.logic.core.stream.TalkResult;
import com.mm.logic.ui.device.DeviceFunctionHelper;
import com.mm.logic.ui.device.RainBrushHelper;
import com.mm.logic.ui.talk.CloudTalkHelper;
import com.mm.logic.ui.window.WindowHelper;
import com.mm.request.PlayRequest;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, CloudTalkHelper.Callback,
        WindowHelper.Callback, DeviceFunctionHelper.Callback, RainBrushHelper.Callback, DeviceConfigManager.Callback,
        StreamManager.Callback, FavoriteAdapter.Listener, PreviewCallback, PreviewListener,
        CCTVMainActivity.ExitListener {
    public static LivePreviewFragment instance = null;
    private ImageView autoTrackButton;
    private ImageView ivCloudToggle;
    private ImageView irisOpenButton;
    private ImageView irisCloseButton;
    private ImageView activeMenuButton;
    private View guideView;
    private View brushPanel;
    private int[] linkChannelNums;
    private ImageView closeAllIcon;
    private ImageView menuHorTalk;
    private ImageView focusNearIcon;
    private PlaybackStateManager doorCallController;
    private Animation animShow;
    private int captureType;
    private ImageView colorIcon;
    private ChannelSource presenter;
    private Activity mActivity;
    private RelativeLayout contentLayout;
    private PlayWindow playWindow;
    private RelativeLayout topBar;
    private LinearLayout bottomLayout;
    private RelativeLayout bottomBar2;
    private boolean isPlaybackMode = false;
    private boolean alarmBoxPushEvent = false;
    private boolean isDoorCallEnabled = false;
    private boolean isDoorCallActive = false;
    private boolean isAlarmOutActive = false;
    private boolean isPlaybackMenuOn = false;
    private boolean dragActive = false;
    private boolean isDragging = false;
    private boolean doubleClickZoomed = false;
    private int ptzSpeed = 5;
    private int lastWindowIndex = -1;
    private int lastSplitIndex = -1;
    private boolean isCloudMode = false;
    private DeviceEntity cloudDevice = null;

    // Hides the toolbar after five seconds while the timer runs
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            // The counter goes up once a second, and the hide runs only when it equals exactly 5.
            // Setting autoHideSeconds back to 0 restarts the countdown. Setting autoHideRunning to
            // false ends the loop, but an interrupt does not.
            while (LivePreviewFragment.this.autoHideRunning) {
                LivePreviewFragment.this.autoHideSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (LivePreviewFragment.this.autoHideSeconds == 5) {
                    // View changes have to run on the UI thread, so the hide is posted to the
                    // handler instead of running on this worker thread.
                    LivePreviewFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // keepToolbarShown is read when the posted task runs, not when it was
                            // posted.
                            if (!LivePreviewFragment.this.keepToolbarShown) {
                                LivePreviewFragment.this.toolbarView.setVisibility(8);
                                LivePreviewFragment.this.toolbarView.startAnimation(LivePreviewFragment.this.animHide);
                            }
                        }
                    });
                }
            }
        }
    }

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    @Override
    public void onStartTalkResult(int result, int windowIndex, int loginDeviceIndex,
                                  TalkResult msg) {
        // Results that arrive while the fragment is not visible are dropped, so the talk buttons
        // keep their previous state.
        if (false == isVisible()) {
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + result, null);
        hideWaitDialog();
        if (result == 0) {
            isDoorCallEnabled = true;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkon);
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

            // The window and login index are kept so that a later disconnect of the same split, or
            // a stop, can find the talking window.
            lastWindowIndex = windowIndex;
            lastSplitIndex = loginDeviceIndex;
        } else {
            isDoorCallEnabled = false;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);

            }
            // A result of -3 maps its error code through the general error table. Every other
            // failure uses the talk-specific table.
            if (result == -3) {
                showToast((ErrorMessages.getErrorMessage(msg.errorCode, mActivity)));
            } else {
                showToast(ErrorMessages.getTalkErrorMessage(msg.errorCode, mActivity));
            }

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        }
    }

    @Override
    public void onImageInfoResult(int result, int loginHandle, Object imageInfo) {
        if (result != 0) {
            hideWaitDialog();
            showToast((ErrorMessages
                    .getErrorMessage(result, mActivity)));
            return;
        }

        if (!(imageInfo instanceof NET_VIDEOIN_IMAGE_INFO)) {
            showToast((ErrorMessages
                    .getErrorMessage(com.mm.android.direct.gdmssphone.stanley.R.string.common_msg_dev_not_supported, mActivity)));
            return;
        }

        NET_VIDEOIN_IMAGE_INFO info = (NET_VIDEOIN_IMAGE_INFO) imageInfo;
        // Each captureType turns the current image settings into new ones before they are written
        // back. 9 toggles mirror and 10 toggles flip. 12 sets nRotate90 to 1 from 0, and to 0 from
        // 1 or 2. 13 sets it to 2 from 0, and to 0 from 1 or 2. 14 inverts both mirror and flip,
        // and 15 resets all three.
        switch (captureType) {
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
                }
                break;
            case 13:
                if (1 == info.nRotate90) {
                    info.nRotate90 = 0;
                } else if (info.nRotate90 == 0) {
                    info.nRotate90 = 2;
                } else {
                    info.nRotate90 = 0;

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
        int dest = playWindow.getSelectedWindowIndex();
        // The selected window must hold a DirectBaseCamera whose loginParam.deviceID is numeric;
        // any other camera type fails the cast and a non-numeric id makes parseInt throw.
        int deviceId = Integer.parseInt(((DirectBaseCamera) playWindow.getCamera(dest)).loginParam.deviceID);
        DeviceInfo mDeviceInfo;
        // ids from 1000000 on are cloud devices stored in the local database
        if (deviceId >= 1000000) {
            DeviceEntity dev = DeviceDao.getInstance(mActivity, AccountManager.getUserManager().getUsername(3)).getDeviceById(deviceId - 1000000);
            String pwd = Easy4IpComponentApi.instance()
                    .AesDecrypt256(AccountManager.getCloudManager().getEncryptKey(), dev.getPassWord());
            mDeviceInfo = dev.toDevice();
            mDeviceInfo.setPassword(pwd);
        } else {
            mDeviceInfo = DeviceManager.getInstance().getDevice(deviceId);
        }

        // The listener is set before setConfig so that the config result is delivered to this
        // fragment.
        DeviceConfigManager.getInstance().setListener(this);
        DeviceConfigManager.getInstance().setConfig(mDeviceInfo, loginHandle, 1302, info);
    }

    @Override
    public void onBundleEvent(int action, Bundle bundle) {
        sendBundleMessage(action, bundle);
    }

    @Override
    public void onPtzZoom(int index, IWindowListener.ZoomType type) {
        // While the door-call controller is active, zoom goes to it and no PTZ command is sent.
        if (doorCallController.isActive()) {
            doorCallController.zoom(type, false, false);
        } else if (type == IWindowListener.ZoomType.ZOOM_IN) {
            // ptzSpeed is narrowed to a byte, and its default is 5.
            presenter.controlPtz(index, 5, (byte) 0, (byte) ptzSpeed);
        } else if (type == IWindowListener.ZoomType.ZOOM_OUT) {
            presenter.controlPtz(index, 4, (byte) 0, (byte) ptzSpeed);
        }
    }

    @Override
    public void onRainBrushQueryResult(int result, Object value, View view) {
        hideWaitDialog();
        if (result == 0 && value instanceof Boolean) {
            if ((Boolean) value) {
                applyWindowState(true);
                activeMenuButton = (ImageView) view;
                view.setSelected(true);
                brushPanel.setVisibility(0);
                brushPanel.startAnimation(animShow);
            } else {
                showMessage(R.string.rain_brush_unsupport);
            }
        } else {
            showToast(ErrorMessages.getErrorMessage(result, mActivity));
        }
    }

    @Override
    public void onFunctionControlResult(int windowIndex, boolean isSuccess, int retMsg) {
        if (!isSuccess) {
            showMessage(retMsg);
        }
    }

    @Override
    public void onTalkTimeout(long idletime) {
        // The timeout callback may arrive off the UI thread, so the hang-up runs through
        // runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDoorCallEnabled) {
                    showWaitMessage(com.mm.android.direct.gdmssphone.stanley.R.string.common_msg_wait, false);
                    hangUpDoorCall(false);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onDevicesChanged(DeviceGroup group) {
        // An empty group changes nothing. A non-empty group first hangs up any talk and closes the
        // open second-level menu.
        if (group.getDeviceIds().size() > 0) {
            if (isDoorCallEnabled) {
                showWaitMessage(R.string.common_msg_wait, false);
                hangUpDoorCall(true);
            }
            if (activeMenuButton != null) {
                applyWindowState(true);
                showSecondMenu();
            }
            String key = AccountManager.getCloudManager().getEncryptKey();
            List deviceIds = new ArrayList<>();
            for (int i = 0; i < group.getDeviceIds().size(); i++) {
                // cloud devices are only kept while a key is available
                if (((Integer) group.getDeviceIds().get(i)).intValue() >= 1000000) {
                    if (!TextUtils.isEmpty(key)) {
                        deviceIds.add(group.getDeviceIds().get(i));
                    }
                } else {
                    deviceIds.add(group.getDeviceIds().get(i));
                }
            }
            presenter.updateDevices(deviceIds);
        }
    }

    @Override
    public void onPtzDirection(IWindowListener.Direction direction) {
        int index = playWindow.getSelectedWindowIndex();
        playWindow.notifyPTZEvent(index, direction);

        // The window always gets the PTZ event. Camera PTZ is only sent when the door-call
        // controller is inactive.
        if (!doorCallController.isActive()) {
            controlPtzDirection(direction, false);
        }
    }

    @Override
    public void onShowMessage(String content) {
        showToast(content);
    }

    @Override
    public void onDisconnect(String devIp, int errorID, final int splitIndex) {
        LogHelper.i("blue", "onDisConnectdevIp:" + devIp, null);

        // UI teardown runs on the UI thread. Talk is hung up only when it belongs to the split
        // that disconnected.
        mActivity.runOnUiThread(new Runnable() {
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
                presenter.onDeviceDisconnected(splitIndex, mActivity);
                DeviceSessionManager.getInstance().update(splitIndex);
            }
        });
    }

    @Override
    public void onRtspTalkResult(String result, int winIdx, String devSn) {
        LogHelper.i("blue", "rtsp talk result_var1: " + result + "var2: " + winIdx, null);
        hideWaitDialog();
        if (result.equals("1")) {
            isDoorCallEnabled = true;
            isDoorCallActive = true;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkon);
            menuHorTalk.setSelected(true);
            PlaybackFlag pptzControl = presenter.getToolbarFlag(winIdx);
            if (pptzControl != null) {
                pptzControl.setTalking(true);
                playWindow.startToolbarBtnFlash(winIdx, 1, IWindowComponent.FlashMode.Normal);

            }

            lastWindowIndex = winIdx;
            DeviceEntity devInfo = DeviceDao.getInstance(mActivity, AccountManager.getUserManager().getUsername(3)).getDeviceBySN(
                    devSn);
            // The database id gets the same 1000000 offset that cloud device ids carry elsewhere,
            // so id 7 is stored as 1000007. onDisconnect compares lastSplitIndex with its
            // splitIndex.
            lastSplitIndex = devInfo.getId() + 1000000;
        } else if (result.equals("-1")) {
            isDoorCallEnabled = false;
            isDoorCallActive = false;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);
            }
            // On the failure result, a winIdx of 7 selects the password-error message instead of
            // the generic talk failure.
            if (winIdx == 7) {
                showMessage(R.string.door_paas_talk_pwd_error);
            } else {
                showMessage(R.string.preview_talk_failed);
            }

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        } else {
            isDoorCallEnabled = false;
            isDoorCallActive = false;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
            menuHorTalk.setSelected(false);

            if (lastWindowIndex != -1) {
                playWindow.stopToolbarBtnFlash(lastWindowIndex,
                        1, IWindowComponent.FlashMode.Normal);
            }
            showMessage(R.string.preview_talk_failed);

            lastWindowIndex = -1;
            lastSplitIndex = -1;
        }
    }

    @Override
    public void onSoundChanged(boolean isOpen) {
        if (isOpen) {
            irisOpenButton.setImageResource(R.drawable.menu_first_soundon);
            focusNearIcon.setSelected(true);
        } else {
            irisOpenButton.setImageResource(R.drawable.menu_first_soundoff);
            focusNearIcon.setSelected(false);
        }
    }

    @Override
    public void onFunctionResult(boolean isSuccess, int retMsg) {
        if (!isSuccess) {
            showMessage(retMsg);
        }
    }

    @Override
    public void onControlResult(boolean isSupport, int result, int errorId,
                                boolean isFromRainbrush, int value, int windowpos) {
        hideWaitDialog();
        if (mActivity == null || mActivity.isFinishing() || !isVisible()) {
            return;
        }
        if (isSupport) {
            // A supported function reports success as 20000, while the unsupported path reports
            // success as 0.
            if (result == 20000) {
                showMessage(com.mm.android.direct.gdmssphone.stanley.R.string.rain_brush_control_success);
            } else {
                showMessage(com.mm.android.direct.gdmssphone.stanley.R.string.device_function_control_failed);
            }
        } else {
            if (result == 0) {
                showMessage(com.mm.android.direct.gdmssphone.stanley.R.string.rain_brush_control_success);
            } else {
                showMessage(com.mm.android.direct.gdmssphone.stanley.R.string.device_function_control_failed);
            }
        }
    }

    @Override
    public boolean onWindowDoubleClick(int index, int splitMode) {
        boolean handled = true;
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + index + ",type:" + splitMode, null);
        doubleClickZoomed = true;
        // A zoomed-in window is reset to scale 1 and the double click is consumed.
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
            // Returning false leaves the double click to the window's default handling.
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onPtzTouch(int windowIndex, IWindowListener.Direction direction) {
        // Returning true blocks the PTZ gesture in playback, drag and alarm-push states.
        return isPlaybackMenuOn || dragActive || isDragging || isPlaybackMode || alarmBoxPushEvent;
    }

    public boolean readDeviceConfig(String command, Object obj, long handle, int channel, int bufferSize) {
        Integer retLen = new Integer(0);
        char[] szOutBuffer = new char[bufferSize];
        // The fetch waits up to 10000 ms. If it fails, parsing is skipped and false is returned.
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
        // Cloud (RTSP) windows need both the device and the channel rows. If either is missing,
        // the reconnect is dropped without a message.
        if (playWindow.getCamera(index) instanceof RTSPCamera) {
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(index);
            DeviceEntity dev = DeviceDao.getInstance(mActivity, AccountManager.getUserManager().getUsername(3)).getDeviceBySN(camera.getSn());
            if (dev == null) {
                return;
            }
            ChannelEntity channel = ChannelDao.getInstance(mActivity, AccountManager.getUserManager().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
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
            // A direct device has its session refreshed before the async replay.
            DeviceSessionManager.getInstance().update(Integer.parseInt(baseCamera.loginParam.deviceID));
            playWindow.playAsync(index);
        }
    }

    @Override
    public void onWindowMoved(int sourceIndex, int destinationIndex) {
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
        // The hang-up and the message are delayed by one second after the failure report.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hangUpDoorCall(false);
                showMessage(R.string.preview_talk_failed);
            }
        }, 1000L);
    }

    @Override
    public void onPtzRelease(IWindowListener.Direction direction) {
        if (doorCallController.isActive()) {
            doorCallController.move(direction, false);
        } else {
            controlPtzDirection(direction, true);
        }
    }

    @Override
    public void onConfigResult(final boolean value, final int pos) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToolbarVisibility(value, pos);
                hideWaitDialog();
            }
        });
    }

    @Override
    public void onBackExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);
        // Playback is stopped before windows are closed, and windows are closed before the
        // presenter is released. Clearing the static instance then drops this fragment's global
        // reference.
        presenter.stopPlayAll();
        presenter.closeAll();
        presenter.release();
        mActivity.getWindow().clearFlags(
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
        showWaitMessage(com.mm.android.direct.gdmssphone.stanley.R.string.common_msg_wait, false);
    }

    @Override
    public void onWindowMaximize(final int errorId) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // A value of 1 maximizes window 0. Any other value is treated as a split mode.
                if (errorId == 1) {
                    doubleClickZoomed = true;
                    playWindow.maximizeWindow(0);
                } else {
                    changeSplitMode(errorId);
                }
            }
        });
    }

    /**
     * Refreshes the windows of one page. For example, pageSize 4 and pageIndex 2 cover positions 8
     * to 11, and each position is mapped to its window index.
     */
    public void refreshPageWindows(int pageSize, int pageIndex) {
        int start = pageSize * pageIndex;
        int end = (pageIndex + 1) * pageSize;

        presenter.clearSelection(playWindow.getSelectedWindowIndex());

        for (int i = start; i < end; i++) {
            int winIdx = playWindow.getWinIndex(i);
            if (playWindow.getCamera(winIdx) == null) {
                // When link channels are set, an empty window gets the NONE action instead of the
                // empty view.
                if (linkChannelNums != null && linkChannelNums.length > 0) {
                    presenter.setWindowAction(PlaybackAction.NONE, winIdx, null);
                } else {
                    presenter.showWindowEmpty(winIdx);
                }
            } else {
                int status = playWindow.getPlayerStatus(winIdx);
                // Player status 0 shows stopped, 1 shows playing or locked, 3 shows paused and 4
                // shows playing. Any other status shows the window as empty.
                switch (status) {
                    case 0:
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
                    case 4:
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
        hideWaitDialog();
    }

    @Override
    public void onWindowIndexChanged(int index) {
    }

    @Override
    public void onTalkReset() {
        hideWaitDialog();

        lastWindowIndex = -1;
        lastSplitIndex = -1;

        isDoorCallActive = false;
        isDoorCallEnabled = false;
        irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
        menuHorTalk.setSelected(false);

        // Resetting talk also closes an alarm output that was opened with it.
        if (isAlarmOutActive) {
            presenter.closeAlarmOut(playWindow.getSelectedWindowIndex());
            isAlarmOutActive = false;
        }
    }

    @Override
    public void onFaqClick(int pos) {
        String tags = (String) ((CellWindow) playWindow.getWindow(pos)).getTag();
        LogHelper.i("info", "tag=" + tags, null);
        // The error code is the last "&&" segment of the window tag, so "a&&b&&12" opens the FAQ
        // with code 12. The tag must be a non-null String ending in an integer.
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
            // Only RTSP (cloud) cameras open the password dialog. Other cameras ignore the lock
            // click.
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
        hideWaitDialog();
        if (result == 0) {
            showMessage(R.string.rain_brush_control_success);
        } else {
            showToast(ErrorMessages.getErrorMessage(result, mActivity));
        }
    }

    @Override
    public void onStopTalkResult(int result) {
        if (false == isVisible()) {
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + result, null);
        hideWaitDialog();
        if (result == 0) {
            isDoorCallEnabled = false;
            irisCloseButton.setImageResource(R.drawable.menu_first_talkoff);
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

            if (isAlarmOutActive) {
                presenter.closeAlarmOut(playWindow.getSelectedWindowIndex());
                isAlarmOutActive = false;
            }

            // A cloud device left pending when this talk stopped gets its talk started now. It is
            // cleared afterwards, so the pending talk starts only once.
            if (cloudDevice != null) {
                showToast(getString(R.string.common_msg_connecting), false);
                // Platform 2 talks through the door-call controller. Other cloud devices go
                // through StreamManager with a decrypted password.
                if (cloudDevice.getDevPlatform() == 2) {
                    LogHelper.i("blue", "talk cloud paas true", null);

                    doorCallController.startTalk(false, cloudDevice);
                } else {
                    LogHelper.i("blue", "talk cloud paas false", null);

                    String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getCloudManager().getEncryptKey(), cloudDevice.getPassWord());
                    DeviceInfo deviceInfo = cloudDevice.toDevice();
                    deviceInfo.setPassword(pwd);
                    PlayRequest request = new PlayRequest();
                    // A window index of -1 makes onStartTalkResult take its no-window branch,
                    // which only stops the previous window's flash.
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
}
