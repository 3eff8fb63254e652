/*
 * Plays one local recording in a single-cell PlayWindow and mirrors its state onto two parallel
 * control sets: a portrait menu with a seek bar, and a landscape overlay. Every change is written
 * to both sets. onCreate reads the intent and preferences, builds the views, then starts playback
 * through PlaybackController, which reports back through the PlaybackListener callbacks. Those
 * callbacks reach the views only through the handler (codes 102, 103, 200) or runOnUiThread. Files
 * ending in .mp4 show only a duration and advance a counter on each progress callback, while other
 * files map absolute times onto the seek bar against rangeStart and can be dragged to seek. In
 * landscape a background countdown thread hides the overlay menu after five idle seconds.
 */
package com.mm.android.direct.cctv.localfile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.cctv.window.PlaybackEnums;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.widget.timebar.TimeBarClipRect;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.utils.TimeTextUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * One instance is its own click, seek bar and playback listener, so it receives user input and
 * player events alike.
 */
public class FilePlayBackActivity extends BaseActivity implements OnClickListener, PlaybackListener,
        DVRSeekBar.DVRSeekBarListener {

	private ImageView playButton;// play
	private ImageView slowButton;// slow
	private ImageView fastButton;// fast
	private ImageView frameButton;// frame
	private ImageView soundButton;// sound
	private ImageView cameraButton;// snapshot
	private ImageView fishEyeButton;// fisheye
	private ImageView playButtonHor;// play
	private ImageView slowButtonHor;// slow
	private ImageView fastButtonHor;// fast
	private ImageView frameButtonHor;// frame
	private ImageView soundButtonHor;// sound
	private ImageView cameraButtonHor;// snapshot
	private ImageView fishEyeButtonHor;// fisheye
	private DVRSeekBar seekBar;
	private TextView startTime;
	private TextView currentTime;
	private TextView endTime;
	private DVRSeekBar seekBarHor;
	private TextView startTimeHor;
	private TextView currentTimeHor;
	private TextView endTimeHor;
	private RelativeLayout titleLayout;
	// bottom (seek bar area)
	private RelativeLayout seekBarPanel;
	// horizontal seek bar area
	private RelativeLayout horPanel;
	private PlayWindow playWindow;
	/**
	 * Capture mode read from the preferences.
	 */
	private int captureMode = 0;
	private LinearLayout menuLayout;
	private RelativeLayout twoMenuHor;
	/**
	 * Screen y of the time popup; computed once per drag in onStartTrackingTouch and reused by
	 * onProgressChanged.
	 */
	private int popupY = 0;
	/**
	 * Intrinsic width of the thumb drawable; zero means the drawable sizes have not been read yet,
	 * which onStartTrackingTouch uses as its lazy-load check.
	 */
	private int thumbWidth = 0;
	/**
	 * Half the popup background width, so the popup is centred on the touch x; the starting 40 is
	 * replaced on the first drag.
	 */
	private int popupXOffset = 40;
	private PopupWindow timePopup;
	/**
	 * Seconds counted since the last interaction in landscape; incremented by the countdown thread
	 * and reset to 0 by clicks and timer restarts.
	 */
	private int hideCounter = 0;
	/**
	 * Screen position of the seek bar, filled when a drag starts and reused for every move of that
	 * drag.
	 */
	private int[] locationOnScreen = new int[2];
	private Animation slideOutAnimation;
	private TextView timeText;
	private RelativeLayout rootLayout;
	private PlaybackController playController;
	private String fileName;// File path
	private String name;// display name
	/**
	 * Start of the file's time range; it stays null for .mp4 files, and the drag handlers do
	 * nothing while it is null.
	 */
	private Time rangeStart;
	private Time rangeEnd;
	/**
	 * True while the user drags the thumb; onProgressUpdate skips time-range updates meanwhile so
	 * the thumb is not pulled away from the finger.
	 */
	private boolean dragging = false;
	/**
	 * Filled only by the first success or error message, then shown as toolbar text after frame
	 * steps and when playback ends, and passed along on speed changes.
	 */
	private String displayName;
	/**
	 * Taken from the display size at start and from the configuration on rotation; every
	 * landscape-only method returns early while it is true.
	 */
	private boolean portrait = true;
	/**
	 * Loop flag of the countdown thread; set by startHideTimer and cleared by stopHideTimer.
	 */
	private boolean hideTimerRunning = false;

	// ================================= 逻辑层 ==============================
	private void sendPlayerMessage(int playerIndex, String name, int messageId) {
		// Routes a player result to the UI thread: arg1 carries the window index and obj the name
		// or error text, which handler cases 102 and 103 read back.
		Message msg = handler.obtainMessage();
		msg.what = messageId;
		msg.arg1 = playerIndex;
		msg.obj = name;// display name or error message
		handler.sendMessage(msg);
	}

	/**
	 * Used for .mp4 files. The bar spans 0 to duration seconds, the current-time label is hidden
	 * because no absolute time is shown, and tag 0 restarts the counter that advanceClipProgress
	 * increments. setMax runs on the caller's thread, the rest on the UI thread.
	 */
	private void setDuration(long duration) {
		seekBar.setMax(duration);
		seekBarHor.setMax(duration);
		final String timeStr = TimeTextUtils.formatDuration(duration);
		runOnUiThread(new Runnable() {
			public void run() {
				seekBar.setDVR(false);
				seekBarHor.setDVR(false);
				seekBar.setProgress(0);
				seekBarHor.setProgress(0);
				startTime.setText("00:00:00");
				startTimeHor.setText("00:00:00");
				endTime.setText(timeStr);
				endTimeHor.setText(timeStr);
				currentTime.setVisibility(View.INVISIBLE);
				currentTimeHor.setVisibility(View.INVISIBLE);
				currentTime.setTag(0);
				currentTimeHor.setTag(0);
				seekBar.invalidate();
				seekBarHor.invalidate();
			}
		});
	}

	private void updateProgress(final Time time) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Progress is seconds since rangeStart: with rangeStart at 10:00:00 and time
				// 10:01:30, proTime is 90.
				int proTime = (int) (time.toSeconds() - rangeStart
				        .toSeconds());
				
				// One clip rect from 0 to the current position marks the played part of the bar.
				ArrayList<TimeBarClipRect> data = new ArrayList<TimeBarClipRect>();
				data.add(new TimeBarClipRect(0, proTime));
				seekBar.setClipRects(data);
				seekBarHor.setClipRects(data);
			
				seekBar.setProgress(proTime);
				seekBarHor.setProgress(proTime);
				currentTime.setText(time.toShortString());
				currentTimeHor.setText(time.toShortString());
			}
		});
		
	}

	/**
	 * Used for non-.mp4 files. The bar's maximum is end minus start in seconds, so 09:00:00 to
	 * 09:30:00 gives 1800, and progress 0 stands for the start time.
	 */
	private void setTimeRange(Time start, Time end) {
		long startSeconds = start.toSeconds();
		long duration = end.toSeconds() - startSeconds;
		final String startStr = start.toShortString();
		final String endStr = end.toShortString();
		seekBar.setMax(duration);
		seekBarHor.setMax(duration);
		runOnUiThread(new Runnable() {
			public void run() {
				seekBar.setDVR(false);
				seekBarHor.setDVR(false);
				seekBar.setProgress(0);
				seekBarHor.setProgress(0);
				startTime.setText(startStr);
				startTimeHor.setText(startStr);
				endTime.setText(endStr);
				endTimeHor.setText(endStr);
				currentTime.setVisibility(View.VISIBLE);
				currentTimeHor.setVisibility(View.VISIBLE);
				currentTime.setText(startStr);
				currentTimeHor.setText(startStr);
				seekBar.invalidate();
				seekBarHor.invalidate();
			}
		});
	}

    /**
     * Must run before initViews, because initPlayWindow hands playController to the window and
     * initSeekBars reads fileName.
     */
    private void initData() {
		playController = new PlaybackController();
		playController.setListener(this);

		SharedPreferences preferences = getSharedPreferences("dss_config",
		        Context.MODE_PRIVATE);

		captureMode = preferences.getInt("captureMode", 0);
		SoundPlayer mSoundPlayer = new SoundPlayer(this);
		mSoundPlayer.loadSound(0, R.raw.capture);
		playController.setSoundPlayer(mSoundPlayer);

		Intent intent = getIntent();
		// An isAlarmbox extra makes the controller use the alarmbox/ subfolder.
		if (intent.getBooleanExtra("isAlarmbox", false)) {
			playController.setSubFolder("alarmbox/");
		}

		Display display = getWindowManager().getDefaultDisplay();
		// A width not greater than the height counts as portrait, so a square display is treated
		// as portrait.
		portrait = display.getWidth() <= display.getHeight();

		// fileName is null when the activity was opened with a data Uri; startPlayback then plays
		// the Uri's path instead.
		fileName = getIntent().getStringExtra("fileName");
		name = getIntent().getStringExtra("name");

		// Slide-out animation that hides the horizontal menu
		slideOutAnimation = AnimationUtils.loadAnimation(
		        getApplicationContext(), R.anim.slide_top_to_bottom);
		slideOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// In landscape, the end of the slide-out hides the menu and ends the countdown; a
				// window selection shows it again and restarts the timer.
				if (!portrait) {
					twoMenuHor.setVisibility(View.GONE);
					stopHideTimer();
				}
			}
		});
	}

	/**
	 * updateLayoutSize runs here directly and again inside updateOrientationLayout.
	 */
	private void initViews() {
		initTitleBar();
		initPlayWindow();
		initMenuButtons();
		initSeekBars();

		updateLayoutSize();
		updateOrientationLayout();
	}

	private void initTitleBar() {
		rootLayout = (RelativeLayout) findViewById(R.id.file_playBackRoot);
		titleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		titleLayout.setVisibility(View.VISIBLE);

		ImageView mBackBtn = (ImageView) findViewById(R.id.title_left_image);
		mBackBtn.setBackgroundResource(R.drawable.title_btn_back);
		mBackBtn.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title_center);

		mTitle.setText(getResources()
		        .getStringArray(R.array.push_display_type)[0]);
	}

	private void initPlayWindow() {
		playWindow = (PlayWindow) findViewById(R.id.playwindow);
		// One row and one column give a single player cell at index 0, which every later call
		// addresses.
		playWindow.init(1, 1, 0);
		// Window and player events go straight to the controller, which reports back to this
		// activity through the listener set in initData.
		playWindow.setWindowListener(playController);
		playWindow.setPlayerEventListener(playController);
		playWindow.setCellSelected(0);
		playWindow.setUIControlMode(0, 1);
		playWindow.hideToolbarBitRateText(0);

		playController.setPlayWindow(playWindow);
		playController.setWindowCount(1);
	}

	private void initMenuButtons() {
		menuLayout = (LinearLayout) findViewById(R.id.file_playBack_menu);

		soundButton = (ImageView) findViewById(R.id.file_hor_menusound);
		soundButton.setOnClickListener(this);

		cameraButton = (ImageView) findViewById(R.id.file_hor_menucamera);
		cameraButton.setOnClickListener(this);

		fishEyeButton = (ImageView) findViewById(R.id.file_hor_menufisheye);
		fishEyeButton.setOnClickListener(this);
		// The fisheye button appears only when the app's feature list contains FishEye; the
		// landscape copy below uses the same check.
		if (AppUtils.getFeatures().contains("FishEye")) {
			fishEyeButton.setVisibility(View.VISIBLE);
		} else {
			fishEyeButton.setVisibility(View.GONE);
		}

		twoMenuHor = (RelativeLayout) findViewById(R.id.playback_twomenu_hor);

		soundButtonHor = (ImageView) findViewById(R.id.file_playback_menusound_hor);
		soundButtonHor.setOnClickListener(this);

		cameraButtonHor = (ImageView) findViewById(R.id.file_playback_menucamera_hor);
		cameraButtonHor.setOnClickListener(this);
		
		fishEyeButtonHor = (ImageView) findViewById(R.id.file_playBackFishEye_hor);
		fishEyeButtonHor.setOnClickListener(this);
		if (AppUtils.getFeatures().contains("FishEye")) {
			fishEyeButtonHor.setVisibility(View.VISIBLE);
		} else {
			fishEyeButtonHor.setVisibility(View.GONE);
		}
	}

	private void initSeekBars() {
		seekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);
		seekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		startTime = (TextView) findViewById(R.id.file_playBack_startTime);
		currentTime = (TextView) findViewById(R.id.file_playBack_currentTime);
		endTime = (TextView) findViewById(R.id.file_playBack_endTime);

		playButton = (ImageView) findViewById(R.id.file_playback_play);
		playButton.setOnClickListener(this);
		slowButton = (ImageView) findViewById(R.id.file_playback_slow);
		slowButton.setOnClickListener(this);
		fastButton = (ImageView) findViewById(R.id.file_playback_fast);
		fastButton.setOnClickListener(this);
		frameButton = (ImageView) findViewById(R.id.file_playback_frame);
		frameButton.setOnClickListener(this);

		// horizontal seek bar
		horPanel = (RelativeLayout) findViewById(R.id.file_playback_hor);

		seekBarHor = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
		seekBarHor.setOnSeekBarChangeListener(this);

		startTimeHor = (TextView) findViewById(R.id.file_playBackStartTime_hor);
		endTimeHor = (TextView) findViewById(R.id.file_playBackEndTime_hor);
		currentTimeHor = (TextView) findViewById(R.id.file_playBackCurrentTime_hor);

		playButtonHor = (ImageView) findViewById(R.id.file_playBackPlay_hor);
		playButtonHor.setOnClickListener(this);
		frameButtonHor = (ImageView) findViewById(R.id.file_playBackframe_hor);
		frameButtonHor.setOnClickListener(this);
		fastButtonHor = (ImageView) findViewById(R.id.file_playBackfast_hor);
		fastButtonHor.setOnClickListener(this);
		slowButtonHor = (ImageView) findViewById(R.id.file_playBackslow_hor);
		slowButtonHor.setOnClickListener(this);

		// Label of the popup that follows the thumb during a drag and shows the absolute time
		// under it.
		timeText = new TextView(getApplicationContext());
		timeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		timeText.setGravity(Gravity.CENTER);
		timeText.setPadding(0, 0, 0, 20);
		timeText.setText("00:00:00");
		timeText.setTextColor(Color.WHITE);
		// The popup sizes itself to the time text.
		timePopup = new PopupWindow(timeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		timePopup.setOutsideTouchable(true);

		// Seeking is switched off for .mp4 files; they also never get a rangeStart, so the drag
		// handlers would ignore them anyway.
		if (fileName != null && fileName.endsWith(".mp4")) {
			seekBar.setCanTouch(false);
			seekBarHor.setCanTouch(false);
		}
	}

	/**
	 * Fullscreen only in landscape; afterwards the play window is resized and the control panels
	 * are swapped.
	 */
	private void updateOrientationLayout() {
		if (portrait) {
			getWindow().clearFlags(
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		updateLayoutSize();
		updatePanelVisibility();
	}

	private void updateLayoutSize() {
		if (portrait) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int navigationBarHeight = 0;
		// Small screens shrink the portrait play window by 60 px
		if (width < 480 && height < 800 || width < 800 && height < 480) {
			navigationBarHeight = 60;
		}
		// In portrait the window height is the screen width, so a 720x1280 display gives a 720x720
		// square; in landscape it takes the full screen height.
		int videoHeight = portrait ? width - navigationBarHeight : height;
		LayoutParams playLayoutParams = new LayoutParams(width, videoHeight);
		playWindow.setLayoutParams(playLayoutParams);
	}

	private void updatePanelVisibility() {
		if (portrait) {
			showVerticalPanel();
		} else {
			showHorizontalPanel();
		}
	}

	private void showHorizontalPanel() {
		menuLayout.setVisibility(View.GONE);
		seekBarPanel.setVisibility(View.GONE);
		horPanel.setVisibility(View.VISIBLE);
	}

	private void showVerticalPanel() {
		menuLayout.setVisibility(View.VISIBLE);
		seekBarPanel.setVisibility(View.VISIBLE);
		horPanel.setVisibility(View.GONE);
	}

	/**
	 * Posted through the handler so it can be called from the player's callback thread.
	 */
	private void resetSeekBars() {
		handler.post(new Runnable() {
			public void run() {
				seekBar.setProgress(0);
				seekBarHor.setProgress(0);
				seekBar.resetClipRects();
				seekBarHor.resetClipRects();
			}
		});
	}

	/**
	 * Resets every time label and both clip rects after a failure, a stop or an exit; the bars'
	 * maximum is left unchanged.
	 */
	private void clearTimeLabels() {
		handler.post(new Runnable() {
			public void run() {
				seekBar.resetClipRects();
				seekBarHor.resetClipRects();
				String timeStr = "00:00:00";
				startTime.setText(timeStr);
				startTimeHor.setText(timeStr);
				endTime.setText(timeStr);
				endTimeHor.setText(timeStr);
				currentTime.setText(timeStr);
				currentTimeHor.setText(timeStr);
				seekBar.invalidate();
				seekBarHor.invalidate();
			}
		});
	}

	private void advanceClipProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Elapsed seconds are kept in the tag of the current time label
				int offset = (currentTime.getTag() == null) ? 0
				        : (Integer) currentTime.getTag();
				// Each progress callback for an .mp4 adds one, counting from the 0 set in
				// setDuration, so after three callbacks the bar shows 3.
				offset++;

				ArrayList<TimeBarClipRect> data = new ArrayList<TimeBarClipRect>();
				data.add(new TimeBarClipRect(0, offset));
				seekBar.setClipRects(data);
				seekBarHor.setClipRects(data);
				seekBar.setProgress(offset);
				seekBarHor.setProgress(offset);

				// Both tags are written, but only the portrait label's tag is read back.
				currentTime.setTag(offset);
				currentTimeHor.setTag(offset);
			}
		});
	}

	/**
	 * Shared by the title back button and the hardware back key.
	 */
	private void exitPlayback() {
		if (playWindow != null) {
			playWindow.setWindowListener(null);
		}
		clearTimeLabels();
		finish();
	}

	/**
	 * Clearing the flag makes the countdown thread leave its loop after its current sleep.
	 * Dropping the reference lets startHideTimer create a new thread; the old one then ends too.
	 */
	private void stopHideTimer() {
		// Returns in portrait, so the countdown is only stopped while portrait is false.
		if (portrait) {
			return;
		}
		hideTimerRunning = false;
		hideCounter = 0;
		twoMenuHor.clearAnimation();
		hideThread = null;
	}

	/**
	 * Called on every click: shows the landscape menu again if it was hidden and restarts the
	 * five-second count without starting a new thread.
	 */
	private void resetHideCountdown() {
		if (portrait) {
			return;
		}
		if (twoMenuHor.getVisibility() == View.GONE) {
			twoMenuHor.setVisibility(View.VISIBLE);
		}
		slideOutAnimation.reset();
		hideCounter = 0;
	}

	private void startHideTimer() {
		if (portrait) {
			return;
		}
		hideCounter = 0;
		hideTimerRunning = true;
		// Only one countdown thread runs at a time; if one is still attached, clearing the counter
		// and setting the flag restart its count.
		if (hideThread == null) {
			hideThread = new PlaybackTimerThread();
			hideThread.start();
		}
	}

	private PlaybackTimerThread hideThread;
	/**
	 * Created with the activity, so it runs on the UI thread and its cases may touch views;
	 * messages that arrive once the activity is finishing are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 102: {
				// Playback started
				int winIndex = msg.arg1;
				String filePath = (String) msg.obj;
				playController.handlePlaySuccess(winIndex, filePath);
				updatePlayIcons(winIndex);
				// Only the first result fills displayName; later ones leave it unchanged.
				if (displayName == null) {
					displayName = filePath;
				}
			}
				break;
			case 103: {
				// Playback failed
				int winIndex = msg.arg1;
				String errorMsg = (String) msg.obj;
				playController.handlePlayError(winIndex, errorMsg);
				clearTimeLabels();
				if (displayName == null) {
					displayName = errorMsg;
				}
			}
				break;
			case 200: {
				// Hide the horizontal menu
				if (!portrait) {
					// The slide-out ends in onAnimationEnd, which hides the menu and stops the
					// countdown.
					twoMenuHor.startAnimation(slideOutAnimation);
				}
				break;
			}
			}

			super.handleMessage(msg);
		};

	};

	/**
	 * A fileName extra is played directly. Otherwise the path of the intent's data Uri is used,
	 * and only paths ending in .dav are played, with name set to the text between the last slash
	 * and the last dot: /sdcard/rec/cam1.dav gives cam1.
	 */
	protected void startPlayback() {
		int result = -1;

        if(fileName != null) {
		    result = playController.playFile(fileName);
        } else {
            Uri uri = getIntent().getData();
            String path = uri.getPath();
            if (path.endsWith(".dav")) {
                int index = path.lastIndexOf("/");
                name = path.substring(index + 1, path.lastIndexOf("."));
                result = playController.playFile(path);
            } else {
                Toast toast = Toast.makeText(this, R.string.davplayer_notice, Toast.LENGTH_LONG); 
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

		// A result of 1 means success. Any other value, including the -1 kept when the Uri was
		// rejected, becomes an error message posted as code 103.
		name = (name == null) ? "" : name;
        if (result == 1) {
			sendPlayerMessage(0, name, 102);
		} else {
			sendPlayerMessage(0, ErrorMessages.getMessage(result, this),
			            103);
		}
	}

    // ================================= Controller callbacks
    @Override
    public void onRecordStop(int winIndex, int code) {

	}

	@Override
	public void onPlayStateChanged(int winIndex, int state) {
		updatePlayIconsForState(state);
	}

	@Override
	public void onPlayerResult(int winIndex, int errorCode, int other) {
		// When the window holds no camera, any code is reported as an error.
		FileCamera fileCamera = (FileCamera) playWindow
				.getCamera(winIndex);
		if (fileCamera == null) {
			sendPlayerMessage(winIndex, ErrorMessages.getMessage(
					errorCode, this), 103);
			return;
		}
        // Success with other equal to 0 posts 102; success with any other value posts nothing.
        if (errorCode == 1) {
			if (other == 0) {// 播放成功了
				sendPlayerMessage(winIndex, null,
						102);
			}
		} else {// 播放失败啦
			sendPlayerMessage(winIndex, ErrorMessages.getMessage(
					errorCode, this), 103);
		}
	}

	@Override
	public void onPlayerInfo(int winIndex, int first, int second) {

	}

	/**
	 * Resets the bars at once. Then, on the UI thread, it stops cell 0 and hides its render,
	 * records state 2 at speed 1.0, restores the toolbar text and play icons, and leaves the
	 * controller on the REPLAY action with its controls hidden.
	 */
	@Override
	public void onPlaybackFinished(int playerIndex) {
		if (isFinishing()) {
			return;
		}
		resetSeekBars();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				playWindow.stop(0);
				playWindow.hidePlayRander(0);

				playController
                        .updatePlayerState(playerIndex, 2, 1.0F);
				playWindow.stopToolbarBtnFlash(playerIndex, 0, IWindowComponent.FlashMode.Normal);
				playWindow.setToolbarText(playerIndex, displayName);
				updatePlayIcons(playerIndex);
				playController.setPlaybackAction(PlaybackEnums.PlaybackAction.REPLAY, 0, null);
				playController.setControlsVisible(false);
			}
		});
	}

	@Override
	public void onStreamPlayed(int windowIndex) {

	}

	@Override
	public void onWindowSelected(int windowIndex) {
		toggleToolbar();
	}

	/**
	 * Landscape only: a visible menu slides out; a hidden one is shown and the countdown restarts.
	 */
	private void toggleToolbar() {
		if (portrait) {
			return;
		}
		if (twoMenuHor.getVisibility() == View.VISIBLE) {
			twoMenuHor.startAnimation(slideOutAnimation);
		} else {
			twoMenuHor.setVisibility(View.VISIBLE);
			startHideTimer();
		}
	}

	@Override
	public void onAvailabilityChanged(boolean isAvailable, int win) {
		if (!isAvailable) {
			showToast(win);
		}
	}

	// =============================== DVR callback method
	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float xPosition, float yPosition) {

		// Drags that start before a time range has arrived, and every .mp4 drag, are ignored.
		if (rangeStart != null) {

			dragging = true;

			// Drawable sizes are read on the first drag only and then cached.
			if (thumbWidth == 0) {
				Drawable textBg = getResources().getDrawable(
				        R.drawable.playback_body_timebg_n);
				popupXOffset = textBg.getIntrinsicWidth() / 2;
				Drawable thumb = getResources().getDrawable(
				        R.drawable.thumb);
				thumbWidth = thumb.getIntrinsicWidth();
			}
			// Always stop hiding in seek mode
			stopHideTimer();
			seekBar.getLocationOnScreen(locationOnScreen);

			// Popup x is the touch x on screen, minus half the popup width, plus half the thumb:
			// bar at x=100, touch 50, popup 80 wide and thumb 30 gives 50+100-40+15 = 125.
			int xpos = (int) xPosition + locationOnScreen[0] - popupXOffset;
			// The popup sits above the bar by 26 px plus one thumb width.
			popupY = locationOnScreen[1] - 26 - thumbWidth;
			timePopup
			        .showAtLocation(rootLayout, Gravity.LEFT | Gravity.TOP,
			                xpos + thumbWidth / 2, popupY);
		}
	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float xPosition, float yPosition) {
		if (rangeStart != null) {
			// Calculate the actual offset in the Slidingbar Progress Bar thumb
			int xpos = (int) xPosition + locationOnScreen[0] - popupXOffset;
			long progress = (long) seekBar.getProgress();
			long startSeconds = rangeStart.toSeconds();
			// The label shows absolute time: progress 90 with rangeStart 10:00:00 reads 10:01:30.
			Time t = new Time(progress + startSeconds);
			String format = t.toShortString();
			timeText.setText(format);
			// Width and height of -1 keep the popup's current size while it moves with the thumb.
			timePopup.update(xpos + thumbWidth / 2, popupY, -1, -1);
		}
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		if (rangeStart != null) {
			// Seeks by absolute seconds: progress 90 with rangeStart at 36000 s seeks to 36090.
			// Clearing dragging afterwards lets progress updates move the bar again.
			long seekTime = (long) seekBar.getProgress() + rangeStart.toSeconds();
			playController.seekTo(0, seekTime);
			dragging = false;
			startHideTimer();
			timePopup.dismiss();
		}
	}

	// ======================================= Controller callbacks
	@Override
	public void onWindowEvent(int winIndex) {

	}

	@Override
	public void onWindowReset(int winIndex) {

	}

	@Override
	public void onPlayerMessage(String message, int winIndex, int code) {

	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {

	}

	@Override
	public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
		return false;
	}

	@Override
	public void onMovingWindow(int windowIndex, float x, float y) {

	}

	@Override
	public void onPageChange(int page, int first, int second) {

	}

	@Override
	public void onStreamStartRequest(int windowIndex) {

	}

	@Override
	public void onSoundStateChanged(boolean isOpen) {
		// The portrait button swaps its image, while the landscape one uses its selected state.
		if (isOpen) {
			soundButton.setImageResource(R.drawable.liveperview_soundon_s);
			soundButtonHor.setSelected(true);
		} else {
			soundButton.setImageResource(R.drawable.liveperview_soundoff_s);
			soundButtonHor.setSelected(false);
		}
	}

	@Override
	public void onFishEyeStateChanged(boolean isOpen) {
		fishEyeButton.setSelected(isOpen);
		fishEyeButtonHor.setSelected(isOpen);
	}

	@Override
	public void onPlaybackStopped(int pos) {
		clearTimeLabels();
		
	}

	/**
	 * Updates the time range of the file.
	 */
	@Override
	public void onTimeRangeUpdate(int playIndex, Time start, Time end) {
		// The mode comes only from the .mp4 suffix of fileName; files opened by Uri have no
		// fileName and always take the time-range path.
		if (fileName != null && fileName.endsWith(".mp4")) {
			setDuration(end.toSeconds() - start.toSeconds());
		} else {
			rangeStart = start;
			rangeEnd = end;
			setTimeRange(start, end);
		}
	}

	/**
	 * Updates the playback progress.
	 */
	@Override
	public void onProgressUpdate(int playIndex, Time time) {
		if (fileName != null && fileName.endsWith(".mp4")) {
			advanceClipProgress();
		} else {
			// Time-range updates wait until both ends are known and are skipped while the user
			// drags.
			if (rangeStart != null && rangeEnd != null && !dragging) {
				updateProgress(time);
			}
		}
	}

	/**
	 * Player status 0 is treated as playing and shows the pause icon; any other status shows play.
	 */
	private void updatePlayIcons(int playerIndex) {
		int status = playWindow.getPlayerStatus(playerIndex);
		if (status == 0) {
			playButton.setImageResource(R.drawable.playback_pause_s);
			playButtonHor
					.setImageResource(R.drawable.horizontal_playback_pause_s);
		} else {
			playButton.setImageResource(R.drawable.playback_play_s);
			playButtonHor
					.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	/**
	 * State 0 shows pause, states 1 to 4 show play, and other values leave the icons as they are.
	 */
	private void updatePlayIconsForState(int state) {
		switch (state) {
		case 0: {
			playButton.setImageResource(R.drawable.playback_pause_s);
			playButtonHor
					.setImageResource(R.drawable.horizontal_playback_pause_s);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4: {
			playButton.setImageResource(R.drawable.playback_play_s);
			playButtonHor
					.setImageResource(R.drawable.horizontal_playback_play_s);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSelectWinIndexChange(int winIndex, int selectedIndex) {

	}

	@Override
	public void onPlayerFlagChanged(int playIndex, boolean flag, int value) {

	}

	// ======================================= Activity lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AppUtils.setupActivity(this);
		setContentView(R.layout.file_playback);
		// initData must come before initViews, which needs playController and fileName. Playback
		// starts only after every view exists, because the callbacks write to those views.
		initData();
		initViews();
		startPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when the selected player is playing (status 0), and sets both play icons
		// directly.
		int index = playWindow.getSelectedWindowIndex();
		if (playWindow.getPlayerStatus(index) == 0) {
			playController.pause(index);
			playButton.setImageResource(R.drawable.playback_play_s);
			playButtonHor
					.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click first restarts the landscape hide countdown.
		resetHideCountdown();
		switch (v.getId()) {
		case R.id.title_left_image:
			exitPlayback();
			break;
		case R.id.file_hor_menusound:
		case R.id.file_playback_menusound_hor: {
			playController.toggleSound(playWindow
					.getSelectedWindowIndex());
			break;
		}
		case R.id.file_hor_menufisheye:
		case R.id.file_playBackFishEye_hor: {
			playController.toggleFishEye(playWindow
					.getSelectedWindowIndex());
			break;
		}
		case R.id.file_hor_menucamera:
		case R.id.file_playback_menucamera_hor:
			// Capture is skipped when the app disables it; otherwise it uses the mode read from
			// the preferences.
			if (!AppUtils.isCaptureDisabled()) {
				playController.capture(captureMode,
						playWindow.getSelectedWindowIndex());
			}
			break;
		case R.id.file_playback_play:
		case R.id.file_playBackPlay_hor:
			playController
					.togglePlay(playWindow.getSelectedWindowIndex());
			break;
		case R.id.file_playback_slow:
		case R.id.file_playBackslow_hor:
			// false asks for slower and true for faster; displayName is handed to the controller
			// with the request.
			playController.changeSpeed(
					playWindow.getSelectedWindowIndex(), false,
					displayName);
			break;
		case R.id.file_playback_fast:
		case R.id.file_playBackfast_hor:
			playController.changeSpeed(
					playWindow.getSelectedWindowIndex(), true, displayName);
			break;
		case R.id.file_playback_frame:
		case R.id.file_playBackframe_hor:
			playController.playNextFrame(playWindow
					.getSelectedWindowIndex());
			playWindow.setToolbarText(
					playWindow.getSelectedWindowIndex(),
					displayName);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back is consumed here so it goes through exitPlayback, just like the title button.
		case KeyEvent.KEYCODE_BACK:
			exitPlayback();
			handled = true;
			break;
		default:
			break;
		}
		if (handled) {
			return handled;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Playback is fully stopped once the activity is hidden; onPause only pauses.
		playController.stopAll();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null); // e.g. clearTimeLabels, posted by onStop's stopAll: the views go now
		// In landscape this clears the flag, so the countdown thread's loop ends.
		stopHideTimer();
		if (seekBar != null) {
			seekBar.release();
			seekBar = null;
		}
		if (seekBarHor != null) {
			seekBarHor.release();
			seekBarHor = null;
		}
		if (playWindow != null) {
			playWindow.setWindowListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Controls are hidden and the countdown stopped before portrait changes. stopHideTimer
		// does nothing once portrait is true, so calling it after the update would leave the
		// thread running when turning to portrait.
		playController.setControlsVisible(false);
		stopHideTimer();
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait leave the portrait flag as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}

		updateOrientationLayout();
	}

	/**
	 * Ticks once a second while hideTimerRunning is set and it is still the attached thread; a
	 * thread detached by stopHideTimer exits after its current sleep.
	 */
	private class PlaybackTimerThread extends Thread {
		public void run() {
			// Hide the horizontal menu after 5 seconds without interaction
			while (hideTimerRunning && hideThread == this) {
				hideCounter++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only the fifth tick sends 200. The loop keeps counting past five without sending
				// again, and a click resets the count to 0, so five more idle seconds must pass.
				if (hideCounter == 5) {
					handler.sendEmptyMessage(200);
				}
			}
		}
	}
}
