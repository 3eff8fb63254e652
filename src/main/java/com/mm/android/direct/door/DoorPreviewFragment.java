/*
 * Shows a live door-station preview in one play window and lets the user talk, unlock, take
 * snapshots, record, toggle sound and switch streams, in both portrait and landscape layouts.
 * Clicks and lifecycle events go to DoorPreviewController for direct devices and to
 * PaasTalkManager when the window holds an RTSPCamera. Results come back through the session,
 * stream, state-query and talk callbacks that this class implements, and those callbacks update
 * the icons and menus. The fields talkActive, isAudioOn, mediaKey and talkDeviceId hold the
 * current talk, and isPortrait and controlsVisible hold the layout state. onCreate must build the
 * controller before onCreateView, and initViews must bind every view before any handler or
 * callback touches them.
 */
package com.mm.android.direct.door;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Component.Login.LoginManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdDialogFragment;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.door.eventmassage.EventMessage;
import com.mm.android.direct.door.eventmassage.EventMessageManager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.utils.EncryptUtils;
import com.mm.core.media.session.DeviceSessionListener;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.module.common.stream.StreamManager;
import com.mm.logic.core.stream.TalkResult;
import com.mm.logic.ui.talk.CloudTalkHelper;
import com.mm.core.task.DeviceStateQueryTask;
import com.mm.model.Channel;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.device.DoorDevice;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with DeviceSessionManager and StreamManager in initPlayWindow and removes both
 * in onDestroy. The same object is also the click listener for every menu button and the callback
 * for the controller, the state-query task and PaasTalkManager.
 */
