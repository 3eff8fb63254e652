/*
 * Plays back one cloud recording in a single-cell video window, with a seek bar, a time popup that
 * follows the drag, and play, sound, capture and record buttons. Button clicks and player
 * callbacks go to a presenter, which calls back into this fragment through the listener methods.
 * Callbacks that touch views are moved onto messageHandler or posted to it, so they run on the
 * looper that built the fragment. The order of calls matters: onCreate builds the presenter in
 * initData, onCreateView wires views to it, and onViewCreated starts playback.
 */
package com.mm.android.direct.cloud.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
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

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Api.Time;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cctv.window.PlayWindowPolicy;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.storage.CloudRecordQueryFragment;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.commonmodule.widget.timebar.TimeBarClipRect;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackCloudFragment extends BaseFragment implements PlaybackListener, CCTVMainActivity.KeyDownHandler, DVRSeekBar.DVRSeekBarListener {

    /**
     * Created in initData during onCreate, so it exists before initViews registers it as the
     * click, window and player listener.
     */
    private PlaybackCloudPresenter presenter;
    private RecordInfo recordInfo;               //云录像信息
    /**
     * Starts as the device serial number and is replaced by the device's stored cloud password for
     * encrypted records, or by a password from a MessageEvent.
     */
    private String cloudPassword;                //云录像密码
    /**
     * Recording start in seconds; onTimeChanged and onProgressChanged subtract or add it to
     * convert between absolute time and seek bar progress.
     */
    private long startTimeSeconds;               //起始时间

    private RelativeLayout rootLayout;           //根布局
    private View backButton;                     //返回键
    private ImageView playButton;                //播放或暂停按钮
    private ImageView soundButton;               //声音按钮
    private ImageView captureButton;             //抓图按钮
    private ImageView recordButton;              //录像按钮
    private View playWindowContainer;         //播放窗口
    private PlayWindow playWindow;
    private DVRSeekBar seekBar;                  //进度条
    private TextView currentTimeText;            //当前时间
    private TextView totalTimeText;              //总时间
    private View menuAllView;                    //菜单区域
    private PopupWindow timePopup;               //起泡窗口
    private TextView timePopupText;              //浮泡中的文字
    private Animation slideOutAnimation;         //移出动画

    /**
     * Vertical screen position of the time popup, set in onStartTrackingTouch and reused unchanged
     * by every onProgressChanged during the same drag.
     */
    private int popupY = 0;                      //浮泡位置
    /**
     * Zero until the first touch on the seek bar; onStartTrackingTouch uses that zero to measure
     * the drawables only once.
     */
    private int thumbWidth = 0;                  //进度条指示器宽度
    /**
     * Half the popup background width once measured; the 40 is used only until the first drag.
     */
    private int popupXOffset = 40;               //浮泡X坐标偏移
    private int[] seekBarLocation = new int[2];  //进度条在屏幕上的坐标
    private boolean passwordConfirmed = false;   //密码是否已确认
    /**
     * True while the user drags; it makes onTimeChanged skip its updates so playback time does not
     * move the thumb under the finger.
     */
    private boolean seeking = false;             //是否正在拖拽
    /**
     * Only in landscape does the control menu auto-hide or toggle; in portrait it stays visible.
     */
    private boolean portrait = true;             //是否为竖屏

    private Handler hideMenuHandler = new Handler();

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is hidden or detached are dropped, so no
            // view or presenter work happens off screen.
            if (!isVisible()) {
                return;
            }

            switch (msg.what) {
                // Playback error: shows the text that onPlayWindowEvent looked up, hides the
                // render surface of that window and asks the presenter to refresh its state.
                case 103 :
                    int windowNum = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    playWindow.hidePlayRander(windowNum);
                    presenter.updatePlayState(PlaybackEnums.PlaybackAction.REFRESH, windowNum, "");
                    break;

                // Playback started (sent by onPlayStarted): marks the window as playing, enables
                // zoom, shows the pause icon because the stream is now running, then notifies the
                // presenter.
                case 112 :
                    int num = msg.arg1;
                    presenter.updatePlayState(PlaybackEnums.PlaybackAction.PLAYING, num, "");
                    playWindow.enableEZoom(num);
                    playButton.setImageResource(R.drawable.playback_pause_s);
                    presenter.onPlaySuccess();
                    break;

                // Lets the presenter handle the window event for cell 0, passing whether a cloud
                // password has already been confirmed.
                case 111:
                    presenter.updatePlayState(PlaybackEnums.PlaybackAction.REFRESH, 0, "");
                    presenter.onWindowEvent(getFragmentManager(), passwordConfirmed);
                    break;

                default :
                    break;
            }

            super.handleMessage(msg);
        }
    };

    //5s后自动隐藏控制条
    Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            // The animation's end listener, set in initData, sets the menu to GONE, so the menu is
            // hidden only after the slide finishes.
            menuAllView.startAnimation(slideOutAnimation);
        }
    };

    /**
     * Stores the record as a serializable argument; initData reads it back under the same
     * "recordInfo" key.
     */
    public static PlaybackCloudFragment newInstance(RecordInfo recordInfo) {
        PlaybackCloudFragment fragment = new PlaybackCloudFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("recordInfo", recordInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, because setupPlayback writes to the time texts and the seek bar
        // found there.
        setupPlayback();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.playback_cloud_layout, container, false);
        initViews(fragmentView);
        return fragmentView;
    }

    private void initViews(View view) {

        initPlayWindow(view);
        rootLayout = (RelativeLayout) view.findViewById(R.id.playBackRoot);
        backButton = view.findViewById(R.id.playback_cloud_back);
        // Every button reports clicks to the presenter, which therefore has to exist before this
        // method runs.
        backButton.setOnClickListener(presenter);

        playButton = (ImageView) view.findViewById(R.id.playback_cloud_menu_start);
        playButton.setOnClickListener(presenter);

        soundButton = (ImageView) view.findViewById(R.id.playback_cloud_menu_sound);
        soundButton.setOnClickListener(presenter);

        captureButton = (ImageView) view.findViewById(R.id.playback_cloud_menu_capture);
        captureButton.setOnClickListener(presenter);

        recordButton = (ImageView) view.findViewById(R.id.playback_cloud_menu_record);
        recordButton.setOnClickListener(presenter);

        seekBar = (DVRSeekBar) view.findViewById(R.id.playback_cloud_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeText = (TextView)view.findViewById(R.id.playback_cloud_time);
        totalTimeText = (TextView)view.findViewById(R.id.playback_cloud_all_time);

        menuAllView = view.findViewById(R.id.playback_cloud_menu_all);

        // The popup content is built in code: a centered white time label over the bubble
        // background, with bottom padding so the text stays clear of the bubble's lower edge.
        timePopupText = new TextView(getActivity());
        timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        timePopupText.setGravity(Gravity.CENTER);
        timePopupText.setPadding(0, 0, 0, 20);
        timePopupText.setText("00:00:00");
        timePopupText.setTextColor(Color.WHITE);

        timePopup = new PopupWindow(timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is only shown in onStartTrackingTouch and closed in onStopTrackingTouch.
        timePopup.setOutsideTouchable(true);

        updateLayout(portrait);
    }

    private void initPlayWindow(View view) {

        playWindowContainer = view.findViewById(R.id.playback_relativelayout);
        playWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        // A single cell; index 0 is the only window every other call in this class addresses.
        playWindow.init(1, 1, 0);
        playWindow.setFreezeMode(true);
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        playWindow.setWindowPolicy(new PlayWindowPolicy());
        playWindow.setCellSelected(0);
        playWindow.setUIControlMode(3, 1);
        playWindow.addStrategy(1002, 0, 102);
        playWindow.addStrategy(1002, 1, 106);
        playWindow.addStrategy(1003, 0, 103);
        // The presenter drives the same PlayWindow instance that this fragment stops and seeks
        // directly.
        presenter.setPlayWindow(playWindow);
    }

    private void updateLayout(boolean isPortrait) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int extraHeightOffset = 0;
        int playWindowHeight;
        int controlHeight;
        RelativeLayout.LayoutParams playWindowParams;
        RelativeLayout.LayoutParams controlMenuLayoutParams;

        // Small screens get a 60 pixel cut from the portrait player height; for example at 320x480
        // the player is 320-60=260 pixels tall instead of square.
        if ((screenWidth < 480 && screenHeight < 800) || (screenWidth < 800 && screenHeight < 480)) {
            extraHeightOffset = 60;
        }

        // In portrait the player is as tall as the screen is wide, minus the offset above; in
        // landscape it fills the screen height.
        playWindowHeight = isPortrait ? screenWidth - extraHeightOffset : screenHeight;

        playWindowParams = new RelativeLayout.LayoutParams(screenWidth, playWindowHeight);
        playWindowContainer.setLayoutParams(playWindowParams);

        if (isPortrait) {
            // Portrait: the menu takes what is left above the back button; at 320x480 with a 50
            // pixel back button that is 480-260-50=170 pixels.
            controlHeight = screenHeight - playWindowHeight - backButton.getLayoutParams().height;
            controlMenuLayoutParams = new RelativeLayout.LayoutParams(screenWidth, controlHeight);
            controlMenuLayoutParams.addRule(RelativeLayout.ABOVE, R.id.playback_cloud_back);
            menuAllView.setLayoutParams(controlMenuLayoutParams);
            menuAllView.setBackgroundResource(R.color.transparent);
        } else {
            // Landscape: an 80dp bar pinned to the bottom and brought to the front so it draws
            // over the full-screen player.
            controlMenuLayoutParams = new RelativeLayout.LayoutParams(screenWidth, AppUtils.dip2px(getActivity(), 80.0F));
            controlMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            menuAllView.setLayoutParams(controlMenuLayoutParams);
            menuAllView.setBackgroundResource(R.drawable.horizontal_softkey_bg_n);
            menuAllView.bringToFront();
        }
    }

    private void initData() {

        // Keeps the screen on during playback; onDestroy clears the flag.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                menuAllView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        recordInfo = (RecordInfo) getArguments().getSerializable("recordInfo");
        // The serial number is the default password; it is replaced only for encrypted records
        // whose stored device has a non-empty cloud password.
        cloudPassword = recordInfo.getDeviceSn();
        if (recordInfo.getEncryptMode() != 0) {
            // The device lookup is scoped to the current account's user name, so the stored
            // password comes from that account's device list.
            DeviceDao deviceDao = DeviceDao.getInstance(
                    getActivity(), AccountManager.getInstance().getUsername(3));
            DeviceEntity deviceEntity = deviceDao.getDeviceBySN(recordInfo.getDeviceSn());

            if (!TextUtils.isEmpty(deviceEntity.getCloudFreePwd())) {
                cloudPassword = deviceEntity.getCloudFreePwd();
            }
        }

        // The sound player loads the capture sound under id 0 and is handed to the presenter.
        presenter = new PlaybackCloudPresenter(getActivity(), this, recordInfo.getDeviceSn());
        SoundPlayer soundPlayer = new SoundPlayer(getActivity());
        soundPlayer.loadSound(0, R.raw.capture);
        presenter.setSoundPlayer(soundPlayer);
    }

    /**
     * 启动控制区配置自动隐藏
     */
    private void scheduleHideMenu() {

        // Posting again without removing first can queue the hide task twice; resetHideMenu
        // removes before posting.
        hideMenuHandler.postDelayed(hideMenuRunnable, 5 * 1000);
    }

    /**
     * 停止自动隐藏控制区
     */
    private void cancelHideMenu() {
        hideMenuHandler.removeCallbacks(hideMenuRunnable);
    }

    /**
     * 重置控制区自动隐藏的计时器
     */
    private void resetHideMenu() {
        // Removing first makes each call restart the full 5 second wait instead of adding a second
        // pending hide.
        hideMenuHandler.removeCallbacks(hideMenuRunnable);
        hideMenuHandler.postDelayed(hideMenuRunnable, 5 * 1000);
    }

    @Override
    public void setupPlayback() {
        // Uses cloudPassword, so a replay keeps whichever password was last confirmed.
        presenter.startPlay(recordInfo, cloudPassword);
        // Record times are in milliseconds and are turned into seconds here.
        startTimeSeconds = recordInfo.getStartTime() / 1000;
        currentTimeText.setText((new Time(recordInfo.getStartTime() / 1000)).toShortString());
        totalTimeText.setText((new Time(recordInfo.getEndTime() / 1000)).toShortString());

        // Seek bar units are seconds from the start; for example 1,000,000 ms to 1,600,000 ms
        // gives a maximum of 600.
        int totalTimeSeconds = (int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000);
        seekBar.reset();
        seekBar.setMax(totalTimeSeconds);
        seekBar.setProgress(0.0F);
        seekBar.setDVR(false);
        seekBar.invalidate();
    }

    @Override
    public void onPlayerStatusChanged(int status) {
        showToast(status);
    }

    @Override
    public void onPlayWindowEvent(int windowIndex, int eventCode, int extraCode) {

        // Event 1 maps to what 102, event 11 to 111, and every other code to 103 with the message
        // for extraCode.
        Message msg = messageHandler.obtainMessage();
        if (eventCode == 1) {
            msg.what = 102;
            msg.arg1 = windowIndex;
        } else if (eventCode == 11) {
            msg.what = 111;
            msg.arg1 = windowIndex;
        } else {
            msg.what = 103;
            msg.arg1 = windowIndex;
            msg.obj = ErrorMessages.getMessage(extraCode, getActivity());
        }
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onTimeChanged(int windowId, final Time time) {

        if (!seeking) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Converts absolute time to progress; with a start of 1000 s and a time of
                    // 1090 s, the thumb goes to 90 and the played clip covers 0 to 90.
                    long currentTime = time.toSeconds() - startTimeSeconds;
                    int totalTime = (int)currentTime;
                    ArrayList<TimeBarClipRect> recordDatas = new ArrayList<>();
                    TimeBarClipRect clipRect = new TimeBarClipRect(0L, totalTime);
                    recordDatas.add(clipRect);
                    seekBar.setClipRects(recordDatas);
                    seekBar.setProgress(totalTime);
                }
            });
        }
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void onStopTrackingTouch(DVRSeekBar seekBar) {

        // Clearing the flag lets onTimeChanged move the thumb again.
        seeking = false;
        // The menu auto-hide timer restarts only in landscape; onStartTrackingTouch cancelled it
        // for the drag.
        if (!portrait) {
            resetHideMenu();
        }

        timePopup.dismiss();
        // Seeks only while a stream is playing in cell 0; otherwise the drag just closes the
        // popup.
        if (playWindow.isStreamPlayed(0)) {
            int progress = (int) seekBar.getProgress();
            requestProgress();

            // A drag to the very end seeks one second short; with a maximum of 600, a release at
            // 600 seeks to 599.
            progress = (progress == seekBar.getMax()) ? progress - 1 : progress;
            playWindow.seekAsync(0, progress);
        }
    }

    @Override
    public void onProgressChanged(DVRSeekBar seekBar, float xInSeekBar, float yInSeekBar) {

        int realX = 0;
        String realTime = null;
        int progress = (int) xInSeekBar;

        // Left edge of the popup in screen pixels: the touch x plus the seek bar's screen x, minus
        // half the popup width.
        realX = progress + seekBarLocation[0] - popupXOffset;

        long progressOffset = (long) seekBar.getProgress();
        // The label shows seek bar progress plus the start second, not the raw touch x, so it
        // matches the position that a release will seek to.
        realTime = (new Time(progressOffset + startTimeSeconds)).toShortString();

        timePopupText.setText(realTime);
        // Adding half the thumb width centers the popup over the thumb; for example x 200, bar at
        // 30, offset 60 and thumb 40 give 190. The -1 sizes keep the popup's current width and
        // height.
        timePopup.update(realX + thumbWidth / 2, popupY, -1, -1);
    }

    @Override
    public void setSeekEnabled(boolean enabled) {

        seekBar.setCanTouch(enabled);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack; the method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;
    }

    @Override
    public String getPlaybackSource() {

        // Reports the host activity type as "door" or "cctv", or an empty string for any other
        // host.
        if (getActivity() instanceof DoorActivity) {
            return "door";
        } else if (getActivity() instanceof CCTVMainActivity) {
            return  "cctv";
        } else {
            return "";
        }
    }

    @Override
    public void onPlayStateChanged(int state) {

        switch (state) {

            // State 0 shows the pause icon; states 1 to 4 show the play icon; any other state
            // leaves the icon as it is.
            case 0:
                playButton.setImageResource(R.drawable.playback_pause_s);
                break;
            case 1:
            case 2:
                playButton.setImageResource(R.drawable.playback_play_s);
                break;
            case 3:
            case 4:
                playButton.setImageResource(R.drawable.playback_play_s);
                break;
            default:
                break;
        }
    }
    @Override
    public void onStartTrackingTouch(DVRSeekBar seekBar, float xInSeekBar, float yInSeekBar) {
        // Stops the auto-hide timer so the menu cannot slide away mid-drag.
        seeking = true;
        cancelHideMenu();

        if (0 == thumbWidth) {
            // Measured once from the drawables: half the bubble width for centering and the full
            // thumb width.
            popupXOffset = getResources().getDrawable(R.drawable.playback_body_timebg_n).getIntrinsicWidth() / 2;
            thumbWidth = getResources().getDrawable(R.drawable.thumb).getIntrinsicWidth();
        }

        // The seek bar's screen position is read on every drag start, so it stays correct after
        // rotation or relayout.
        seekBar.getLocationOnScreen(seekBarLocation);
        int realX = (int)xInSeekBar + seekBarLocation[0] - popupXOffset;
        // Places the popup 26 pixels plus a thumb width above the seek bar's top edge.
        popupY = seekBarLocation[1] - 26 - thumbWidth;
        timePopup.showAtLocation(rootLayout, Gravity.LEFT | Gravity.TOP, realX + thumbWidth / 2, popupY);
    }

    @Override
    public void updateSoundIcon(boolean soundStatus) {

        if (soundStatus) {
            soundButton.setImageResource(R.drawable.menu_first_soundon);
        } else {
            soundButton.setImageResource(R.drawable.menu_first_soundoff);
        }
    }

    @Override
    public void goBack() {

        // Each host type that matches gets the record query fragment as its current fragment
        // before the back stack is popped.
        if (getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity)getActivity()).setCurrentFragment(getFragmentManager().findFragmentByTag(CloudRecordQueryFragment.TAG));
        }
        if (getActivity() instanceof DoorActivity) {
            ((DoorActivity)getActivity()).setCurrentFragment(getFragmentManager().findFragmentByTag(CloudRecordQueryFragment.TAG));
        }
        if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity)getActivity()).setCurrentFragment(getFragmentManager().findFragmentByTag(CloudRecordQueryFragment.TAG));
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onPlayStarted(int windowId) {
        // Player callbacks go through messageHandler, so the code in what 112 runs on the
        // handler's looper and is skipped when the fragment is hidden.
        Message msg = messageHandler.obtainMessage();
        msg.what = 112;
        msg.arg1 = windowId;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void toggleMenu() {

        if (!portrait) {
            if (menuAllView.getVisibility() == View.VISIBLE) {
                menuAllView.startAnimation(slideOutAnimation);
                hideMenuHandler.removeCallbacks(hideMenuRunnable);
            } else {
                menuAllView.setVisibility(View.VISIBLE);
                scheduleHideMenu();
            }
        }
    }

    @Override
    public void onPlayEnded(final int windowId) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the finished stream, then sets the icon from the player status: pause if
                // it reports 0, play otherwise.
                playWindow.stopAsync(windowId);
                if (playWindow.getPlayerStatus(windowId) == 0) {
                    playButton.setImageResource(R.drawable.playback_pause_s);
                } else {
                    playButton.setImageResource(R.drawable.playback_play_s);
                }

                // Switches the presenter to replay state and returns the seek bar to zero.
                presenter.updatePlayState(PlaybackEnums.PlaybackAction.REPLAY, windowId, null);
                seekBar.setProgress(0.0F);
                seekBar.reset();
            }
        });
    }

    @Override
    public void requestProgress() {
        // Posted so the presenter's progress update runs on the handler's looper.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                presenter.updatePlayState(PlaybackEnums.PlaybackAction.PROGRESS, 0, "");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape starts the 5 second auto-hide; portrait cancels it and forces the menu
        // visible, because toggleMenu cannot show it in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            resetHideMenu();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            cancelHideMenu();
            menuAllView.setVisibility(View.VISIBLE);  // 显示控制区域
        }

        // Sizes are recomputed after the orientation flag changes, because updateLayout reads the
        // new screen dimensions.
        updateLayout(portrait);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before onCreateView, because initViews and initPlayWindow pass the
        // presenter it creates.
        initData();

        if (null != getActivity()) {
            if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity)getActivity()).setCurrentFragment(this);
            } else if (getActivity() instanceof DoorPushEventsTabActivity) {
                ((DoorPushEventsTabActivity)getActivity()).setCurrentFragment(this);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Release and listener removal happen before destroy, so no window callback reaches the
        // presenter while it is being torn down.
        if (null != presenter) {
            presenter.release();
        }
        if (null != playWindow) {
            playWindow.setWindowListener(null);
        }

        presenter.destroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

        super.onMessageEvent(messageEvent);
        Bundle b = messageEvent.getBundle();
        // A confirmed password event marks the password as accepted and restarts playback with the
        // new password.
        if (b != null && "IsNewPwd".equals(b.getString("IsNewPwd"))) {
            LogHelper.i("blue", "cloud confirm pwd", null);
            passwordConfirmed = true;
            cloudPassword = b.getString("CloudPwd"); // a replay (setupPlayback) keeps it
            presenter.startPlay(recordInfo, b.getString("CloudPwd"));
        }

        String action = messageEvent.getAction();
        if (null != action && !"".equals(action)) {
            // On disconnect, playback, recording and audio in cell 0 are stopped, the render
            // surface is hidden and the play icon is restored.
            if ("DisConnect".equals(action)) {
                if (null != presenter && null != playWindow) {
                    presenter.stopPlay();
                    playWindow.stopAsync(0);
                    playWindow.stopRecord(0);
                    playWindow.stopAudio(0);
                    playWindow.hidePlayRander(0);
                    presenter.updatePlayState(PlaybackEnums.PlaybackAction.REFRESH, 0, "");
                    playButton.setImageResource(R.drawable.playback_play_s);
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (null != getActivity()) {
            // Each resume registers this fragment as current with whichever host type matches.
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity)getActivity()).setCurrentFragment(this);
            } else if (getActivity() instanceof DoorActivity) {
                ((DoorActivity)getActivity()).setCurrentFragment((Fragment) PlaybackCloudFragment.this);
            } else if (getActivity() instanceof DoorPushEventsTabActivity) {
                ((DoorPushEventsTabActivity)getActivity()).setCurrentFragment(PlaybackCloudFragment.this);
            } else if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity)getActivity()).setCurrentFragment(PlaybackCloudFragment.this);
            }

            // Sensor orientation allows rotation during playback; onStop locks the screen back to
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onStop() {

        if (null != getActivity()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Leaving the screen stops playback, recording and audio in cell 0 and resets the
        // presenter and the play icon, so returning starts from a stopped state.
        presenter.stopPlay();
        playWindow.stopAsync(0);
        playWindow.stopRecord(0);
        playWindow.stopAudio(0);
        presenter.updatePlayState(PlaybackEnums.PlaybackAction.REFRESH, 0, "");
        playButton.setImageResource(R.drawable.playback_play_s);
        super.onStop();
    }

}
