/*
 * Plays back a recorded channel segment as a series of pictures and hands the work to a
 * PlaybackController, which reports back through the PlaybackListener callbacks. startPlayback
 * resolves the device and channel, using DAO lookups for cloud ids from 1000000 upward and the
 * device and channel managers for the rest, then starts the controller on a new thread. The
 * callbacks feed progress, the timeline, snapshots and status codes back in, mostly through
 * runOnUiThread or messageHandler. Status codes end in stopPlayback, which either keeps
 * playbackArgs for a retry tap or clears all playback state. adjustLayout sizes one enlarged
 * source picture or three gesture windows, and in landscape a hide-timer thread slides the menu
 * away after about five idle seconds.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.cctv.playbackimage.PlaybackController;
import com.mm.android.direct.cctv.playbackimage.PlaybackListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.common.time.TimeUtils;
import com.mm.model.Channel;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click, gesture, seek-bar, exit and playback listener, so every user and
 * controller event lands in one of the methods below and works on the shared fields.
 */
public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, GestureImageView.GestureClickListener,
        PlaybackListener, CCTVMainActivity.ExitListener, DVRSeekBar.DVRSeekBarListener {
    /**
     * Playback snapshots are written here, and stopPlayback(false) deletes this folder's files.
     */
    private static final String playbackSnapshotDir = StorageUtils.getRootPath() + "/snapshot/playback/";
    /**
     * Used instead of the playback folder, with the "alarmbox/" prefix, when alarmBoxMode is set.
     */
    private static final String alarmSnapshotDir = StorageUtils.getRootPath() + "/snapshot/alarmbox/";
    /**
     * Parallel to gestureParentIds and indexed 0 to 2 like gestureViews and windowLayouts.
     */
    private static final int[] gestureIds;
    private static final int[] gestureParentIds;
    /**
     * Container and view for the main picture, shown at double window size in singleLayout mode.
     */
    private LinearLayout sourceParent;
    private ImageView sourceImage;
    private TextView smartPicText;
    private LinearLayout menuLayout;
    private View horizontalPlaybackBar;
    private RelativeLayout twoMenuHorLayout;
    private ImageView menuCaptureBtn;
    private ImageView menuCaptureHorBtn;
    private ImageView menuCloseBtn;
    private ImageView menuCloseHorBtn;
    private ImageView menuSwitchBtn;
    private ImageView menuSwitchHorBtn;
    private LinearLayout playbackControlBar;
    private DVRSeekBar seekBar;
    private DVRSeekBar seekBarHor;
    private TextView startTimeText;
    private TextView startTimeHorText;
    private TextView endTimeText;
    private TextView endTimeHorText;
    /**
     * Floating label above the seek-bar thumb that shows the time under the finger while dragging.
     */
    private PopupWindow timePopup;
    private TextView timePopupText;
    /**
     * Vertical screen position of the popup, computed in onStartTrackingTouch and reused by
     * onProgressChanged.
     */
    private int popupY;
    /**
     * Zero means the thumb metrics have not been read yet, and onStartTrackingTouch reads them on
     * the first drag.
     */
    private int thumbWidth;
    private int thumbOffset;
    /**
     * Screen x and y of the seek bar being dragged, filled by getLocationOnScreen.
     */
    private int[] anchorLocation;
    private ImageView playBtn;
    private ImageView playHorBtn;
    private ImageView zoomOutBtn;
    private ImageView zoomOutHorBtn;
    private ImageView zoomInBtn;
    private ImageView zoomInHorBtn;
    private SoundPlayer soundManager;
    private Animation slideOutAnim;
    private Animation slideInAnim;
    /**
     * 0 means no gesture window is selected, and 1 to 3 means gestureViews[value - 1] is selected,
     * which is the one zoom acts on.
     */
    private int selectedWindow;
    /**
     * Counted up once a second by HideTimerThread and reset by any click, and the landscape menu
     * slides out when it reaches 5.
     */
    private int hideCounter;
    /**
     * Stops a second device picker from opening until onActivityResult clears the flag.
     */
    private boolean channelPickerOpen;
    /**
     * True when the host activity is not DoorActivity, which disables the close buttons and makes
     * onCreateView start playback from the arguments.
     */
    private boolean standalone;
    private boolean portrait;
    /**
     * True shows only the enlarged source picture, and false shows the three gesture windows at
     * normal size.
     */
    private boolean singleLayout;
    /**
     * Set by onChannelOpened and cleared by stopPlayback(false), and it gates capture, pause
     * toggling, seeking and the popup time text.
     */
    private boolean playing;
    /**
     * Set by showRefreshState, and while set a tap on the source picture calls
     * startPlayback(playbackArgs) again.
     */
    private boolean refreshing;
    /**
     * Set when playback ends, and the next source or window tap is spent on togglePlayback instead
     * of its usual action.
     */
    private boolean needsReplay;
    private boolean alarmBoxMode;
    private LinearLayout[] windowLayouts;
    private GestureImageView[] gestureViews;
    private PlaybackController playbackController;
    /**
     * The last Bundle given to startPlayback, kept for the retry tap and cleared only by
     * stopPlayback(false).
     */
    private Bundle playbackArgs;
    /**
     * Bounds of the current segment, and seek-bar progress is toTimestamp(time) minus
     * toTimestamp(startTime).
     */
    private NET_TIME startTime;
    private NET_TIME endTime;
    /**
     * Size of one gesture window, set by adjustLayout, and the source picture uses twice this in
     * single layout.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Most recent decoded snapshot, shared by the source picture and every gesture window.
     */
    private Bitmap snapshotBitmap;
    /**
     * HideTimerThread loops only while this flag is true and it is still the thread held in
     * hideTimer.
     */
    private boolean hideTimerRunning;
    private Thread hideTimer;
    /**
     * Created without a Looper, so it delivers on the looper of the thread that builds the
     * fragment, and it is used to get controller events and timer posts onto that thread.
     */
    private Handler messageHandler;

    /**
     * Starting state: portrait, single layout, nothing selected, not playing, and room for the
     * three gesture windows.
     */
    public PlaybackPictureFragment() {
        this.popupY = 0;
        this.thumbWidth = 0;
        this.thumbOffset = 40;
        this.anchorLocation = new int[2];
        this.selectedWindow = 0;
        this.hideCounter = 0;
        this.channelPickerOpen = false;
        this.standalone = false;
        this.portrait = true;
        this.singleLayout = true;
        this.playing = false;
        this.refreshing = false;
        this.needsReplay = false;
        this.windowLayouts = new LinearLayout[3];
        this.gestureViews = new GestureImageView[3];

        // The what codes come from onPlayerMessage, except 0, which onChannelOpened posts with the
        // title in obj. stopPlayback(true) keeps playbackArgs for a retry tap, while
        // stopPlayback(false) discards them. Case 6 comes from onPlaybackEnded and arms
        // needsReplay.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A status that arrives after the fragment has stopped being visible is dropped,
                // so late controller events cannot touch views that are gone.
                if (!PlaybackPictureFragment.this.isVisible()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        String title = (String) msg.obj;
                        PlaybackPictureFragment.this.smartPicText.setText(title);
                        // Once the title is shown, playback is live, so source taps stop acting as
                        // a retry.
                        PlaybackPictureFragment.this.refreshing = false;
                        break;
                    case 1:
                        PlaybackPictureFragment.this.showToast(R.string.pb_no_record);
                        // No recording for the range, so retrying would fail again and state is
                        // cleared fully.
                        PlaybackPictureFragment.this.stopPlayback(false);
                        break;
                    case 2:
                        PlaybackPictureFragment.this.showToast(R.string.local_file_clould_download_failed);
                        PlaybackPictureFragment.this.stopPlayback(true);
                        break;
                    case 3:
                        // arg1 carries the error code that onPlayerMessage copied from the
                        // controller, and ErrorMessages turns it into text.
                        int errCode = msg.arg1;
                        String eMsg = ErrorMessages.getMessage(errCode, PlaybackPictureFragment.this.getActivity());
                        PlaybackPictureFragment.this.showToast(eMsg);
                        PlaybackPictureFragment.this.stopPlayback(true);
                        break;
                    case 4:
                        PlaybackPictureFragment.this.stopPlayback(false);
                        // The text is set after stopPlayback, whose reset runnable is queued on
                        // the same thread and clears smartPicText later, so the ordering decides
                        // what remains shown.
                        PlaybackPictureFragment.this.smartPicText.setText(R.string.push_chn_not_exist);
                        break;
                    case 5:
                        PlaybackPictureFragment.this.stopPlayback(true);
                        PlaybackPictureFragment.this.smartPicText.setText(R.string.dev_state_disconnected);
                        break;
                    case 6:
                        PlaybackPictureFragment.this.needsReplay = true;
                        PlaybackPictureFragment.this.showReplayState();
                        break;
                    case 7:
                        PlaybackPictureFragment.this.stopPlayback(false);
                        PlaybackPictureFragment.this.smartPicText.setText(R.string.common_msg_no_permission);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    static {
        // The order must match gestureIds so that index i names the parent layout of gesture view
        // i.
        gestureParentIds = new int[]{R.id.gesture1_parent, R.id.gesture2_parent, R.id.gesture3_parent};
        gestureIds = new int[]{R.id.gesture1, R.id.gesture2, R.id.gesture3};
    }

    /**
     * adjustLayout runs last because it shows the portrait or landscape menu, which needs the menu
     * views that initMenu finds. It also needs the slide animation from initAnimations, which
     * onCreateView calls first.
     */
    private void initViews(View view) {
        initImageViews(view);
        initPlaybackControls(view);
        initMenu(view);
        this.adjustLayout();
    }

    /**
     * Index -1 sizes the source picture and sets the visibility of every window for the current
     * mode, and 0 to 2 sizes one gesture window. With viewWidth 540 and viewHeight 490 in single
     * layout, the source container becomes 1080 by 980 and the image 1076 by 976, leaving a
     * 2-pixel frame on each side.
     */
    private void updateWindowLayout(int index) {
        if (index == -1) {
            RelativeLayout.LayoutParams sourceParentParams = (RelativeLayout.LayoutParams) this.sourceParent.getLayoutParams();
            LinearLayout.LayoutParams sourceImageParams = (LinearLayout.LayoutParams) this.sourceImage.getLayoutParams();

            if (this.singleLayout) {
                sourceParentParams.width = this.viewWidth * 2;
                sourceParentParams.height = this.viewHeight * 2;
                this.sourceParent.setLayoutParams(sourceParentParams);

                sourceImageParams.width = sourceParentParams.width - 4;
                sourceImageParams.height = sourceParentParams.height - 4;

                if (this.snapshotBitmap != null) {
                    // The bitmap is detached first and reattached only when it is not recycled, so
                    // a recycled bitmap is never given to the view.
                    this.sourceImage.setImageBitmap(null);
                    if (!this.snapshotBitmap.isRecycled()) {
                        this.sourceImage.setImageBitmap(this.snapshotBitmap);
                    }
                }

                // Single layout hides all three gesture windows so the enlarged source fills the
                // area.
                for (int i = 0; i < 3; ++i) {
                    this.windowLayouts[i].setVisibility(View.GONE);
                    this.gestureViews[i].setVisibility(View.GONE);
                }
            } else {
                sourceParentParams.width = this.viewWidth;
                sourceParentParams.height = this.viewHeight;
                this.sourceParent.setLayoutParams(sourceParentParams);

                sourceImageParams.width = sourceParentParams.width - 4;
                sourceImageParams.height = sourceParentParams.height - 4;

                if (this.snapshotBitmap != null) {
                    this.sourceImage.setImageBitmap(null);
                    if (!this.snapshotBitmap.isRecycled()) {
                        this.sourceImage.setImageBitmap(this.snapshotBitmap);
                    }
                }

                // Multi layout shows all three windows, and each displays the same snapshot on a
                // black background.
                for (int i = 0; i < 3; ++i) {
                    this.windowLayouts[i].setVisibility(View.VISIBLE);
                    this.gestureViews[i].setVisibility(View.VISIBLE);
                    if (this.snapshotBitmap != null && !this.snapshotBitmap.isRecycled()) {
                        this.gestureViews[i].setBitmap(this.snapshotBitmap);
                        this.gestureViews[i].setBackgroundColor(this.getResources().getColor(R.color.black));
                    }
                }
            }

            this.sourceImage.setLayoutParams(sourceImageParams);
            this.sourceImage.setScaleType(ImageView.ScaleType.CENTER);
            // View bounds follow the picture only when a live bitmap exists, so placeholder icons
            // stay centred at their own size.
            if (this.snapshotBitmap != null && !this.snapshotBitmap.isRecycled()) {
                this.sourceImage.setAdjustViewBounds(true);
            } else {
                this.sourceImage.setAdjustViewBounds(false);
            }

            this.sourceImage.invalidate();
        } else {
            RelativeLayout.LayoutParams windowLayoutParams = (RelativeLayout.LayoutParams) this.windowLayouts[index]
                    .getLayoutParams();
            LinearLayout.LayoutParams gestureViewParams = (LinearLayout.LayoutParams) this.gestureViews[index]
                    .getLayoutParams();

            windowLayoutParams.width = this.viewWidth;
            windowLayoutParams.height = this.viewHeight;
            this.windowLayouts[index].setLayoutParams(windowLayoutParams);

            gestureViewParams.width = windowLayoutParams.width - 4;
            gestureViewParams.height = windowLayoutParams.height - 4;
            this.gestureViews[index].setLayoutParams(gestureViewParams);

            // In single layout the visibility is left to the -1 branch, which hides these windows.
            if (!this.singleLayout) {
                this.windowLayouts[index].setVisibility(View.VISIBLE);
                this.gestureViews[index].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing happens when the activity is finishing or params is null. Otherwise playbackArgs is
     * stored before any lookup, so a later retry tap reuses the same request even if this attempt
     * fails.
     */
    private void startPlayback(Bundle params) {
        if (this.getActivity().isFinishing() || params == null) {
            return;
        }

        this.playbackArgs = params;
        final DeviceInfo device;
        final Channel channel;

        // The old snapshot is detached from the view before recycle, so the view never draws a
        // recycled bitmap.
        if (this.snapshotBitmap != null) {
            if (this.sourceImage != null) {
                this.sourceImage.setImageBitmap(null);
            }
            this.snapshotBitmap.recycle();
            this.snapshotBitmap = null;
        }

        // The default of -1 is below the cloud range, so a missing id goes to the DeviceManager
        // lookup.
        final int channelIndex = params.getInt("channelId", -1);

        NET_TIME startNetTime;
        NET_TIME endNetTime;

        // Two argument shapes are accepted: Date values under "startTime" and "endTime", or a
        // year, month and day with separate start and end clock fields, which puts both bounds on
        // the same day.
        Date startDate = (Date) params.getSerializable("startTime");
        Date endDate = (Date) params.getSerializable("endTime");

        if (startDate == null) {
            // Get start time and end time from params
            int year = params.getInt("year", 0);
            int month = params.getInt("month", 0);
            int day = params.getInt("day", 0);
            int startHour = params.getInt("startHour", 0);
            int startMinute = params.getInt("startMinute", 0);
            int startSecond = params.getInt("startSecond", 0);
            int endHour = params.getInt("endHour", 0);
            int endMinute = params.getInt("endMinute", 0);
            int endSecond = params.getInt("endSecond", 0);

            // Create start NET_TIME structure
            startNetTime = new NET_TIME();
            startNetTime.dwYear = year;
            startNetTime.dwMonth = month;
            startNetTime.dwDay = day;
            startNetTime.dwHour = startHour;
            startNetTime.dwMinute = startMinute;
            startNetTime.dwSecond = startSecond;

            // Create end NET_TIME structure
            endNetTime = new NET_TIME();
            endNetTime.dwYear = year;
            endNetTime.dwMonth = month;
            endNetTime.dwDay = day;
            endNetTime.dwHour = endHour;
            endNetTime.dwMinute = endMinute;
            endNetTime.dwSecond = endSecond;
        } else {
            // Convert date to NET_TIME
            startNetTime = TimeUtils.toNetTime(startDate);
            endNetTime = TimeUtils.toNetTime(endDate);
        }

        // Channel ids from 1000000 upwards belong to cloud devices
        if (channelIndex >= 1000000) {
            // Cloud channel ids are offset by 1000000, so 1000005 maps to entity id 5. A missing
            // entity or device leaves device null.
            ChannelEntity channelEntity = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance()
                    .getUsername(3)).getChannelEntityById(channelIndex - 1000000);
            DeviceEntity deviceEntity = channelEntity == null ? null : DeviceDao.getInstance(this.getActivity(),
                    AccountManager.getInstance().getUsername(3)).getDeviceBySN(channelEntity.getDeviceSN());
            device = deviceEntity == null ? null : deviceEntity.toDevice();
        } else {
            device = DeviceManager.getInstance().getDeviceByChannelId(channelIndex);
        }

        // Without a device nothing is started, and only a toast is shown, while playbackArgs stays
        // set.
        if (device == null) {
            showToast(R.string.push_chn_not_exist);
            return;
        }

        // Repeats the entity lookup with the same offset id, this time to build the Channel model.
        if (channelIndex >= 1000000) {
            ChannelEntity cloudChannel = ChannelDao.getInstance(this.getActivity(),
                    AccountManager.getInstance().getUsername(3)).getChannelEntityById(channelIndex - 1000000);
            channel = cloudChannel.toChannel();
        } else {
            channel = ChannelManager.getInstance().getChannelById(channelIndex);
        }

        if (channel == null) {
            showToast(R.string.push_chn_not_exist);
        } else {
            // getNum is the channel number on the device, not the database id in channelIndex, and
            // it is what the controller is given.
            final int channelNumber = channel.getNum();
            this.startTime = startNetTime;
            this.endTime = endNetTime;
            // Marks loading in the host and shows a blocking dialog, which onChannelOpened or a
            // stop path dismisses.
            this.notifyPlaybackState(true);
            this.showProgressDialog(this.getString(R.string.common_msg_connecting), false);
            // A fresh controller is made for each start and registers this fragment for the
            // callbacks.
            this.playbackController = new PlaybackController();
            this.playbackController.setListener(this);

            if (this.alarmBoxMode) {
                this.playbackController.setSnapshotDir(alarmSnapshotDir);
                this.playbackController.setDirPrefix("alarmbox/");
            } else {
                this.playbackController.setSnapshotDir(playbackSnapshotDir);
            }

            final NET_TIME playStart = startNetTime;
            final NET_TIME playEnd = endNetTime;
            // The connection runs off the UI thread, and its outcome returns only through the
            // listener callbacks. Cloud or device playback is chosen by the device id against the
            // same 1000000 boundary.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (device.getId() >= 1000000) {
                        PlaybackPictureFragment.this.playbackController.startCloudPlayback(device, channelNumber,
                                playStart, playEnd);
                    } else {
                        PlaybackPictureFragment.this.playbackController.startDevicePlayback(device, channelNumber,
                                playStart, playEnd);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts to the UI thread. The update is skipped while the user holds the thumb, so a drag is
     * not pulled back, and when startTime has been cleared by a stop. The portrait and landscape
     * bars always get the same offset.
     */
    private void updateProgress(final NET_TIME time) {
        if (this.getActivity() == null) {
            return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!(PlaybackPictureFragment.this.seekBar.isPressed())
                        && PlaybackPictureFragment.this.startTime != null) {
                    PlaybackPictureFragment.this.seekBar.setProgress(TimeUtils.toTimestamp(time)
                            - TimeUtils.toTimestamp(PlaybackPictureFragment.this.startTime));
                    PlaybackPictureFragment.this.seekBarHor.setProgress(TimeUtils.toTimestamp(time)
                            - TimeUtils.toTimestamp(PlaybackPictureFragment.this.startTime));
                }
            }
        });
    }

    /**
     * A null start clears the timeline. Otherwise both bars get the segment length as their
     * maximum, and each recorded pair becomes a clip rectangle of offsets from the start. For a
     * 10:00:00 to 10:10:00 range, a 10:02 to 10:05 record maps to offsets of two and five minutes
     * in toTimestamp units.
     */
    private void setupTimeline(NET_TIME startTime, NET_TIME endTime,
            ArrayList<Pair<NET_TIME, NET_TIME>> timeSegments) {
        if (startTime == null) {
            this.resetTimeline();
        } else {
            long startMillis = TimeUtils.toTimestamp(startTime);
            long duration = TimeUtils.toTimestamp(endTime) - startMillis;
            // Formatted with Locale.US so the labels always use ASCII digits, as HH:MM:SS.
            final String startTimeStr = String.format(Locale.US, "%02d:%02d:%02d", new Object[]{Long.valueOf(startTime.dwHour), Long.valueOf(startTime.dwMinute), Long.valueOf(startTime.dwSecond)});
            final String endTimeStr = String.format(Locale.US, "%02d:%02d:%02d", new Object[]{Long.valueOf(endTime.dwHour), Long.valueOf(endTime.dwMinute), Long.valueOf
                    (endTime.dwSecond)});
            this.seekBar.setMax(duration);
            this.seekBarHor.setMax(duration);

            ArrayList<TimeBarClipRect> clipRects = new ArrayList<TimeBarClipRect>();
            new TimeBarClipRect(0L, 0L);

            for (Pair<NET_TIME, NET_TIME> segment : timeSegments) {
                int segmentStart = (int) (TimeUtils.toTimestamp(segment.first) - startMillis);
                int segmentEnd = (int) (TimeUtils.toTimestamp(segment.second) - startMillis);
                clipRects.add(new TimeBarClipRect(segmentStart, segmentEnd));
            }

            this.seekBar.setClipRects(clipRects);
            this.seekBarHor.setClipRects(clipRects);

            // Only the label changes and the redraw are posted to the UI thread.
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    PlaybackPictureFragment.this.startTimeText.setText(startTimeStr);
                    PlaybackPictureFragment.this.startTimeHorText.setText(startTimeStr);
                    PlaybackPictureFragment.this.endTimeText.setText(endTimeStr);
                    PlaybackPictureFragment.this.endTimeHorText.setText(endTimeStr);
                    PlaybackPictureFragment.this.seekBar.invalidate();
                    PlaybackPictureFragment.this.seekBarHor.invalidate();
                }
            });
        }
    }

    /**
     * State 0 shows the pause icon and states 1 to 4 show the play icon, and any other value
     * changes nothing. onLoadingChanged passes 0 or 2, and onPlaybackEnded passes 1.
     */
    private void updatePlayIcon(final int state) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0:
                            PlaybackPictureFragment.this.playBtn
                                    .setImageResource(R.drawable.playback_pause_s);
                            PlaybackPictureFragment.this.playHorBtn
                                    .setImageResource(R.drawable.horizontal_playback_pause_s);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            PlaybackPictureFragment.this.playBtn
                                    .setImageResource(R.drawable.playback_play_s);
                            PlaybackPictureFragment.this.playHorBtn
                                    .setImageResource(R.drawable.horizontal_playback_play_s);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The sizes set here use viewWidth and viewHeight before adjustLayout has computed them, and
     * adjustLayout resizes all windows straight afterwards. Layout taps go to onClick, and
     * gesture-view taps go to the GestureClickListener.
     */
    private void initImageViews(View view) {
        this.sourceParent = (LinearLayout) view.findViewById(R.id.source_parent);
        this.sourceParent.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        this.sourceImage = (ImageView) view.findViewById(R.id.source);
        this.sourceImage.setOnClickListener(this);

        // In standalone mode the source starts with no picture instead of the layout's default
        // image.
        if (this.standalone) {
            this.sourceImage.setImageBitmap(null);
        }

        RelativeLayout smartPicBackGround = (RelativeLayout) view
                .findViewById(R.id.smartpic_text_back);
        this.smartPicText = (TextView) smartPicBackGround.findViewById(R.id.smartpic_text);

        for (int i = 0; i < 3; ++i) {
            this.windowLayouts[i] = (LinearLayout) view.findViewById(gestureParentIds[i]);
            this.windowLayouts[i]
                    .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            this.windowLayouts[i].setOnClickListener(this);
            this.gestureViews[i] = (GestureImageView) view.findViewById(gestureIds[i]);
            this.gestureViews[i].setOnGestureClickListener(this);
            this.gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            this.updateWindowLayout(i);
        }

        this.updateWindowLayout(-1);
    }

    /**
     * true is a soft stop: showRefreshState stops the controller but keeps playbackArgs and the
     * times so the source can be tapped to retry. false clears every playback field, resets the
     * views and deletes the playback snapshot files, while the alarm box folder is left as is.
     */
    private void stopPlayback(boolean replay) {
        if (replay) {
            this.showRefreshState();
        } else {
            if (this.playbackController != null) {
                this.playbackController.stop();
            }

            this.hideCounter = 0;
            this.startTime = null;
            this.endTime = null;
            this.playbackArgs = null;
            this.playing = false;
            this.refreshing = false;
            this.notifyPlaybackState(false);
            this.resetViews();
            this.dismissProgressDialog();
            AppUtils.deleteFiles(playbackSnapshotDir);
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and outWidth or outHeight of -1
     * means the file is undecodable, so null is returned. Above 10485760 pixels the image is
     * decoded at half size, so 4000 by 3000 (12,000,000) becomes 2000 by 1500. An OutOfMemoryError
     * retries once at half size, and a null path returns null.
     */
    private Bitmap decodeSampledBitmap(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (options.outWidth != -1 && options.outHeight != -1) {
                    if (options.outWidth * options.outHeight > 10485760) {
                        options.inSampleSize = 2;
                    }

                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
            } catch (OutOfMemoryError oom) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Detaching the listener keeps controller callbacks that arrive after exit or destroy from
     * reaching this fragment.
     */
    private void releaseCallbacks() {
        if (this.playbackController != null) {
            this.playbackController.setListener((PlaybackListener) null);
        }

        if (!this.alarmBoxMode) {
            return;
        }
    }

    private void initMenu(View view) {
        this.menuLayout = (LinearLayout) view.findViewById(R.id.menu);

        this.menuCaptureBtn = (ImageView) view.findViewById(R.id.menucapture);
        this.menuCaptureBtn.setOnClickListener(this);
        this.menuCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
        this.menuCloseBtn.setOnClickListener(this);
        this.menuSwitchBtn = (ImageView) view.findViewById(R.id.menuswitch);
        this.menuSwitchBtn.setOnClickListener(this);
        // With no picker to return to, close is disabled and dimmed to alpha 76 of 255.
        if (this.standalone) {
            this.menuCloseBtn.setEnabled(false);
            this.menuCloseBtn.setAlpha(76);
        }

        this.horizontalPlaybackBar = view.findViewById(R.id.playback_hor);
        this.twoMenuHorLayout = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
        // Being clickable, the landscape menu consumes taps on its empty areas instead of passing
        // them to the pictures below.
        this.twoMenuHorLayout.setClickable(true);
        this.menuCaptureHorBtn = (ImageView) view.findViewById(R.id.menucapture_hor);
        this.menuCaptureHorBtn.setOnClickListener(this);
        this.menuCloseHorBtn = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        this.menuCloseHorBtn.setOnClickListener(this);
        this.menuSwitchHorBtn = (ImageView) view.findViewById(R.id.menuswitch_hor);
        this.menuSwitchHorBtn.setOnClickListener(this);
        if (this.standalone) {
            this.menuCloseHorBtn.setEnabled(false);
            this.menuCloseHorBtn.setAlpha(76);
        }

    }

    /**
     * Only PushEventsTabActivity shows this loading state, and under any other host the call does
     * nothing.
     */
    private void notifyPlaybackState(boolean show) {
        if (this.getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity) this.getActivity()).setLoading(show);
        }
    }

    private void initAnimations() {
        SoundPlayer.getInstance().loadSound(0, R.raw.capture);

        DisplayMetrics display = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        // A square screen counts as portrait, because only a width greater than the height means
        // landscape.
        this.portrait = display.widthPixels <= display.heightPixels;
        this.soundManager = new SoundPlayer(this.getActivity());
        this.soundManager.loadSound(0, R.raw.capture);

        this.slideInAnim = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.bottom_to_top);
        this.slideOutAnim = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.slide_top_to_bottom);
        // The landscape menu is hidden only when the slide-out ends, and the countdown stops with
        // it. In portrait this menu is not used, so the end is ignored.
        this.slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!PlaybackPictureFragment.this.portrait) {
                    PlaybackPictureFragment.this.twoMenuHorLayout.setVisibility(View.GONE);
                    PlaybackPictureFragment.this.stopHideTimer();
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
     * The portrait and landscape controls are parallel sets, and each pair shares this fragment as
     * its listener, so either bar can seek or pause.
     */
    private void initPlaybackControls(View view) {
        this.playbackControlBar = (LinearLayout) view.findViewById(R.id.playBackControl);

        this.seekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.startTimeText = (TextView) view.findViewById(R.id.playBackStartTime);
        this.endTimeText = (TextView) view.findViewById(R.id.playBackEndTime);
        // The popup label sits on the time background with 20 pixels of bottom padding, which
        // leaves room for the background's lower edge.
        this.timePopupText = new TextView(this.getActivity().getApplicationContext());
        this.timePopupText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        this.timePopupText.setGravity(Gravity.CENTER);
        this.timePopupText.setPadding(0, 0, 0, 20);
        this.timePopupText.setText("00:00:00");
        this.timePopupText.setTextColor(Color.WHITE);
        this.timePopup = new PopupWindow(this.timePopupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.timePopup.setOutsideTouchable(true);
        this.playBtn = (ImageView) view.findViewById(R.id.playBackPlay);
        this.playBtn.setOnClickListener(this);
        this.zoomInBtn = (ImageView) view.findViewById(R.id.zoomin);
        this.zoomInBtn.setOnClickListener(this);
        this.zoomOutBtn = (ImageView) view.findViewById(R.id.zoomout);
        this.zoomOutBtn.setOnClickListener(this);

        this.seekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        this.seekBarHor.setOnSeekBarChangeListener(this);
        this.startTimeHorText = (TextView) view.findViewById(R.id.playBackStartTime_hor);
        this.endTimeHorText = (TextView) view.findViewById(R.id.playBackEndTime_hor);
        this.playHorBtn = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        this.playHorBtn.setOnClickListener(this);
        this.zoomInHorBtn = (ImageView) view.findViewById(R.id.zoomin_hor);
        this.zoomInHorBtn.setOnClickListener(this);
        this.zoomOutHorBtn = (ImageView) view.findViewById(R.id.zoomout_hor);
        this.zoomOutHorBtn.setOnClickListener(this);
    }

    /**
     * Updates nothing if decoding fails. Gesture windows get the picture only in multi layout, and
     * updateWindowLayout passes it on later when the layout switches.
     */
    private void showSnapshot(String snapshotPath) {
        this.snapshotBitmap = this.decodeSampledBitmap(snapshotPath);
        if (this.snapshotBitmap != null) {
            this.sourceParent.invalidate();
            if (!this.snapshotBitmap.isRecycled()) {
                this.sourceImage.setImageBitmap(this.snapshotBitmap);
            }
            this.sourceImage.setBackgroundColor(this.getResources().getColor(
                    R.color.black));
            this.sourceImage.setAdjustViewBounds(true);
            if (!this.singleLayout) {
                for (int i = 0; i < 3; ++i) {
                    if (!this.snapshotBitmap.isRecycled()) {
                        this.gestureViews[i].setBitmap(this.snapshotBitmap);
                        this.gestureViews[i].setBackgroundColor(this.getResources().getColor(
                                R.color.black));
                    }
                }
            }
        }
    }

    /**
     * Portrait subtracts the title, control-bar and menu heights from the screen height, with each
     * window half the screen width. On 1080 by 1920 with 150, 120 and 150 removed, 1500 exceeds
     * 1080, so each window is 540 by 490. Landscape goes fullscreen, and on 1920 by 1080 with a
     * 60-pixel text strip each window is 960 by 510.
     */
    private void adjustLayout() {
        DisplayMetrics display = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        int height = display.heightPixels;
        if (this.portrait) {
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int adjustedHeight = height - this.getResources().getDimensionPixelOffset(
                    R.dimen.common_title_height)
                    - this.getResources()
                    .getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - this.getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
            this.viewWidth = width / 2;
            if (adjustedHeight > width) {
                this.viewHeight = this.viewWidth - 50;
            } else {
                this.viewHeight = adjustedHeight / 2 - 50;
            }

            this.showPortraitMenu();
        } else {
            this.getActivity().getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.viewHeight = height
                    / 2
                    - this.getActivity().getResources()
                    .getDimensionPixelOffset(R.dimen.playback_picture_text_height)
                    / 2;
            this.viewWidth = width / 2;
            this.showLandscapeMenu();
        }

        // Starting at -1 resizes the source picture and then the three gesture windows to the new
        // size.
        for (int i = -1; i < 3; ++i) {
            this.updateWindowLayout(i);
        }

    }

    /**
     * Taps are handled in priority order. A pending replay is spent first, then a retry while
     * refreshing, then the device picker, then window selection. Among the views routed here only
     * sourceImage is an ImageView, so the picker opens only from the source picture, and only when
     * nothing is playing and the host is DoorActivity.
     */
    private void onSourceClick(View view) {
        if (this.needsReplay) {
            this.needsReplay = false;
            this.togglePlayback();
        } else {
            if (view.getId() == R.id.source && this.refreshing) {
                this.startPlayback(this.playbackArgs);
            } else if (view instanceof ImageView) {
                if (!this.standalone && !this.playing) {
                    this.openDeviceList();
                }
            } else {
                for (int i = 0; i < 3; ++i) {
                    // Highlights the tapped window and returns the previous one to the normal
                    // frame. With window 2 selected, a tap on window index 0 highlights index 0,
                    // clears index 1 and sets selectedWindow to 1.
                    if (view == this.windowLayouts[i] && this.selectedWindow != i + 1) {
                        this.windowLayouts[i]
                                .setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                        this.gestureViews[i]
                                .setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                        if (this.selectedWindow != 0) {
                            this.windowLayouts[this.selectedWindow - 1]
                                    .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                            this.gestureViews[this.selectedWindow - 1]
                                    .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                        }

                        this.selectedWindow = i + 1;
                    }
                }
            }

            // In landscape the same tap also shows or hides the menu.
            if (!this.portrait) {
                this.toggleHorizontalMenu();
            }

        }
    }

    /**
     * Swaps the portrait bars for the landscape bar and menu, slides the menu in and starts the
     * idle countdown.
     */
    private void showLandscapeMenu() {
        this.horizontalPlaybackBar.setVisibility(View.VISIBLE);
        this.menuLayout.setVisibility(View.GONE);
        this.playbackControlBar.setVisibility(View.GONE);
        this.twoMenuHorLayout.setVisibility(View.VISIBLE);
        this.twoMenuHorLayout.startAnimation(this.slideInAnim);
        this.startHideTimer();
    }

    /**
     * Selects the window that owns the tapped gesture view and stops at the first match. With
     * nothing selected before, the source frame is the one reset.
     */
    private void onGestureItemClick(View view) {
        for (int i = 0; i < 3; ++i) {
            if (view == this.gestureViews[i] && this.selectedWindow != i + 1) {
                this.windowLayouts[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                if (this.selectedWindow == 0) {
                    this.sourceParent.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                } else {
                    this.windowLayouts[this.selectedWindow - 1]
                            .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                }

                this.selectedWindow = i + 1;
                break;
            }
        }

        if (!this.portrait) {
            this.toggleHorizontalMenu();
        }

    }

    /**
     * stopHideTimer returns early while portrait is true, so when rotating it has to run before
     * the orientation flag changes, which onConfigurationChanged does.
     */
    private void showPortraitMenu() {
        this.horizontalPlaybackBar.setVisibility(View.GONE);
        this.menuLayout.setVisibility(View.VISIBLE);
        this.playbackControlBar.setVisibility(View.VISIBLE);
        this.twoMenuHorLayout.setVisibility(View.GONE);
        this.stopHideTimer();
    }

    /**
     * Stops the controller and shows a refresh icon, with refreshing set so the next source tap
     * calls startPlayback with the saved arguments. The selected window keeps its highlighted
     * frame.
     */
    private void showRefreshState() {
        if (this.playbackController != null) {
            this.playbackController.stop();
        }

        this.refreshing = true;
        this.hideCounter = 0;
        this.notifyPlaybackState(false);
        this.snapshotBitmap = null;
        this.seekBar.setProgress(0.0F);
        this.seekBarHor.setProgress(0.0F);
        this.sourceImage.setImageBitmap(null);
        this.sourceImage.setImageResource(R.drawable.livepreview_body_refresh_n);
        this.sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < 3; ++i) {
            this.gestureViews[i].setBitmap(null);
            if (i == this.selectedWindow - 1) {
                this.gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                this.gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }

        this.sourceImage.setScaleType(ImageView.ScaleType.CENTER);
        this.sourceImage.setAdjustViewBounds(false);
        this.sourceImage.invalidate();
        this.playBtn.setImageResource(R.drawable.playback_play_s);
        this.playHorBtn.setImageResource(R.drawable.horizontal_playback_play_s);
        this.dismissProgressDialog();
    }

    /**
     * Same reset as showRefreshState, but with a replay icon and without setting refreshing,
     * because the next tap goes through needsReplay instead.
     */
    private void showReplayState() {
        if (this.playbackController != null) {
            this.playbackController.stop();
        }

        this.hideCounter = 0;
        this.notifyPlaybackState(false);
        this.snapshotBitmap = null;
        this.seekBar.setProgress(0.0F);
        this.seekBarHor.setProgress(0.0F);
        this.sourceImage.setImageBitmap(null);
        this.sourceImage.setImageResource(R.drawable.livepreview_body_replay_n);
        this.sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < 3; ++i) {
            this.gestureViews[i].setBitmap(null);
            if (i == this.selectedWindow - 1) {
                this.gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                this.gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }

        this.sourceImage.setScaleType(ImageView.ScaleType.CENTER);
        this.sourceImage.setAdjustViewBounds(false);
        this.sourceImage.invalidate();
        this.playBtn.setImageResource(R.drawable.playback_play_s);
        this.playHorBtn.setImageResource(R.drawable.horizontal_playback_play_s);
        dismissProgressDialog();
    }

    /**
     * Capture is tried only while a channel is playing, and a false return is reported as a failed
     * snapshot.
     */
    private void takeSnapshot() {
        if (this.playbackController != null && this.playing) {
            if (!this.playbackController.capture()) {
                showToast(R.string.preview_snapshot_failed);
            }
        }
    }

    /**
     * Does nothing unless a channel is open and playing.
     */
    private void togglePlayback() {
        if (this.playbackController != null && this.playing) {
            this.playbackController.togglePause();
        }
    }

    /**
     * The picker is launched with request code 102, which onActivityResult matches. Inside a
     * parent fragment, the parent starts it, so the result is delivered to the parent first.
     */
    private void openDeviceList() {
        if (!this.channelPickerOpen) {
            ArrayList<Integer> openChannels = new ArrayList<Integer>();
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("openChannels", openChannels);
            intent.putExtra("type", "singleopen");
            intent.putExtra("source", "playpitcure");
            intent.putExtra("sourceModule", "sourcemoduledoor");
            intent.setClass(this.getActivity(), DeviceListPlaybackActivity.class);
            if (this.getParentFragment() == null) {
                this.startActivityForResult(intent, 102);
            } else {
                this.getParentFragment().startActivityForResult(intent, 102);
            }
            this.channelPickerOpen = true;
        }
    }

    /**
     * All view work is posted to the UI thread. The snapshot is detached before it is recycled. In
     * standalone mode the "open video" placeholder is removed again, so the picture stays empty.
     */
    private void resetViews() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackPictureFragment.this.snapshotBitmap != null) {
                    if (PlaybackPictureFragment.this.sourceImage != null) {
                        PlaybackPictureFragment.this.sourceImage.setImageBitmap(null);
                    }

                    PlaybackPictureFragment.this.snapshotBitmap.recycle();
                    PlaybackPictureFragment.this.snapshotBitmap = null;
                }

                PlaybackPictureFragment.this.startTimeText.setText("00:00:00");
                PlaybackPictureFragment.this.startTimeHorText.setText("00:00:00");
                PlaybackPictureFragment.this.endTimeText.setText("00:00:00");
                PlaybackPictureFragment.this.endTimeHorText.setText("00:00:00");

                PlaybackPictureFragment.this.seekBar.reset();
                PlaybackPictureFragment.this.seekBarHor.reset();

                PlaybackPictureFragment.this.sourceImage.setImageBitmap(null);
                PlaybackPictureFragment.this.sourceImage.setImageResource(R.drawable.livepreview_body_openvideo_n);
                if (PlaybackPictureFragment.this.standalone) {
                    PlaybackPictureFragment.this.sourceImage.setImageBitmap(null);
                }

                PlaybackPictureFragment.this.sourceImage.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                for (int i = 0; i < 3; ++i) {
                    PlaybackPictureFragment.this.gestureViews[i].setBitmap(null);
                    if (i == PlaybackPictureFragment.this.selectedWindow - 1) {
                        PlaybackPictureFragment.this.gestureViews[i]
                                .setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    } else {
                        PlaybackPictureFragment.this.gestureViews[i]
                                .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    }
                }

                PlaybackPictureFragment.this.sourceImage.setScaleType(ImageView.ScaleType.CENTER);
                PlaybackPictureFragment.this.sourceImage.setAdjustViewBounds(false);
                PlaybackPictureFragment.this.smartPicText.setText("");

                PlaybackPictureFragment.this.playBtn.setImageResource(R.drawable.playback_play_s);
                PlaybackPictureFragment.this.playHorBtn.setImageResource(R.drawable.horizontal_playback_play_s);
            }
        });
    }

    /**
     * Clears the clip rectangles and zeroes both time labels on each bar.
     */
    private void resetTimeline() {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                PlaybackPictureFragment.this.seekBar.reset();
                PlaybackPictureFragment.this.seekBarHor.reset();
                PlaybackPictureFragment.this.startTimeText.setText("00:00:00");
                PlaybackPictureFragment.this.startTimeHorText.setText("00:00:00");
                PlaybackPictureFragment.this.endTimeText.setText("00:00:00");
                PlaybackPictureFragment.this.endTimeHorText.setText("00:00:00");
                PlaybackPictureFragment.this.seekBar.invalidate();
                PlaybackPictureFragment.this.seekBarHor.invalidate();
            }
        });
    }

    /**
     * In portrait this does nothing. Otherwise a visible menu slides out and is hidden when the
     * animation ends, and a hidden menu is shown, slid in and given a fresh countdown.
     */
    private void toggleHorizontalMenu() {
        if (this.portrait) {
            return;
        }

        if (this.twoMenuHorLayout.getVisibility() == View.VISIBLE) {
            this.twoMenuHorLayout.startAnimation(this.slideOutAnim);
        } else {
            this.twoMenuHorLayout.setVisibility(View.VISIBLE);
            this.twoMenuHorLayout.startAnimation(this.slideInAnim);
            this.startHideTimer();
        }

    }

    /**
     * Only one thread is created. While one is still held in hideTimer, resetting the counter to 0
     * restarts its countdown.
     */
    private void startHideTimer() {
        if (this.portrait) {
            return;
        }

        this.hideCounter = 0;
        this.hideTimerRunning = true;
        if (this.hideTimer == null) {
            this.hideTimer = new PlaybackPictureFragment.HideTimerThread();
            this.hideTimer.start();
        }

    }

    /**
     * Clearing the flag and the reference ends the thread's loop after its current one-second
     * sleep, and clearAnimation cancels a slide in progress.
     */
    private void stopHideTimer() {
        if (this.portrait) {
            return;
        }

        this.hideTimerRunning = false;
        this.hideCounter = 0;
        this.twoMenuHorLayout.clearAnimation();
        this.hideTimer = null;
    }

    /**
     * Called on every accepted click, so the countdown starts over and an unfinished slide-out is
     * reset.
     */
    private void resetHideCounter() {
        if (this.portrait) {
            return;
        }

        this.slideOutAnim.reset();
        this.hideCounter = 0;
    }

    /**
     * Forwards the controller status as what and the error code as arg1, so the switch in
     * messageHandler does the handling on its own thread.
     */
    @Override
    public void onPlayerMessage(int status, int errorCode) {
        Message msg = this.messageHandler.obtainMessage();
        msg.what = status;
        msg.arg1 = errorCode;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * The type argument is ignored, and every time report moves the seek bars.
     */
    @Override
    public void onTimeUpdate(int type, NET_TIME playTime) {
        this.updateProgress(playTime);
    }

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Restarts the countdown and closes the popup, then seeks to the segment start plus the drag
     * offset, narrowed to int for seekTo.
     */
    @Override
    public void onStopTrackingTouch(DVRSeekBar seekBar) {
        this.startHideTimer();
        this.timePopup.dismiss();
        if (this.playing && this.playbackController != null) {
            long progress = (long) seekBar.getProgress();
            long seekTime = TimeUtils.toTimestamp(this.startTime) + progress;
            this.playbackController.seekTo((int) seekTime);
        }
    }

    /**
     * Keeps the popup over the thumb by adding the bar's screen x and subtracting thumbOffset. For
     * x 200, a bar at x 30, thumbOffset 60 and thumbWidth 40, the popup goes to 200 + 30 - 60 + 20
     * = 190, and -1, -1 keep its size.
     */
    @Override
    public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
        int popupX = (int) x;
        popupX = popupX + this.anchorLocation[0];
        popupX -= this.thumbOffset;
        this.timePopup.update(popupX + this.thumbWidth / 2, this.popupY, -1, -1);
        if (this.playing && this.startTime != null) {
            long progress = (long) seekBar.getProgress();
            long seekTime = TimeUtils.toTimestamp(this.startTime) + progress;
            Time time = new Time(seekTime);
            this.timePopupText.setText(time.toShortString());
        }
    }

    /**
     * Marks playback live and clears the loading UI. The title is "device name-channel name", sent
     * through messageHandler as what 0, and if the channel lookup fails no title is sent and
     * refreshing is not cleared by this path.
     */
    @Override
    public void onChannelOpened(DeviceInfo device, int channelNum) {
        this.playing = true;
        this.dismissProgressDialog();
        this.notifyPlaybackState(false);
        if (device != null) {
            String title;
            if (device.getId() >= 1000000) {
                ChannelEntity channelEntity = ChannelDao.getInstance(this.getActivity(), AccountManager.getInstance()
                        .getUsername(3)).getChannelBySNAndNum(device.getSN(), channelNum);
                if (channelEntity == null) {
                    return;
                }
                title = device.getDeviceName() + "-" + channelEntity.getName();
            } else {
                Channel channel = ChannelManager.getInstance().getChannel(device.getId(), channelNum);
                if (channel == null) {
                    return;
                }
                title = device.getDeviceName() + "-" + channel.getName();
            }
            Message msg = this.messageHandler.obtainMessage();
            msg.what = 0;
            msg.obj = title;
            this.messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSnapshotReady(final String snapshotPath) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen may have gone (a tab left) before a picture sent on its way is shown.
                    if (PlaybackPictureFragment.this.isAdded()) {
                        PlaybackPictureFragment.this.showSnapshot(snapshotPath);
                    }
                }
            });
        }
    }

    /**
     * Uses the bounds stored by startPlayback, and if a stop cleared them, setupTimeline only
     * resets the bars.
     */
    @Override
    public void onTimeClipsReady(ArrayList<Pair<NET_TIME, NET_TIME>> records) {
        this.setupTimeline(this.startTime, this.endTime, records);
    }

    /**
     * true shows the pause icon (state 0), and false shows the play icon (state 2).
     */
    @Override
    public void onLoadingChanged(boolean isPlaying) {
        if (isPlaying) {
            this.updatePlayIcon(0);
        } else {
            this.updatePlayIcon(2);
        }
    }

    /**
     * Sets the play icon and returns the bars to the start, which updateProgress skips if
     * startTime is null. It then posts what 6 so the handler shows the replay state.
     */
    @Override
    public void onPlaybackEnded() {
        this.updatePlayIcon(1);
        this.updateProgress(this.startTime);
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 6;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Thumb metrics are read once, on the first drag. This replaces the default offset of 40 with
     * half the popup background width. The hide timer pauses during the drag, and onStopTrackingTouch
     * restarts it.
     */
    @Override
    public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
        if (this.thumbWidth == 0) {
            this.thumbOffset = this.getResources().getDrawable(R.drawable.playback_body_timebg_n)
                    .getIntrinsicWidth() / 2;
            this.thumbWidth = this.getResources().getDrawable(R.drawable.playback_body_slider_n)
                    .getIntrinsicWidth();
        }

        this.stopHideTimer();
        seekBar.getLocationOnScreen(this.anchorLocation);
        int popupX = (int) x;
        popupX = popupX + this.anchorLocation[0];
        popupX -= this.thumbOffset;
        // Places the popup above the bar: with the bar at y 1700 and a 40-pixel thumb, popupY is
        // 1700 - 26 - 40 = 1634.
        this.popupY = this.anchorLocation[1] - 26 - this.thumbWidth;
        this.timePopup.showAtLocation(
                this.getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                popupX + this.thumbWidth / 2, this.popupY);
        if (this.playing && this.startTime != null) {
            long progress = (long) seekBar.getProgress();
            long seekTime = TimeUtils.toTimestamp(this.startTime) + progress;
            Time time = new Time(seekTime);
            this.timePopupText.setText(time.toShortString());
        }
    }

    /**
     * Full teardown when the app exits through back: playback state is cleared, callbacks are
     * detached, then the controller is released.
     */
    @Override
    public void onExit() {
        LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
        this.stopPlayback(false);
        this.releaseCallbacks();
        if (this.playbackController != null) {
            this.playbackController.release();
        }
    }

    /**
     * The picker flag is cleared for every result, including a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.channelPickerOpen = false;
        // Only a successful picker result with a non-empty Bundle starts playback, and that Bundle
        // is passed to startPlayback unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && !extras.isEmpty()) {
                this.startPlayback(extras);
            }
        }

    }

    /**
     * isRapidClick drops rapid repeat taps. Every accepted tap restarts the landscape hide
     * countdown.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isRapidClick()) {
            this.resetHideCounter();
            switch (v.getId()) {
                case R.id.source:
                case R.id.gesture1_parent:
                case R.id.gesture2_parent:
                case R.id.gesture3_parent:
                    this.onSourceClick(v);
                    break;
                case R.id.gesture1:
                case R.id.gesture2:
                case R.id.gesture3:
                    this.onGestureItemClick(v);
                    break;
                case R.id.menucapture:
                case R.id.menucapture_hor:
                    this.takeSnapshot();
                    break;
                case R.id.menuswitch:
                case R.id.menuswitch_hor:
                    // Only the -1 pass is needed, because it sets the source size and the
                    // visibility of every window for the new mode.
                    this.singleLayout = !this.singleLayout;
                    this.updateWindowLayout(-1);
                    break;
                case R.id.playback_menuclose:
                case R.id.playback_menuclose_hor:
                    this.stopPlayback(false);
                    break;
                case R.id.playBackPlay:
                case R.id.playBackPlay_hor:
                    this.togglePlayback();
                    break;
                case R.id.zoomin:
                case R.id.zoomin_hor:
                    // Zoom acts on the selected gesture window, so with nothing selected (0) both
                    // buttons do nothing.
                    if (this.selectedWindow != 0) {
                        this.gestureViews[this.selectedWindow - 1].zoomIn();
                    }
                    break;
                case R.id.zoomout:
                case R.id.zoomout_hor:
                    if (this.selectedWindow != 0) {
                        this.gestureViews[this.selectedWindow - 1].zoomOut();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The hide timer stops while the old orientation still holds (it acts only in landscape).
        this.stopHideTimer();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.portrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.portrait = true;
        }

        // Resizes every window and shows the menu style for the new orientation. Orientations
        // other than landscape or portrait leave the flag as it was.
        this.adjustLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host other than DoorActivity counts as standalone.
        if (!(this.getActivity() instanceof DoorActivity)) {
            this.standalone = true;
        }

        Bundle args = this.getArguments();
        if (args != null) {
            // Alarm box mode selects the alarm snapshot folder and also makes onCreateView start
            // playback from the arguments.
            this.alarmBoxMode = args.getBoolean("isAlarmBoxPushEvent", false);
        }

        if (!this.alarmBoxMode) {
        }

        super.setHandleConfigChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smart_picture, container, false);
        // Must run before initViews, because adjustLayout reads portrait and may start
        // slideInAnim.
        this.initAnimations();
        this.initViews(rootView);
        // Standalone or alarm box hosts pass the playback request as arguments. Otherwise playback
        // starts only after a channel is picked from the device list.
        if (true == this.standalone || true == this.alarmBoxMode) {
            Bundle args = this.getArguments();
            if (args != null && !args.isEmpty()) {
                this.startPlayback(args);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches before release, so nothing released can call back into the fragment.
        this.releaseCallbacks();
        if (this.playbackController != null) {
            this.playbackController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Playback is cleared fully before the views it updates are destroyed.
        this.stopPlayback(false);
        this.stopHideTimer();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        this.sourceImage.invalidate();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the screen while playing stops the controller but keeps the arguments, so coming
        // back shows the refresh icon, and one tap reconnects.
        if (this.playing) {
            this.showRefreshState();
        }
        super.onStop();
    }

    // Hides the landscape menu after five seconds without interaction
    private class HideTimerThread extends Thread {
        /**
         * The counter keeps rising past 5, so the menu slides out once per countdown. Any click
         * resets the countdown through resetHideCounter. A thread that is no longer hideTimer ends.
         */
        public void run() {
            // After a reset, the counter reaches 5 after five increment-and-sleep rounds, about
            // five seconds.
            while (PlaybackPictureFragment.this.hideTimerRunning && PlaybackPictureFragment.this.hideTimer == this) {
                ++PlaybackPictureFragment.this.hideCounter;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked only at exactly 5, so each countdown posts at most one slide-out while
                // the counter keeps rising.
                if (PlaybackPictureFragment.this.hideCounter == 5) {
                    // Posted to messageHandler so the animation starts on its thread, and portrait
                    // is checked again there in case the screen rotated meanwhile.
                    PlaybackPictureFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlaybackPictureFragment.this.portrait) {
                                PlaybackPictureFragment.this.twoMenuHorLayout
                                        .startAnimation(PlaybackPictureFragment.this.slideOutAnim);
                            }

                        }
                    });
                }
            }

        }
    }
}