public class DoorPreviewFragment extends BaseFragment implements View.OnClickListener,
        DeviceSessionListener, StreamManager.Listener, DeviceStateQueryTask.Callback,
        CCTVMainActivity.KeyDownHandler, DoorPreviewCallback, CloudTalkHelper.Callback {

    private RelativeLayout rootLayout;
    private RelativeLayout functionLayout;
    private RelativeLayout menuContainerLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout landMenuLayout;
    private RelativeLayout landscapeLayout;
    private RelativeLayout controlLayout;
    private View playWindowParent;
    private View rootView;
    private PlayWindow playWindow;

    private ImageView soundButton;
    private ImageView landSoundButton;
    private ImageView streamButton;
    private ImageView landStreamButton;
    private RelativeLayout titleHintLayout;
    private TextView deviceTitleText;
    private ImageView recordIcon;
    private ImageView closeDeviceIcon;

    private View titleView;
    private ImageView titleLeftImage;
    private ImageView titleRightImage;
    private TextView titleCenterText;

    private ImageView talkButton;
    private ImageView landTalkButton;

    private View openMenuView;
    private View landOpenMenuView;
    private TextView unlockNumText;
    private TextView landUnlockNumText;
    /**
     * Popup shown over the play window while a window is dragged. Its content view's selected flag
     * marks that releasing the drag should close the device, and that flag is cleared every time
     * the popup is dismissed.
     */
    private PopupWindow deleteWindow;
    /**
     * Set only in onViewCreated from a pushed event message. Its device type decides whether a
     * talk click may proceed and whether talk results reset the menu.
     */
    private DoorDevice previewDevice;
    /**
     * Set by playDeviceById, even to null. toggleRecord uses it to log in and request a key frame
     * before recording starts.
     */
    private DoorDevice recordDevice;
    private DoorPreviewController previewController;
    /**
     * isAudioOn and mediaKey are passed unchanged into every startTalk and switchTalk call, and
     * are reset to false and null whenever a talk stops or fails.
     */
    boolean isAudioOn = false;
    boolean isPortrait = true;
    /**
     * Read through isTalking(). It is written inside the UI-thread runnable of updateTalkIcons and
     * directly by onRtspTalkResult.
     */
    boolean talkActive = false;
    private String mediaKey;
    boolean controlsVisible = true;
    /**
     * Lets onStart skip the resume steps on the first start, because onCreateView and
     * onViewCreated already start playback then.
     */
    private boolean isFirstStart = true;
    private Animation slideInAnimation;
    /**
     * Holds -1 when no talk is active. Otherwise it holds the device id reported by
     * onStartTalkResult, which onDeviceDisconnected compares against.
     */
    private int talkDeviceId = -1;
    private boolean isControlsLocked = false;
    private DeviceEntity pushDevice;
    /**
     * isAlarmBoxPush and isPushAlarmBox come from the fragment arguments. Either one stops the
     * activity title bar from being shown or hidden and blocks the delete popup.
     */
    private boolean isAlarmBoxPush;
    private boolean isPushAlarmBox;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. It runs posted runnables and the record-indicator messages.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only EVENT_RECORDING is handled. Any other message code is ignored.
            switch (message.what) {
                case DoorPreviewController.EVENT_RECORDING:
                    // blink the record indicator while recording
                    if (recordIcon.getVisibility() == View.GONE) {
                        recordIcon.setVisibility(View.VISIBLE);
                    } else {
                        recordIcon.setVisibility(View.GONE);
                    }
                    // Each message flips the icon between shown and gone. Once the controller
                    // reports that window 0 is no longer recording, the icon is forced off so it
                    // cannot stay visible after recording ends.
                    if (!previewController.isRecording(0)) {
                        recordIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets device rotation choose the orientation. The layout switch itself happens in
        // onConfigurationChanged.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The controller must exist before onCreateView, because init, initViews and the argument
        // handling all call into it.
        previewController = new DoorPreviewController();
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Static door-mode flag, set before the layout that holds the PlayWindow is inflated.
        PlayWindow.isDoorMode = true;
        rootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        // Initialised before initViews, because initViews passes the alarm-box flags to the
        // controller and updateOrientationLayout passes it the orientation.
        previewController.init(this, rootView, this);
        initViews(rootView);
        updateOrientationLayout();
        // Reads the layout-param heights, so it needs playWindowParent, functionLayout and
        // menuContainerLayout, which initViews has already bound.
        adjustMenuLayoutHeight(rootView);
        Bundle args = getArguments();
        if(args != null) {
            // Alarm-box pushes read the id under "DeviceID" with a default of 0. The other push
            // key uses "deviceId" with a default of -1, which playDeviceById ignores. If both
            // flags are set, both lookups run in turn.
            if(args.getBoolean("isAlarmBoxPushEvent", false)) {
                LogHelper.i("blue_door_play", "onCreateView", null);
                playDeviceById(args.getInt("DeviceID"));
            }
            if(args.getBoolean( "isPushAlarmBox", false)){
                LogHelper.i("blue_door_play", "onCreateView_else", null);
                playDeviceById(args.getInt("deviceId" , -1));
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Preview is closed and the controller detached before it is stopped and released. The
        // session and talk listeners are removed last.
        previewController.closePreview();
        // The cast picks the setFragment overload so the controller drops its reference to this
        // fragment before it is stopped and released.
        previewController.setFragment((DoorPreviewFragment) null);
        previewController.stopPlay();
        previewController.release();
        DeviceSessionManager.getInstance().removeListener(this);
        StreamManager.getInstance().removeResultCallbackListener(this);
        super.onDestroy();
    }

    /**
     * Chooses where the device to preview comes from. A message push is looked up by serial number
     * and played at once. A "cloud" preview is looked up by serial inside a posted runnable.
     * Otherwise "gIds" is read first as a single device id and then as a list of channel ids. For
     * example, an int gIds of 5 plays device 5. If gIds was stored as a list, getInt returns the
     * default -1, and the list branch uses its first entry as a channel id.
     */
    private void openPreviewFromArgs(Bundle extras) {
        if (extras.getBoolean("isMsgIntentPush", false)) {
            previewController.setMessagePush(true);
            String devSN = extras.getString("deviceSN");
            String curname = AccountManager.getInstance().getUsername(3);
            DeviceEntity device = DeviceDao.getInstance(getActivity(), curname).getDeviceBySN(devSN);
            if (device != null) {
                playDevice(device, false);
            }
        } else {
            String previewType = extras.getString("previewType");
            if (previewType != null && previewType.equals("cloud")) {
                final String devSN = extras.getString("deviceSN");
                // Posted to uiHandler, so the lookup and playDevice run on a later turn of the
                // handler's looper rather than inside onViewCreated.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String curname = AccountManager.getInstance().getUsername(3);
                        DeviceEntity device = DeviceDao.getInstance(getActivity(), curname).getDeviceBySN(devSN);
                        if (device != null) {
                            playDevice(device, false);
                        }
                    }
                });

            } else {
                int gid = extras.getInt("gIds",-1);
                if(gid != -1){
                    playDeviceById(gid);
                }else {
                    // Only the first channel id in the list is used. The device that owns that
                    // channel is played.
                    ArrayList<Integer> deviceIds = extras.getIntegerArrayList("gIds");
                    if (deviceIds != null) {
                        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(deviceIds.get(0));
                        if (deviceInfo != null) {
                            playDeviceById(deviceInfo.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Also clears the selected flag on the popup's content, so the next drag starts unselected.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }


    /**
     * Wires the portrait two-lock submenu. open1 confirms an unlock of door index 0 and open2 of
     * door index 1, and both go through the same confirmation dialog.
     */
    private void initOpenMenu(View rootView) {
        openMenuView = rootView.findViewById(R.id.menu_second_open);
        ImageView open1 = (ImageView) openMenuView.findViewById(R.id.open1);
        ImageView open2 = (ImageView) openMenuView.findViewById(R.id.open2);
        open1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnlock(0);
            }
        });
        open2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnlock(1);
            }
        });
    }

    /**
     * The landscape twin of initOpenMenu. It finds the same open1/open2 ids inside the landscape
     * submenu and maps them to door indexes 0 and 1.
     */
    private void initLandOpenMenu(View rootView) {
        landOpenMenuView = rootView.findViewById(R.id.menu_second_open_landscape);
        ImageView open1 = (ImageView) landOpenMenuView.findViewById(R.id.open1);
        ImageView open2 = (ImageView) landOpenMenuView.findViewById(R.id.open2);
        open1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnlock(0);
            }
        });
        open2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnlock(1);
            }
        });
    }

    /**
     * Gives the menu area the screen height left below the play window and the function bar.
     */
    private void adjustMenuLayoutHeight(View rootView) {
        int playWindowHeight = playWindowParent.getLayoutParams().height;
        int functionLayoutHeight = functionLayout.getLayoutParams().height;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();
        // For example, a 1920 px display with an 800 px play window and a 200 px function bar
        // gives 1920 - 800 - 200 - 200 = 720 px for the menu container.
        int menuLayoutHeight = height - playWindowHeight - functionLayoutHeight - 200;
        RelativeLayout.LayoutParams menuContainerLayoutParam = (RelativeLayout.LayoutParams) menuContainerLayout.getLayoutParams();
        menuContainerLayoutParam.height = menuLayoutHeight;
        menuContainerLayout.setLayoutParams(menuContainerLayoutParam);
    }

    /**
     * Binds the layout containers and the PlayWindow, registers this fragment for session and
     * stream callbacks, and sets up PaasTalkManager with the play window and this fragment as its
     * callback. onDestroy removes the two listener registrations.
     */
    public void initPlayWindow(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        playWindowParent = rootView.findViewById(R.id.playwindow_parent);
        functionLayout = (RelativeLayout) rootView.findViewById(R.id.parent_fuction_layout);
        menuContainerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_menu_layout);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        landMenuLayout = (RelativeLayout) rootView.findViewById(R.id.preview32_land_menu);
        landscapeLayout = (RelativeLayout) rootView.findViewById(R.id.door_landscapte_layout);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.door_preview_control_layout);
        playWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
        DeviceSessionManager.getInstance().addListener(this);
        StreamManager.getInstance().addResultCallbackListener(this);
        rootLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background while the portrait menu is hidden brings it back.
                // hideMenu runs first so that the unlock submenu is closed as well.
                if (menuLayout.getVisibility() != android.view.View.VISIBLE) {
                    hideMenu();
                    showMenu();
                }
            }
        });
        landscapeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour in landscape, using the landscape menu and its unlock submenu.
                if (landMenuLayout.getVisibility() != android.view.View.VISIBLE) {
                    hideLandMenu();
                    showLandMenu();
                }
            }
        });
        PaasTalkManager.getInstance().init(getActivity(), playWindow, this);
    }

    /**
     * Devices with platform value 2 are played through playPaasDevice, and all others through
     * playCloudDevice. Then the stream icon and the title are updated. With needRestoreMenu, the
     * menu is reset, the sound buttons are unselected, and any active talk gets switchTalk(true).
     * That is the same call onStop makes for an active talk.
     */
    public void playDevice(DeviceEntity device, boolean needRestoreMenu) {
        if(device.getDevPlatform() == 2){
            previewController.playPaasDevice(device);
        }else{
            previewController.playCloudDevice(device);
        }
        updateStreamIcons(device.getPreviewType());
        deviceTitleText.setText(device.getDeviceName());
        showTitleHint();
        if (needRestoreMenu) {
            resetMenuVisibility();
            soundButton.setSelected(false);
            landSoundButton.setSelected(false);
            if (isTalking()) {
                startTalking();
                previewController.updateAudioState();
            }
            if (PaasTalkManager.getInstance().isTalking()) {
                LogHelper.i("blue", "play before is mRTSPIsTalking", null);
                // Runs separately from the direct-talk branch, because a PaaS talk is tracked by
                // PaasTalkManager and not by talkActive.
                PaasTalkManager.getInstance().switchTalk(true, null);
            }
        }
    }

    /**
     * The wait dialog is not cancelable. It stays up until onOpenDoorResult dismisses it.
     * whichSecondLevelDoor is 0 or 1, as chosen in the unlock menus.
     */
    public void sendUnlockCommand(final DoorDevice device, final int whichSecondLevelDoor) {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        this.previewController.openDoor(device, whichSecondLevelDoor);
    }


    /**
     * A true result only tells the controller that recording started. On a false result, errorCode
     * 0 shows the record-finished text and any other code shows the storage-full text. For
     * example, onRecordStop(0, 5) stops the indicator and shows the storage-full toast.
     */
    public void handleRecordResult(boolean result, int fileType, int errorCode) {
        if (result) {
            previewController.onRecordStarted();
        } else {
            String recordFinished = getString(R.string.pb_record_finish);
            String message = (errorCode == 0) ? recordFinished : getString(R.string.common_msg_sdcard_full);
            previewController.onRecordStopped();
            recordIcon.setVisibility(View.GONE);
            showToast(message);
        }
    }

    /**
     * The work runs on the UI thread, so talkActive and isTalking() change only once the runnable
     * executes. talkActive is written before the null check, so it is updated even when the
     * buttons are not bound yet. That happens in bindPortraitTalkControls, which calls this while
     * landTalkButton is still null.
     */
    public void updateTalkIcons(final boolean active) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                talkActive = active;
                if (talkButton == null || landTalkButton == null) {
                    return;
                }
                if (talkActive) {
                    talkButton.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                    landTalkButton.setImageResource(R.drawable.door_horizontal_softkey_call_h);
                } else {
                    talkButton.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                    landTalkButton.setImageResource(R.drawable.door_horizontal_softkey_call_n);
                }
            }
        });

    }

    /**
     * Opens the device list with request code 120. For "multiopen", the channel now in window 0 is
     * passed as "openChannels". A cloud channel is sent as its database id plus 1000000, and
     * onActivityResult uses the same offset to tell the two kinds apart.
     */
    public void openDeviceListPage(String type) {
        Intent intent = new Intent();
        if ("multiopen".equals(type)) {
            // When window 0 is empty, getCamera(0) fails the instanceof test and the direct branch
            // runs, where the null check stops it.
            if (this.playWindow.getCamera(0) instanceof RTSPCamera) {
                RTSPCamera camera = (RTSPCamera) this.playWindow.getCamera(0);
                if (camera != null) {
                    String curName = AccountManager.getInstance().getUsername(3);
                    ChannelEntity channel = ChannelDao.getInstance(getActivity(), curName).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                    if (channel != null) {
                        ArrayList<Integer> openChannels = new ArrayList<>();
                        // cloud channel ids are offset by 1000000
                        openChannels.add(channel.getId() + 1000000);
                        intent.putIntegerArrayListExtra("openChannels", openChannels);
                    }
                }
            } else {
                DirectBaseCamera camera = (DirectBaseCamera) this.playWindow.getCamera(0);
                if (camera != null) {
                    int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                    // Door devices are handled as single-channel devices. If channel 0 is missing,
                    // one named "channel1" is created and then looked up again.
                    Channel channel = ChannelManager.getInstance().getChannel(deviceId, 0);
                    if (channel == null) {
                        ChannelManager.getInstance().addChannels(deviceId, new String[]{"channel1"});
                        channel = ChannelManager.getInstance().getChannel(deviceId, 0);
                    }
                    if (channel != null) {
                        ArrayList<Integer> openChannels = new ArrayList<>();
                        openChannels.add(channel.getId());
                        intent.putIntegerArrayListExtra("openChannels", openChannels);
                    }
                }
            }
        }
        intent.putExtra("type", type);
        intent.setClass(getActivity(), DoorDeviceListActivity.class);
        startActivityForResult(intent, 120);
    }

    /**
     * Adding a window opens the list in "singleopen" mode, with no open-channel extra.
     */
    @Override
    public void onAddWindowClick(int window) {
        this.openDeviceListPage("singleopen");
    }

    /**
     * Chooses the device to unlock. During a talk it is the device StreamManager reports as the
     * talk device. Otherwise it is the direct device in window 0, if window 0 is playing. With no
     * device, the method returns without any message. The result is cast to DoorDevice, and the
     * unlock is sent only after the user confirms in a dialog that cannot be cancelled by tapping
     * outside.
     */
    public void confirmUnlock(final int whichSecondLevelDoor) {
        DeviceInfo device = null;
        if (talkActive) {
            device = DeviceManager.getInstance().getDeviceById(StreamManager.getInstance().getTalkDeviceId());
        } else if (previewController.isPlaying(0)) {
            device = getDeviceForWindow(0);
        }
        if (device == null) {
            return;
        }
        final DoorDevice finalDevice = (DoorDevice) device;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.door_open_makesure)
                .setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendUnlockCommand(finalDevice, whichSecondLevelDoor);
                            }
                        }).setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Needs window 0 to be playing and storage to pass checkStorage. Only a return of -1 shows a
     * failure toast. Other codes are silent.
     */
    public void takeSnapshot() {
        if (previewController.isPlaying(0) && checkStorage()) {
            int errorCode = previewController.snapshot(0);
            if (errorCode == -1) {
                showToast(R.string.preview_snapshot_failed);
            }
        }
    }


    /**
     * Ignores -1. Before the new device plays, the menu is reset, any direct and PaaS talk gets
     * switchTalk(true), and the sound buttons are unselected. The state query runs in the
     * background and reports in onQueryStateResult, which decides whether the second-lock count is
     * shown. Preview then starts with stream type 3, which shows the smooth-stream icons.
     */
    public void playDeviceById(int deviceId) {
        if (deviceId != -1) {
            resetMenuVisibility();
            if (isTalking()) {
                startTalking();
                previewController.updateAudioState();
            }
            soundButton.setSelected(false);
            landSoundButton.setSelected(false);
            DoorDevice device = (DoorDevice) DeviceManager.getInstance().getDeviceById(deviceId);
            recordDevice = device;
            if (device != null) {
                // Runs the lock-state query as a task and returns to onQueryStateResult, which
                // shows or hides the unlock count.
                new DeviceStateQueryTask(device, this).execute(new String[0]);
                updateStreamIcons(3);
                previewController.play(deviceId, 3);
                deviceTitleText.setText(device.getDeviceName());
                showTitleHint();
            }
        }
    }


    /**
     * Works only during a direct talk. A selected sound button marks audio as closed. If audio is
     * open it is closed and the buttons are selected. If not, updateAudioState is called and the
     * buttons are unselected.
     */
    public void toggleSound() {
        if (isTalking()) {
            if (previewController.isAudioOpen()) {
                previewController.closeAudio();
                soundButton.setSelected(true);
                landSoundButton.setSelected(true);
            } else {
                previewController.updateAudioState();
                soundButton.setSelected(false);
                landSoundButton.setSelected(false);
            }
        }
    }

    /**
     * PaaS counterpart of toggleSound. It uses PaasTalkManager's talking and sound state, with the
     * same selected-means-muted convention for the buttons.
     */
    public void toggleRtspSound() {
        if (PaasTalkManager.getInstance().isTalking()) {
            if (PaasTalkManager.getInstance().isSoundOn()) {
                PaasTalkManager.getInstance().closeSound();
                soundButton.setSelected(true);
                landSoundButton.setSelected(true);
            } else {
                PaasTalkManager.getInstance().openSound();
                soundButton.setSelected(false);
                landSoundButton.setSelected(false);
            }
        }
    }

    public void switchStreamType() {
        if (previewController.isPlaying(0)) {
            previewController.switchStream();
        }
    }

    /**
     * Toggles recording on window 0. Before a start on a direct camera with a known recordDevice,
     * it logs in through DeviceSessionManager, asks the SDK for a key frame on the camera's
     * channel, and releases that login. The start is reported as successful straight away, so the
     * controller is told that recording began without waiting for a callback.
     */
    public void toggleRecord() {
        if (previewController.isPlaying(0) && checkStorage()) {
            if (previewController.isRecording(0)) {
                previewController.stopRecord(0);
            } else {
                if (!(playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera)) {
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                    if (recordDevice != null) {
                        INetSDK.MakeKeyFrame(DeviceSessionManager.getInstance().login(recordDevice).handle, camera.channel, 0);
                        LoginManager.instance().release(String.valueOf(recordDevice.getId()));
                    }
                }
                previewController.startRecord(0);
                handleRecordResult(true, 0, 0);
            }
        }
    }

    /**
     * Handles the device-list result for request 120. A channelId of 1000000 or more is a cloud
     * channel. For example, 1000042 looks up database channel 42, finds its device by serial
     * number, clears window 0 and plays it with the menu restored. A smaller id is a direct
     * channel, and the device that owns it is played. A match returns at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int deviceId = 0;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120 && data != null) {
            int channelId = data.getExtras().getInt("channelId");
            if (channelId >= 1000000) {
                String curname = AccountManager.getInstance().getUsername(3);
                ChannelEntity cloudChannel = ChannelDao.getInstance(getActivity(), curname).getChannelEntityById(channelId - 1000000);
                if (cloudChannel != null) {
                    DeviceEntity cloudDevice = DeviceDao.getInstance(getActivity(), curname).getDeviceBySN(cloudChannel.getDeviceSN());
                    if (cloudDevice != null) {
                        playWindow.removeCamera(0);
                        playDevice(cloudDevice, true);
                        return;
                    }
                }
            } else {
                DeviceInfo channelInfo = DeviceManager.getInstance().getDeviceByChannelId(channelId);
                if (channelInfo != null) {
                    playDeviceById(channelInfo.getId());
                    return;
                }
            }
            // This is reached only when the channel lookup above (or its cloud device) found nothing.
            // The result is then tried as a direct device id, and after that as a cloud device by
            // serial number. The first match wins.
            deviceId = data.getExtras().getInt("gIds");
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
            if (deviceInfo != null) {
                playDeviceById(deviceInfo.getId());
                return;
            }
            final String previewType = data.getStringExtra("previewType");
            if (previewType != null && previewType.equals("cloud")) {
                String devSN = data.getStringExtra("deviceSN");
                String curname = AccountManager.getInstance().getUsername(3);
                DeviceEntity device = DeviceDao.getInstance(getActivity(), curname).getDeviceBySN(devSN);
                if (device != null) {
                    playDevice(device, false);
                    return;
                }
            }
        }
        // These result-code checks run after the request-120 block whenever it did not return,
        // whatever the request code. Code 200 carries a list of channel ids, of which only the
        // first is used. Code 100 carries a single device id.
        if (200 == resultCode && data != null) {
            ArrayList<Integer> deviceIds = data.getExtras().getIntegerArrayList("gIds");
            if (deviceIds != null) {
                Channel channel = ChannelManager.getInstance().getChannelById(deviceIds.get(0));
                if (channel != null) {
                    DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(channel.getId());
                    if (deviceInfo != null) {
                        playDeviceById(deviceInfo.getId());
                    }
                }
            }
        } else if (100 == resultCode && data != null) {
            // A missing extra gives -1, which playDeviceById ignores.
            deviceId = data.getIntExtra("gIds", -1);
            playDeviceById(deviceId);
        }
    }

    /**
     * Assumes the window holds a DirectBaseCamera. The camera's deviceID string is parsed as an
     * int and used to look up the device.
     */
    private DeviceInfo getDeviceForWindow(int windowIndex) {
        int deviceId = Integer.valueOf(((DirectBaseCamera) playWindow.getCamera(windowIndex)).loginParam.deviceID);
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        return device;
    }

    /**
     * Show title hint
     */
    public void showTitleHint() {
        titleHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide title hint
     */
    public void hideTitleHint() {
        titleHintLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Close the preview and clear the device title
     */
    public void clearDeviceTitle() {
        // Closes the controller's preview as well as blanking the title text.
        previewController.closePreview();
        deviceTitleText.setText("");
    }

    /**
     * Portrait and landscape buttons share each case through paired ids. After the snapshot,
     * stream, record and sound actions, a hidden portrait menu is shown again.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menu_starttalk:
            case R.id.bar_starttalk://对讲
                // Talk is refused only when window 0 is not playing and the pushed device has type
                // 0. If no device was pushed, the click goes on to the permission check.
                if (!previewController.isPlaying(0) && previewDevice != null &&
                        previewDevice.getDeviceType() == 0) {
                    return;
                }
                // The talk logic runs only in onGuarantee, after the RECORD_AUDIO permission is
                // granted. A denial does nothing.
                me.weyye.hipermission.HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO, new me.weyye.hipermission.PermissionCallback() {
                    @Override
                    public void onGuarantee(String permissionName, int permissionCode) {
                        LogHelper.i("blue", "talk click" ,null );
                        // The order of checks matters. An active PaaS talk gets switchTalk(true,
                        // null), and an active direct talk goes to startOrStopTalk. Only when
                        // neither is talking is a new talk started: through PaaS when in PaaS
                        // mode, otherwise directly.
                        if (PaasTalkManager.getInstance().isTalking()) {
                            LogHelper.i("blue", "talk click mRTSPIsTalking true" ,null );
                            PaasTalkManager.getInstance().switchTalk(true, null);
                        } else {
                            LogHelper.i("blue", "talk click mRTSPIsTalking false" ,null );
                            if (isTalking()) {
                                LogHelper.i("blue", "talk click mIsTalking true" ,null );
                                startOrStopTalk(v);
                            } else {
                                LogHelper.i("blue", "talk click mIsTalking false" ,null );
                                if (PaasTalkManager.getInstance().isPaasMode()) {
                                    //paas门铃
                                    if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                                        // Needs the selected window's stream to be playing and the
                                        // device to support "AudioTalk". Preview is stopped, the
                                        // device is found by the camera's serial, and the camera's
                                        // encryption settings are copied to the talk manager
                                        // before the talk is switched on.
                                        if (!PaasTalkManager.getInstance().supportsFeature("AudioTalk", null)) {
                                            showToast(R.string.livepreview_function_paas_not_support);
                                        } else {
                                            previewController.stopPlay();
                                            LogHelper.i("blue", "talk click paas true" ,null );
                                            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                                            DeviceEntity device = DeviceDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceBySN(camera.getSn());
                                            PaasTalkManager.getInstance().setEncryption(camera.isEncrypt(), camera.getPsk());
                                            PaasTalkManager.getInstance().switchTalk(false, device);
                                        }
                                    }
                                } else {
                                    LogHelper.i("blue", "talk click paas false" ,null );
                                    startOrStopTalk(v);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDeny(String permissionName, int permissionCode) {
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            case R.id.preview_stream:
            case R.id.land_streamtype://清晰度
                switchStreamType();
                if (menuLayout.getVisibility() == android.view.View.GONE) {
                    hideMenu();
                    showMenu();
                }
                break;
            case R.id.preview_snapshot:
            case R.id.land_snapshot://抓图
                takeSnapshot();
                if (menuLayout.getVisibility() == android.view.View.GONE) {
                    hideMenu();
                    showMenu();
                }
                break;
            case R.id.preview_record:
            case R.id.land_record://录屏
                toggleRecord();
                if (menuLayout.getVisibility() == android.view.View.GONE) {
                    hideMenu();
                    showMenu();
                }
                break;
            case R.id.land_sound:
            case R.id.preview_sound://声音
                // In PaaS mode the button controls the RTSP talk sound. Otherwise it controls the
                // direct talk audio.
                if (PaasTalkManager.getInstance().isPaasMode()) {
                    toggleRtspSound();
                } else {
                    toggleSound();
                }
                if (menuLayout.getVisibility() == android.view.View.GONE) {
                    hideMenu();
                    showMenu();
                }
                break;
            case R.id.menu_unlock:
                // Unlocking is refused with a not-supported toast when window 0 holds an
                // RTSPCamera.
                if (playWindow.getCamera(0) != null && playWindow.getCamera(0) instanceof RTSPCamera) {
                    showToast(R.string.livepreview_function_paas_not_support);
                    return;
                }

                // The unlock count text is visible only after onQueryStateResult reported a second
                // lock. In that case the two-door submenu opens in place of the menu. Otherwise
                // door 0 is confirmed directly.
                if (unlockNumText.getVisibility() == android.view.View.VISIBLE) {
                    hideMenu();
                    openMenuView.setVisibility(android.view.View.VISIBLE);
                    openMenuView.startAnimation(slideInAnimation);
                } else {
                    confirmUnlock(0);
                }
                break;
            case R.id.bar_unlock:
                if (playWindow.getCamera(0) != null && playWindow.getCamera(0) instanceof RTSPCamera) {
                    showToast(R.string.livepreview_function_paas_not_support);
                    return;
                }

                // Landscape twin of the portrait unlock case, using the landscape count text and
                // submenu.
                if (landUnlockNumText.getVisibility() == android.view.View.VISIBLE) {
                    hideLandMenu();
                    landOpenMenuView.setVisibility(android.view.View.VISIBLE);
                    landOpenMenuView.startAnimation(slideInAnimation);
                } else {
                    confirmUnlock(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Entering landscape turns the door state off if it is active. An orientation that is
        // neither landscape nor portrait leaves isPortrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            if (AppUtils.isDoorActive(this)) {
                AppUtils.setDoorState(this, false);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        // Brings back the menu for the new orientation if it is gone, and then rebuilds the layout
        // for that orientation.
        if (isPortrait) {
            if (menuLayout.getVisibility() == android.view.View.GONE) {
                hideMenu();
                showMenu();
            }
        } else {
            if (landMenuLayout.getVisibility() == android.view.View.GONE) {
                hideLandMenu();
                showLandMenu();
            }
        }
        updateOrientationLayout();
        talkButton.bringToFront();
        // isControlsLocked is checked here and in toggleLandControls to keep landscape controls
        // hidden after rotation.
        if (!isPortrait && isControlsLocked) {
            hideControls();
        }
        // With no camera in window 0, both second-lock count texts are hidden, so the unlock
        // buttons go straight to door 0.
        if (playWindow == null || !playWindow.isCameraExist(0)) {
            Log.i("info", "1111111");
            landUnlockNumText.setVisibility(View.GONE);
            unlockNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Alarm-box modes never show the delete popup. The y offset of minus the play window height
     * moves the drop-down up from below the play window to the play window's top edge.
     */
    public void showPopupDropDown(int windowIndex) {
        if (isPushAlarmBox || isAlarmBoxPush) {// no delete popup when opened from an alarm box push
            return;
        }
        deleteWindow.showAsDropDown(playWindow, 0, -playWindow.getHeight());
    }

    /**
     * Selects the popup when the drag's y lies inside the popup's height, measured from the play
     * window's top on screen. For example, with the window top at 300 px and a 120 px popup, y
     * values up to 420 select it and larger ones clear it.
     */
    public void updatePopupSelection(int selectedIndex, float x, float y) {
        if (deleteWindow.isShowing()) {
            int[] pos = new int[2];
            playWindow.getLocationOnScreen(pos);
            if (y <= pos[1] + deleteWindow.getContentView().getHeight()) {
                deleteWindow.getContentView().setSelected(true);
            } else {
                deleteWindow.getContentView().setSelected(false);
            }
        }
    }

    /**
     * Releasing a drag over the selected popup closes the device. The preview and title are
     * cleared, the menu is reset, any talk gets switchTalk(true), and audio is closed. The popup
     * is then always unselected and dismissed, and false is always returned.
     */
    public boolean closePopupOnRelease(int selectedIndex, float x, float y) {
        if (deleteWindow != null) {
            if (deleteWindow.getContentView().isSelected()) {
                LogHelper.d("blue", "onMoveWindowEnd close start", null);
                clearDeviceTitle();
                hideTitleHint();
                resetMenuVisibility();
                startTalking();
                resetTalkState();
                LogHelper.d("blue", "onMoveWindowEnd close end", null);
            }
            deleteWindow.getContentView().setSelected(false);
            dismissPopup(deleteWindow);
        }

        return false;
    }

    @Override
    public void onFullScreenChanged(boolean isLandscape) {
    }

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Runs only while the fragment is visible. It forgets the talk device and, on the UI thread,
     * calls switchTalk(false) with the stored audio flag and media key.
     */
    @Override
    public void onTalkRestart() {
        if (isVisible()) {
            talkDeviceId = -1;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(R.string.common_msg_wait, false);
                    previewController.switchTalk(false, isAudioOn, mediaKey);
                }
            });
        }
    }

    /**
     * Posted on uiHandler with a fixed one-second delay. It shows the connecting dialog and calls
     * switchTalk(true) with the stored talk state. It does not check visibility.
     */
    @Override
    public void onTalkInterrupted(long delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.common_msg_connecting, false);
                previewController.switchTalk(true, isAudioOn, mediaKey);
            }
        }, 1000L);
    }

    /**
     * With no active talk, a talk starts only when window 0 is playing a direct device. Preview is
     * stopped first and the result arrives in onStartTalkResult. With an active talk,
     * switchTalk(true) is sent, and the menu is reset only for a pushed device whose type is not
     * 0.
     */
    public void startOrStopTalk(View v) {
        if (!isTalking()) {

            if (previewController.isPlaying(0)) {
                DeviceInfo device = getDeviceForWindow(0);
                if (device != null) {
                    previewController.stopPlay();
                    showProgressDialog(R.string.common_msg_connecting, false);
                    previewController.startTalk(device, isAudioOn, mediaKey);
                }
            }
        } else {
            showProgressDialog(R.string.common_msg_connecting, false);
            previewController.switchTalk(true, isAudioOn, mediaKey);
            if (previewDevice != null && previewDevice.getDeviceType() != 0) {
                resetMenuVisibility();
            }
        }
    }

    @Override
    public void onTalkStarting() {
        showProgressDialog(R.string.common_msg_wait, false);
    }

    @Override
    public void onDisconnect(String deviceId, int nChannel, int status) {
        if (isVisible()) {
            // The status argument, not deviceId, is the device id.
            onDeviceDisconnected(status);
        }
    }

    /**
     * Forwards the window id to uiHandler, where the record-indicator message is handled.
     */
    @Override
    public void onPlayWindowEvent(int windowId) {
        sendHandlerMessage(uiHandler, windowId, null);
    }

    /**
     * Only windows holding an RTSPCamera get the cloud password dialog, keyed by the camera's
     * serial. The password the user enters comes back through onMessageEvent.
     */
    @Override
    public void onClickLock(int windowId) {
        LogHelper.i("blue", "onClickLock", null);
        if (playWindow.getCamera(windowId) != null && playWindow.getCamera(windowId) instanceof RTSPCamera) {
            CloudPwdDialogFragment fragment = new CloudPwdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("devSN", ((RTSPCamera) playWindow.getCamera(windowId)).getSn());
            bundle.putBoolean("needDeleteForgetPwd", true);
            fragment.setArguments(bundle);
            fragment.show(DoorPreviewFragment.this.getFragmentManager(), "cloudPwdDialogFragment");
        }
    }

    /**
     * Only while visible. Status 0 shows the record-finished text and any other status shows the
     * storage-full text.
     */
    @Override
    public void onRecordStop(int windowId, int status) {
        if (isVisible()) {
            handleRecordResult(false, windowId, status);
        }
    }

    @Override
    public void onRecordFinished(int windowId, boolean isRecord) {
        if (isRecord) {
            handleRecordResult(false, windowId, 0);
        }
    }

    /**
     * The windowId argument is read as the result. 0 means the talk started: the icon turns on and
     * deviceId is kept for disconnect matching. -4 shows the already-open toast and keeps the talk
     * state. Any other value shows its error text and clears talkDeviceId, isAudioOn and mediaKey.
     * The menu is reset only for pushed devices whose type is not 0.
     */
    @Override
    public void onStartTalkResult(int windowId, int errorCode, int deviceId, TalkResult stream) {
        if (isVisible()) {
            LogHelper.d("blue", "onStartTalkResult:" + windowId, null);
            dismissProgressDialog();
            if (windowId == 0) {
                handleTalkStart(windowId);
                talkDeviceId = deviceId;
            } else {
                if (windowId == -4) {
                    showToast(getResources().getString(R.string.preview_talk_already_opend));
                    if (previewDevice != null && previewDevice.getDeviceType() != 0) {
                        resetMenuVisibility();
                    }
                } else {
                    talkDeviceId = -1;
                    showToast(ErrorMessages.getMessage(windowId, getActivity()));
                    isAudioOn = false;
                    mediaKey = null;
                    if (previewDevice != null && previewDevice.getDeviceType() != 0) {
                        resetMenuVisibility();
                    }
                }

            }
        }
    }

    /**
     * Result 0 turns the talk icons on. Any other result turns them off and shows the matching
     * error text. Audio state is refreshed and the dialog dismissed either way.
     */
    public void handleTalkStart(int result) {
        if (result == 0) {
            updateTalkIcons(true);
        } else {
            updateTalkIcons(false);
            showToast(ErrorMessages.getMessage(result, getActivity()));
        }
        previewController.updateAudioState();
        dismissProgressDialog();
    }

    /**
     * Closes the dialog opened by sendUnlockCommand. 0 means success and any other value means
     * failure.
     */
    public void onOpenDoorResult(int result) {
        dismissProgressDialog();
        if (result == 0) {
            showToast(R.string.open_door_success);
        } else {
            showToast(R.string.open_door_failed);
        }
    }

    @Override
    public void onStatusMessage(String message) {
    }

    /**
     * Decides whether the second-lock count is shown, which in turn decides whether unlock opens
     * the two-door submenu. With no camera in window 0, only a pushed device of type 1 updates the
     * count. With a camera, the count always follows hasSecondLock.
     */
    @Override
    public void onQueryStateResult(boolean hasSecondLock) {
        if (playWindow.getCamera(0) == null) {
            if (previewDevice != null && previewDevice.getDeviceType() == 1) {
                LogHelper.d("blue", "onQueryStateResult camera null and sound only", null);
                if (hasSecondLock) {
                    unlockNumText.setVisibility(View.VISIBLE);
                    landUnlockNumText.setVisibility(View.VISIBLE);
                } else {
                    unlockNumText.setVisibility(View.GONE);
                    landUnlockNumText.setVisibility(View.GONE);
                }
            } else {
                LogHelper.d("blue", "onQueryStateResult camera null or sound not only", null);
            }
        } else {
            LogHelper.d("blue", "onQueryStateResult not return, result =" + hasSecondLock, null);
            if (hasSecondLock) {
                unlockNumText.setVisibility(View.VISIBLE);
                landUnlockNumText.setVisibility(View.VISIBLE);
            } else {
                unlockNumText.setVisibility(View.GONE);
                landUnlockNumText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only acts when window 0 holds an RTSPCamera whose serial is found in the database. The value
     * 4 shows the plain device name. Any other value is read as a string resource and shown as
     * "<text>-<name>".
     */
    @Override
    public void onDeviceStateChanged(final int deviceInfoResId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playWindow.getCamera(0) instanceof RTSPCamera) {
                    RTSPCamera camera = (RTSPCamera) DoorPreviewFragment.this.playWindow.getCamera(0);
                    String curname = AccountManager.getInstance().getUsername(3);
                    DeviceEntity device = DeviceDao.getInstance(getActivity(), curname).getDeviceBySN(camera.getSn());
                    if (device != null) {
                        if (deviceInfoResId == 4) {
                            deviceTitleText.setText(device.getDeviceName());
                        } else {
                            deviceTitleText.setText(getString(deviceInfoResId) + "-" + device.getDeviceName());
                        }
                    }
                }
            }
        });
    }

    /**
     * Only while visible. Window 0 also resets the talk UI. The stored talk state is always
     * cleared.
     */
    @Override
    public void onStopTalkResult(int windowId) {
        if (isVisible()) {
            LogHelper.d("blue", "onStopTalkResult:" + windowId, null);
            dismissProgressDialog();
            if (windowId == 0) {
                resetTalkUi();
            }
            talkDeviceId = -1;
            isAudioOn = false;
            mediaKey = null;
        }
    }

    /**
     * The PaaS counterpart of onStopTalkResult. It resets the UI, marks PaasTalkManager as not
     * talking and clears the stored talk state, all only while visible.
     */
    @Override
    public void onTalkReset() {
        LogHelper.d("blue", "onStopTalkResult paas", null);
        if (isVisible()) {
            resetTalkUi();
            PaasTalkManager.getInstance().setTalking(false);
            talkDeviceId = -1;
            isAudioOn = false;
            mediaKey = null;
        }
    }

    /**
     * The deviceId string carries the outcome: "1" means the talk started, and "-1" or any other
     * value means it failed. Audio state is refreshed before the outcome is handled. Every failure
     * marks both this fragment and PaasTalkManager as not talking and turns the icons off.
     */
    @Override
    public void onRtspTalkResult(String deviceId, int channelNo, String status) {
        LogHelper.i("blue", "rtsp talk result_var1: " + deviceId + "var2: " + channelNo, null);
        dismissProgressDialog();
        previewController.updateAudioState();
        if (deviceId.equals("1")) {
            talkActive = true;
            PaasTalkManager.getInstance().setTalking(true);
            updateTalkIcons(true);
        } else if (deviceId.equals("-1")) {
            // 7: wrong talk password
            if (channelNo == 7) {
                showToast(R.string.door_paas_talk_pwd_error);
            } else {
                showToast(R.string.preview_talk_failed);
            }
            talkActive = false;
            PaasTalkManager.getInstance().setTalking(false);
            updateTalkIcons(false);
        } else {
            talkActive = false;
            PaasTalkManager.getInstance().setTalking(false);
            updateTalkIcons(false);
            showToast(R.string.preview_talk_failed);
        }
    }

    public boolean isTalking() {
        return talkActive;
    }

    /**
     * Runs on the UI thread. Type 2 selects the drawables named clear, and any other type selects
     * the smooth ones. For example, playDeviceById passes 3, which gives the smooth icons.
     */
    public void updateStreamIcons(final int deviceStreamType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceStreamType == 2) {
                    streamButton.setImageResource(R.drawable.door_body_clear);
                    landStreamButton.setImageResource(R.drawable.door_horizontal_softkey_clear);
                } else {
                    streamButton.setImageResource(R.drawable.door_body_smooth);
                    landStreamButton.setImageResource(R.drawable.door_horizontal_softkey_smooth);
                }
            }
        });

    }

    /**
     * Binds the title hint. The close icon clears the device and hides the hint. The delete popup
     * spans the full width, and its dismiss listener clears the selected flag so a stale selection
     * cannot close the next device.
     */
    public void initTitleAndDeleteWindow(View rootView) {
        titleHintLayout = (RelativeLayout) rootView.findViewById(R.id.title_hint);
        deviceTitleText = (TextView) rootView.findViewById(R.id.device_title);
        recordIcon = (ImageView) rootView.findViewById(R.id.record_icon);
        closeDeviceIcon = (ImageView) rootView.findViewById(R.id.close_device_icon);
        closeDeviceIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDeviceTitle();
                hideTitleHint();
            }
        });
        View popWindow = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
        deleteWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                deleteWindow.getContentView().setSelected(false);
            }
        });
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code.
        return true;
    }

    public void initViews(View rootView) {
        // The arguments decide the mode. Both alarm-box modes skip the activity title bar and flag
        // the controller, and they leave titleView null, which updateOrientationLayout never
        // touches because it checks the same flags. In the normal mode, the activity's title bar
        // gets the device-list button. If the activity has no title bar, a detached placeholder
        // View takes its place, so later visibility calls have a target.
        Bundle args = getArguments();
        if(args != null && args.getBoolean("isAlarmBoxPushEvent", false)) {
            isAlarmBoxPush = args.getBoolean("isAlarmBoxPushEvent", false);
            previewController.setAlarmBoxPush(true);
        }else if(args != null && args.getBoolean("isPushAlarmBox", false)) {
            isPushAlarmBox = args.getBoolean("isPushAlarmBox", false);
            previewController.setAlarmBoxPush(true);
        }else {
            titleView = (RelativeLayout) getActivity().findViewById(R.id.title);
            if(titleView != null){
                titleLeftImage = (ImageView) titleView.findViewById(R.id.title_left_image);
                titleRightImage = (ImageView) titleView.findViewById(R.id.title_right_image);
                titleRightImage.setVisibility(View.VISIBLE);
                titleRightImage.setBackgroundResource(R.drawable.title_door_dev_list_btn);
                titleCenterText = (TextView) titleView.findViewById(R.id.title_center);
                titleCenterText.setVisibility(View.VISIBLE);
                titleCenterText.setText(R.string.fun_preview);
                titleView.findViewById(R.id.door_tag).setVisibility(View.GONE);
                titleRightImage.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDeviceListPage("multiopen");
                    }
                });
            }else{
                titleView = new View(getContext());
            }
        }
        // initPlayWindow must run first, because it binds the containers used by the menu helpers.
        // The open menus are bound last, and hideMenu and hideLandMenu need them.
        initPlayWindow(rootView);
        bindPortraitButtons(rootView);
        bindPortraitTalkControls(rootView);
        bindLandButtons(rootView);
        bindLandTalkControls(rootView);
        initTitleAndDeleteWindow(rootView);
        initOpenMenu(rootView);
        initLandOpenMenu(rootView);
    }

    /**
     * The landscape unlock count starts hidden until a state query reports a second lock.
     */
    public void bindLandTalkControls(View rootView) {
        landUnlockNumText = (TextView) rootView.findViewById(R.id.unlock_num_land);
        landUnlockNumText.setVisibility(View.GONE);
        landTalkButton = (ImageView) rootView.findViewById(R.id.bar_starttalk);
        updateTalkIcons(false);
        landTalkButton.setOnClickListener(this);
        ImageView unlockButton = (ImageView) rootView.findViewById(R.id.bar_unlock);
        unlockButton.setOnClickListener(this);
    }

    public void bindLandButtons(View rootView) {
        landSoundButton = (ImageView) rootView.findViewById(R.id.land_sound);
        landSoundButton.setOnClickListener(this);
        ImageView landSnapshot = (ImageView) rootView.findViewById(R.id.land_snapshot);
        landSnapshot.setOnClickListener(this);
        ImageView record = (ImageView) rootView.findViewById(R.id.land_record);
        record.setOnClickListener(this);
        landStreamButton = (ImageView) rootView.findViewById(R.id.land_streamtype);
        landStreamButton.setOnClickListener(this);
    }

    /**
     * The portrait unlock count also starts hidden. Binding talkButton here lets the
     * updateTalkIcons call reach its null check safely before the landscape button exists.
     */
    public void bindPortraitTalkControls(View rootView) {
        unlockNumText = (TextView) rootView.findViewById(R.id.unlock_num);
        unlockNumText.setVisibility(View.GONE);
        talkButton = (ImageView) rootView.findViewById(R.id.menu_starttalk);
        updateTalkIcons(false);
        talkButton.setOnClickListener(this);
        ImageView unlockButton = (ImageView) rootView.findViewById(R.id.menu_unlock);
        unlockButton.setOnClickListener(this);
    }

    public void bindPortraitButtons(View rootView) {
        soundButton = (ImageView) rootView.findViewById(R.id.preview_sound);
        soundButton.setOnClickListener(this);
        ImageView snapshotButton = (ImageView) rootView.findViewById(R.id.preview_snapshot);
        snapshotButton.setOnClickListener(this);
        ImageView recordButton = (ImageView) rootView.findViewById(R.id.preview_record);
        recordButton.setOnClickListener(this);
        streamButton = (ImageView) rootView.findViewById(R.id.preview_stream);
        streamButton.setOnClickListener(this);
    }

    /**
     * Animates only when the menu changes from not visible to visible, so repeated calls do not
     * replay the slide-in.
     */
    private void showMenu() {
        if (menuLayout.getVisibility() != android.view.View.VISIBLE) {
            menuLayout.setVisibility(android.view.View.VISIBLE);
            menuLayout.startAnimation(slideInAnimation);
        }
    }

    /**
     * Portrait clears fullscreen and shows the title bar, menu and function bar, and hides the
     * landscape overlays. Landscape does the reverse and marks the controls visible. The title bar
     * is left alone in alarm-box modes. The talk button stays visible in both, and the controller
     * is told the orientation.
     */
    public void updateOrientationLayout() {
        if (isPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!isAlarmBoxPush && !isPushAlarmBox) {
                titleView.setVisibility(View.VISIBLE);
            }
            menuContainerLayout.setVisibility(android.view.View.VISIBLE);
            functionLayout.setVisibility(android.view.View.VISIBLE);
            menuLayout.setVisibility(android.view.View.VISIBLE);
            landscapeLayout.setVisibility(android.view.View.GONE);
            controlLayout.setVisibility(android.view.View.GONE);
            controlsVisible = false;
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!isAlarmBoxPush && !isPushAlarmBox) {
                titleView.setVisibility(View.GONE);
            }
            menuContainerLayout.setVisibility(android.view.View.GONE);
            functionLayout.setVisibility(android.view.View.GONE);
            menuLayout.setVisibility(android.view.View.GONE);
            landscapeLayout.setVisibility(android.view.View.VISIBLE);
            controlLayout.setVisibility(android.view.View.VISIBLE);
            controlsVisible = true;
        }
        talkButton.setVisibility(android.view.View.VISIBLE);
        previewController.setPortrait(isPortrait);
    }

    /**
     * Does nothing in portrait. In landscape, visible controls are hidden, and hidden controls are
     * shown again only when they are not locked.
     */
    public void toggleLandControls() {
        if (!isPortrait) {
            if (controlsVisible) {
                hideControls();
            } else if (!isControlsLocked) {
                showControls();
            }
        }
    }

    public void showControls() {
        landscapeLayout.setVisibility(android.view.View.VISIBLE);
        controlLayout.setVisibility(android.view.View.VISIBLE);
        talkButton.setVisibility(android.view.View.VISIBLE);
        controlsVisible = true;
    }

    public void hideControls() {
        landscapeLayout.setVisibility(android.view.View.GONE);
        controlLayout.setVisibility(android.view.View.GONE);
        talkButton.setVisibility(android.view.View.GONE);
        controlsVisible = false;
    }

    /**
     * Also hides the unlock submenu, so showing the menu afterwards never leaves the submenu open
     * on top of it.
     */
    private void hideMenu() {
        openMenuView.setVisibility(android.view.View.GONE);
        menuLayout.setVisibility(android.view.View.GONE);
    }

    private void showLandMenu() {
        if (landMenuLayout.getVisibility() != android.view.View.VISIBLE) {
            landMenuLayout.setVisibility(android.view.View.VISIBLE);
            landMenuLayout.startAnimation(slideInAnimation);
        }
    }

    private void hideLandMenu() {
        landOpenMenuView.setVisibility(android.view.View.GONE);
        landMenuLayout.setVisibility(android.view.View.GONE);
    }

    /**
     * Acts on the layout for the current orientation only. It also hides that orientation's
     * second-lock count, which stays hidden until the next state query.
     */
    private void resetMenuVisibility() {
        if (isPortrait) {
            unlockNumText.setVisibility(android.view.View.GONE);
            hideMenu();
            showMenu();
        } else {
            landUnlockNumText.setVisibility(android.view.View.GONE);
            hideLandMenu();
            showLandMenu();
        }
    }

    public void onDeviceDisconnected(final int deviceId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // handle talk
                if (talkActive && talkDeviceId == deviceId) {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    previewController.switchTalk(true, isAudioOn, mediaKey);
                    updateTalkIcons(false);
                    soundButton.setSelected(false);
                    landSoundButton.setSelected(false);
                }

                // stop the stream of the disconnected device
                if (!(playWindow.getCamera(0) instanceof RTSPCamera)) {
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(0);
                    if (camera != null) {
                        // The id passed in comes from the status argument of onDisconnect. It is
                        // compared with the talk device and with window 0's camera. Only a direct
                        // camera on the same device has its stream stopped.
                        int cameraDeviceId = Integer.parseInt(camera.loginParam.deviceID);
                        if (deviceId == cameraDeviceId) {
                            playWindow.stopAsync(0);
                            showToast(getString(R.string.dev_state_disconnected));
                        }
                    }
                }
            }
        });

    }

    /**
     * Turns the talk icons off, refreshes the audio state, unselects both sound buttons and closes
     * any progress dialog.
     */
    public void resetTalkUi() {
        updateTalkIcons(false);
        previewController.updateAudioState();
        soundButton.setSelected(false);
        landSoundButton.setSelected(false);
        dismissProgressDialog();
    }

    /**
     * Closes audio through the controller and unselects both sound buttons.
     */
    private void resetTalkState() {
        previewController.closeAudio();
        soundButton.setSelected(false);
        landSoundButton.setSelected(false);
    }

    /**
     * Sends switchTalk(true) to both the controller and PaasTalkManager, the same call onStop uses
     * for active talks, with the stored audio flag and media key.
     */
    private void startTalking() {
        previewController.switchTalk(true, isAudioOn, mediaKey);
        PaasTalkManager.getInstance().switchTalk(true, null);
    }

    /**
     * Delivered on the main thread. A bundle marked "IsNewPwd" comes from the cloud password
     * dialog. The selected window's camera, assumed to be an RTSPCamera, is marked encrypted with
     * the encrypted password and put back into its window, and the controller gets the same key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        Bundle message = event.getBundle();
        if(null != message && "IsNewPwd".equals(message.getString("IsNewPwd"))){
            LogHelper.i("blue", "doorpreview cloud confirm pwd", null);
            RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            camera.setEncrypt(true);
            camera.setPsk(EncryptUtils.encryptPassword(message.getString("CloudPwd")));
            playWindow.addCamera(playWindow.getSelectedWindowIndex(), camera);
            previewController.setPsk(EncryptUtils.encryptPassword(message.getString("CloudPwd")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first start is skipped, because the view callbacks have already begun playback. Later
     * starts post the resume: the hint is hidden, any talk gets switchTalk(true), audio is closed,
     * and the preview resumes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isFirstStart) {
            isFirstStart = false;
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideTitleHint();
                    startTalking();
                    resetTalkState();
                    previewController.resumePreview();
                }
            });
        }
    }

    /**
     * Stops the controller's playback and window 0. Any direct or PaaS talk gets switchTalk(true),
     * so no talk is left running while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        previewController.stopPlay();
        playWindow.stopAsync(0);
        if (talkActive) {
            previewController.switchTalk(true, isAudioOn, mediaKey);
        }
        if (PaasTalkManager.getInstance().isTalking()) {
            LogHelper.i("blue", "onStop talk ,mRTSPIsTalking true" ,null );
            PaasTalkManager.getInstance().switchTalk(true, null);
        }
    }

    /**
     * The SD card check comes before the free-space check, so only the first failing condition is
     * reported in a toast.
     */
    public boolean checkStorage() {
        boolean result = false;
        if (!StorageUtils.hasSdcard()) {
            showToast(R.string.common_msg_no_sdcard);
        } else if (!StorageUtils.hasFreeSpace()) {
            showToast(R.string.common_msg_sdcard_full);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * openPreviewFromArgs runs first. When "type" is set, a pushed event message is parsed as
     * well. Cloud and direct devices are split by the 1000000 offset on the message's device id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            openPreviewFromArgs(getArguments());
            if (getArguments().getBoolean("type", false)) {
                String msg = getArguments().getString("msg");
                if (msg != null) {
                    final EventMessage eventMessage = EventMessageManager.getInstance().parse(msg);
                    // A cloud device id is offset by 1000000, so an id of 1000007 loads database
                    // device 7. Any encryption passed in the arguments is given to both the
                    // controller and PaasTalkManager before playback. Once the audio permission is
                    // granted, the PaaS talk starts.
                    if (eventMessage.deviceId >= 1000000) {
                        LogHelper.i("blue", "door cloud msg" ,null );
                        if (getArguments().get("CloudEncrypt") != null && getArguments().get("CloudEncrypt") instanceof Boolean) {
                            boolean encrypt = (Boolean) getArguments().get("CloudEncrypt");
                            String psk = (String) getArguments().get("CloudPsk");
                            previewController.setEncryption(encrypt, psk);
                            PaasTalkManager.getInstance().setEncryption(encrypt, psk);
                        }
                        String curname = AccountManager.getInstance().getUsername(3);
                        pushDevice = DeviceDao.getInstance(getActivity(), curname).getDeviceById(eventMessage.deviceId - 1000000);
                        if (pushDevice != null) {
                            playDevice(pushDevice, true);
                            me.weyye.hipermission.HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO, new me.weyye.hipermission.PermissionCallback() {
                                @Override
                                public void onGuarantee(String permissionName, int permissionCode) {
                                    PaasTalkManager.getInstance().switchTalk(false, pushDevice);
                                }

                                @Override
                                public void onDeny(String permissionName, int permissionCode) {
                                }

                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    } else {
                        // For a direct device, the message's media key is kept for the talk calls.
                        previewDevice = (DoorDevice) DeviceManager.getInstance().getDeviceById(eventMessage.deviceId);
                        if (previewDevice != null) {
                            mediaKey = eventMessage.mediaKey;
                            boolean isBackground = getArguments().getBoolean("status_background", false);
                            // Type 0 devices are marked as pushed and played. Other types run the
                            // lock-state query on a new cached thread pool. They start preview
                            // when in the foreground. When in the background, the audio flag and
                            // media key are cleared, so the talk below starts with a null key.
                            if (previewDevice.getDeviceType() == 0) {
                                previewController.setPushDevice(true, eventMessage.deviceId);
                                LogHelper.i("blue_door_play", "onViewCreated", null);
                                playDeviceById(eventMessage.deviceId);
                            } else {
                                new DeviceStateQueryTask(previewDevice, this)
                                        .executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                                if (isBackground) {
                                    LogHelper.i("door_blue_", " isback" ,null );
                                    isAudioOn = false;
                                    mediaKey = null;
                                } else {
                                    previewController.startPreview(0);
                                }
                            }
                            // Runs for both device types. Once the permission is granted, a direct
                            // talk starts with the stored audio flag and media key, unless one is
                            // already active.
                            me.weyye.hipermission.HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO, new me.weyye.hipermission.PermissionCallback() {
                                @Override
                                public void onGuarantee(String permissionName, int permissionCode) {
                                    if (!isTalking()) {
                                        showProgressDialog(R.string.common_msg_wait, false);
                                        previewController.startTalk(previewDevice, isAudioOn, mediaKey);
                                    }
                                }

                                @Override
                                public void onDeny(String permissionName, int permissionCode) {
                                }

                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
