package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.color.ColorController;
import com.mm.android.direct.cctv.enums.PlaybackEnums;
import com.mm.android.direct.cctv.preview.controller.PlaybackStateManager;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.service.config.ConfigService;
import com.mm.logic.service.door.DoorCallService;
import com.mm.logic.task.alarm.AlarmTask;
import com.mm.logic.task.device.DeviceTask;
import com.mm.logic.task.ptz.PtzControlTask;
import com.mm.logic.task.ptz.PtzQueryTask;
import com.mm.model.Channel;
import com.mm.model.ChannelManager;
import com.mm.model.DeviceGroup;
import com.mm.model.DeviceGroupManager;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.request.DoorCallRequest;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, DeviceTask.Callback, AlarmTask.Callback, PtzQueryTask.Callback, PtzControlTask.Callback, ConfigService.Callback, DoorCallService.Callback, FavoriteAdapter.Listener, PreviewCallback, PreviewEvents, CCTVMainActivity.ExitListener {
   
    private View menuSecondPtz;
    private ColorController[] cameraInfos = new ColorController[256];
    private static int splitColumns = 4;
    private LinearLayout bottomToolbar;
    private ChannelSource presenter;
    private View ptzControlMenu;
    private View colorControlMenu;
    private ImageView fishEyeSwitchBtn;
    private View menuSecondCruise;
    private View menuSecondRotateHor;
    private ImageView ivPtzDown;
    private int[] linkChannelNums;
    private Activity activity;
    private String pushMessage = null;
    private boolean alarmBoxPushEvent = false;
    private PlaybackStateManager doorCallController;
   
    private ImageView deviceButton;
    private ImageView alarmButtonImage;
    private ImageView HomeDoorCall;
    private ImageView ivTalkAlt;
    private ImageView menuHorAutoTrack;
    
    private boolean isDoorCallEnabled = false;
    private boolean isDoorCallActive = false;
    
    private ImageView homeStart;
    private RelativeLayout bottomToolbarLayout;
    private ImageView homeFavorite;
    private ImageView closeAllIcon;
    private PageTips pageTips;
    private View colorLayout;
    private ImageView briImage;
    private ImageView conImage;
    private ImageView presetIcon;
    private ImageView hueImage;
    
    private RelativeLayout contentLayout;
    private RelativeLayout autoHideLayout;
    private LinearLayout bottomLayout;
    private boolean isPlaybackOtherMode = false;
    private RelativeLayout bottomBar2;
    private View menuSecondLight;
    private RelativeLayout overlayContainer;
    private RelativeLayout topBar;
    private ImageView menuHorTalk;
    private PopupWindow netAdaptPopup;
    private PopupWindow popupWindow2;
    private PlayWindow playWindow;
    private ImageView ivCloudToggle;
    private ImageView irisOpenButton;
    private ImageView audioSwitchBtn;
    private ImageView focusNearIcon;
    private ImageView focusFarIcon;
    private ImageView irisIcon;
    private View bottomControls;
    private View controlPanel;
    private ImageView alarmOutButton;
    private List<DeviceGroup> alarmItems = new ArrayList<>();
    
    private String lastErrorText = null;
    private String deviceAbility;
    private String doorCallId = null;

    // Hides the landscape menu once it has been shown for five seconds.
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (LivePreviewFragment.this.isHideTimerRunning) {
                // The counter is incremented before the one second sleep, so the check after the
                // fifth sleep sees 5, about five seconds after the count starts.
                LivePreviewFragment.this.elapsedSeconds++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The check is for exactly 5, so the hide is posted once per count and not again
                // on later ticks.
                if (LivePreviewFragment.this.elapsedSeconds == 5) {
                    // The view changes are posted so that they run on the handler's thread instead
                    // of this background thread. isMenuPinned is read when the post runs, not when
                    // it was queued.
                    LivePreviewFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!LivePreviewFragment.this.isMenuPinned) {
                                LivePreviewFragment.this.autoHideLayout.setVisibility(View.GONE);
                                LivePreviewFragment.this.autoHideLayout.startAnimation(LivePreviewFragment.this.animHide);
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
    
    private void initHomeMenu(View view) {
        menuSecondPtz=view.findViewById(R.id.menu_second_home);
        
        closeAllIcon=(ImageView) menuSecondPtz.findViewById(R.id.home_memory_switch);//记忆切屏
        closeAllIcon.setOnClickListener(this);
        homeFavorite=(ImageView) menuSecondPtz.findViewById(R.id.home_favorite);//预览收藏
        homeFavorite.setOnClickListener(this);
        homeStart=(ImageView) menuSecondPtz.findViewById(R.id.home_start);//预览播放
        homeStart.setOnClickListener(this);
        
        pageTips=((PageTips)view.findViewById(R.id.preview_pageTips));
        // The indicator is updated only after pageTips has been bound.
        updatePageIndicator();
    }
    private void bindLandscapeMenu(View view) {
        contentLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
        autoHideLayout = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
        bottomLayout = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
        bottomToolbar = (LinearLayout) view.findViewById(R.id.menu_hor_layout_cloud);
        ((ImageView) view.findViewById(R.id.menu_hor_capture)).setOnClickListener(this);
        ivPtzDown = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
        ivPtzDown.setOnClickListener(this);
        
        ivTalkAlt = (ImageView) view.findViewById(R.id.menu_hor_start);
        ivTalkAlt.setOnClickListener(this);
        
        alarmButtonImage = (ImageView) view.findViewById(R.id.menu_hor_cloud);
        alarmButtonImage.setOnClickListener(this);
        // deviceAbility must be set before this runs. Each optional button is shown only when its
        // name appears anywhere in that string, since contains() does a plain substring match.
        if (deviceAbility.contains("PTZ")) {
            alarmButtonImage.setVisibility(View.VISIBLE);
        } else {
            alarmButtonImage.setVisibility(View.GONE);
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
        
        audioSwitchBtn = (ImageView) view.findViewById(R.id.menu_hor_rotate);
        audioSwitchBtn.setOnClickListener(this);
        if (deviceAbility.contains("Rotate")) {
            audioSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            audioSwitchBtn.setVisibility(View.GONE);
        }
        
        focusFarIcon = (ImageView) view.findViewById(R.id.menu_hor_favorite);
        focusFarIcon.setOnClickListener(this);
        focusNearIcon = (ImageView) view.findViewById(R.id.menu_hor_sound);
        focusNearIcon.setSelected(false);
        focusNearIcon.setOnClickListener(this);
        
        menuHorTalk = (ImageView) view.findViewById(R.id.menu_hor_talk);
        menuHorTalk.setOnClickListener(this);
        alarmOutButton = (ImageView) view.findViewById(R.id.menu_hor_alarm);
        alarmOutButton.setOnClickListener(this);
        if (deviceAbility.contains("AlarmOut")) {
            alarmOutButton.setVisibility(View.VISIBLE);
        } else {
            alarmOutButton.setVisibility(View.GONE);
        }
        
        irisIcon = (ImageView) view.findViewById(R.id.menu_hor_record);
        irisIcon.setOnClickListener(this);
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

        // The horizontal rotate menu uses the same view ids as the portrait one and the same
        // listener, so clicks from either menu reach the same onClick branch.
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
        // Menus are hidden first, then PTZ, fish-eye and the other tool modes are released, each
        // receiving the same isChanged flag.
        hideAllMenus();
        releasePtzMode(isChanged);
        releaseFishEye(isChanged);
        releaseToolModes(isChanged);
    }
    private void loadChannelList() {
        // The list is cleared first so that repeated loads replace the groups instead of adding to
        // them.
        this.alarmItems.clear();
        alarmItems.addAll(DeviceGroupManager.getInstance().getGroups(this.getActivity(), AccountManager.getInstance().getUsername(3)));
    }
    
    private void initViews(View view) {
        this.bottomToolbarLayout = ((RelativeLayout) view.findViewById(R.id.parent_fuction_layout));
        this.ptzControlMenu = View.inflate(this.activity, R.layout.ptz_control_menu, null);
        // The PTZ menu starts tagged false before any menu is bound.
        this.ptzControlMenu.setTag(Boolean.valueOf(false));
        initHomeMenu(view);
        initPtzMenu(view);
        initRotateMenu(view);
        initStreamMenu(view);
        initWindowsMenu(view);
        initNetAdaptMenu(view);
        initRainbrushMenu(view);
        initFavoriteMenu(view);
        initFlashlightMenu(view);
        initAlarmOutMenu();
        initColorMenu(view);
        
        bindLightAndSoundButtons(view);
    }
    private void hangUpDoorCall(boolean isVisible) {
        
        // Nothing happens unless door calls are enabled. An active call is stopped through the
        // controller; otherwise a request is sent to lastErrorText, which is null when the push
        // carried "NULL".
        if (this.isDoorCallEnabled) {
            if (this.isDoorCallActive) {
                doorCallController.stop(true, null);
            } else {
                DoorCallRequest var = new DoorCallRequest();
                var.target = lastErrorText;
                DoorCallService.getInstance().sendRequest(var);
            }
        }
        
    }
    
    private void parseArguments() {
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            isPlaybackOtherMode = bundle.getBoolean("isPushAlarmBox", false);
            alarmBoxPushEvent=bundle.getBoolean("isAlarmBoxPushEvent",false);
            // Push-alarm-box and alarm-box push launches read from the "alarmbox/" subdirectory
            // and do not register as the exit listener. Every other launch, including one with no
            // arguments, registers.
            if(isPlaybackOtherMode || alarmBoxPushEvent){
                presenter.setSubDirectory("alarmbox/");
                
            }else {
                CCTVMainActivity.instance.setExitListener(this);
            }
            // Channels from the bundle are loaded before the two push handlers run.
            loadChannelsFromBundle(bundle);
            handlePushEvent(bundle);
            handleAlarmBoxPush(bundle);
        }
        else {
            CCTVMainActivity.instance.setExitListener(this);
        }
    }
    
    private void handlePushAlarm() {
       
        LogHelper.d("pushReaPlay", "监视推送信息：" + pushMessage, null);
        // The message is split on "::" with the id at index 1, the channel at 2 and the alarm type
        // at 3; indexes 8 and 9 are read only when isFeatureEnabled() is true, so shorter messages
        // are only valid when it is false.
        String[] arr = pushMessage.split("::");
        String id = arr[1];
        String channel = arr[2];
        String pushAlarmType = arr[3];
        // a local alarm may carry a channel beyond the device's last one; clamp it
        if(pushAlarmType.equals("AlarmLocal")) {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.parseInt(id));
            if((deviceInfo.getChannelCount()-1) < Integer.valueOf(channel)) {
                channel = (deviceInfo.getChannelCount()-1)+"";
            }
        }
        if(isFeatureEnabled()){
            // The literal text "NULL" in field 8 means there is no target, so lastErrorText is
            // cleared rather than set to that word.
            if("NULL".equals(arr[8])){
                lastErrorText = null;
            }else {
                lastErrorText = arr[8];
            }
            doorCallId = arr[9];
            LogHelper.d("door", "mTarget:"+lastErrorText+",mCallID:"+doorCallId, null);
        }
        Channel cha;
        // Ids at or above 1000000 are looked up through DeviceDao after subtracting the offset;
        // for example, 1000005 reads device 5. Smaller ids go through ChannelManager.
        if (Integer.parseInt(id) >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
            DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.parseInt(id) - 1000000);
            ChannelDao channelDao = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
            cha = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(channel)).toChannel();
        }  else {
            cha = ChannelManager.getInstance().getChannel(Integer.parseInt(id), Integer.parseInt(channel));
        }
        // An unknown channel only reports the message on the selected window; no playback starts.
        if(cha == null) {
            String msg = this.activity.getString(R.string.push_chn_not_exist);
            this.sendWhatMessage(this.playWindow.getSelectedWindowIndex(), msg, 103);
        }  else if(linkChannelNums!=null && linkChannelNums.length>0) {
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
                // Linked channels that cannot be resolved are skipped, so the list can hold fewer
                // ids than linkChannelNums.
                if(null!=channel1)
                    list.add(channel1.getId());
            }
            this.presenter.playChannels(list);
            // Windows from linkChannelNums.length up to index 3 are set to NONE; with two linked
            // channels, windows 2 and 3 are cleared. Nothing is cleared when there are four or
            // more.
            for(int i=linkChannelNums.length;i<4;i++){
                this.presenter.setWindowState(PlaybackEnums.PlaybackAction.NONE, i, null);
            }
        } else {
            int ch = cha.getId();
            // Channel ids use the same 1000000 offset as device ids. A channel entity that cannot
            // be found plays nothing, and platform 2 takes a different play path from other
            // platforms.
            if(ch>=1000000){
                ChannelDao channelDao = ChannelDao.getInstance(this.activity, AccountManager.getInstance().getUsername(3));
                ChannelEntity channelEntity = channelDao.getChannelEntityById(ch-1000000);
                if(null!=channelEntity){
                    DeviceDao deviceDao = DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3));
                    DeviceEntity deviceEntity =deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
                    if(deviceEntity.getDevPlatform()==2){
                        this.presenter.playPlatformChannel(this.playWindow.getSelectedWindowIndex(),channelEntity,deviceEntity);
                    }else {
                        this.presenter.playCloudChannel(this.playWindow.getSelectedWindowIndex(),channelEntity);
                    }
                }
               
            }else {
                this.presenter.playLocalChannel(this.playWindow.getSelectedWindowIndex(), ch);
            }
 
        }
        
    }
    
    
    private void initRotateMenu(View view) {
        menuSecondCruise=view.findViewById(R.id.menu_second_rotate);
        LinearLayout mirrir=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_mirror); //镜像
        LinearLayout flip=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_flip); //翻转
        LinearLayout rotate90=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_clockwise);//将画面顺时针方向旋转90°
        LinearLayout rotatenegative90=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_anit_clockwise);//将画面的逆时针方向旋转90°
        LinearLayout rotate180=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_180);//将画面旋转 180°
        LinearLayout reset=(LinearLayout)menuSecondCruise.findViewById(R.id.rotate_reset); //画面恢复
        reset.setOnClickListener(this);
        mirrir.setOnClickListener(this);
        flip.setOnClickListener(this);
        rotate90.setOnClickListener(this);
        rotatenegative90.setOnClickListener(this);
        rotate180.setOnClickListener(this);
    }
    private void setPlayStateSelected(boolean isSelected) {
        // Keeps the play state of the home and landscape start buttons the same.
        homeStart.setSelected(isSelected);//home界面
        ivTalkAlt.setSelected(isSelected);//landscape界面
    }
   
    private void adjustPlayHeight() {
        int topBarHeight=this.topBar.getLayoutParams().height;
        int overlayHeight=this.overlayContainer.getLayoutParams().height;
        int bottomBarHeight=this.bottomBar2.getLayoutParams().height;
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        int height=wm.getDefaultDisplay().getHeight();
        // The toolbar takes the screen height left after the three bars; for example, 1920 - 100 -
        // 200 - 120 leaves 1500.
        int tempWidth= height-topBarHeight-overlayHeight-bottomBarHeight;
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)bottomToolbarLayout.getLayoutParams();
        layoutParams.height=tempWidth;
        bottomToolbarLayout.setLayoutParams(layoutParams);
    }
   
    private void changeSplitMode(int cellCount) {
        this.restoreToolbarState(true);
        this.releaseFishEye(false);
        // Nothing is done when the cell count is unchanged. Otherwise the native surfaces of all
        // 16 cells, the largest split, are destroyed before the layout changes.
        if(playWindow.getPageCellNumber() !=cellCount){
            for(int i=0;i<16;i++){
                this.playWindow.getPlayerComponent().onSurfaceViewNativeWindowDestroy(i);
            }
            this.playWindow.setSplitMode(cellCount);
            presenter.resetWindows(true);
            // Only window 0 has its record resource reloaded after the windows are reset.
            if(this.playWindow.isRecording(0)){
                this.playWindow.reLoadReocordResource(0);
            }
            // splitColumns is static, so the new count is shared by every instance of this
            // fragment.
            splitColumns=cellCount;
            presenter.changeSplit(cellCount,this.playWindow.getCurrentPage());
           
        }
    }
    
    private void initColorMenu(View view) {
        this.colorControlMenu= View.inflate(this.activity, R.layout.ptz_control_menu, null);
        this.colorControlMenu.setTag(Boolean.valueOf(false));
        // Every one of the 256 slots gets its own controller, so no index in cameraInfos is null
        // after this runs.
        for(int i=0;i<256;i++){
            ColorController cont = new ColorController();
            this.cameraInfos[i] = cont;
        }
        this.colorLayout=view.findViewById(R.id.color_layout);
        briImage=(ImageView) view.findViewById(R.id.color_bri);//亮度
        // Brightness, contrast, saturation and hue all start with a tag of 50. Saturation is bound
        // to presetIcon.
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
        View view = View.inflate(this.activity, R.layout.preview_choose_netadapt_layout, null);
        this.netAdaptPopup = new PopupWindow(view, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width)
                , getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
        // PopupWindow needs a background drawable before touching outside it will dismiss it.
        this.netAdaptPopup.setBackgroundDrawable(new BitmapDrawable());
        this.netAdaptPopup.setOutsideTouchable(true);
        this.netAdaptPopup.setFocusable(true);
        ((ImageView) view.findViewById(R.id.livepreview_normal_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
                new Thread(new Runnable() {
                    public void run() {
                        // The policy call runs off the UI thread, and its result returns through
                        // message 1004. The three buttons differ only in the third argument: 0 for
                        // normal, 2 for time and 1 for smooth.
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
                showLoading(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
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
                showLoading(getActivity().getResources().getString(R.string.preview_netadapt_setting),false);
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
}
