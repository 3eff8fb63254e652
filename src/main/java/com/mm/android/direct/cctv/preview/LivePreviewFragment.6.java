package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.color.ColorController;
import com.mm.android.direct.cctv.preview.playback.PlaybackStateManager;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutConfig;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfig;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.model.Channel;
import com.mm.model.DeviceGroup;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.model.FavoriteManager;
import com.mm.task.cloud.account.AccountTask;
import com.mm.task.cloud.stream.StreamTask;
import com.mm.task.device.alarm.LightSoundTask;
import com.mm.task.device.config.ConfigTask;
import com.mm.task.device.rainbrush.RainBrushStateTask;
import com.mm.task.device.rainbrush.RainBrushTask;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Live preview fragment.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, LightSoundTask.Callback,
        ConfigTask.Callback, RainBrushStateTask.Callback, RainBrushTask.Callback, AccountTask.Callback,
        StreamTask.Callback, FavoriteAdapter.Callback, PreviewController.Callback, PreviewCallback,
        CCTVMainActivity.ExitListener {
    private ImageView deviceButton;
    private ImageView settingsIcon;
    private ImageView alarmOutButton;
    private ImageView colorButton;
    private ImageView activeMenuButton;
    private View menuSecondPtz;
    private View secondMenuLayout;
    private View menuSecondStream;
    private View menuSecondWindows;
    private View menuSecondNetadapt;
    private View menuSecondFlashlight;
    // menu ---- brush
    private View brushPanel;
    private FlashlightConfig flashlightConfig;
    private ImageView lightButton;
    private ImageView soundButton;
    private View ptzGuide;
    private View ptzGuideSecond;
    private View ptzGuideThird;
    private PopupWindow frameSettingPopup;
    private PopupWindow favoritePopup;
    private View colorLayout;
    private View menuSecondPir;
    private AlarmOutConfig alarmOutConfig;
    private ImageView alarmOutButtonLand;
    private View flashlightButton;
    private View menuSecondCruise;
    private View menuSecondPreset;
    private View menuSecondAlarm;
    private HorizontalselectedView rainBrushTimeSelector;
    private View sixteenSplitButton;
    private PlaybackStateManager doorCallController;
    private FavoriteAdapter favoriteAdapter;
    private Animation animShow;
    private LinearLayout layoutMainStream;
    private LinearLayout layoutSubStream;
    private View fourSplitButton;
    private View nineSplitButton;
    private ImageView cloudIcon;
    private ChannelSource presenter;
    private SharedPreferences.Editor preferenceEditor;
    private Activity activity;
    private RelativeLayout topBar;
    private ImageView fisheyeIcon;
    private PlayWindow playWindow;
    private PopupWindow deletePopup;
    private RelativeLayout contentLayout;
    private LinearLayout bottomBar;
    private RelativeLayout bottomBar2;
    private ImageView focusNearButton;
    private ColorController[] cameraInfos = new ColorController[256];
    private boolean isAlarmOutOn = false;
    private List<DeviceGroup> favoriteGroups = new ArrayList<>();

    /**
     * Counts seconds while the timer runs and hides the auto-hide layout after five seconds.
     */
    private class AutoHideThread extends Thread {
        /**
         * Interruptions are caught and the loop keeps counting. Only isHideTimerRunning becoming
         * false ends the thread.
         */
        @Override
        public void run() {
            while (isHideTimerRunning) {
                elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The equality check posts the hide once, as the counter passes 5 (after the fifth
                // one-second sleep). It fires again only if the counter is set back below 5.
                if (elapsedSeconds == 5) {
                    // The view change is posted rather than done here because views may only be
                    // touched on the thread that created them.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // keepBarsVisible is read when the posted task runs, not when it was
                            // posted. Setting it just before the five seconds end still keeps the
                            // bars.
                            if (!keepBarsVisible) {
                                autoHideLayout.setVisibility(View.GONE);
                                autoHideLayout.startAnimation(animHide);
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

    public enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    /**
     * The rain brush command goes to the device behind the selected window. The run time is the
     * selector's current entry, which is always one of "0" to "255", so Integer.valueOf cannot
     * fail on it.
     */
    private void sendRainBrushCommand(int command) {
        showProgressDialog(R.string.common_msg_wait, false);
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
        if (camera != null) {
            // device IDs from 1000000 up are offset database IDs
            if (Integer.parseInt(camera.getLoginParam().getDeviceID()) >= 1000000) {
                DeviceEntity deviceById = DeviceDao.getInstance(getActivity(), AccountManager.getUserModule().getUsername(3))
                        .getDeviceById(Integer.parseInt(camera.getLoginParam().getDeviceID()) - 1000000);
                // The command is sent only when the per-user database still holds both the device
                // and this channel number under its serial. If either lookup fails, no task is
                // started.
                if (deviceById != null && ChannelDao.getInstance(activity, AccountManager.getUserModule().getUsername(3))
                        .getChannelBySNAndNum(deviceById.getSN(), camera.channel) != null) {
                    // The stored password is AES-encrypted with the app key and must be decrypted
                    // before the device object can log in.
                    String password = Easy4IpComponentApi.instance()
                            .AesDecrypt256(AccountManager.getAppModule().getAesKey(), deviceById.getPassWord());
                    DeviceInfo device = deviceById.toDevice();
                    device.setPassword(password);
                    new RainBrushTask(device, command, this, camera.channel,
                            Integer.valueOf(rainBrushTimeSelector.getSelectedString())).execute(new String[0]);
                }
            } else {
                // Non-offset cameras use the presenter's current device and channel, not values
                // read from the selected camera.
                DeviceInfo device = presenter.getDevice();
                Channel channel = presenter.getChannel();
                if (device != null && channel != null) {
                    new RainBrushTask(device, command, this, channel.getNum(),
                            Integer.valueOf(rainBrushTimeSelector.getSelectedString())).execute(new String[0]);
                }
            }
        }
    }

    private void initLightSoundMenu(View view) {
        menuSecondPir = view.findViewById(R.id.menu_second_pir);
        lightButton = (ImageView) view.findViewById(R.id.livepreview_light);
        soundButton = (ImageView) view.findViewById(R.id.livepreview_sound);
        // Light and sound share the same lookup. The light button passes 0 and the sound button 1
        // as the fourth task argument. Both buttons do nothing while doorCallController is null.
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doorCallController != null) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    Channel channel;
                    DeviceInfo device;
                    // RTSP cameras carry only a serial and channel number, so device and channel
                    // are looked up in the per-user database by serial. Other cameras use the
                    // presenter's current selection.
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        ChannelEntity channelBySNAndNum = ChannelDao.getInstance(activity,
                                AccountManager.getUserModule().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
                                AccountManager.getUserModule().getUsername(3)).getDeviceBySN(camera.getSn());
                        device = deviceBySN != null ? deviceBySN.toDevice() : null;
                        channel = channelBySNAndNum != null ? channelBySNAndNum.toChannel() : null;
                    } else {
                        device = presenter.getDevice();
                        channel = presenter.getChannel();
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
                                AccountManager.getUserModule().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                        DeviceEntity deviceBySN = DeviceDao.getInstance(activity,
                                AccountManager.getUserModule().getUsername(3)).getDeviceBySN(camera.getSn());
                        device = deviceBySN != null ? deviceBySN.toDevice() : null;
                        channel = channelBySNAndNum != null ? channelBySNAndNum.toChannel() : null;
                    } else {
                        device = presenter.getDevice();
                        channel = presenter.getChannel();
                    }
                    new LightSoundTask(device, doorCallController.getTarget(), channel.getNum(), 1, true,
                            LivePreviewFragment.this).execute(new String[0]);
                }
            }
        });
    }

    /**
     * The PTZ guide is a three-step chain. Each tap clears its own flag, then reveals the next
     * step.
     */
    private void initPtzGuide() {
        ptzGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the flag is stored before the next step is
                // shown. Keep the key spelling as it is, because renaming it means the stored
                // value is no longer found.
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
        menuSecondFlashlight = view.findViewById(R.id.menu_second_flashlight);
        // activity, playWindow and flashlightButton must already be set before this runs, because
        // the config receives them here.
        flashlightConfig = new FlashlightConfig(activity, menuSecondFlashlight, playWindow, flashlightButton);
        flashlightConfig.setListener(new FlashlightConfig.FlashlightListener() {
            @Override
            public void onBack() {
                // Back hides every panel first, then shows the second menu, so the flashlight
                // panel does not stay open on top of it.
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
        View view = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        deletePopup = new PopupWindow(view, -1, -2);
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The content view's selected state is cleared on every dismissal, however the
                // popup was closed.
                deletePopup.getContentView().setSelected(false);
            }
        });
    }

    private void initStreamMenu(View view) {
        menuSecondStream = view.findViewById(R.id.menu_second_stream);
        layoutMainStream = (LinearLayout) menuSecondStream.findViewById(R.id.stream_hd);
        layoutSubStream = (LinearLayout) menuSecondStream.findViewById(R.id.stream_sd);
        LinearLayout mainStreamEdit = (LinearLayout) menuSecondStream.findViewById(R.id.stream_hd_edit);
        LinearLayout subStreamEdit = (LinearLayout) menuSecondStream.findViewById(R.id.stream_sd_edit);
        // 2 marks the main stream and 3 the sub stream. Selecting and editing use the same pair of
        // values.
        layoutMainStream.setOnClickListener(new StreamSelectListener(2));
        layoutSubStream.setOnClickListener(new StreamSelectListener(3));
        View frameSettingView = View.inflate(activity, R.layout.fream_setting, null);
        frameSettingPopup = new PopupWindow(frameSettingView, -1, -2);
        frameSettingPopup.setOutsideTouchable(true);
        // PopupWindow honours outside touches and the back key only when it has a background
        // drawable. The empty BitmapDrawable provides one.
        frameSettingPopup.setBackgroundDrawable(new BitmapDrawable());
        mainStreamEdit.setOnClickListener(new ConfigPopupClickListener(2));
        subStreamEdit.setOnClickListener(new ConfigPopupClickListener(3));
    }

    private void initAlarmOut() {
        alarmOutConfig = new AlarmOutConfig(activity);
        alarmOutConfig.setListener(new AlarmOutConfig.AlarmOutListener() {
            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            @Override
            public void onClosed() {
                // Closing from the config resets both the portrait and the landscape alarm-out
                // buttons, so the two orientations stay in step.
                isAlarmOutOn = false;
                alarmOutButton.setSelected(false);
                alarmOutButtonLand.setSelected(false);
                refreshBottomMenu();
            }
        });
    }

    private void initWindowsMenu(View view) {
        menuSecondWindows = view.findViewById(R.id.menu_second_windows);
        fourSplitButton = view.findViewById(R.id.livepreview_foursplit_btn);
        nineSplitButton = view.findViewById(R.id.livepreview_ninesplit_btn);
        sixteenSplitButton = view.findViewById(R.id.livepreview_sixteensplit_btn);
        fourSplitButton.setOnClickListener(this);
        nineSplitButton.setOnClickListener(this);
        sixteenSplitButton.setOnClickListener(this);
    }

    private void refreshColorConfig() {
        // The color config loads only while the color button is the active menu. If the selected
        // window is not streaming, the second menu is shown instead.
        if (activeMenuButton == colorButton) {
            int selectedWindowIndex = playWindow.getSelectedWindowIndex();
            if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                showProgressDialog(R.string.common_msg_wait, false);
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                DeviceInfo device;
                // Offset IDs resolve through the database. For example, 1000042 reads database
                // device 42 and decrypts its password. Lower IDs come from DeviceManager.
                if (deviceId >= 1000000) {
                    DeviceEntity deviceById = DeviceDao.getInstance(activity, AccountManager.getUserModule().getUsername(3))
                            .getDeviceById(deviceId - 1000000);
                    String password = Easy4IpComponentApi.instance()
                            .AesDecrypt256(AccountManager.getAppModule().getAesKey(), deviceById.getPassWord());
                    device = deviceById.toDevice();
                    device.setPassword(password);
                } else {
                    device = DeviceManager.getInstance().getDeviceById(deviceId);
                }
                // cameraInfos holds one entry per play window index, so the index must stay below
                // 256.
                cameraInfos[selectedWindowIndex].loadColorConfig(device, camera.channel);
            } else {
                hideAllMenus();
                showSecondMenu();
            }
        }
    }

    private void initNetAdaptMenu(View view) {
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
        secondMenuLayout.setVisibility(View.GONE);
        menuSecondPtz.setVisibility(View.GONE);
        menuSecondStream.setVisibility(View.GONE);
        menuSecondWindows.setVisibility(View.GONE);
        menuSecondNetadapt.setVisibility(View.GONE);
        brushPanel.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        menuSecondCruise.setVisibility(View.GONE);
        menuSecondPreset.setVisibility(View.GONE);
        menuSecondAlarm.setVisibility(View.GONE);
        menuSecondPir.setVisibility(View.GONE);
        menuSecondFlashlight.setVisibility(View.GONE);
        // onMenuDeselected runs only when a menu button was actually active.
        if (activeMenuButton != null) {
            activeMenuButton.setSelected(false);
            onMenuDeselected();
        }
    }

    private void initRainBrushMenu(View view) {
        brushPanel = view.findViewById(R.id.menu_second_rainbrush);
        ImageView startButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_start);
        ImageView stopButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_stop);
        ImageView onceButton = (ImageView) brushPanel.findViewById(R.id.rainbrush_once);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        onceButton.setOnClickListener(this);
        rainBrushTimeSelector = (HorizontalselectedView) brushPanel.findViewById(R.id.horizontal_time_select);
        // The selector entries are the strings "0" to "255". sendRainBrushCommand parses the
        // chosen entry back to an int.
        List list = new ArrayList<>();
        for (int i = 0; i < 256; i++) {
            list.add("" + i);
        }
        rainBrushTimeSelector.setData(list);
    }

    private void showSecondMenu() {
        // Items are refreshed on every call. The show animation plays only when the layout goes
        // from hidden to visible, so it does not replay while the menu is already open.
        refreshSecondMenuItems();
        if (secondMenuLayout.getVisibility() != View.VISIBLE) {
            secondMenuLayout.setVisibility(View.VISIBLE);
            secondMenuLayout.startAnimation(animShow);
        }
    }

    private void initFavoriteMenu(View view) {
        View favoriteView = View.inflate(activity, R.layout.menu_second_favorite, null);
        ((LinearLayout) favoriteView.findViewById(android.support.v7.appcompat.R.id.add)).setOnClickListener(this);
        // The list height is fixed at three rows of 48 dp each, so more groups scroll inside the
        // popup.
        int listHeight = AppUtils.dip2px(activity, 48.0F) * 3;
        ListView favoriteList = (ListView) favoriteView.findViewById(R.id.favorite_list);
        favoriteList.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
        favoriteList.setHeaderDividersEnabled(true);
        // The empty header view shifts every item position by one.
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
                    AccountManager.getAppModule().getAesKey();
                    if (playWindow.getCamera(playWindow.getSelectedWindowIndex()) instanceof RTSPCamera) {
                        RTSPCamera camera = (RTSPCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        // Favorites store channel IDs in the same offset range as device IDs. For
                        // example, database channel 7 is stored as 1000007.
                        list.add(Integer.valueOf(ChannelDao.getInstance(activity,
                                AccountManager.getUserModule().getUsername(3))
                                .getChannelBySNAndNum(camera.getSn(), camera.getChannelNum()).getId() + 1000000));
                    } else {
                        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                        // A DirectBaseCamera with an offset device ID is found in the database by
                        // its serial and channel. Otherwise the presenter resolves the channel,
                        // and a channel it cannot find adds nothing.
                        if (Integer.parseInt(camera.loginParam.deviceID) >= 1000000) {
                            list.add(Integer.valueOf(ChannelDao.getInstance(activity,
                                    AccountManager.getUserModule().getUsername(3))
                                    .getChannelBySNAndNum(camera.loginParam.deviceSequence, camera.channel).getId()
                                    + 1000000));
                        } else {
                            Channel channel = presenter.findChannel(camera);
                            if (channel == null) {
                                return;
                            }
                            list.add(Integer.valueOf(channel.getId()));
                        }
                    }
                    DeviceGroup group = (DeviceGroup) favoriteGroups.get(groupIndex);
                    FavoriteManager.getInstance().addChannels(group, list, activity,
                            AccountManager.getUserModule().getUsername(3));
                    showToast(R.string.fav_channel_success);
                    // The adapter is refreshed only while the popup is on screen.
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
        // The popup width is the shorter screen side, so it fits in either orientation. For
        // example, on a 1080×1920 display it is 1080 px wide.
        int popupWidth = width <= height ? width : height;
        favoritePopup = new PopupWindow(favoriteView, popupWidth, -2);
        favoritePopup.setBackgroundDrawable(new BitmapDrawable());
        favoritePopup.setOutsideTouchable(true);
        // Focusable lets the popup take key input, so back dismisses it before reaching the
        // activity.
        favoritePopup.setFocusable(true);
    }
}
