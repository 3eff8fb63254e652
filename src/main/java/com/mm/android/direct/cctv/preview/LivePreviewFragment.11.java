package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.android.account.AccountManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.color.ColorController;
import com.mm.android.direct.cctv.preview.callback.PreviewCallback;
import com.mm.android.direct.cctv.preview.controller.PlaybackStateManager;
import com.mm.android.direct.commonmodule.widget.CameraConfigPopup;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.module.business.event.EventCenter;
import com.mm.module.business.ptz.PresetCenter;
import com.mm.module.business.ptz.PtzCenter;
import com.mm.module.business.record.RecordCenter;
import com.mm.module.common.stream.StreamManager;
import com.mm.module.common.talk.TalkCenter;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * This fragment is a sub fragment on which the live preview interface show. It
 * provide the function of live play:
 * <p>
 * 1. See real time stream.<br>
 * 2. Control camera by send command to device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, EventCenter.Listener,
		RecordCenter.Listener, PtzCenter.Listener, PresetCenter.Listener, TalkCenter.Listener, StreamManager.Listener,
		FavoriteAdapter.Listener, PreviewCallback, LivePreviewView, CCTVMainActivity.ExitListener {

	/**
	 * Sent to the device as a byte in PTZ commands.
	 */
	private int ptzSpeed = 5;

	private boolean isPortrait = true;

	public static LivePreviewFragment instance = null;
	private ChannelSource presenter;
	private Activity activity;
	private View rootView;

	public static enum SplitMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	};

	private enum WindowMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	};

	private PlayWindow playWindow;
	private LinearLayout bottomLayout;
	private RelativeLayout topBar;
	private RelativeLayout bottomBar2;
	private ImageView deviceButton;
	private RelativeLayout contentLayout;

	private ImageView ivCloudToggle;

	private PlaybackStateManager doorCallController;

	private PopupWindow popupWindow;

	// Color controller for each play window
	private ColorController[] cameraInfos = new ColorController[256];

	private class ColorAdjustClickListener implements View.OnClickListener {
		int colorType;
		boolean increase;

		public ColorAdjustClickListener(int type, boolean add) {
			colorType = type;
			increase = add;
		}

		@Override
		public void onClick(View arg0) {
			int wndNum;
			wndNum = playWindow.getSelectedWindowIndex();
			// Indexes the 256-slot controller array by window index, so window indices must stay
			// below 256. Nothing happens unless that window has a color controller and a playing
			// stream.
			if (cameraInfos[wndNum] == null || !playWindow.isStreamPlayed(wndNum)) {
				return;
			}
			
			showProgressDialog(R.string.common_msg_wait, false);

			AV_CFG_VideoColor temp = cameraInfos[wndNum].getVideoColor();

			// Type 8 resets the controller and returns early, skipping the step and apply below.
			// The wait dialog above has already been shown by then.
			switch (colorType) {
			case 8:
				cameraInfos[wndNum].reset();
				return;
			default:
				break;

			}
			// Types 4 to 7 step brightness, contrast, hue and saturation. Any other type leaves
			// the color unchanged but still calls apply.
			switch (colorType) {
			case 4:
				temp.nBrightness = stepValue(temp.nBrightness, increase);
				break;
			case 5:
				temp.nContrast = stepValue(temp.nContrast, increase);
				break;
			case 6:
				temp.nHue = stepValue(temp.nHue, increase);
				break;
			case 7:
				temp.nSaturation = stepValue(temp.nSaturation, increase);
				break;
			}
			cameraInfos[wndNum].apply();
		}
	}

	private class ColorClickListener implements View.OnClickListener {
		private View container;
		private int colorType;
		private ImageView childPlus;
		private ImageView childMinus;
		private RelativeLayout.LayoutParams params;
		private int childPlusBg;
		private int childMinusBg;

		public ColorClickListener(View layout, int type) {
			container = layout;
			colorType = type;

			childPlus = (ImageView) container.findViewById(R.id.child_plus);
			childMinus = (ImageView) container.findViewById(R.id.child_minus);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();

			switch (type) {
				case 4:
					childPlusBg = R.drawable.contrast_brightness_big;
					childMinusBg = R.drawable.contrast_brightness_reduce;
					break;
				case 5:
					childPlusBg = R.drawable.contrast_contrast_big;
					childMinusBg = R.drawable.contrast_contrast_reduce;
					break;
				case 6:
					childPlusBg = R.drawable.contrast_chroma_big;
					childMinusBg = R.drawable.contrast_chroma_reduce;
					break;
				case 7:
					childPlusBg = R.drawable.contrast_saturation_big;
					childMinusBg = R.drawable.contrast_saturation_reduce;
					break;

				default:
					break;
			}
		}

		@Override
		public void onClick(View arg0) {
			// The container's tag must already hold a Boolean, because a null tag fails on
			// unboxing. True means the container was already added to the play window's parent, so
			// it is never added twice.
			boolean state = (Boolean) container.getTag();
			if (!state) {
				int margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (isPortrait) {
					int height = ChannelSource.channelBarHeight + margin;

					// -1 is RelativeLayout.TRUE. The panel sits at the bottom right, lifted by the
					// channel bar height in portrait or by the bottom layout height in landscape,
					// plus the padding.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				else {
					int height = bottomLayout.getHeight() + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				((RelativeLayout) playWindow.getParent()).addView(container, params);

				container.setTag(true);
			}

			container.setVisibility(View.VISIBLE);

			// The plus and minus buttons are shared between color types, so each click replaces
			// their listeners and icons with ones for this type.
			childPlus.setOnClickListener(new ColorAdjustClickListener(colorType, true));
			childPlus.setBackgroundResource(childPlusBg);
			childMinus.setOnClickListener(new ColorAdjustClickListener(colorType, false));
			childMinus.setBackgroundResource(childMinusBg);
		}

	}

	class ConfigPopupClickListener implements View.OnClickListener {
		private int type;

		public ConfigPopupClickListener(int configType) {
			type = configType;
		}

		@Override
		public void onClick(View v) {
			if (doorCallController.isPaasMode()) {
				showToast(R.string.livepreview_function_paas_not_support);
			}
			else if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				View view = popupWindow.getContentView();
				DeviceInfo info = null;
				DirectBaseCamera camera = (DirectBaseCamera) playWindow
					.getCamera(playWindow.getSelectedWindowIndex());
				// deviceID is parsed as an int, so a non-numeric id throws NumberFormatException
				// here.
				int id = Integer.valueOf(camera.getLoginParam().deviceID);
				int channelNo = camera.getChannel();
				// Ids from 1000000 on refer to devices kept in the cloud database
				if (id >= 1000000) {
					DeviceDao deviceDao = DeviceDao.getInstance(activity, AccountManager.getLoginModule().getUsername(3));
					// Cloud ids carry an offset of 1000000, so id 1000042 loads database row 42.
					// Its stored password is decrypted with the account's AES key.
					DeviceEntity entity = deviceDao.getDeviceById(id-1000000);
					String password = Easy4IpComponentApi.instance().AesDecrypt256(AccountManager.getCryptoModule().getAesKey(), entity.getPassWord());
					info = entity.toDevice();
					info.setPassword(password);

				}else{
					info = DeviceManager.getInstance().getDevice(id);
				}
				// The popup opens only when a device was found and the channel is not negative.
				if (null != info && channelNo >= 0) {					
					final CameraConfigPopup popup = new CameraConfigPopup(activity, info, channelNo, type, view);
					
					popup.setListener(new CameraConfigPopup.Listener() {
						
						@Override
						public void onLoadResult(int retCode) {
							// This code is reported as a missing permission. Every other code
							// shows the generic load-failure toast.
							if(retCode == -2147483623){
								showToast(R.string.common_msg_no_permission);
							}else{
								showToast(R.string.common_msg_get_cfg_failed);
							}
							
						}
						
						@Override
						public void onSaveResult(int retCode) {
							if (retCode == 0) {
								showToast(R.string.common_msg_save_cfg_success);
							}else if(retCode == -2147483623){
								showToast(R.string.common_msg_no_permission);
							}else {
								showToast(R.string.common_msg_save_cfg_failed);
							}
							
						}
					});

					popup.loadConfig();
					if (type == 2) {
						
					}
					popupWindow.showAtLocation(playWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Clearing the listener on dismiss stops late load or save results from
					// raising toasts.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							popup.setListener(null);
						}
					});
				}
			}
		}

	}

	class NetAdaptListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
				switch (v.getId()) {
				case R.id.livepreview_normal_btn:
					showProgressMessage(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// Policy 0 is used for the normal button, 2 for time and 1 for smooth,
							// so the values do not follow button order. The selected window index
							// is read when the thread runs, not at click time.
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									0, 3000, 0L);
							// The result goes back as message 1004 so messageHandler can handle it
							// off this worker thread.
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();

					break;
				case R.id.livepreview_time_btn:
					showProgressMessage(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									2, 3000, 0L);
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();

					break;
				case R.id.livepreview_smooth_btn:
					showProgressMessage(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);

					new Thread(new Runnable() {
						@Override
						public void run() {
							long ret = playWindow.getPlayerComponent().setRealPlayPolicy(playWindow.getSelectedWindowIndex(), 0xFF,
									1, 3000, 0L);
							Message message = messageHandler.obtainMessage();
							message.what = 1004;
							message.obj = ret;
							messageHandler.sendMessage(message);
						}
					}).start();
					break;
				default:
					break;
				}
			}

		}

	}

	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			// The counter rises once per second while the timer flag is set. The hide runs only
			// when it equals exactly 5, so it fires once until the counter is set back below 5. An
			// interrupt does not end the loop.
			while (isHideTimerRunning) {
				++elapsedSeconds;
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (elapsedSeconds == 5) {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// Auto-hide applies only in landscape. In portrait the layout stays
							// visible.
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

	private class PtzTouchListener implements View.OnTouchListener {
		private int direction;

		public PtzTouchListener(int id) {
			direction = id;
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int wndNum = playWindow.getSelectedWindowIndex();

			// RTSP cameras accept only directions 4 and 5, as zoom out and zoom in. Any other
			// direction shows the not-supported toast.
			if(playWindow.getCamera(wndNum) instanceof RTSPCamera)
			{
				if(direction == 4 || direction == 5)
				{
					IWindowListener.ZoomType type = IWindowListener.ZoomType.ZOOM_IN;

					if(direction == 4)
					{
						type = IWindowListener.ZoomType.ZOOM_OUT;
					}else if(direction == 5)
					{
						type = IWindowListener.ZoomType.ZOOM_IN;
					}

					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							doorCallController.zoom(type, false, true);
							break;
						case MotionEvent.ACTION_UP:
						// Cancel and outside are handled like up, so a release call is sent
						// whenever the gesture ends in any way.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							doorCallController.zoom(type, true, true);
							break;
						default:
							break;
					}
				}else{
					showToast(R.string.livepreview_function_paas_not_support);
				}
			}else{
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						LogHelper.d("cloud", "ACTION_DOWN",null);
						// ptzSpeed is narrowed to a byte, so it must stay within byte range.
						presenter.controlPtz(wndNum, direction, (byte) 0, (byte)ptzSpeed, false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						LogHelper.d("cloud", "ACTION_UP",null);
						presenter.controlPtz(wndNum, direction, (byte) 0, (byte)ptzSpeed, true);
						break;
					case MotionEvent.ACTION_MOVE:
						LogHelper.d("cloud", "ACTION_MOVE",null);
						break;
				}
			}
			// Returning false leaves the event to the view's own touch handling.
			return false;
		}
	}

	private class PtzClickListener implements View.OnClickListener {
		private int type;
		private RelativeLayout.LayoutParams params;
		private View container;
		private int plusDirection;
		private int minusDirection;
		private int plusIcon;
		private int minusIcon;
		private ImageView plusButton;
		private ImageView minusButton;

		public PtzClickListener(View child, int name) {
			container = child;

			plusButton = (ImageView) container.findViewById(R.id.child_plus);
			minusButton = (ImageView) container.findViewById(R.id.child_minus);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.bringToFront();

			type = name;
			switch (name) {
			// Each control maps to a pair of PTZ directions: zoom uses 4 and 5, focus 6 and 7,
			// aperture 8 and 9. Any other name leaves the directions at 0 and no icons are set.
			case 1: // zoom
				plusDirection = 4;
				minusDirection = 5;
				plusIcon = R.drawable.ptz_enlarge_big;
				minusIcon = R.drawable.ptz_enlarge_narrow;
				break;
			case 2: // focus
				plusDirection = 6;
				minusDirection = 7;
				plusIcon = R.drawable.ptz_focus_big;
				minusIcon = R.drawable.ptz_focus_narrow;
				break;
			case 3: // aperture
				plusDirection = 8;
				minusDirection = 9;
				plusIcon = R.drawable.ptz_aperture_big;
				minusIcon = R.drawable.ptz_aperture_narrow;
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Aperture control is not supported in PaaS mode
			if (doorCallController.isPaasMode() && type == 3) {
				showToast(R.string.livepreview_function_paas_not_support);
				return;
			}
			boolean state = (Boolean) container.getTag();
			if (!state) {
				int margin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (isPortrait) {
					int height = ChannelSource.channelBarHeight + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				else {
					int height = bottomLayout.getHeight() + margin;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					params.setMargins(params.leftMargin, params.topMargin, margin, height);
				}
				((RelativeLayout) playWindow.getParent()).addView(container, params);
				container.setTag(true);
			}
			// Buttons are shared between PTZ controls, so each click rebinds their touch listeners
			// and icons to this control's directions.
			plusButton.setOnTouchListener(new PtzTouchListener(plusDirection));
			plusButton.setBackgroundResource(plusIcon);
			minusButton.setOnTouchListener(new PtzTouchListener(minusDirection));
			minusButton.setBackgroundResource(minusIcon);
		}
	}


	class StreamSelectListener implements View.OnClickListener {
		private int streamType;

		public StreamSelectListener(int type) {
			streamType = type;
		}

		@Override
		public void onClick(View v) {
			final View view = v;
			final int wndNum = playWindow.getSelectedWindowIndex();
			// Stream switching happens only while playing. If a recording is running, the user
			// must confirm, and the recording is stopped before the switch.
			if (presenter.isPlaying()) {
				// Check whether recording is in progress
				if (presenter.isRecording()) {
					if (doorCallController.isPaasMode()) {
						RTSPCamera camera = (RTSPCamera) playWindow.getCamera(wndNum);
						PlaybackFlag flag = (PlaybackFlag)playWindow.getFlag(wndNum, "winCell");
						// In PaaS mode the current stream type comes from the window's "winCell"
						// flag, otherwise from the camera. Choosing the type already in use does
						// nothing.
						if ((camera == null) || (flag.getStreamType() == streamType)) {
							return;
						}
					} else {
						DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(wndNum);
						if ((camera == null) || (camera.getStreamType() == streamType)) {
							return;
						}
					}
					new AlertDialog.Builder(activity)
							.setMessage(R.string.preview_recoding)
							.setTitle(R.string.common_msg_title).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Stopping the record and switching the stream both
											// run on the UI thread, in that order.
											activity.runOnUiThread(new Runnable() {
												public void run() {
													presenter.stopRecord(wndNum, 2);
													switchStreamType(wndNum, streamType, view);
												}
											});
										}
									}
							)
							.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();
				} else {
					switchStreamType(wndNum, streamType, view);
				}
			}
		}
	}
}
