/*
 * Shows the signed-in account's cloud-storage channels in a grid, with a device-name search
 * filter, an empty screen and an error screen. On resume, or when a login or device-query event
 * arrives, buildChannelList reads devices and their channels from the local database, and a
 * background Runnable asks the cloud package API about each channel. The Runnable posts the
 * channels that pass, or an empty or error signal, as a Message to the fragment's Handler, which
 * switches the layouts and sets the adapter. Two loaders share deviceListReady and loginReceived:
 * an event-driven WaitingLoadTask spins until a running LoadChannelsTask finishes, and while
 * loginReceived is set, LoadChannelsTask does not post its list.
 */
package com.mm.android.direct.cloud.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cloud.navigation.CloudPageLauncher;
import com.mm.android.direct.cloud.storage.adapter.ChannelGridAdapter;
import com.mm.android.direct.cloud.storage.bean.DeviceChannelGroup;
import com.mm.android.direct.cloud.storage.ui.MyGridView;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceRefreshEvent;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStorageFragment extends BaseFragment implements View.OnClickListener{

	private RelativeLayout alarmDeviceSearchLayout,deviceSearchNormalLayout,
			deviceSearchLayout, errorLayout, newCloudStorageLayout;
	private ScrollView gridViewScroll;
	private MyGridView cloudStorageGrid;
	private ImageView reloadImage;
	private Activity activity;
	private ChannelGridAdapter channelAdapter;
	private TextView createCloudStorageText, whatIsCloudStorageText;
	private EditText deviceSearchEdit;;
	private LinearLayout deviceSearchCancelLayout;
	/**
	 * Holds the Result field of the last package query; optInt makes it 404 when the JSON has no
	 * Result.
	 */
	private int resultCode;
	/**
	 * Only RESULT_SUCCESS and RESULT_ERROR are compared with the reply's Result; the others are
	 * values written to packageStatus.
	 */
	private final int RESULT_SUCCESS = 20000;
	private final int RESULT_NOT_FOUND = 404;
	private final int RESULT_NO_CHANNEL = -101;
	private final int RESULT_PACKAGE_EXPIRED = -103;
	private final int RESULT_ERROR = -102;
	/**
	 * The three message codes are distinct values that let handleMessage pick the screen to show.
	 */
	private final int MSG_SHOW_LIST = 123;
	private final int MSG_SHOW_ERROR = 1234;
	private final int MSG_SHOW_EMPTY = 12345;

	/**
	 * Written by both loader threads and by onResume, and polled by WaitingLoadTask in a loop, so
	 * it is volatile to make each write visible to the spinning thread.
	 */
	private volatile boolean deviceListReady;
	public List<DeviceEntity> deviceList;
	/**
	 * The full list last shown by the Handler; the search box filters it and restores it when
	 * cleared, and both loaders clear it before a pass.
	 */
	public volatile List<ChannelEntity> channelList = new ArrayList<ChannelEntity>();


	/**
	 * Not reset at the start of each checkCloudPackage call, so when no channel entry matches, it
	 * keeps the value from the previous call.
	 */
	private int packageStatus = RESULT_NO_CHANNEL;

	/**
	 * Set on the main thread by login or device-query events. While it is true, a running
	 * LoadChannelsTask drops its list so that only the WaitingLoadTask started by the event posts
	 * one.
	 */
	private boolean loginReceived = false;
	/**
	 * Read from the "needResume" argument; when true, onResume does not start a load even though a
	 * token exists.
	 */
	private boolean needResume = false;

	private void initViews(View view) {
		initTitleBar(view);
		initSearchViews(view);
		newCloudStorageLayout = (RelativeLayout)view.findViewById(R.id.new_cloud_storage_rl);
		createCloudStorageText = (TextView)view.findViewById(R.id.create_cloud_storage_tv);
		createCloudStorageText.setOnClickListener(this);
		whatIsCloudStorageText = (TextView)view.findViewById(R.id.what_is_cloud_storage_tv);
		whatIsCloudStorageText.setOnClickListener(this); 
		gridViewScroll = (ScrollView) view.findViewById(R.id.gridview_sv);
		cloudStorageGrid = (MyGridView) view.findViewById(R.id.cloud_storage_gv);
		// A transparent selector stops the grid from drawing its default highlight on a pressed
		// cell.
		cloudStorageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		errorLayout = (RelativeLayout) view.findViewById(R.id.error_rl);
		reloadImage = (ImageView) view.findViewById(R.id.reload_img);
        reloadImage.setOnClickListener(this);
	}

	/**
	 * Keeps the channels whose device name contains the keywords, ignoring case. For example,
	 * "cam" matches "Front Camera" because "FRONT CAMERA" contains "CAM". The result only replaces
	 * the adapter data, so channelList stays whole for when the search is cleared.
	 */
	private void filterChannels(String keywords) {
		List<ChannelEntity> filterList = new ArrayList<ChannelEntity>();
		for (int i = 0; i < channelList.size(); i++) {
			ChannelEntity ce = channelList.get(i);
			// Each channel's device is looked up by SN in the account's DeviceDao, one database
			// query per channel.
			if (DeviceDao.getInstance(getContext(),
					AccountManager.getInstance().getUsername(3))
					.getDeviceBySN(ce.getDeviceSN()).getDeviceName()
					.toUpperCase().contains(keywords.toUpperCase()))
				filterList.add(ce);

		}
		// Before MSG_SHOW_LIST has built an adapter this may be null; in that case filtering does
		// nothing.
		if (channelAdapter != null) {
			channelAdapter.setData(filterList);
			channelAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the package checks off the main thread, because checkCloudPackage makes one API call
	 * and JSON parse per channel.
	 */
	private void loadChannelsAsync(ArrayList<DeviceChannelGroup> channelGroup) {		
		// a waiting load started from now on waits for this one
		deviceListReady = false;
		new Thread(new LoadChannelsTask(channelGroup,this)).start();
	}

	/**
	 * A static nested class with a weak reference, so the running thread does not keep a destroyed
	 * fragment alive. When the reference is already cleared, it does nothing and leaves
	 * deviceListReady unchanged.
	 */
	static class LoadChannelsTask implements Runnable {

		private WeakReference<Fragment> fragmentRef;
		List<DeviceChannelGroup> channelGroups;

		LoadChannelsTask(List<DeviceChannelGroup> channelGroups, Fragment fragment) {
			super();
			this.channelGroups = channelGroups;
			fragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void run() {
			CloudStorageFragment fragment = (CloudStorageFragment)fragmentRef.get();
			if (fragment != null) {
				try {
					// Each pass starts from an empty channelList; new results reach the screen
					// only through the Handler message.
					fragment.channelList.clear();
					ArrayList<ChannelEntity> haspackageList = new ArrayList<ChannelEntity>();
						if (channelGroups != null) {
							// A channel passes when checkCloudPackage returns true and no entry
							// with the same number and device SN is already in channelList.
							if (channelGroups.size() > 0)
								for (int i = 0; i < channelGroups.size(); i++) {
									for (ChannelEntity ces : channelGroups
											.get(i).getChannelList()) {
										// One package query is made per channel, each time for
										// that channel's device SN, so a device with four channels
										// is queried four times.
										boolean tempResult = fragment
												.checkCloudPackage(
														channelGroups, i,
														ces.getNum());
										// Any failed query, such as a non-success Result or
										// unparsable JSON, aborts the whole pass and shows the
										// error screen. deviceListReady is still set so that a
										// waiting load can go on.
										if (fragment.packageStatus == fragment.RESULT_ERROR) {
											fragment.dismissProgressDialog();
											fragment.sendShowError();
											fragment.deviceListReady = true;
											return;
										}
										if (tempResult) {
											boolean isRepeat = false;
											for (ChannelEntity ce : fragment.channelList) {
												if (ce.getNum() == ces.getNum()
														&& ce.getDeviceSN()
																.equals(ces.getDeviceSN())) {
													isRepeat = true;

												}
											}
											if (!isRepeat) {
												haspackageList.add(ces);
											}
										}
									}
								}
						}
					
					// An empty result shows the empty screen whatever the value of loginReceived;
					// only a non-empty list is held back while a login-driven load is pending.
					if (haspackageList != null && haspackageList.size() > 0) {
						LogHelper.d("blue", "UpdateRunnable isReceivedLoginMsg"
								+ fragment.loginReceived, null);
						if (!fragment.loginReceived) {
							fragment.sendChannelList(haspackageList);
						}
					} else
						fragment.sendShowEmpty();
					// Runs on this background thread; whether BaseFragment's dismissProgressDialog
					// needs the main thread depends on that method.
					fragment.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Reached after success, after an empty result and after a caught exception, so a
			// waiting load is always released once this task has run with a live fragment.
			if (fragment != null) {
				fragment.deviceListReady = true;
			}
		}

	}
	/**
	 * Wires the title bar: the left image calls AppUtils.stopCctvOrDoor, the order image opens the
	 * order page, and the add image goes through openAddDevice.
	 */
	private void initTitleBar(View view) {
		ImageView leftImg = (ImageView) view.findViewById(R.id.title_left_image);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppUtils.stopCctvOrDoor(CloudStorageFragment.this);
			}
		});
		TextView titleTxt = (TextView) view.findViewById(R.id.title_center);
		titleTxt.setText(R.string.fun_cloud_storage);
		ImageView orderImg = (ImageView) view.findViewById(R.id.title_right_image2);
		orderImg.setBackgroundResource(R.drawable.cloudstorage_body_order_selector);
		orderImg.setVisibility(View.VISIBLE);
		orderImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CloudPageLauncher.openOrderPage(getActivity());
			}
		});
		ImageView addImg = (ImageView) view
				.findViewById(R.id.title_right_image);
		addImg.setBackgroundResource(R.drawable.common_nav_add_n);
		addImg.setVisibility(View.VISIBLE);
		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openAddDevice();
			}
		});
	}

	/**
	 * Called from onCreate; without arguments, needResume stays false and onResume loads normally.
	 */
	private void readArguments() {

		Bundle args = getArguments();

		if (args != null) {

			needResume = args.getBoolean("needResume");
		}

	}


	/**
	 * Started by login and device-query events. It busy-waits on deviceListReady, then runs the
	 * same package checks as LoadChannelsTask but always posts its list. Afterwards it clears
	 * loginReceived, and it does not set deviceListReady.
	 */
	static class WaitingLoadTask implements Runnable {

		private WeakReference<Fragment> fragmentRef;
		List<DeviceChannelGroup> channelGroups;

		WaitingLoadTask(List<DeviceChannelGroup> channelGroups, Fragment fragment) {
			super();
			this.channelGroups = channelGroups;
			fragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void run() {
            // The loop does not re-read fragmentRef, so it keeps spinning until a load sets
            // deviceListReady or onResume sets it when the device list is not ready yet.
            CloudStorageFragment fragment = (CloudStorageFragment)fragmentRef.get();
			// wait until the running load has finished
			while (fragment != null && !fragment.deviceListReady) {
			}

			if (fragment != null) {
				fragment.channelList.clear();
				ArrayList<ChannelEntity> haspackageList = new ArrayList<ChannelEntity>();
				
				
					if (channelGroups != null) {
						if (channelGroups.size() > 0)
							for (int i = 0; i < channelGroups.size(); i++) {
								for (ChannelEntity ces : channelGroups
										.get(i).getChannelList()) {

									boolean tempResult = fragment
											.checkCloudPackage(channelGroups,
													i, ces.getNum());
									if (fragment.packageStatus == fragment.RESULT_ERROR) {
										fragment.dismissProgressDialog();
										fragment.sendShowError();
										// Clearing the flag on the error path too means the next
										// LoadChannelsTask posts its own list again.
										fragment.loginReceived = false;
										return;
									}
									if (tempResult) {
										boolean isRepeat = false;
										for (ChannelEntity ce : fragment.channelList) {
											if (ce.getNum() == ces.getNum()
													&& ce.getDeviceSN().equals(
															ces.getDeviceSN())) {
												isRepeat = true;

											}
										}
										if (!isRepeat) {
											haspackageList.add(ces);
										}
									}
								}
							}
					}
				
				if (haspackageList != null && haspackageList.size() > 0) {
					fragment.sendChannelList(haspackageList);
				} else {
					fragment.sendShowEmpty();
				}
				fragment.dismissProgressDialog();
				LogHelper.d("blue",
						"UpdateRunnableByMsg isReceivedLoginMsg set false",
						null);
				// The flag is cleared after every pass, a failed one included (above), so later
				// LoadChannelsTask runs post their results again.
				fragment.loginReceived = false;
			}
		}

	}

	/**
	 * Each call starts a new thread; two events close together start two waiting loads, which both
	 * run once deviceListReady is true.
	 */
	private void startWaitingLoad(ArrayList<DeviceChannelGroup> channelGroup) {
		
		CloudStorageFragment fragment = this;
		new Thread(new WaitingLoadTask(channelGroup, fragment)).start();
	}

	/**
	 * Builds one DeviceChannelGroup per qualifying device from the local database, keyed to the
	 * account through getUsername(3).
	 */
	private ArrayList<DeviceChannelGroup> buildChannelList() {
		DeviceDao deviceDao = DeviceDao.getInstance(getContext(),AccountManager.getInstance().getUsername(3));
		// A DoorActivity host lists door devices only; any other host gets the general device
		// list.
		if (getActivity() instanceof DoorActivity) {
			deviceList = deviceDao.getDoorDeviceList();
		} else {
			deviceList = deviceDao.getDeviceList();
		}
		ArrayList<DeviceChannelGroup> channelGroup = new ArrayList<DeviceChannelGroup>();
		ChannelDao channelDao = ChannelDao.getInstance(getContext(),
				AccountManager.getInstance().getUsername(3));

		for (int i = 0; i < deviceList.size(); i++) {
			// A device is kept only when getDevPlatform() is above 1 and its name is non-null and
			// non-empty.
			if (deviceList.get(i).getDevPlatform() > 1
					&& deviceList.get(i).getDeviceName() != null
					&& !deviceList.get(i).getDeviceName().equals(""))
			{
				DeviceChannelGroup bean = new DeviceChannelGroup();
				bean.setDevice(deviceList.get(i));
				bean.setChannelList(channelDao.getChannelListBySN(deviceList.get(i)
						.getSN()));
				// Groups whose channel lookup returned null are skipped, and contains relies on
				// DeviceChannelGroup.equals to drop repeats.
				if (!channelGroup.contains(bean)&&bean.getChannelList() != null)
					channelGroup.add(bean);
			}
		}
		LogHelper.d("blue", "dbName=" + AccountManager.getInstance().getUsername(3),
				null);
		LogHelper.d("blue", "getDeviceListBeans = " + channelGroup.size(), null);
		return channelGroup;
	}

	/**
	 * Switches between the collapsed search bar and the editable search box. The text watcher
	 * filters the grid on every change.
	 */
	private void initSearchViews(View view) {
		alarmDeviceSearchLayout = (RelativeLayout) view
				.findViewById(R.id.alarm_device_search_layout);
		deviceSearchNormalLayout = (RelativeLayout) view
				.findViewById(R.id.device_search_normal);
		deviceSearchNormalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to the device search layout
				deviceSearchLayout.setVisibility(RelativeLayout.VISIBLE);
				deviceSearchNormalLayout.setVisibility(RelativeLayout.GONE);
				deviceSearchCancelLayout.setVisibility(RelativeLayout.VISIBLE);
				deviceSearchEdit.requestFocus();
				showInputMethod();
			}
		});
		deviceSearchLayout = (RelativeLayout) view
				.findViewById(R.id.device_search_search);
		deviceSearchCancelLayout = (LinearLayout) view
				.findViewById(R.id.device_search_cancel);
		deviceSearchCancelLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// go back to the search normal layout
						hideInputMethod();
						// The Handler is made on the click thread; the layout switch and the reset
						// to the full channelList run 100 ms after hideInputMethod is called.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								deviceSearchNormalLayout
										.setVisibility(RelativeLayout.VISIBLE);
								deviceSearchLayout
										.setVisibility(RelativeLayout.GONE);
								deviceSearchCancelLayout
										.setVisibility(RelativeLayout.GONE);
								deviceSearchEdit.setText("");
								channelAdapter.setData(channelList);
								channelAdapter.notifyDataSetChanged();

							}

						}, 100);

					}
				});
		deviceSearchEdit = (EditText) view
				.findViewById(R.id.device_search_search_edit);
		// Both onPause and onResume call setText(""), which fires this watcher and resets the
		// adapter to channelList.
		deviceSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The == test compares references; the equals test is the one that decides the
				// empty case.
				if (s.toString() == "" || s.toString().equals("")) {
					channelAdapter.setData(channelList);
					channelAdapter.notifyDataSetChanged();
				} else {
					filterChannels(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Passes the list as a Parcelable array under "celist", which MSG_SHOW_LIST reads back on the
	 * Handler's thread.
	 */
	private void sendChannelList(ArrayList<ChannelEntity> channelList) {
		Message message = handler.obtainMessage();
		message.what = MSG_SHOW_LIST;
		Bundle b = new Bundle();
		b.putParcelableArrayList("celist", channelList);
		message.setData(b);
		handler.sendMessage(message);
	}

	private void sendShowError() {
		Message message = handler.obtainMessage();
		message.what = MSG_SHOW_ERROR;
		handler.sendMessage(message);
	}

	/**
	 * Created when the fragment is built, so it handles messages on that thread's Looper; the
	 * three loader outcomes all arrive here and toggle the four layouts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_SHOW_LIST:
				ArrayList<ChannelEntity> channels = msg.getData()
						.getParcelableArrayList("celist");
				// An empty or missing list gets the same layout as MSG_SHOW_EMPTY.
				if (channels == null || channels.size() <= 0) {
					newCloudStorageLayout.setVisibility(View.VISIBLE);
					alarmDeviceSearchLayout.setVisibility(View.GONE);
					gridViewScroll.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					{
						alarmDeviceSearchLayout.setVisibility(View.VISIBLE);
						newCloudStorageLayout.setVisibility(View.GONE);
						alarmDeviceSearchLayout.setVisibility(View.VISIBLE);
						gridViewScroll.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);

						// With no attached activity, no new adapter is built and the one from
						// onResume is set on the grid, still holding null data.
						if (getActivity() != null) {
							LogHelper.d("blue", "celist = " + channels.size(),
									null);
							channelAdapter = new ChannelGridAdapter(getActivity(), channels);
						}
						// Replaces the shared list, so later searches and the cancel button filter
						// or restore this list.
						channelList = channels;
						cloudStorageGrid.setAdapter(channelAdapter);
						channelAdapter.notifyDataSetChanged();
					}
				}

				break;
			// The error layout holds reload_img, whose click rebuilds the groups and reloads.
			case MSG_SHOW_ERROR:
				newCloudStorageLayout.setVisibility(View.GONE);
				gridViewScroll.setVisibility(View.GONE);
				alarmDeviceSearchLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_EMPTY:
				newCloudStorageLayout.setVisibility(View.VISIBLE);
				alarmDeviceSearchLayout.setVisibility(View.GONE);
				gridViewScroll.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Sent when a pass finds no channel with a package, including when there are no devices at
	 * all.
	 */
	private void sendShowEmpty() {
		Message message = handler.obtainMessage();
		message.what = MSG_SHOW_EMPTY;
		handler.sendMessage(message);

	}


	/**
	 * Queries the cloud package of a device and tells whether the given
	 * channel has one; the outcome is kept in packageStatus.
	 */
    private boolean checkCloudPackage(List<DeviceChannelGroup> channelGroups, int j, int chn){
    	// Worked case: for
    	// {"Result":20000,"Channels":[{"ChannelID":1,"Package":{"RemainingDays":"0"}}]} and chn 1,
    	// the object branch sets RESULT_PACKAGE_EXPIRED and the call returns false; with
    	// "RemainingDays":"30" it sets RESULT_SUCCESS and returns true.
    	ChannelDao channelDBDao = ChannelDao.getInstance(getContext(),AccountManager.getInstance().getUsername(3));
    	// Asks for the whole device's package data by SN; the channel is picked out from the
    	// reply's Channels array.
    	String packageJson = Easy4IpComponentApi.instance().GetCloudPackage(channelGroups.get(j).device.getSN(),0,"");
        try {
        	JSONObject packageObj = new JSONObject(packageJson);
            // Any Result other than 20000, including the default 404 for a missing field, sets
            // RESULT_ERROR, which makes the caller abort its pass.
            resultCode = packageObj.optInt("Result",404);
            if(resultCode == RESULT_SUCCESS){
                if(packageObj.has("Channels")){
                    JSONArray array = packageObj.getJSONArray("Channels");
                    for(int index = 0; index < array.length();index++){
                    	JSONObject channelobj = packageObj.getJSONArray("Channels").getJSONObject(index);
                        int chno = packageObj.getJSONArray("Channels").getJSONObject(index).optInt("ChannelID");
                        if(chno == chn){
                        	// "Package" is handled in two shapes: a single object checked through
                        	// RemainingDays, or an array checked through each entry's Condition.
                        	if(channelobj.optJSONObject("Package")!=null){
	                        	if(!"0".equals(packageObj.getJSONArray("Channels").getJSONObject(index).optJSONObject("Package").optString("RemainingDays"))){

	                                packageStatus = RESULT_SUCCESS;
	                                if(chno>=0){
		                                 ChannelEntity channelEntity = channelDBDao.getChannelBySNAndNum(channelGroups.get(j).device.getSN(),chno);
		                                 if(channelEntity != null){
		                                    channelEntity.setCloudState(2);
		                                    channelDBDao.updateChannel(channelEntity);
		                                 }
		                             }
	                                return true;
	                        }
	                        else{
	                            // The loop goes on after an expired object package, so a later
	                            // entry with the same ChannelID can still return true.
	                            packageStatus = RESULT_PACKAGE_EXPIRED;
	                        }
                        }
                        else{
	                     // In the array form, entries are read in order and the first entry with
	                     // Condition 1 or 0 ends the call with true; Condition 2 only records
	                     // RESULT_NO_CHANNEL and moves on.
	                     JSONArray jsonArray= channelobj.optJSONArray("Package");
	                        if(jsonArray!= null){
	                            
	                            for(int k = 0; k < jsonArray.length();k++){
	                                JSONObject aloneobj = jsonArray.getJSONObject(k);
	                            // On success, the matching database channel gets cloud state 2
	                            // before returning, so the stored channel reflects the package.
	                            if(aloneobj.optInt("Condition")==1){//valid package
	                                packageStatus = RESULT_SUCCESS;
	                                if(chno>=0){
		                                 ChannelEntity channelEntity = channelDBDao.getChannelBySNAndNum(channelGroups.get(j).device.getSN(),chno);
		                                 if(channelEntity != null){
		                                    channelEntity.setCloudState(2);
		                                    channelDBDao.updateChannel(channelEntity);
		                                 }
		                             }
	                                return true;
	                            	}
	                            	else if(aloneobj.optInt("Condition")==2){// 2 not buy package,
	                            	packageStatus = RESULT_NO_CHANNEL;
		                            }
	                                else if(aloneobj.optInt("Condition")==0){// 0 expired package,
		                            // An expired array entry returns true, so such a channel is
		                            // still listed in the grid.
		                            packageStatus = RESULT_PACKAGE_EXPIRED;
		                            return true;
		                            
		                             }
	                               }
	                        }
                        }
                      }
                    }
                }
                else{      
            		// A success reply without Channels means no channel has a package; the call
            		// returns false without an error.
            		packageStatus = RESULT_NO_CHANNEL;
                }    
            }
            else{
            		packageStatus = RESULT_ERROR;            	
            }
        
        }catch(JSONException e){
        	// Unparsable JSON counts as an error, which also aborts the caller's whole pass.
        	packageStatus = RESULT_ERROR;
            e.printStackTrace();
        }
        // Reached when no channel entry matched or when every matching entry failed; packageStatus
        // then holds what the last checked entry set, or its earlier value.
        return false;
};


	@Override
	public void onMessage(Message msg) {

	}


	/**
	 * Handles the create and help links and the reload image; the title-bar buttons have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_cloud_storage_tv:	
			openAddDevice();
			break;
		case R.id.what_is_cloud_storage_tv:
			CloudPageLauncher.openHelpPage(getActivity());
			break;
		case R.id.reload_img:
			loadChannelsAsync(buildChannelList());			
			break;
		default:
			break;
		}
		
	}
	/**
	 * Delegates to the host activity's create page; a host of any other type gets no action.
	 */
	public void openAddDevice(){
		if (getActivity() instanceof CCTVMainActivity) {
			((CCTVMainActivity)getActivity()).openCloudStorageCreate();
		} else if (getActivity() instanceof DoorActivity) {
			((DoorActivity)getActivity()).openCloudStorageCreate();
		}
	}

	/**
	 * Reads getActivity() before any view exists, clears the keep-screen-on flag and reads the
	 * arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.setKeepScreenOn(false);
		readArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.cloud_storage_layout,
				container, false);
		initViews(view);
		return view;
	}


	/**
	 * EventBus delivers on the main thread, and the work is then posted 100 ms later through the
	 * fragment's Handler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final BaseEvent event) {
		handler.postDelayed(new Runnable() {


			@Override
			public void run() {

				if (event instanceof DeviceRefreshEvent) {
					dismissProgressDialog();
				} else if (event instanceof DeviceEvent) {
					// Setting loginReceived before starting the waiting load makes any
					// LoadChannelsTask still running drop its list in favour of this pass.
					LogHelper.d("blue","onMessageEvent login success",null);
					loginReceived = true;
					showProgressDialog(R.string.common_msg_wait,false);
					if(MyApplication.getInstance().isQueryDeviceListOver()){
						startWaitingLoad(buildChannelList());
					}
				} else if (event instanceof DeviceQueryEvent) {
					// Only the CODE_QUERY_DEVICE_OVER code triggers a reload; other device-query
					// events are ignored.
					if ("CODE_QUERY_DEVICE_OVER".equals(event.getCode())) {
						loginReceived = true;
						showProgressDialog(R.string.common_msg_wait,false);
						LogHelper.d("blue","onMessageEvent QueryDeviceListEvent true",null);
						startWaitingLoad(buildChannelList());	

					}
				}
			}
		}, 100);
	}

	/**
	 * Collapses the search box and clears its text, so the grid shows the full list again on
	 * return.
	 */
	@Override
	public void onPause() {
		super.onPause();
		deviceSearchNormalLayout.setVisibility(RelativeLayout.VISIBLE);
		deviceSearchLayout.setVisibility(RelativeLayout.GONE);
		deviceSearchCancelLayout.setVisibility(RelativeLayout.GONE);
		deviceSearchEdit.setText("");
	}

	

	/**
	 * Without a token, the host's cloud login is shown and nothing loads. With a token and
	 * needResume false, a load starts if the device query is done; otherwise deviceListReady is
	 * set so that a later event-driven load does not wait.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter with null data is made on each resume and replaced once MSG_SHOW_LIST
		// arrives.
		channelAdapter = new ChannelGridAdapter(getActivity(), null);
		channelAdapter.notifyDataSetChanged();
		if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
			if (getActivity() instanceof CCTVMainActivity) {
				((CCTVMainActivity)getActivity()).showCloudLogin(3);
			} else if (getActivity() instanceof DoorActivity) {
				((DoorActivity)getActivity()).showCloudLogin(4);
			}
		} else {
			if (!needResume) {
				showProgressDialog(R.string.common_msg_wait, false);
				LogHelper.d("blue", "CloudStoragFragment onResume", null);
				if (MyApplication.getInstance().isQueryDeviceListOver()) {
					LogHelper.d("blue", "ismIsQueryDeviceListOver true", null);
					loadChannelsAsync(buildChannelList());
				} else {
					LogHelper
							.d("blue",
									"CloudStoragFragment onResume not get device list ",
									null);
					// Nothing is running, so a waiting load started by the later device-query
					// event may proceed at once.
					deviceListReady = true;
				}
				LogHelper.d("blue", "CloudStoragFragment onResume end", null);
			}
		}
		// Clearing the text fires the watcher, which resets the adapter to the current
		// channelList.
		deviceSearchEdit.setText("");


	}


}
