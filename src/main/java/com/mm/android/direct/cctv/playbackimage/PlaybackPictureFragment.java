/*
 * Shows recorded playback from a device or cloud channel as still pictures, with a seek bar,
 * pause, snapshot and zoom controls. startPlayback builds a PlaybackController and starts it on a
 * background thread. The controller reports back through the PlaybackListener callbacks, which
 * either post view updates to the UI thread or send numbered messages to the handler, and the
 * handler turns errors, end of playback and the channel title into screen changes. The picture is
 * shown either in one enlarged source view or in the source plus three zoomable cells. layoutCell
 * sizes these from cellWidth and cellHeight, which updateLayoutMode computes for each orientation.
 * In landscape a background IdleThread counts seconds and slides the control overlay out once the
 * count reaches 5.
 */
package com.mm.android.direct.cctv.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.commonmodule.widget.GestureImageView;
import com.mm.android.direct.commonmodule.widget.timebar.TimeBarClipRect;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.common.time.TimeUtils;
import com.mm.model.Channel;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, PlaybackListener, GestureImageView.GestureClickListener, CCTVMainActivity.ExitListener, DVRSeekBar.DVRSeekBarListener {

  // ============================================================
  // Static fields
  // ============================================================

  private static final int[] gestureParentIds = {
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture1_parent,
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture2_parent,
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture3_parent
  };

  /**
   * Entry i here and entry i of gestureParentIds name a cell image and the parent it sits in;
   * bindSourceViews fills cellImages[i] and cellParents[i] from the same index.
   */
  private static final int[] gestureIds = {
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture1,
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture2,
      com.mm.android.direct.gdmssphone.stanley.R.id.gesture3
  };

  /**
   * snapshot路径
   */
  private static final String snapshotDir = StorageUtils.getRootPath() + "/snapshot/playback/";
  /**
   * Chosen over snapshotDir when the fragment was opened for an alarm-box push event; both paths
   * are built once, when the class loads, from StorageUtils.getRootPath().
   */
  private static final String alarmSnapshotDir = StorageUtils.getRootPath() + "/snapshot/alarmboxplayback/";

  // ============================================================
  // Instance fields — View references
  // ============================================================

  private ImageView menuCapture;
  private ImageView menuSwitch;
  /**
   * Views ending in Hor belong to the landscape overlay and mirror the plain ones in the portrait
   * menu, so every state change writes to both sets.
   */
  private ImageView menuCaptureHor;
  private ImageView menuSwitchHor;
  private ImageView playbackMenuClose;
  private ImageView playbackMenuCloseHor;
  /**
   * Container of the landscape controls; showLandscapeMenu makes it visible and showPortraitMenu
   * hides it.
   */
  private View playbackHor;
  /**
   * Sliding landscape overlay: slideInAnim shows it, slideOutAnim's end listener hides it, and
   * IdleThread starts the slide-out after five counted seconds.
   */
  private RelativeLayout playbackTwoMenuHor;
  private LinearLayout menu;
  private LinearLayout playBackControl;
  private LinearLayout sourceParent;  // 外层父控件

  /**
   * Main picture view; a click on it starts a retry, resumes after the end of playback, or opens
   * the channel list, depending on state (see onSourceClick).
   */
  private ImageView source;
  /**
   * Built in code rather than inflated, this text is the content of timePopup and shows the time
   * under the finger while a seek bar is dragged.
   */
  private TextView timeText;
  /**
   * Holds the "device-channel" title once a channel opens, or a status text such as disconnected
   * or no permission after a failure.
   */
  private TextView smartPicText;
  private TextView playBackStartTime, playBackStartTimeHor;
  private TextView playBackEndTime, playBackEndTimeHor;
  /**
   * Progress on both bars is the offset from startTime in TimeUtils.toTimestamp units, and the
   * maximum is endTime minus startTime.
   */
  private DVRSeekBar playBackSeekBar, playBackSeekBarHor;
  private ImageView zoomIn, zoomInHor;
  private ImageView zoomOut, zoomOutHor;
  private ImageView playBackPlay, playBackPlayHor;
  private PopupWindow timePopup;
  /**
   * Cell i of these arrays corresponds to selectedCell value i + 1.
   */
  private LinearLayout[] cellParents = new LinearLayout[3];
  private GestureImageView[] cellImages = new GestureImageView[3];

  // ============================================================
  // Instance fields — Playback state
  // ============================================================

  private PlaybackController controller;
  /**
   * Set by showRefresh so that the next click on source reruns startPlayback with pendingArgs;
   * cleared by the title message and by a full stop.
   */
  private boolean isLoading = false;
  /**
   * Set only by onChannelOpened; gates capture, pause, seeking, the popup time text and the switch
   * to the refresh state in onStop.
   */
  private boolean isPlaying = false;
  /**
   * Arguments of the last startPlayback call, kept for the retry; cleared only by a full
   * stopPlayback.
   */
  private Bundle pendingArgs;
  /**
   * Start and end of the current request; startTime is the origin for every seek-bar offset, and
   * both are null after a full stop.
   */
  private NET_TIME startTime;
  private NET_TIME endTime;
  /**
   * Read from the "isAlarmBoxPushEvent" argument; it picks the alarm snapshot folder and prefix
   * and skips registration with CCTVMainActivity.
   */
  private boolean isAlarmBox;
  /**
   * Set when playback reaches its end (handler message 6), so the next source click toggles pause
   * instead of starting again.
   */
  private boolean replayPending = false;

  // ============================================================
  // Instance fields — Layout state
  // ============================================================

  private boolean isGridLayout = true;  // true = 只显示放大的source, false = source加三个小格
  /**
   * Taken from the display size in initAnimations and then from configuration changes; most
   * landscape-only code returns early when this is true.
   */
  private boolean isPortrait = true;
  /**
   * Keeps openChannelSelect from launching the channel list twice; onActivityResult clears it for
   * any result.
   */
  private boolean channelListOpen = false;
  /**
   * True when the host activity is not CCTVMainActivity; the close buttons are then disabled, no
   * placeholder image is shown and source clicks do not open the channel list.
   */
  private boolean isStandalone = false;
  /**
   * Both are computed in updateLayoutMode; the enlarged source uses twice each value, and each
   * cell uses them once.
   */
  private int cellWidth;
  private int cellHeight;
  private int selectedCell = 0;  // 0 = source, 1/2/3 = cell index+1

  // ============================================================
  // Instance fields — Animation & sound
  // ============================================================

  private Animation slideInAnim, slideOutAnim;
  private SoundPlayer soundPlayer;
  /**
   * Computed when a drag starts and reused for every popup move of that drag.
   */
  private int popupY = 0;
  /**
   * Zero until the first drag reads the drawable widths, so it doubles as a flag that measuring
   * has been done.
   */
  private int sliderWidth = 0;
  /**
   * Replaced on the first drag by half the width of the time background, which centres the popup
   * over the thumb.
   */
  private int popupOffset = 40;
  /**
   * Screen position of the seek bar being dragged, filled in by onStartTrackingTouch.
   */
  private int[] seekBarLocation = new int[2];

  // ============================================================
  // Instance fields — Bitmap & idle timer
  // ============================================================

  private Bitmap currentBitmap;
  /**
   * IdleThread keeps looping only while it is the thread held here, so setting this to null in
   * stopIdleTimer ends the old thread after its current sleep.
   */
  private Thread idleThread;
  private boolean idleRunning;
  /**
   * Incremented by IdleThread once a second and reset to 0 from the UI thread by clicks, drags and
   * timer restarts, which postpones the slide-out.
   */
  private int idleSeconds = 0;

  // ============================================================
  // Handler
  // ============================================================

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive while the fragment is not visible are dropped entirely, including the
      // call to super.handleMessage.
      if (PlaybackPictureFragment.this.isVisible()) {
        switch (msg.what) {
          // Code 0 carries the title built in onChannelOpened and also ends the loading state;
          // codes 1 to 5 and 7 arrive as msgType through onPlayerMessage.
          case 0:
            String text = (String) msg.obj;
            PlaybackPictureFragment.this.smartPicText.setText(text);
            PlaybackPictureFragment.this.isLoading = false;
            break;
          // No recording in the range leads to a full stop that clears the saved arguments, so a
          // click on source cannot retry it.
          case 1:
            PlaybackPictureFragment.this.showToast(com.mm.android.direct.gdmssphone.stanley.R.string.pb_no_record);
            PlaybackPictureFragment.this.stopPlayback(false);
            break;
          // With stopPlayback(true) the refresh image is shown and pendingArgs is kept, so a click
          // on source retries the same request.
          case 2:
            PlaybackPictureFragment.this.showToast(com.mm.android.direct.gdmssphone.stanley.R.string.local_file_clould_download_failed);
            PlaybackPictureFragment.this.stopPlayback(true);
            break;
          // arg1 holds the error code passed to onPlayerMessage, which ErrorMessages maps to the
          // text for the toast.
          case 3:
            String errorText = ErrorMessages.getMessage(msg.arg1, PlaybackPictureFragment.this.getActivity());
            PlaybackPictureFragment.this.showToast(errorText);
            PlaybackPictureFragment.this.stopPlayback(true);
            break;
          case 4:
            // The full stop runs first because resetView, already on the UI thread, clears
            // smartPicText at once; setting the text afterwards keeps it on screen.
            PlaybackPictureFragment.this.stopPlayback(false);
            PlaybackPictureFragment.this.smartPicText.setText(com.mm.android.direct.gdmssphone.stanley.R.string.push_chn_not_exist);
            break;
          case 5:
            PlaybackPictureFragment.this.stopPlayback(true);
            PlaybackPictureFragment.this.smartPicText.setText(com.mm.android.direct.gdmssphone.stanley.R.string.dev_state_disconnected);
            break;
          case 6:
            // Set before showReplay so the next source click resumes through togglePlay instead of
            // starting a new request.
            PlaybackPictureFragment.this.replayPending = true;
            PlaybackPictureFragment.this.showReplay();
            break;
          case 7:
            // Same order as code 4: the full stop clears the text, then the no-permission message
            // is written.
            PlaybackPictureFragment.this.stopPlayback(false);
            PlaybackPictureFragment.this.smartPicText.setText(com.mm.android.direct.gdmssphone.stanley.R.string.common_msg_no_permission);
            break;
        }
        super.handleMessage(msg);
      }
    }
  };

  // ============================================================
  // View initialization
  // ============================================================

  private void bindSourceViews(View root) {
    // Binds the source and the three cells and sizes each cell as it is bound. layoutCell(-1) runs
    // last because it sets the visibility of all three cells, which must already be bound.
    this.sourceParent = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.source_parent);
    this.sourceParent.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
    this.source = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.source);
    this.source.setOnClickListener(this);
    // In standalone mode the source starts without a placeholder image.
    if (this.isStandalone) {
      this.source.setImageBitmap(null);
    }
    RelativeLayout smartpicTextBack = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.smartpic_text_back);
    this.smartPicText = smartpicTextBack.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.smartpic_text);
    for (int i = 0; i < 3; ++i) {
      this.cellParents[i] = root.findViewById(gestureParentIds[i]);
      this.cellParents[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
      this.cellParents[i].setOnClickListener(this);
      this.cellImages[i] = root.findViewById(gestureIds[i]);
      this.cellImages[i].setOnGestureClickListener(this);
      this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
      this.layoutCell(i);
    }
    this.layoutCell(-1);
  }

  private void bindMenuViews(View root) {
    this.menu = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.menu);
    this.menuCapture = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.menucapture);
    this.menuCapture.setOnClickListener(this);
    this.playbackMenuClose = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playback_menuclose);
    this.playbackMenuClose.setOnClickListener(this);
    this.menuSwitch = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.menuswitch);
    this.menuSwitch.setOnClickListener(this);
    // In standalone mode the close buttons are disabled and dimmed, so stopPlayback cannot be
    // reached from them.
    if (this.isStandalone) {
      this.playbackMenuClose.setEnabled(false);
      this.playbackMenuClose.setAlpha(76);
    }
    this.playbackHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playback_hor);
    this.playbackTwoMenuHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playback_twomenu_hor);
    // Being clickable, the overlay takes taps on its empty area itself instead of passing them to
    // the picture views beneath it.
    this.playbackTwoMenuHor.setClickable(true);
    this.menuCaptureHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.menucapture_hor);
    this.menuCaptureHor.setOnClickListener(this);
    this.playbackMenuCloseHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playback_menuclose_hor);
    this.playbackMenuCloseHor.setOnClickListener(this);
    this.menuSwitchHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.menuswitch_hor);
    this.menuSwitchHor.setOnClickListener(this);
    if (this.isStandalone) {
      this.playbackMenuCloseHor.setEnabled(false);
      this.playbackMenuCloseHor.setAlpha(76);
    }
  }

  /**
   * Binds both seek bars to this fragment and builds the time popup; the same listener methods
   * serve the portrait and the landscape bar.
   */
  private void bindControlViews(View root) {
    this.playBackControl = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackControl);
    this.playBackSeekBar = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackSeekBar);
    this.playBackSeekBar.setOnSeekBarChangeListener(this);
    this.playBackStartTime = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackStartTime);
    this.playBackEndTime = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackEndTime);
    // The popup text uses the application context because it is created in code rather than
    // inflated with the layout.
    this.timeText = new TextView(this.getActivity().getApplicationContext());
    this.timeText.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_body_timebg_n);
    this.timeText.setGravity(Gravity.CENTER);
    // The bottom padding of 20 raises the text inside the time background.
    this.timeText.setPadding(0, 0, 0, 20);
    this.timeText.setText("00:00:00");
    this.timeText.setTextColor(Color.WHITE);
    this.timePopup = new PopupWindow(this.timeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.timePopup.setOutsideTouchable(true);
    this.playBackPlay = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackPlay);
    this.playBackPlay.setOnClickListener(this);
    this.zoomIn = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.zoomin);
    this.zoomIn.setOnClickListener(this);
    this.zoomOut = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.zoomout);
    this.zoomOut.setOnClickListener(this);
    this.playBackSeekBarHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackSeekBar_hor);
    this.playBackSeekBarHor.setOnSeekBarChangeListener(this);
    this.playBackStartTimeHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackStartTime_hor);
    this.playBackEndTimeHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackEndTime_hor);
    this.playBackPlayHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.playBackPlay_hor);
    this.playBackPlayHor.setOnClickListener(this);
    this.zoomInHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.zoomin_hor);
    this.zoomInHor.setOnClickListener(this);
    this.zoomOutHor = root.findViewById(com.mm.android.direct.gdmssphone.stanley.R.id.zoomout_hor);
    this.zoomOutHor.setOnClickListener(this);
  }

  /**
   * Order matters: layoutCell in bindSourceViews needs only the picture views, while
   * updateLayoutMode needs the menu and control views bound by the other two calls. It also starts
   * slideInAnim in landscape, so initAnimations must have run first.
   */
  private void initViews(View root) {
    this.bindSourceViews(root);
    this.bindControlViews(root);
    this.bindMenuViews(root);
    this.updateLayoutMode();
  }

  // ============================================================
  // Layout management
  // ============================================================

  private void updateLayoutMode() {
    // Worked portrait example on a 1080x1920 display where the three subtracted dimensions add up
    // to 500: height becomes 1420, cellWidth 540, cellHeight 540 - 50 = 490, so the enlarged
    // source is 1080x980. In landscape on 1920x1080 with a text height of 60, cellHeight is 540 -
    // 30 = 510 and cellWidth is 960.
    DisplayMetrics metrics = new DisplayMetrics();
    this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    if (this.isPortrait) {
      // FLAG_FULLSCREEN is cleared in portrait and set in landscape.
      this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      height = height - this.getResources().getDimensionPixelOffset(com.mm.android.direct.gdmssphone.stanley.R.dimen.common_title_height) -
               this.getResources().getDimensionPixelOffset(com.mm.android.direct.gdmssphone.stanley.R.dimen.playback_controlbar_height) -
               this.getResources().getDimensionPixelOffset(com.mm.android.direct.gdmssphone.stanley.R.dimen.common_menu_height);
      this.cellWidth = width / 2;
      // When the remaining height exceeds the width, cells are almost square (the width less 50);
      // otherwise half the remaining height less 50 is used, so that two rows fit.
      if (height > width) {
        this.cellHeight = this.cellWidth - 50;
      } else {
        this.cellHeight = height / 2 - 50;
      }
      this.showPortraitMenu();
    } else {
      this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.cellHeight = height / 2 - this.getActivity().getResources().getDimensionPixelOffset(com.mm.android.direct.gdmssphone.stanley.R.dimen.playback_picture_text_height) / 2;
      this.cellWidth = width / 2;
      this.showLandscapeMenu();
    }
    // Index -1 lays out the source first, then cells 0 to 2; in grid mode the cell calls leave the
    // cells hidden as layoutCell(-1) set them.
    for (int i = -1; i < 3; ++i) {
      this.layoutCell(i);
    }
  }

  /**
   * Only the source needs relaying, because layoutCell(-1) also shows or hides all three cells in
   * both branches.
   */
  private void toggleLayoutMode() {
    this.isGridLayout = !this.isGridLayout;
    this.layoutCell(-1);
  }

  /**
   * Index -1 is the source and 0 to 2 are the cells. Every image is 4 px smaller than its parent,
   * which leaves a 2 px border where the parent background, normal or highlighted, shows through.
   */
  private void layoutCell(int cellIndex) {
    if (cellIndex == -1) {
      // 布局source
      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) this.sourceParent.getLayoutParams();
      LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) this.source.getLayoutParams();

      if (this.isGridLayout) {
        // source放大为两倍格子大小
        parentParams.width = cellWidth * 2;
        parentParams.height = cellHeight * 2;
        this.sourceParent.setLayoutParams(parentParams);
        imageParams.width = parentParams.width - 4;
        imageParams.height = parentParams.height - 4;

        // The bitmap is set to null and back so the view redraws at its new size; a recycled
        // bitmap is never set, since drawing one throws.
        if (this.currentBitmap != null) {
          this.source.setImageBitmap(null);
          if (!this.currentBitmap.isRecycled()) {
            this.source.setImageBitmap(this.currentBitmap);
          }
        }

        for (int i = 0; i < 3; ++i) {
          this.cellParents[i].setVisibility(View.GONE);
          this.cellImages[i].setVisibility(View.GONE);
        }
      } else {
        // source回到单格大小
        parentParams.width = cellWidth;
        parentParams.height = cellHeight;
        this.sourceParent.setLayoutParams(parentParams);
        imageParams.width = parentParams.width - 4;
        imageParams.height = parentParams.height - 4;

        if (this.currentBitmap != null) {
          this.source.setImageBitmap(null);
          if (!this.currentBitmap.isRecycled()) {
            this.source.setImageBitmap(this.currentBitmap);
          }
        }

        for (int i = 0; i < 3; ++i) {
          this.cellParents[i].setVisibility(View.VISIBLE);
          this.cellImages[i].setVisibility(View.VISIBLE);
          // Cells get the shared bitmap and a black background only while a live bitmap exists;
          // otherwise they keep the default background.
          if (this.currentBitmap != null && !this.currentBitmap.isRecycled()) {
            this.cellImages[i].setBitmap(this.currentBitmap);
            this.cellImages[i].setBackgroundColor(this.getResources().getColor(com.mm.android.direct.gdmssphone.stanley.R.color.black));
          }
        }
      }

      this.source.setLayoutParams(imageParams);
      // adjustViewBounds is on only while a live picture is shown, so the empty placeholder keeps
      // the fixed size.
      this.source.setScaleType(ImageView.ScaleType.CENTER);
      if (this.currentBitmap != null && !this.currentBitmap.isRecycled()) {
        this.source.setAdjustViewBounds(true);
      } else {
        this.source.setAdjustViewBounds(false);
      }
      this.source.invalidate();
    } else {
      // 布局cellParents[cellIndex]
      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) this.cellParents[cellIndex].getLayoutParams();
      LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) this.cellImages[cellIndex].getLayoutParams();
      parentParams.width = cellWidth;
      parentParams.height = cellHeight;
      this.cellParents[cellIndex].setLayoutParams(parentParams);
      imageParams.width = parentParams.width - 4;
      imageParams.height = parentParams.height - 4;
      this.cellImages[cellIndex].setLayoutParams(imageParams);
      // Cells are made visible only outside grid mode; in grid mode they keep the hidden state
      // from layoutCell(-1).
      if (!this.isGridLayout) {
        this.cellParents[cellIndex].setVisibility(View.VISIBLE);
        this.cellImages[cellIndex].setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * stopIdleTimer acts only while isPortrait is false, so on an orientation change the stop that
   * counts is the one in onConfigurationChanged, made before the flag flips.
   */
  private void showPortraitMenu() {
    this.playbackHor.setVisibility(View.GONE);
    this.menu.setVisibility(View.VISIBLE);
    this.playBackControl.setVisibility(View.VISIBLE);
    this.playbackTwoMenuHor.setVisibility(View.GONE);
    this.stopIdleTimer();
  }

  /**
   * The overlay slides in and the idle count starts, so it slides out again after five counted
   * seconds without a reset.
   */
  private void showLandscapeMenu() {
    this.playbackHor.setVisibility(View.VISIBLE);
    this.menu.setVisibility(View.GONE);
    this.playBackControl.setVisibility(View.GONE);
    this.playbackTwoMenuHor.setVisibility(View.VISIBLE);
    this.playbackTwoMenuHor.startAnimation(this.slideInAnim);
    this.startIdleTimer();
  }

  // ============================================================
  // Playback control
  // ============================================================

  private void startPlayback(Bundle args) {
    // Calls are ignored while the activity is finishing or when args is null. args is stored in
    // pendingArgs before any lookup, so a retry reuses it even if the channel lookup below fails.
    if (!this.getActivity().isFinishing() && args != null) {
      this.pendingArgs = args;
      // The previous picture is detached from the view before it is recycled.
      if (this.currentBitmap != null) {
        if (this.source != null) {
          this.source.setImageBitmap(null);
        }
        this.currentBitmap.recycle();
        this.currentBitmap = null;
      }
      int deviceId = args.getInt("channelId", -1);
      Date startDate = (Date) args.getSerializable("startTime");
      Date endDate = (Date) args.getSerializable("endTime");
      NET_TIME netStartTime;
      NET_TIME netEndTime;
      // Without Date extras the range is built from separate fields for one day, and absent fields
      // count as 0; for example startHour 8 and endHour 9 with no minutes or seconds give 08:00:00
      // to 09:00:00.
      if (startDate == null) {
        int year = args.getInt("year", 0);
        int month = args.getInt("month", 0);
        int day = args.getInt("day", 0);
        int startHour = args.getInt("startHour", 0);
        int startMin = args.getInt("startMinute", 0);
        int startSec = args.getInt("startSecond", 0);
        int endHour = args.getInt("endHour", 0);
        int endMin = args.getInt("endMinute", 0);
        int endSec = args.getInt("endSecond", 0);
        netStartTime = new NET_TIME();
        netStartTime.dwYear = year;
        netStartTime.dwMonth = month;
        netStartTime.dwDay = day;
        netStartTime.dwHour = startHour;
        netStartTime.dwMinute = startMin;
        netStartTime.dwSecond = startSec;
        netEndTime = new NET_TIME();
        netEndTime.dwYear = year;
        netEndTime.dwMonth = month;
        netEndTime.dwDay = day;
        netEndTime.dwHour = endHour;
        netEndTime.dwMinute = endMin;
        netEndTime.dwSecond = endSec;
      } else {
        // This branch reads both Date extras; the field-by-field extras are not consulted.
        netStartTime = TimeUtils.toNetTime(startDate);
        netEndTime = TimeUtils.toNetTime(endDate);
      }

      // 大于等于1000000的id对应ChannelDao中保存的通道
      DeviceInfo deviceInfo = null;
      if (deviceId >= 1000000) {
        // For example, channelId 1000042 reads ChannelDao entry 42, and its device is then found
        // by serial number; a missing entry or device leaves deviceInfo null.
        ChannelEntity channelEntity = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(deviceId - 1000000);
        DeviceEntity deviceEntity = channelEntity == null ? null : DeviceDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
        deviceInfo = deviceEntity == null ? null : deviceEntity.toDevice();
      } else {
        deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(deviceId);
      }

      // When no device is found only a toast is shown; controller, times and loading state stay as
      // they were.
      if (deviceInfo == null) {
        this.showToast(com.mm.android.direct.gdmssphone.stanley.R.string.push_chn_not_exist);
      } else {
        Channel channel = null;
        if (deviceId >= 1000000) {
          channel = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3)).getChannelEntityById(deviceId - 1000000).toChannel();
        } else {
          channel = ChannelManager.getInstance().getChannelById(deviceId);
        }

        if (channel == null) {
          this.showToast(com.mm.android.direct.gdmssphone.stanley.R.string.push_chn_not_exist);
        } else {
          // Captured in final locals so the background thread below can use them.
          final int channelNum = channel.getNum();
          this.startTime = netStartTime;
          this.endTime = netEndTime;
          // The loading state and progress dialog are shown before the thread starts;
          // onChannelOpened or a stop later dismisses them.
          this.notifyActivityLoading(true);
          this.showProgressDialog(this.getString(com.mm.android.direct.gdmssphone.stanley.R.string.common_msg_connecting), false);
          this.controller = new PlaybackController();
          this.controller.setListener(this);
          // The alarm-box case gets its own snapshot folder and the "alarmbox/" prefix; the other
          // case sets only the folder.
          if (this.isAlarmBox) {
            this.controller.setSnapshotDir(alarmSnapshotDir);
            this.controller.setDirPrefix("alarmbox/");
          } else {
            this.controller.setSnapshotDir(snapshotDir);
          }
          final DeviceInfo device = deviceInfo;
          final NET_TIME localStart = netStartTime;
          final NET_TIME localEnd = netEndTime;
          // Starting playback runs off the UI thread; its results come back only through the
          // listener callbacks.
          new Thread(new Runnable() {
            @Override
            public void run() {
              // The id 1000000 marks cloud devices here, as it marks ChannelDao channels above,
              // and selects the cloud start.
              if (device.getId() >= 1000000) {
                PlaybackPictureFragment.this.controller.startCloudPlayback(device, channelNum, localStart, localEnd);
              } else {
                PlaybackPictureFragment.this.controller.startDevicePlayback(device, channelNum, localStart, localEnd);
              }
            }
          }).start();
        }
      }
    }
  }

  /**
   * true keeps the request for a retry by showing the refresh image; false tears everything down,
   * clearing times and arguments and resetting the views.
   */
  private void stopPlayback(boolean showRefresh) {
    if (showRefresh) {
      this.showRefresh();
    } else {
      if (this.controller != null) {
        this.controller.stop();
      }
      this.idleSeconds = 0;
      this.startTime = null;
      this.endTime = null;
      this.pendingArgs = null;
      this.isPlaying = false;
      this.isLoading = false;
      this.notifyActivityLoading(false);
      // resetView runs through runOnUiThread, so on the UI thread it runs at once and off it the
      // reset is queued.
      this.resetView();
      this.dismissProgressDialog();
      AppUtils.deleteFiles(snapshotDir);
    }
  }

  /**
   * 更新播放/暂停按钮图标
   * @param mode 0=显示暂停图标 1~4=显示播放图标
   */
  private void updatePlayIcon(final int mode) {
    // Runs on the UI thread because listener callbacks call it; it is skipped when the fragment is
    // detached. Values outside 0 to 4 change nothing.
    if (this.getActivity() != null) {
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          switch (mode) {
            case 0:
              PlaybackPictureFragment.this.playBackPlay.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_pause_s);
              PlaybackPictureFragment.this.playBackPlayHor.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.horizontal_playback_pause_s);
              break;
            case 1:
            case 2:
            case 3:
            case 4:
              PlaybackPictureFragment.this.playBackPlay.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_play_s);
              PlaybackPictureFragment.this.playBackPlayHor.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.horizontal_playback_play_s);
              break;
          }
        }
      });
    }
  }

  /**
   * 更新进度条位置
   */
  private void updateProgress(final NET_TIME currentTime) {
    // Progress is the current time minus startTime; for example startTime 08:00:00 and a current
    // time of 08:00:30 put the thumb 30 seconds in. While the bar is pressed the update is skipped
    // so a drag is not overridden.
    if (this.getActivity() != null) {
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!PlaybackPictureFragment.this.playBackSeekBar.isPressed() && PlaybackPictureFragment.this.startTime != null) {
            PlaybackPictureFragment.this.playBackSeekBar.setProgress(TimeUtils.toTimestamp(currentTime) - TimeUtils.toTimestamp(PlaybackPictureFragment.this.startTime));
            PlaybackPictureFragment.this.playBackSeekBarHor.setProgress(TimeUtils.toTimestamp(currentTime) - TimeUtils.toTimestamp(PlaybackPictureFragment.this.startTime));
          }
        }
      });
    }
  }

  /**
   * 设置时间范围和录像片段标记
   */
  private void setTimeRange(NET_TIME start, NET_TIME end, ArrayList<Pair<NET_TIME, NET_TIME>> clips) {
    // A null start resets the bars and texts. Otherwise each bar's maximum is the length of the
    // range, and each clip is stored as offsets from the start; for example a range from 08:00:00
    // with a clip from 08:10:00 to 08:20:00 gives a rectangle spanning ten to twenty minutes of
    // offset.
    if (start == null) {
      this.resetTimeDisplay();
    } else {
      long startMillis = TimeUtils.toTimestamp(start);
      long endMillis = TimeUtils.toTimestamp(end);
      long duration = endMillis - startMillis;
      // Locale.US keeps ASCII digits in the HH:MM:SS texts whatever the device language is.
      final String startTimeStr = String.format(Locale.US, "%02d:%02d:%02d", start.dwHour, start.dwMinute, start.dwSecond);
      final String endTimeStr = String.format(Locale.US, "%02d:%02d:%02d", end.dwHour, end.dwMinute, end.dwSecond);
      this.playBackSeekBar.setMax(duration);
      this.playBackSeekBarHor.setMax(duration);
      ArrayList<TimeBarClipRect> clipRects = new ArrayList<>();
      new TimeBarClipRect(0L, 0L);

      for (Pair<NET_TIME, NET_TIME> clip : clips) {
        // Offsets are narrowed to int for TimeBarClipRect.
        int lineOffset = (int) (TimeUtils.toTimestamp(clip.first) - startMillis);
        int lineEnd = (int) (TimeUtils.toTimestamp(clip.second) - startMillis);
        clipRects.add(new TimeBarClipRect(lineOffset, lineEnd));
      }

      // Maximum and clip rectangles are set on the calling thread; only the texts and redraws are
      // posted to the UI thread.
      this.playBackSeekBar.setClipRects(clipRects);
      this.playBackSeekBarHor.setClipRects(clipRects);
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          PlaybackPictureFragment.this.playBackStartTime.setText(startTimeStr);
          PlaybackPictureFragment.this.playBackStartTimeHor.setText(startTimeStr);
          PlaybackPictureFragment.this.playBackEndTime.setText(endTimeStr);
          PlaybackPictureFragment.this.playBackEndTimeHor.setText(endTimeStr);
          PlaybackPictureFragment.this.playBackSeekBar.invalidate();
          PlaybackPictureFragment.this.playBackSeekBarHor.invalidate();
        }
      });
    }
  }

  // ============================================================
  // Display & state
  // ============================================================

  private void resetView() {
    // Returns both layouts to the empty state. The bitmap is detached from source before it is
    // recycled, then the placeholder is shown (none in standalone mode) and the play icon is
    // restored.
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (PlaybackPictureFragment.this.currentBitmap != null) {
          if (PlaybackPictureFragment.this.source != null) {
            PlaybackPictureFragment.this.source.setImageBitmap(null);
          }

          PlaybackPictureFragment.this.currentBitmap.recycle();
          PlaybackPictureFragment.this.currentBitmap = null;
        }

        PlaybackPictureFragment.this.playBackStartTime.setText("00:00:00");
        PlaybackPictureFragment.this.playBackStartTimeHor.setText("00:00:00");
        PlaybackPictureFragment.this.playBackEndTime.setText("00:00:00");
        PlaybackPictureFragment.this.playBackEndTimeHor.setText("00:00:00");
        PlaybackPictureFragment.this.playBackSeekBar.reset();
        PlaybackPictureFragment.this.playBackSeekBarHor.reset();
        PlaybackPictureFragment.this.source.setImageBitmap(null);
        PlaybackPictureFragment.this.source.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_openvideo_n);
        if (PlaybackPictureFragment.this.isStandalone) {
          PlaybackPictureFragment.this.source.setImageBitmap(null);
        }

        PlaybackPictureFragment.this.source.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);

        for (int i = 0; i < 3; ++i) {
          PlaybackPictureFragment.this.cellImages[i].setBitmap(null);
          // The selected cell keeps its highlighted background through the reset.
          if (i == PlaybackPictureFragment.this.selectedCell - 1) {
            PlaybackPictureFragment.this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
          } else {
            PlaybackPictureFragment.this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
          }
        }

        PlaybackPictureFragment.this.source.setScaleType(ImageView.ScaleType.CENTER);
        PlaybackPictureFragment.this.source.setAdjustViewBounds(false);
        PlaybackPictureFragment.this.smartPicText.setText("");
        PlaybackPictureFragment.this.playBackPlay.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_play_s);
        PlaybackPictureFragment.this.playBackPlayHor.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.horizontal_playback_play_s);
      }
    });
  }

  /**
   * Clears only the seek bars and the start and end texts, leaving the picture untouched.
   */
  private void resetTimeDisplay() {
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PlaybackPictureFragment.this.playBackSeekBar.reset();
        PlaybackPictureFragment.this.playBackSeekBarHor.reset();
        PlaybackPictureFragment.this.playBackStartTime.setText("00:00:00");
        PlaybackPictureFragment.this.playBackStartTimeHor.setText("00:00:00");
        PlaybackPictureFragment.this.playBackEndTime.setText("00:00:00");
        PlaybackPictureFragment.this.playBackEndTimeHor.setText("00:00:00");
        PlaybackPictureFragment.this.playBackSeekBar.invalidate();
        PlaybackPictureFragment.this.playBackSeekBarHor.invalidate();
      }
    });
  }

  /**
   * Stops the controller but keeps it along with pendingArgs and the times; isLoading set to true
   * makes the next source click rerun startPlayback. The picture reference is dropped and the
   * refresh image shown.
   */
  private void showRefresh() {
    if (this.controller != null) {
      this.controller.stop();
    }
    this.isLoading = true;
    this.idleSeconds = 0;
    this.notifyActivityLoading(false);
    this.currentBitmap = null;
    this.playBackSeekBar.setProgress(0.0F);
    this.playBackSeekBarHor.setProgress(0.0F);
    this.source.setImageBitmap(null);
    this.source.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_refresh_n);
    this.source.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);

    for (int i = 0; i < 3; ++i) {
      this.cellImages[i].setBitmap(null);
      if (i == this.selectedCell - 1) {
        this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
      } else {
        this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
      }
    }

    this.source.setScaleType(ImageView.ScaleType.CENTER);
    this.source.setAdjustViewBounds(false);
    this.source.invalidate();
    this.playBackPlay.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_play_s);
    this.playBackPlayHor.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.horizontal_playback_play_s);
    this.dismissProgressDialog();
  }

  /**
   * Like showRefresh but with the replay image, and isLoading is left alone; the handler sets
   * replayPending before calling it so the next click resumes.
   */
  private void showReplay() {
    if (this.controller != null) {
      this.controller.stop();
    }

    this.idleSeconds = 0;
    this.notifyActivityLoading(false);
    this.currentBitmap = null;
    this.playBackSeekBar.setProgress(0.0F);
    this.playBackSeekBarHor.setProgress(0.0F);
    this.source.setImageBitmap(null);
    this.source.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_replay_n);
    this.source.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);

    for (int i = 0; i < 3; ++i) {
      this.cellImages[i].setBitmap(null);
      if (i == this.selectedCell - 1) {
        this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
      } else {
        this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
      }
    }

    this.source.setScaleType(ImageView.ScaleType.CENTER);
    this.source.setAdjustViewBounds(false);
    this.source.invalidate();
    this.playBackPlay.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_play_s);
    this.playBackPlayHor.setImageResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.horizontal_playback_play_s);
    this.dismissProgressDialog();
  }

  // ============================================================
  // Snapshot & bitmap
  // ============================================================

  private void takeSnapshot() {
    // Works only while a channel is open; a false return from capture shows a failure toast.
    if (this.controller != null && this.isPlaying && !this.controller.capture()) {
      this.showToast(com.mm.android.direct.gdmssphone.stanley.R.string.preview_snapshot_failed);
    }
  }

  /**
   * Decodes the file into currentBitmap, shows it on source and, outside grid mode, on all three
   * cells. A null decode leaves the views as they were.
   */
  private void showSnapshot(String filePath) {
    this.currentBitmap = this.decodeBitmap(filePath);
    if (this.currentBitmap != null) {
      this.sourceParent.invalidate();
      if (!this.currentBitmap.isRecycled()) {
        this.source.setImageBitmap(this.currentBitmap);
      }

      this.source.setBackgroundColor(this.getResources().getColor(com.mm.android.direct.gdmssphone.stanley.R.color.black));
      this.source.setAdjustViewBounds(true);
      if (!this.isGridLayout) {
        for (int i = 0; i < 3; ++i) {
          if (!this.currentBitmap.isRecycled()) {
            this.cellImages[i].setBitmap(this.currentBitmap);
            this.cellImages[i].setBackgroundColor(this.getResources().getColor(com.mm.android.direct.gdmssphone.stanley.R.color.black));
          }
        }
      }
    }
  }

  /**
   * Decodes in two passes: the first reads only the size, the second decodes, halving each side
   * when width times height exceeds 10485760. For example 4000x3000 = 12000000 pixels decodes as
   * 2000x1500, a quarter of the memory. A null path or an unreadable file gives null.
   */
  private Bitmap decodeBitmap(String filePath) {
    Bitmap result = null;
    if (filePath != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        result = BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth != -1 && options.outHeight != -1) {
          if (options.outWidth * options.outHeight > 10485760) {
            options.inSampleSize = 2;
          }

          options.inJustDecodeBounds = false;
          result = BitmapFactory.decodeFile(filePath, options);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      } catch (OutOfMemoryError oom) {
        // After an out-of-memory error the decode is tried once more at half size, without the
        // size check.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        result = BitmapFactory.decodeFile(filePath, options);
      }
    }
    return result;
  }

  // ============================================================
  // Interaction
  // ============================================================

  private void onSourceClick(View view) {
    // After the end of playback any source or cell-parent click resumes through togglePlay, and
    // the landscape menu toggle is skipped.
    if (this.replayPending) {
      this.replayPending = false;
      this.togglePlay();
    } else {
      // A click on source during the refresh state retries with the saved arguments.
      if (view.getId() == com.mm.android.direct.gdmssphone.stanley.R.id.source && this.isLoading) {
        this.startPlayback(this.pendingArgs);
      } else if (view instanceof ImageView) {
        if (!this.isStandalone && !this.isPlaying) {
          this.openChannelSelect();
        }
      } else {
        // Selects the tapped cell parent; for example with selectedCell 2, tapping the parent of
        // cell 0 highlights cell 0, restores cell 1 to normal and sets selectedCell to 1.
        for (int i = 0; i < 3; ++i) {
          if (view == this.cellParents[i] && this.selectedCell != i + 1) {
            this.cellParents[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
            this.cellImages[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
            if (this.selectedCell != 0) {
              this.cellParents[this.selectedCell - 1].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
              this.cellImages[this.selectedCell - 1].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
            }
            this.selectedCell = i + 1;
          }
        }
      }

      // In landscape, a tap on the picture area also shows or hides the overlay.
      if (!this.isPortrait) {
        this.toggleMenu();
      }
    }
  }

  /**
   * Handles taps on the cell images themselves: the tapped cell's parent is highlighted and the
   * previous one, or the source parent when selectedCell is 0, returns to normal. Tapping the
   * already selected cell changes nothing but still toggles the landscape menu.
   */
  private void onGestureClick(View view) {
    for (int i = 0; i < 3; ++i) {
      if (view == this.cellImages[i] && this.selectedCell != i + 1) {
        this.cellParents[i].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_h);
        if (this.selectedCell == 0) {
          this.sourceParent.setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
        } else {
          this.cellParents[this.selectedCell - 1].setBackgroundResource(com.mm.android.direct.gdmssphone.stanley.R.drawable.livepreview_body_videobg_n);
        }
        this.selectedCell = i + 1;
        break;
      }
    }
    if (!this.isPortrait) {
      this.toggleMenu();
    }
  }

  /**
   * Pause and resume are left to the controller; nothing happens before a channel opens.
   */
  private void togglePlay() {
    if (this.controller != null && this.isPlaying) {
      this.controller.togglePause();
    }
  }

  /**
   * Launches the channel list with an empty open-channel list and request code 102. When nested,
   * the parent fragment starts it, so the result reaches the parent's onActivityResult.
   */
  private void openChannelSelect() {
    if (!this.channelListOpen) {
      ArrayList<Integer> openChannels = new ArrayList<>();
      Intent intent = new Intent();
      intent.putIntegerArrayListExtra("openChannels", openChannels);
      intent.putExtra("type", "singleopen");
      intent.putExtra("source", "playpitcure");
      intent.setClass(this.getActivity(), DeviceListPlaybackActivity.class);
      if (this.getParentFragment() == null) {
        this.startActivityForResult(intent, 102);
      } else {
        this.getParentFragment().startActivityForResult(intent, 102);
      }
      this.channelListOpen = true;
    }
  }

  // ============================================================
  // Menu
  // ============================================================

  private void toggleMenu() {
    // In landscape a visible overlay slides out (hidden by slideOutAnim's end listener); a hidden
    // one slides in and restarts the idle count.
    if (!this.isPortrait) {
      if (this.playbackTwoMenuHor.getVisibility() == View.VISIBLE) {
        this.playbackTwoMenuHor.startAnimation(this.slideOutAnim);
      } else {
        this.playbackTwoMenuHor.setVisibility(View.VISIBLE);
        this.playbackTwoMenuHor.startAnimation(this.slideInAnim);
        this.startIdleTimer();
      }
    }
  }

  // ============================================================
  // Idle timer for auto-hide menu
  // ============================================================

  private void initAnimations() {
    // Besides the animations, this decides the first orientation: width no greater than height
    // counts as portrait, so a square display starts in portrait. It must run before initViews.
    SoundPlayer.getInstance().loadSound(0, com.mm.android.direct.gdmssphone.stanley.R.raw.capture);
    DisplayMetrics metrics = new DisplayMetrics();
    this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    this.isPortrait = metrics.widthPixels <= metrics.heightPixels;
    this.soundPlayer = new SoundPlayer(this.getActivity());
    this.soundPlayer.loadSound(0, com.mm.android.direct.gdmssphone.stanley.R.raw.capture);
    this.slideInAnim = AnimationUtils.loadAnimation(this.getActivity(), com.mm.android.direct.gdmssphone.stanley.R.anim.bottom_to_top);
    this.slideOutAnim = AnimationUtils.loadAnimation(this.getActivity(), com.mm.android.direct.gdmssphone.stanley.R.anim.slide_top_to_bottom);
    this.slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The overlay is hidden and the timer stopped only in landscape, since a portrait switch
        // during the slide already hides the overlay.
        if (!PlaybackPictureFragment.this.isPortrait) {
          PlaybackPictureFragment.this.playbackTwoMenuHor.setVisibility(View.GONE);
          PlaybackPictureFragment.this.stopIdleTimer();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
  }

  /**
   * Resets the count and starts a new IdleThread only when none is held; a running thread keeps
   * going and counts again from 0.
   */
  private void startIdleTimer() {
    if (!this.isPortrait) {
      this.idleSeconds = 0;
      this.idleRunning = true;
      if (this.idleThread == null) {
        this.idleThread = new IdleThread();
        this.idleThread.start();
      }
    }
  }

  /**
   * Clearing idleThread ends the running thread's loop after its sleep; clearAnimation cancels a
   * slide that is under way.
   */
  private void stopIdleTimer() {
    if (!this.isPortrait) {
      this.idleRunning = false;
      this.idleSeconds = 0;
      this.playbackTwoMenuHor.clearAnimation();
      this.idleThread = null;
    }
  }

  /**
   * Called for each accepted click, it rewinds the slide-out animation and restarts the idle
   * count.
   */
  private void resetAnimation() {
    if (!this.isPortrait) {
      this.slideOutAnim.reset();
      this.idleSeconds = 0;
    }
  }

  // ============================================================
  // Listeners & callbacks
  // ============================================================

  private void releaseListeners() {
    // Detaches this fragment from the controller so late callbacks stop arriving, and undoes the
    // registration with CCTVMainActivity made in onCreate.
    if (this.controller != null) {
      this.controller.setListener((PlaybackListener) null);
    }
    if (!this.isAlarmBox) {
      CCTVMainActivity.instance.setCurrentFragment((Fragment) null);
    }
  }

  /**
   * Only a PushEventsTabActivity host is told about loading; other hosts ignore it.
   */
  private void notifyActivityLoading(boolean loading) {
    if (this.getActivity() instanceof PushEventsTabActivity) {
      ((PushEventsTabActivity) this.getActivity()).setLoading(loading);
    }
  }

  // ============================================================
  // PlaybackListener implementation
  // ============================================================

  @Override
  public void onPlayerMessage(int msgType, int errorCode) {
    // Forwards the controller's code as msg.what and the error as arg1, so the handler, not the
    // caller's thread, updates the views.
    Message msg = this.handler.obtainMessage();
    msg.what = msgType;
    msg.arg1 = errorCode;
    this.handler.sendMessage(msg);
  }

  @Override
  public void onTimeUpdate(int value, NET_TIME time) {
    // The value argument is not used; only the time moves the seek bars.
    this.updateProgress(time);
  }

  @Override
  public void onMessage(Message message) {
  }

  @Override
  public void onChannelOpened(DeviceInfo device, int channelNum) {
    // The playing state is set before the title lookup, so a missing channel record still leaves
    // playback marked as playing, with no title shown.
    this.isPlaying = true;
    this.dismissProgressDialog();
    this.notifyActivityLoading(false);
    if (device != null) {
      String title;
      if (device.getId() >= 1000000) {
        ChannelEntity channelEntity = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance().getUsername(3)).getChannelBySNAndNum(device.getSN(), channelNum);
        if (channelEntity == null) {
          return;
        }
        // The title joins device and channel names with a dash, for example "DVR1-Channel2", and
        // travels to the handler as message 0.
        title = device.getDeviceName() + "-" + channelEntity.getName();
      } else {
        Channel channel = ChannelManager.getInstance().getChannel(device.getId(), channelNum);
        if (channel == null) {
          return;
        }
        title = device.getDeviceName() + "-" + channel.getName();
      }
      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      msg.obj = title;
      this.handler.sendMessage(msg);
    }
  }

  @Override
  public void onTimeClipsReady(ArrayList<Pair<NET_TIME, NET_TIME>> clips) {
    // Uses the range stored by startPlayback; if a full stop has cleared startTime, the time
    // display is reset instead.
    this.setTimeRange(this.startTime, this.endTime, clips);
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Mode 0 shows the pause icon while loading, and mode 2 the play icon otherwise.
    if (isLoading) {
      this.updatePlayIcon(0);
    } else {
      this.updatePlayIcon(2);
    }
  }

  @Override
  public void onPlaybackEnded() {
    // Shows the play icon, moves the thumb back to the start of the range and sends message 6 so
    // the replay state is shown.
    this.updatePlayIcon(1);
    this.updateProgress(this.startTime);
    Message msg = this.handler.obtainMessage();
    msg.what = 6;
    this.handler.sendMessage(msg);
  }

  @Override
  public void onSnapshotReady(final String path) {
    if (this.getActivity() != null) {
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The screen may have gone (a tab left) before a picture sent on its way is shown.
          if (PlaybackPictureFragment.this.isAdded()) {
            PlaybackPictureFragment.this.showSnapshot(path);
          }
        }
      });
    }
  }

  // ============================================================
  // DVRSeekBar.DVRSeekBarListener
  // ============================================================

  @Override
  public void onStartTrackingTouch(DVRSeekBar seekBar, float position, float value) {
    // The first drag measures the two drawables once. For example, a 120 px time background gives
    // popupOffset 60, and with a 30 px slider, a touch at 200 on a bar at screen x 100 places the
    // popup at x 100 + 200 - 60 + 15 = 255 and y at the bar's top minus 56.
    if (this.sliderWidth == 0) {
      this.popupOffset = this.getResources().getDrawable(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_body_timebg_n).getIntrinsicWidth() / 2;
      this.sliderWidth = this.getResources().getDrawable(com.mm.android.direct.gdmssphone.stanley.R.drawable.playback_body_slider_n).getIntrinsicWidth();
    }
    // The overlay must not slide out mid-drag, so the idle count stops until onStopTrackingTouch
    // starts it again.
    this.stopIdleTimer();
    seekBar.getLocationOnScreen(this.seekBarLocation);
    int popupX = (int) position + this.seekBarLocation[0] - this.popupOffset;
    this.popupY = this.seekBarLocation[1] - 26 - this.sliderWidth;
    // x and y place the popup's top-left corner in screen coordinates.
    this.timePopup.showAtLocation(this.getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, popupX + this.sliderWidth / 2, this.popupY);
    if (this.isPlaying && this.startTime != null) {
      // The popup shows an absolute time: the bar offset plus startTime.
      long currentTime = (long) seekBar.getProgress() + TimeUtils.toTimestamp(this.startTime);
      Time preTime = new Time(currentTime);
      this.timeText.setText(preTime.toShortString());
    }
  }

  @Override
  public void onProgressChanged(DVRSeekBar seekBar, float position, float value) {
    // Reuses the bar location and popupY measured when the drag started.
    int popupX = (int) position + this.seekBarLocation[0] - this.popupOffset;
    this.timePopup.update(popupX + this.sliderWidth / 2, this.popupY, -1, -1);
    if (this.isPlaying && this.startTime != null) {
      long currentTime = (long) seekBar.getProgress() + TimeUtils.toTimestamp(this.startTime);
      Time preTime = new Time(currentTime);
      this.timeText.setText(preTime.toShortString());
    }
  }

  @Override
  public void onStopTrackingTouch(DVRSeekBar seekBar) {
    // Hides the popup and restarts the idle count; when playing, it seeks to startTime plus the
    // bar offset, narrowed to int for the controller.
    this.startIdleTimer();
    this.timePopup.dismiss();
    if (this.isPlaying && this.controller != null) {
      long seekTime = (long) seekBar.getProgress() + TimeUtils.toTimestamp(this.startTime);
      this.controller.seekTo((int) seekTime);
    }
  }

  // ============================================================
  // CCTVMainActivity.ExitListener
  // ============================================================

  @Override
  public void onExit() {
    // Called when the main activity exits: a full stop, then detaching the listeners, then
    // releasing the controller.
    LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
    this.stopPlayback(false);
    this.releaseListeners();
    if (this.controller != null) {
      this.controller.release();
    }
  }

  // ============================================================
  // Fragment lifecycle
  // ============================================================

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The flag is cleared for every result, so the channel list can be opened again even after a
    // cancel.
    this.channelListOpen = false;
    // 102 is the request code from openChannelSelect.
    if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
      Bundle extras = data.getExtras();
      if (extras != null && !extras.isEmpty()) {
        this.startPlayback(extras);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Rapid repeat clicks are dropped; each accepted click resets the idle count before it is
    // dispatched.
    if (!AppUtils.isRapidClick()) {
      this.resetAnimation();

      switch (view.getId()) {
        case com.mm.android.direct.gdmssphone.stanley.R.id.source:
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture1_parent:
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture2_parent:
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture3_parent:
          this.onSourceClick(view);
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture1:
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture2:
        case com.mm.android.direct.gdmssphone.stanley.R.id.gesture3:
          this.onGestureClick(view);
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.menucapture:
        case com.mm.android.direct.gdmssphone.stanley.R.id.menucapture_hor:
          this.takeSnapshot();
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.menuswitch:
        case com.mm.android.direct.gdmssphone.stanley.R.id.menuswitch_hor:
          this.toggleLayoutMode();
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.zoomin:
        case com.mm.android.direct.gdmssphone.stanley.R.id.zoomin_hor:
          // Zoom acts only on the selected cell; while the source is selected (0) the zoom buttons
          // do nothing.
          if (this.selectedCell != 0) {
            this.cellImages[this.selectedCell - 1].zoomIn();
          }
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.zoomout:
        case com.mm.android.direct.gdmssphone.stanley.R.id.zoomout_hor:
          if (this.selectedCell != 0) {
            this.cellImages[this.selectedCell - 1].zoomOut();
          }
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.playback_menuclose:
        case com.mm.android.direct.gdmssphone.stanley.R.id.playback_menuclose_hor:
          // Only a full stop happens here; a new request needs the channel list or new arguments.
          this.stopPlayback(false);
          break;
        case com.mm.android.direct.gdmssphone.stanley.R.id.playBackPlay:
        case com.mm.android.direct.gdmssphone.stanley.R.id.playBackPlay_hor:
          this.togglePlay();
          break;
      }

    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Any orientation other than landscape and portrait keeps the
    // previous flag. The idle timer stops while the old orientation still holds (it acts only in
    // landscape).
    this.stopIdleTimer();
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      this.isPortrait = false;
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      this.isPortrait = true;
    }
    // The cell sizes, menu set and full-screen flag are recomputed for the new orientation.
    this.updateLayoutMode();
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any host other than CCTVMainActivity makes the fragment standalone.
    if (!(this.getActivity() instanceof CCTVMainActivity)) {
      this.isStandalone = true;
    }
    Bundle args = this.getArguments();
    if (args != null) {
      this.isAlarmBox = args.getBoolean("isAlarmBoxPushEvent", false);
    }
    // Non-alarm-box instances register with CCTVMainActivity's static instance; releaseListeners
    // undoes this.
    if (!this.isAlarmBox) {
      CCTVMainActivity.instance.setCurrentFragment(this);
    }
    super.setHandleConfigChange(true);
    if (this.getActivity() != null) {
      // The screen stays on while this fragment's window is shown.
      this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(com.mm.android.direct.gdmssphone.stanley.R.layout.smart_picture, container, false);
    // Animations and orientation must be ready before the views are bound and laid out.
    this.initAnimations();
    this.initViews(root);
    // Standalone and alarm-box instances start at once from their arguments; the others wait for a
    // channel chosen in the channel list.
    if (true == this.isStandalone || true == this.isAlarmBox) {
      Bundle args = this.getArguments();
      if (args != null && !args.isEmpty()) {
        this.startPlayback(args);
      }
    }
    return root;
  }

  @Override
  public void onDestroy() {
    // Detaches the listeners before releasing the controller, so callbacks do not reach a fragment
    // being destroyed.
    this.releaseListeners();
    if (this.controller != null) {
      this.controller.release();
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // A full stop runs while the views still exist, since resetView writes to them.
    this.stopPlayback(false);
    this.stopIdleTimer();
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    // Redraws the picture when the fragment returns to the foreground.
    this.source.invalidate();
    super.onResume();
  }

  @Override
  public void onStop() {
    // A playing fragment switches to the refresh state when stopped, so on return a click on
    // source reopens the same request.
    if (this.isPlaying) {
      this.showRefresh();
    }
    super.onStop();
  }

  // ============================================================
  // Inner class: Idle timer thread
  // ============================================================

  private class IdleThread extends Thread {
    /**
     * Counts seconds while idleRunning is set and this is still the held idleThread, and posts the
     * menu slide-out when the count reaches 5. Resets of idleSeconds from the UI thread restart the
     * count.
     */
    @Override
    public void run() {
      // The loop ends when idleRunning is cleared or when another thread, or null, replaces this
      // one in idleThread.
      while (PlaybackPictureFragment.this.idleRunning && PlaybackPictureFragment.this.idleThread == this) {
        ++PlaybackPictureFragment.this.idleSeconds;
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException ex) {
          // An interruption only cuts the sleep short; the loop condition decides whether counting
          // continues.
          ex.printStackTrace();
        }
        // The equality check posts the slide-out once when the count reaches 5; counting then goes
        // on until the timer is stopped or reset.
        if (PlaybackPictureFragment.this.idleSeconds == 5) {
          PlaybackPictureFragment.this.handler.post(new Runnable() {
            @Override
            public void run() {
              // The orientation is checked again because it may have changed between posting and
              // running.
              if (!PlaybackPictureFragment.this.isPortrait) {
                PlaybackPictureFragment.this.playbackTwoMenuHor.startAnimation(PlaybackPictureFragment.this.slideOutAnim);
              }
            }
          });
        }
      }
    }
  }
}
