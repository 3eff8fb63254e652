/*
 * Device management screen that lists cloud-account devices and locally stored devices under two
 * collapsible header rows, with a popup menu on each device for rename, delete, disk state, alarm
 * output, remote config and cloud upgrade. reloadDeviceList and filterDevices rebuild the shared
 * deviceList, which is copied into DeviceAdapter and then narrowed by the cloudExpanded and
 * localExpanded flags before notifyDataSetChanged. A row click stores selectedDevice, which the
 * menu actions and the later asynchronous callbacks (alarm, trigger mode, disk, upgrade status,
 * list refresh) read. A select mode reuses the bottom button to export up to ten chosen local
 * devices as a QR code.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.buss.task.UnBindDeviceTask;
import com.cloud.buss.upgrade.QueryDeviceStatusTask;
import com.cloud.buss.upgrade.UpGradeModule;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.logic.remote.alarm.AlarmControlManager;
import com.mm.logic.remote.disk.TriggerModeManager;
import com.mm.logic.service.qrcode.QrCodeManager;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.push.PushHelper;
import com.mm.android.direct.cctv.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.cloud.devicemanager.CloudDeviceEditActivity;
import com.mm.android.direct.cloud.devicemanager.CloudUpgradeActivity;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorDeviceConnectTypeActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.door.eventmassage.EventMessageManager;
import com.mm.android.direct.gdmssphone.AppSettings;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceQueryEvent;
import com.mm.data.AlarmOutItem;
import com.mm.data.AlarmOutManager;
import com.mm.device.ChannelManager;
import com.mm.model.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.model.PushRegistry;
import com.mm.params.PushRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each implemented callback interface is answered by a method below: a pull refresh starts
 * DeviceListTask, whose result lands in deviceListResult; the alarm and trigger-mode managers are
 * registered in onResume; the upgrade status query passes this fragment in directly.
 */
public class DeviceManagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DeviceListTask.DeviceListCallBack, QueryDeviceStatusTask.QueryDeviceStatueListener, AlarmControlManager.AlarmControlCallback, TriggerModeManager.TriggerModeCallback {
	/**
	 * Opened on devicechannel.db in onCreateView if still null and closed in onDestroy; the mode 0
	 * delete path reads the pushs table through it and deletes from devices, channels and pushs.
	 */
	private SQLiteDatabase database;
	
	private Activity activity;
	private PullToRefreshListView listView;
	private DeviceAdapter adapter;
	/**
	 * Shared backing list that reloadDeviceList and filterDevices clear and refill in place, with
	 * negative-id header rows (-1 cloud, -2 local) mixed among the devices. The adapter keeps its
	 * own copy, so setItems must run before a rebuild can reach the screen.
	 */
	private List<DeviceInfo> deviceList;
	private View searchBarView;
	private View searchNormalView;
	private View searchCancelView;
	private EditText searchEdit;
	/**
	 * Local-device menu, built on the first local row click and then reused; its listeners read
	 * selectedDevice at click time, so a reused menu still acts on the row just clicked.
	 */
	private PopupWindow moreMenu;
	/**
	 * Cloud-device menu, rebuilt on every cloud row click because whether its upgrade entry is
	 * shown depends on the selectedDevice at build time.
	 */
	private PopupWindow cloudMenu;
	private String pushToken = null;
	private ImageView titleRightImage;
	/**
	 * Row last clicked outside select mode; set before a menu opens and read by every menu action
	 * and by the asynchronous result callbacks, which therefore act on whichever row was clicked
	 * last.
	 */
	private DeviceInfo selectedDevice = null;
	private ProgressDialog progressDialog;
	private boolean selectMode = false;
	private ImageView titleLeftImage;
	private TextView titleCenter;
	private View bottomView;
	private View loginLayout;
	private ImageView selectAllImage;
	private LinearLayout actionButton;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Adapter position of the row whose menu is open, or -1 when none; getView shows the unfolded
	 * arrow on that position, and the dismiss listeners of both menus reset it.
	 */
	private int expandedPosition = -1;
	/**
	 * The two expansion flags map to four adapter views: both gives showAll, cloud only gives
	 * showCloudAndHeaders, local only gives showLocalAndHeaders, neither gives showHeadersOnly.
	 * Every copy of that choice must keep this mapping.
	 */
	private boolean cloudExpanded;
	private boolean localExpanded;
	/**
	 * True from the end of onResume until onPause; gates the delayed device-query refresh and the
	 * upgrade-status result.
	 */
	private boolean isResumed;
	/**
	 * Edition string from AppUtils; the value "lite" hides the disk and remote-config menu
	 * entries.
	 */
	private String edition;
	/**
	 * Taken from the "mode" argument in onCreateView, defaulting to 0. Mode 0 uses the general
	 * device lists and add page, mode 1 the door lists and door pages; any other value yields
	 * empty cloud and search lists.
	 */
	private int mode = 0;

	/**
	 * Returns the search area to idle: bar hidden, entry shown, bottom bar back, keyboard hidden.
	 * The empty setText also fires the TextWatcher, so filterDevices("") reloads the full list.
	 */
	private void resetSearchView() {
		searchBarView.setVisibility(View.GONE);
		searchNormalView.setVisibility(View.VISIBLE);
		searchCancelView.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		searchEdit.setText("");
		hideInputMethod();
	}
	
	/**
	 * Sets the target class on the caller's intent, which already carries its extras, and starts
	 * it for a result so onActivityResult receives requestCode, then applies the zoom transition.
	 */
	private void startPageWithAnim(Intent data, Class<?> c, int requestCode) {
		data.setClass(activity, c);
		startActivityForResult(data, requestCode);
		activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	/**
	 * Arranges a popup's body and pointer triangle: with showBelow, the triangle sits on top with
	 * the up drawable and the body below it; otherwise the body is on top and the down triangle
	 * under it. The body height is fixed at 50 dp, and the cast expects the triangle container to
	 * be a LinearLayout whose first child is the ImageView.
	 */
	private void adjustMenuLayout(View menuView, boolean showBelow) {
		final View mainView = menuView.findViewById(R.id.body);
		final View triangleView = menuView.findViewById(R.id.triangle);
		final ImageView triangle = (ImageView)((LinearLayout)triangleView).getChildAt(0);
		RelativeLayout.LayoutParams mainParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(getActivity(), 50f));
		RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (showBelow) {
			triangleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mainParams.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			triangleParams.addRule(RelativeLayout.BELOW, R.id.body);
			triangle.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}
		mainView.setLayoutParams(mainParams);
		triangleView.setLayoutParams(triangleParams);
	}
	
	/**
	 * Rebuilds the list for a search string. A null, empty or blank filter falls back to the full
	 * reload and keeps the current expansion state.
	 */
	private void filterDevices(String filter) {
		if (filter == null || "".equals(filter.trim())) {
			reloadDeviceList();
			adapter.setItems(deviceList);
			if (cloudExpanded && localExpanded) {
				adapter.showAll();
			} else if (cloudExpanded && !localExpanded) {
				adapter.showCloudAndHeaders();
			} else if (!cloudExpanded && localExpanded) {
				adapter.showLocalAndHeaders();
			} else {
				adapter.showHeadersOnly();
			}
			adapter.notifyDataSetChanged();
			return;
		}
		// A non-empty filter builds the matching list: the -1 header and cloud name matches only
		// when an account token exists, then the -2 header when cloud is enabled, then local name
		// matches. Both sections are forced open so every match is visible, which makes the
		// if-chain below take showAll.
		deviceList.clear();
		if (!TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
			DeviceInfo info = new DeviceInfo();
			info.setId(-1);
			deviceList.add(info);
			String userName = AccountManager.getInstance().getUsername(3);
			List<DeviceEntity> cloudDeviceList;
			if (mode == 0) {
				cloudDeviceList = DeviceDao.getInstance(getActivity(), userName).getDeviceListLikeName(filter);
			} else if (mode == 1){
				cloudDeviceList = DeviceDao.getInstance(getActivity(), userName).getDoorDeviceListLikeName(filter);
			} else {
				cloudDeviceList = new ArrayList<>();
			}
			// Cloud matches are wrapped in fresh DeviceInfo objects marked as cloud, whereas
			// reloadDeviceList converts entities through toDevice.
			for (DeviceEntity device : cloudDeviceList) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setCloud(true);
				deviceInfo.setDeviceEntity(device);
				deviceList.add(deviceInfo);
			}
		}
		List<DeviceInfo> localDeviceList;
		if (mode == 0) {
			localDeviceList = DeviceManager.getInstance().searchByName(filter, 0);
		} else if (mode == 1) {
			localDeviceList = DeviceManager.getInstance().searchByName(filter, 1);
		} else {
			localDeviceList = new ArrayList<>();
		}
		if (AppSettings.getInstance().isCloudEnabled()) {
			DeviceInfo info = new DeviceInfo();
			info.setId(-2);
			deviceList.add(info);
		}
		deviceList.addAll(localDeviceList);
		adapter.setItems(deviceList);
		cloudExpanded = true;
		localExpanded = true;
		if (cloudExpanded && localExpanded) {
			adapter.showAll();
		} else if (cloudExpanded && !localExpanded) {
			adapter.showCloudAndHeaders();
		} else if (!cloudExpanded && localExpanded) {
			adapter.showLocalAndHeaders();
		} else {
			adapter.showHeadersOnly();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the cloud popup with rename, upgrade and delete actions. It must run after
	 * selectedDevice is set, because the upgrade entry's visibility is read here.
	 */
	private void createCloudMenu() {
		View menuView = View.inflate(activity, R.layout.device_manager_cloud_menu, null);
		cloudMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable makes the popup close on an outside touch
		// or the back key, which runs the dismiss listener.
		cloudMenu.setBackgroundDrawable(new BitmapDrawable());
		cloudMenu.setFocusable(true);
		cloudMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
            public void onDismiss() {
				// Clearing expandedPosition and redrawing returns the row's arrow to its folded
				// image.
				expandedPosition = -1;
				adapter.notifyDataSetChanged();
            }
		});
		
		LinearLayout rename = (LinearLayout) menuView.findViewById(R.id.devicemanager_rename);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudMenu != null) {
					cloudMenu.dismiss();
				}
				Intent intent = new Intent();
				intent.putExtra("device", selectedDevice.getDeviceEntity());
				intent.setClass(getContext(), CloudDeviceEditActivity.class);
				// Request 104 comes back through onActivityResult, where result 101 either reloads
				// the list or opens a preview.
				startActivityForResult(intent, 104);
			}
		});
		
		LinearLayout update = (LinearLayout) menuView.findViewById(R.id.devicemanager_update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudMenu != null) {
					cloudMenu.dismiss();
				}
				String capacity = selectedDevice.getDeviceEntity().getCapacity();
				// Upgrade is offered when the platform value is 2 or the capacity string contains
				// "CloudUpdate"; the query answers through onQueryDeviceStatueResult, which
				// dismisses the wait dialog shown here.
				if (selectedDevice.getDeviceEntity().getDevPlatform() == 2 || (capacity != null && capacity.contains("CloudUpdate"))) {
					showProgressDialog(R.string.common_msg_wait, false);
					UpGradeModule.instance().queryDeviceStatue(selectedDevice.getDeviceEntity(), DeviceManagerFragment.this);
				} else {
					showToast(R.string.device_settings_cloud_upgrade_no_sup);
				}
			}
		});
		// Platform value 0 hides the upgrade entry; any other value shows it and leaves the
		// support check to the click.
		if (selectedDevice.getDeviceEntity().getDevPlatform() == 0) {
			update.setVisibility(View.GONE);
		}
		
		LinearLayout delete = (LinearLayout) menuView.findViewById(R.id.devicemanager_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cloudMenu != null) {
					cloudMenu.dismiss();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.device_delete_push_cancel).setTitle(R.string.common_msg_title).setCancelable(false).setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.common_title_del, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						showProgressDialog(R.string.common_msg_wait, false);
						// Unbinds by serial number; only result 20000 takes the removal path, and
						// any other value shows the delete-error toast.
						new UnBindDeviceTask(selectedDevice.getDeviceEntity().getSN(), new UnBindDeviceTask.OnUnBindDeviceResultListener() {
							@Override
							public void onUnBindDeviceResult(int result) {
								dismissProgressDialog();
								if (result == 20000) {
									// Local records are removed only while an account token is
									// present: the device row by id, then its channels by serial.
									if (!TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
										String userName = AccountManager.getInstance().getUsername(3);
										
										//删除数据库中设备
										DeviceDao.getInstance(getActivity(), userName).deleteById(selectedDevice.getDeviceEntity().getId());
										// 从家居数据库中删除通道
										ChannelDao.getInstance(getActivity(), userName).deleteBySn(selectedDevice.getDeviceEntity().getSN());

										PushHelper.getInstance(getActivity()).removeDevice(selectedDevice.getId());
										// When push is registered for the id, it is unregistered,
										// then a worker thread logs in to the device, calls
										// subscribe with an empty type map and the current
										// Firebase token, and closes the session; the subscribe
										// outcome is not acted on.
										if (PushRegistry.getInstance().isSubscribed(selectedDevice.getId())) {
											PushRegistry.getInstance().unregister(selectedDevice.getId());
											pushToken = FirebaseInstanceId.getInstance().getToken();
											new Thread() {
												@Override
												public void run() {
													long session = DeviceSessionManager.getInstance().login(selectedDevice).handle;
													PushRequest request = new PushRequest();
													request.token = pushToken;
													int ret = PushManager.getInstance().subscribe(session, pushToken, 500654080L, new HashMap<String, ArrayList<Integer>>(), selectedDevice.getPushUid(), selectedDevice.getDeviceName()) ? 0 : -1;
													if (ret == 0) {
														
													}
													DeviceSessionManager.getInstance().closeSession(selectedDevice.getId());
												}
											}.start();
										}
									}

									// Resets the search views; setText("") fires
									// filterDevices(""), and the rebuild below then reapplies the
									// current expansion state.
									searchBarView.setVisibility(View.GONE);
									searchNormalView.setVisibility(View.VISIBLE);
									searchCancelView.setVisibility(View.GONE);
									searchEdit.setText("");

									reloadDeviceList();
									adapter.setItems(deviceList);
									if (cloudExpanded && localExpanded) {
										adapter.showAll();
									} else if (cloudExpanded && !localExpanded) {
										adapter.showCloudAndHeaders();
									} else if (!cloudExpanded && localExpanded) {
										adapter.showLocalAndHeaders();
									} else {
										adapter.showHeadersOnly();
									}
									adapter.notifyDataSetChanged();
								} else {
									showToast(R.string.cloud_delete_device_error);
								}
							}
						}).execute("");
					}
				}).show();
			}
		});
	}
	
	/**
	 * Builds the local popup once. Disk, remote config and alarm entries are hidden outside mode
	 * 0, and disk and remote config also in the lite edition; which delete listener is attached
	 * depends on mode.
	 */
	private void createLocalMenu() {
		View menuView = View.inflate(activity, R.layout.device_manager_menu, null);
		moreMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		moreMenu.setBackgroundDrawable(new BitmapDrawable());
		moreMenu.setFocusable(true);
		moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
            public void onDismiss() {
				expandedPosition = -1;
				adapter.notifyDataSetChanged();
            }
		});
		
		LinearLayout disk = (LinearLayout) menuView.findViewById(R.id.devicemanager_disk);
		if ("lite".equals(edition)) {
			disk.setVisibility(View.GONE);
		}
		if (mode != 0) {
			disk.setVisibility(View.GONE);
		}
		disk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the wait dialog and asks TriggerModeManager for disk state; the answer
				// arrives in onHddStateResult, which dismisses the dialog.
				showProgressDialog(R.string.common_msg_wait, false);
				TriggerModeManager.getInstance().queryDiskState(selectedDevice);
			}
		});
		
		LinearLayout rename = (LinearLayout) menuView.findViewById(R.id.devicemanager_rename);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 opens the device edit page with request 100 and the zoom transition; mode
				// 1 opens the door detail page with request 8, which onActivityResult handles
				// separately.
				if (mode == 0) {
					Intent intent = new Intent();
					intent.putExtra("type", "edit");
					intent.putExtra("id", selectedDevice.getId());
					intent.putExtra("name", selectedDevice.getDeviceName());
					startPageWithAnim(intent, DeviceDetailActivity.class, 100);
				} else if (mode == 1){
					Intent intent = new Intent();
					intent.putExtra("type", "edit");
					intent.putExtra("id", selectedDevice.getId());
					intent.putExtra("name", selectedDevice.getDeviceName());
					intent.setClass(getActivity(),
							DoorDeviceDetailActivity.class);
					startActivityForResult(intent, 8);
					Log.i("info", "mCurDevice.getId()=" + selectedDevice.getId());
				}
			}
		});
		
		LinearLayout remoteConfig = (LinearLayout) menuView.findViewById(R.id.devicemanager_remote);
		if ("lite".equals(edition)) {
			remoteConfig.setVisibility(View.GONE);
		}
		if (mode != 0) {
			remoteConfig.setVisibility(View.GONE);
		}
		remoteConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A device without permission gets a toast and no page; otherwise request 2 opens
				// the remote config list and the menu closes.
				if (DeviceManager.getInstance().isNoPermission(selectedDevice)) {
					showToast(R.string.common_msg_no_permission);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("id", selectedDevice.getId());
				startPageWithAnim(intent, TeleConfigListActivity.class, 2);
				moreMenu.dismiss();
			}
		});
		
		LinearLayout alarm = (LinearLayout) menuView.findViewById(R.id.devicemanager_alarm);
		alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alarm output query; the answer comes back through onAlarmControlResult, which
				// dismisses this wait dialog.
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmControlManager.getInstance().requestAlarmControl(selectedDevice);
			}
		});
		if (mode != 0) {
			alarm.setVisibility(View.GONE);
		}
		
		LinearLayout delete = (LinearLayout) menuView.findViewById(R.id.devicemanager_delete);
		// 删除本地设备或门禁设备
		if (mode == 0) {
			// Modes other than 0 and 1 leave the delete entry without a listener.
			delete.setOnClickListener(new DeviceManagerFragment.LocalDeleteListener());
		} else if (mode == 1) {
			delete.setOnClickListener(new DeviceManagerFragment.DoorDeleteListener());
		}
	}

	
	/**
	 * Attaches the adapter and the click handler; it runs again from onResume and when leaving
	 * select mode, so the listener is replaced rather than added twice.
	 */
	private void setupListView() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceInfo item = (DeviceInfo)parent.getItemAtPosition(position);
				// Negative ids are header rows: -1 flips the cloud section, -2 the local section,
				// and the shown subset is recomputed from both flags.
				if (item.getId() < 0) {
					if (item.getId() == -1) {
						cloudExpanded = !cloudExpanded;
					} else if (item.getId() == -2) {
						localExpanded = !localExpanded;
					}
					if (cloudExpanded && localExpanded) {
						adapter.showAll();
					} else if (cloudExpanded && !localExpanded) {
						adapter.showCloudAndHeaders();
					} else if (!cloudExpanded && localExpanded) {
						adapter.showLocalAndHeaders();
					} else {
						adapter.showHeadersOnly();
					}
					adapter.notifyDataSetChanged();
				} else {
					// In select mode only local rows toggle and cloud rows ignore the tap. After
					// each toggle the select-all icon and the export button follow the shown
					// items; for example, two local devices with one selected leave select-all off
					// but enable the button.
					if (selectMode) {
						if (!item.isCloud()) {
							item.setSelected(!item.isSelected());
							adapter.notifyDataSetChanged();
							boolean isAllSelected = adapter.isAllSelected();
							selectAllImage.setSelected(isAllSelected);
							if (isAllSelected) {
								selectAllImage.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
							} else {
								selectAllImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
							}
							List<DeviceInfo> selected = new ArrayList<DeviceInfo>();
							for (DeviceInfo info : adapter.getShownItems()) {
								if (info.getId() != -2 && info.getId() != -1 && info.isSelected()) {
									selected.add(info);
								}
							}
							if (selected.size() > 0) {
								actionButton.setEnabled(true);
								actionButton.setAlpha(1.0f);
							} else {
								actionButton.setEnabled(false);
								actionButton.setAlpha(0.5f);
							}
						}
					} else {
						searchEdit.clearFocus();
						hideInputMethod();
						// The adapter index is the list position minus one, the same offset stored
						// in expandedPosition below, so getView marks this row's arrow.
						selectedDevice = (DeviceInfo)adapter.getItem(position - 1);
						WindowManager wm = getActivity().getWindowManager();
						int height = wm.getDefaultDisplay().getHeight();
						int[] location = new int[2];
						view.getLocationInWindow(location);
						int density = AppUtils.dip2px(getActivity(), 10f);
						int menuHeight = AppUtils.dip2px(getActivity(), 60f);
						// Decides whether the menu fits under the row. With a 1920-pixel display,
						// menuHeight 180 and density 30, a row at y 1700 of height 150 ends at
						// 1850, past 1920 − 180 = 1740, so showBelow is false and the menu opens
						// at y 1700 − 180 + 30 = 1550.
						boolean showBelow = location[1] + view.getHeight() <= height - menuHeight;
						int y = showBelow ? location[1] + view.getHeight() : location[1] - menuHeight + density;
						// Cloud rows rebuild their menu on each click, while local rows reuse
						// moreMenu once it exists.
						if (item.isCloud()) {
							createCloudMenu();
							adjustMenuLayout(cloudMenu.getContentView(), showBelow);
							cloudMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y);
							expandedPosition = position - 1;
							adapter.notifyDataSetChanged();
						} else {
							if (moreMenu == null) {
								createLocalMenu();
							}
							adjustMenuLayout(moreMenu.getContentView(), showBelow);
							moreMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y);
							expandedPosition = position - 1;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Cached child views of one list row, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		View rootView;
		ImageView deviceIcon;
		TextView descText;
		ImageView arrowIcon;
		View dividerView;
	}
	
	/**
	 * Holds allItems, its own copy of the full list, and shownItems, the subset actually
	 * displayed. After deviceList changes, callers must call setItems, then one show method to
	 * refill shownItems, then notifyDataSetChanged; every position index refers to shownItems.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DeviceInfo> allItems;
		private List<DeviceInfo> shownItems;
		private int layoutRes;

		public DeviceAdapter(Context context, int resourceId, List<DeviceInfo> deviceList) {
			inflater = LayoutInflater.from(context);
			layoutRes = resourceId;

			allItems = new ArrayList<DeviceInfo>();
			shownItems = new ArrayList<DeviceInfo>();

			allItems.addAll(deviceList);
			// Starts with only header rows shown until a caller picks another view.
			showHeadersOnly();
		}
		
		public void showAll() {
			shownItems.clear();
			shownItems.addAll(allItems);
		}
		
		/**
		 * Replaces allItems only; shownItems keeps the old objects until a show method runs.
		 */
		public void setItems(List<DeviceInfo> deviceList) {
			allItems.clear();
			allItems.addAll(deviceList);
		}
		
		/**
		 * Forces the local section open and recomputes shownItems through the outer adapter field,
		 * which is this instance, so hidden local rows become visible before they are marked. Only
		 * non-cloud items change their selected flag.
		 */
		public void selectAll(boolean select) {
			localExpanded = true;
			if (cloudExpanded && localExpanded) {
				adapter.showAll();
			} else if (cloudExpanded && !localExpanded) {
				adapter.showCloudAndHeaders();
			} else if (!cloudExpanded && localExpanded) {
				adapter.showLocalAndHeaders();
			} else {
				adapter.showHeadersOnly();
			}
			for (DeviceInfo info : shownItems) {
				if (!info.isCloud()) {
					info.setSelected(select);
				}
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Keeps cloud items and both header rows, in list order.
		 */
		public void showCloudAndHeaders() {
			shownItems.clear();
			for (DeviceInfo info : allItems) {
				if (info.isCloud()) {
					shownItems.add(info);
				}
				if (info.getId() == -1 || info.getId() == -2) {
					shownItems.add(info);
				}
			}
		}

		/**
		 * Keeps every item whose isCloud() is false, in list order.
		 */
		public void showLocalAndHeaders() {
			shownItems.clear();
			for (DeviceInfo info : allItems) {
				if (!info.isCloud()) {
					shownItems.add(info);
				}
			}
		}
		
		public void showHeadersOnly() {
			shownItems.clear();
			for (DeviceInfo info : allItems) {
				if (info.getId() == -1 || info.getId() == -2) {
					shownItems.add(info);
				}
			}
		}
		
		/**
		 * Returns true unless some shown non-header item is unselected, so a list holding only
		 * headers, or nothing, counts as all selected.
		 */
		public boolean isAllSelected() {
			for (DeviceInfo info : shownItems) {
				if (info.getId() == -1 || info.getId() == -2) {
					continue;
				}
				if (!info.isSelected()) {
					return false;
				}
			}
			return true;
		}
		
		public List<DeviceInfo> getShownItems() {
			return shownItems;
		}

		@Override
		public int getCount() {
			return shownItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shownItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row by id: ids of 0 or more are devices, -1 is the cloud header and -2 the
		 * local header. Each branch sets padding, background, icon, text and arrow, so a recycled
		 * view does not keep values from a different kind of row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceInfo device = shownItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutRes, null);
				convertView.setBackgroundResource(R.color.colour_title_background_n);
				holder.rootView = convertView.findViewById(R.id.root);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.dividerView = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (device.getId() >= 0) {
				holder.rootView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp12), getResources().getDimensionPixelSize(R.dimen.dp8), getResources().getDimensionPixelSize(R.dimen.dp4), getResources().getDimensionPixelSize(R.dimen.dp8));
				holder.rootView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				if (!device.isCloud()) {
					// The last shown row hides its divider.
					if (position == (getCount() - 1)) {
						holder.dividerView.setVisibility(View.GONE);
					} else {
						holder.dividerView.setVisibility(View.VISIBLE);
					}
					// A null or empty address selects the error device icon.
					if (device.getAddress() == null || "".equals(device.getAddress())) {
						holder.deviceIcon.setBackgroundResource(R.drawable.devicemanager_device_error_select);
					} else {
						holder.deviceIcon.setBackgroundResource(R.drawable.devicemanager_device_select);
					}

							
					// In select mode the arrow becomes a check tag whose selected state mirrors
					// the device; otherwise it shows unfolded only on the row whose menu is open.
					if (selectMode) {
						holder.arrowIcon.setImageResource(R.drawable.localfile_selected_tag_s);
						if (device.isSelected()) {
							holder.arrowIcon.setSelected(true);
						} else {
							holder.arrowIcon.setSelected(false);
						}
					} else {
						if (position != expandedPosition) {
							holder.arrowIcon.setImageResource(R.drawable.cameralist_body_dividefold_h);
						} else {
							holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
						}
					}
					holder.deviceIcon.setVisibility(View.VISIBLE);
					holder.descText.setText(device.getDeviceName());
					holder.descText.setTextColor(Color.WHITE);
					holder.descText.setTextSize(18f);
				} else {
					if (position == (getCount() - 1)) {
						holder.dividerView.setVisibility(View.GONE);
					} else {
						holder.dividerView.setVisibility(View.VISIBLE);
					}
					if (position != expandedPosition) {
						holder.arrowIcon.setImageResource(R.drawable.cameralist_body_dividefold_h);
					} else {
						holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
					}
					holder.deviceIcon.setVisibility(View.VISIBLE);
					holder.descText.setText(device.getDeviceEntity().getDeviceName());
					// Cloud rows are greyed in select mode because only local rows can be toggled
					// there.
					if (selectMode) {
						holder.descText.setTextColor(Color.GRAY);
						holder.deviceIcon.setBackgroundResource(R.drawable.common_body_list_clound_s);
					} else {
						holder.descText.setTextColor(Color.WHITE);
						holder.deviceIcon.setBackgroundResource(R.drawable.common_body_list_clound_n);
					}
					holder.descText.setTextSize(18f);
				}
			} else if (device.getId() == -1) {
				holder.rootView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp12), getResources().getDimensionPixelSize(R.dimen.dp4), getResources().getDimensionPixelSize(R.dimen.dp4), getResources().getDimensionPixelSize(R.dimen.dp4));
				holder.rootView.setBackgroundResource(R.color.colour_all_background_n);
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.descText.setText(R.string.cloud_device);
				holder.descText.setTextSize(14f);
				holder.descText.setTextColor(getResources().getColor(R.color.common_seclist_text24_lightgray));
				// Header arrows follow their section's expansion flag rather than
				// expandedPosition.
				if (!cloudExpanded) {
					holder.arrowIcon.setImageResource(R.drawable.cameralist_body_dividefold_h);
				} else {
					holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
				}
			} else if (device.getId() == -2) {
				holder.rootView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp12), getResources().getDimensionPixelSize(R.dimen.dp4), getResources().getDimensionPixelSize(R.dimen.dp4), getResources().getDimensionPixelSize(R.dimen.dp4));
				holder.rootView.setBackgroundResource(R.color.colour_all_background_n);
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.descText.setText(R.string.local_device);
				holder.descText.setTextSize(14f);
				holder.descText.setTextColor(getResources().getColor(R.color.common_seclist_text24_lightgray));
				if (!localExpanded) {
					holder.arrowIcon.setImageResource(R.drawable.cameralist_body_dividefold_h);
				} else {
					holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
				}
			}
			return convertView;
		}
		
	}

	/**
	 * Request 8 is answered in onActivityResult, where result 100 switches to the door preview.
	 */
	private void openAddDoorDevice() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				DoorDeviceConnectTypeActivity.class);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Request 100; on RESULT_OK the list reloads and any scan import count is reported.
	 */
	private void openAddDevice() {
		Intent intent = new Intent();
		intent.setClass(activity, DeviceTypeActivity.class);
		startActivityForResult(intent, 100);
		activity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Dismisses the progress dialog and drops the reference, but only when it is showing.
	 */
	private void dismissLocalProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Delete for mode 0 devices kept in the devicechannel database. A device with rows in pushs
	 * first runs the device-side subscribe call on a worker thread and is deleted afterwards; one
	 * without is deleted at once.
	 */
	private class LocalDeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.device_delete_push_cancel).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_title_del, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Looks up the device's push rows; whether the count is above zero picks
					// between the two branches below.
					Cursor cursor = database.rawQuery("select id from pushs where deviceId = ?", new String[] { String.valueOf(selectedDevice.getId()) });
					if (cursor.getCount() > 0) {
						progressDialog = ProgressDialog.show(activity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
						progressDialog.setCancelable(false);
						pushToken = FirebaseInstanceId.getInstance().getToken();
						// Worker thread: logs in and calls subscribe with an empty type map, hands
						// the database delete and list rebuild to the UI thread, then closes the
						// session and dismisses the progress dialog.
						new Thread() {
							@Override
							public void run() {
								long session = DeviceSessionManager.getInstance().login(selectedDevice).handle;
								PushRequest request = new PushRequest();
								request.token = pushToken;
								int ret = PushManager.getInstance().subscribe(session, pushToken, 500654080L, new HashMap<String, ArrayList<Integer>>(), selectedDevice.getPushUid(), selectedDevice.getDeviceName()) ? 0 : -1;
								if (ret == 0) {
									
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The three deletes share one transaction:
										// setTransactionSuccessful before endTransaction commits
										// them together, while an exception skips it so
										// endTransaction rolls all of them back.
										database.beginTransaction();
										try {
											database.delete("devices", "id=?", new String[] { String.valueOf(selectedDevice.getId()) });
											database.delete("channels", "did=?", new String[] { String.valueOf(selectedDevice.getId()) });
											database.delete("pushs", "deviceId=?", new String[] { String.valueOf(selectedDevice.getId()) });
											database.setTransactionSuccessful();
										} finally {
											database.endTransaction();
										}
										PushHelper.getInstance(activity).removeDevice(selectedDevice.getId());

										reloadDeviceList();
										adapter.setItems(deviceList);
										if (cloudExpanded && localExpanded) {
											adapter.showAll();
										} else if (cloudExpanded && !localExpanded) {
											adapter.showCloudAndHeaders();
										} else if (!cloudExpanded && localExpanded) {
											adapter.showLocalAndHeaders();
										} else {
											adapter.showHeadersOnly();
										}
										adapter.notifyDataSetChanged();
									}
								});
								DeviceSessionManager.getInstance().closeSession(selectedDevice.getId());
								dismissLocalProgress();
							}
						}.start();
					} else {
						// Without push rows, the session close and pre-login removal run off the
						// UI thread while the rows are deleted synchronously.
						new Thread(){
							@Override
							public void run() {
								DeviceSessionManager.getInstance().closeSession(selectedDevice.getId());
								INameSolution.instance().deletePreLoginDevice(String.valueOf((selectedDevice.getId())));
							}
						}.start();
						database.beginTransaction();
						try {
							database.delete("devices", "id=?", new String[] { String.valueOf(selectedDevice.getId()) });
							database.delete("channels", "did=?", new String[] { String.valueOf(selectedDevice.getId()) });
							database.delete("pushs", "deviceId=?", new String[] { String.valueOf(selectedDevice.getId()) });
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
						PushHelper.getInstance(activity).removeDevice(selectedDevice.getId());

						reloadDeviceList();
						adapter.setItems(deviceList);
						if (cloudExpanded && localExpanded) {
							adapter.showAll();
						} else if (cloudExpanded && !localExpanded) {
							adapter.showCloudAndHeaders();
						} else if (!cloudExpanded && localExpanded) {
							adapter.showLocalAndHeaders();
						} else {
							adapter.showHeadersOnly();
						}
						adapter.notifyDataSetChanged();
					}
					if (cursor != null) {
						cursor.close();
					}
					// Runs for both branches straight after the click. In the push branch the rows
					// still exist at this point, so it is the worker's later rebuild that drops
					// the device from the list.
					searchBarView.setVisibility(View.GONE);
					searchNormalView.setVisibility(View.VISIBLE);
					searchCancelView.setVisibility(View.GONE);
					searchEdit.setText("");
					loginLayout.setVisibility(View.VISIBLE);
					reloadDeviceList();
					adapter.setItems(deviceList);
					if (cloudExpanded && localExpanded) {
						adapter.showAll();
					} else if (cloudExpanded && !localExpanded) {
						adapter.showCloudAndHeaders();
					} else if (!cloudExpanded && localExpanded) {
						adapter.showLocalAndHeaders();
					} else {
						adapter.showHeadersOnly();
					}
					adapter.notifyDataSetChanged();
					moreMenu.dismiss();
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					moreMenu.dismiss();
				}
			}).show();
		}
	}
	/**
	 * Delete for mode 1 door devices, which are removed through DeviceManager and ChannelManager
	 * rather than the SQLite tables; push registration is read from PushRegistry.
	 */
	private class DoorDeleteListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.device_delete_push_cancel)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(
							R.string.common_title_del,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 若已注册推送，则反注册并删除数据
									if (PushRegistry.getInstance().isSubscribed(
											selectedDevice.getId())) {
										
										showProgressDialog(getString(R.string.common_msg_wait), false);
										
										final String token = FirebaseInstanceId.getInstance().getToken();
										// Same order as the local delete: login and subscribe off
										// the UI thread, removal and rebuild on it, then session
										// close and dialog dismissal.
										new Thread() {
											@Override
											public void run() {
												long session = DeviceSessionManager.getInstance().login(selectedDevice).handle;
												PushRequest request = new PushRequest();
												request.token = token;
												int ret = PushManager.getInstance().subscribe(session, token, 500654080L, new HashMap<String, ArrayList<Integer>>(), selectedDevice.getPushUid(), selectedDevice.getDeviceName()) ? 0 : -1;
												if (ret == 0) {
													
												}
												
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														DeviceManager.getInstance().removeDevice(selectedDevice.getId());
														ChannelManager.getInstance().removeChannels(selectedDevice.getId());
														// 删除设备时，同时反注册推送
														PushRegistry.getInstance().unregister(selectedDevice.getId());
														EventMessageManager.getInstance().clearEvents(getActivity(), selectedDevice.getId());

														reloadDeviceList();
														adapter.setItems(deviceList);
														if (cloudExpanded && localExpanded) {
															adapter.showAll();
														} else if (cloudExpanded && !localExpanded) {
															adapter.showCloudAndHeaders();
														} else if (!cloudExpanded && localExpanded) {
															adapter.showLocalAndHeaders();
														} else {
															adapter.showHeadersOnly();
														}
														adapter.notifyDataSetChanged();
													}
												});
												
												DeviceSessionManager.getInstance().closeSession(selectedDevice.getId());
												dismissProgressDialog();
											}
										}.start();
									} else {
										// Unsubscribed devices are removed synchronously, with
										// session cleanup on a worker thread.
										new Thread(){
											@Override
											public void run() {
												DeviceSessionManager.getInstance().closeSession(selectedDevice.getId());
												INameSolution.instance().deletePreLoginDevice(String.valueOf((selectedDevice.getId())));
											}
										}.start();
										
										DeviceManager.getInstance().removeDevice(selectedDevice.getId());
										ChannelManager.getInstance().removeChannels(selectedDevice.getId());
										// 删除设备时，同时反注册推送
										PushRegistry.getInstance().unregister(selectedDevice.getId());
										EventMessageManager.getInstance().clearEvents(getActivity(), selectedDevice.getId());

										searchBarView.setVisibility(View.GONE);
										searchNormalView.setVisibility(View.VISIBLE);
										searchCancelView.setVisibility(View.GONE);
										searchEdit.setText("");
										
										reloadDeviceList();
										adapter.setItems(deviceList);
										if (cloudExpanded && localExpanded) {
											adapter.showAll();
										} else if (cloudExpanded && !localExpanded) {
											adapter.showCloudAndHeaders();
										} else if (!cloudExpanded && localExpanded) {
											adapter.showLocalAndHeaders();
										} else {
											adapter.showHeadersOnly();
										}
										adapter.notifyDataSetChanged();
									}
									// Closes the menu in both branches, even while the worker
									// thread is still running.
									moreMenu.dismiss();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									moreMenu.dismiss();
								}
							}).show();
		}
	}
	
	/**
	 * Rebuilds deviceList in order: the -1 header if cloud is enabled, cloud devices when a token
	 * exists and demo mode is off, the -2 header if cloud is enabled, then local devices of the
	 * current mode. With cloud on, two cloud and three local devices, that gives seven items with
	 * headers at indexes 0 and 3.
	 */
	private void reloadDeviceList() {
		deviceList.clear();
		if (AppSettings.getInstance().isCloudEnabled()) {
			DeviceInfo info = new DeviceInfo();
			info.setId(-1);
			deviceList.add(info);
		}
		if (!TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
			String userName = AccountManager.getInstance().getUsername(3);
			if (!MyApplication.getInstance().demoMode) {
				List<DeviceEntity> cloudDeviceList;
				DeviceDao instance = DeviceDao.getInstance(getActivity(), userName);
				if (mode == 0) {
					cloudDeviceList = instance.getDeviceList();
				} else if (mode == 1){
					cloudDeviceList = instance.getDoorDeviceList();
				} else {
					cloudDeviceList = new ArrayList<>();
				}
				for (DeviceEntity device : cloudDeviceList) {
					deviceList.add(device.toDevice());
				}
			}
		}
		
		if (AppSettings.getInstance().isCloudEnabled()) {
			DeviceInfo info = new DeviceInfo();
			info.setId(-2);
			deviceList.add(info);
		} else {
			// Without cloud there are no headers, so the local section is forced open and an
			// existing adapter switches to local rows; it works on its previous allItems until
			// setItems runs.
			localExpanded = true;
			if (adapter != null) {
				adapter.showLocalAndHeaders();
			}
		}
		
		List<DeviceInfo> localDeviceList = null;
		if (mode == 0) {
			localDeviceList = DeviceManager.getInstance().getDevices(0);
		} else if (mode == 1) {
			localDeviceList = DeviceManager.getInstance().getDevices(1);
		}
		
		deviceList.addAll(localDeviceList);
	}
	
	@Override
	public void onMessage(Message message) {
	}
	
	@Override
	public void onAlarmControlError(int errorCode, ALARM_CONTROL[] controls) {
	}
	
	@Override
	public void onTriggerModeError(int errorCode, TRIGGER_MODE_CONTROL[] controls) {
		
	}
	
	/**
	 * Answer to the disk query from the local menu. When hidden, only the dialog is dismissed.
	 * Success with at least one disk opens the disk page with request 104 and the state; zero
	 * disks shows a toast. Error -2147483623 gets its own message, all other errors the message
	 * for 20003.
	 */
	@Override
	public void onHddStateResult(int errorCode, SDK_HARDDISK_STATE state) {
		if (!isVisible())
			dismissProgressDialog();
		else if (errorCode == 0) {
			if (state.dwDiskNum <= 0) {
				dismissProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
			} else {
				Intent intent = new Intent();
				intent.putExtra("deviceId", selectedDevice.getId());
				intent.putExtra("disk_info", state);
				startPageWithAnim(intent, DiskStateActivity.class, 104);
				moreMenu.dismiss();
				dismissProgressDialog();
			}
		} else {
			dismissProgressDialog();
			if (errorCode == -2147483623) {
				showToast(ErrorMessages.getMessage(errorCode, getActivity()));
			} else {
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}
	}
	
	/**
	 * Answer to the alarm output query; the wait dialog is dismissed first, and nothing more
	 * happens while the fragment is hidden.
	 */
	@Override
	public void onAlarmControlResult(int errorCode, ALARM_CONTROL[] alarmControls) {
		dismissProgressDialog();
		if (isVisible()) {
			if (errorCode == 0) {
				// An empty array shows a toast. A null array skips saving and opens the page with
				// a null list; otherwise the controls are saved as AlarmOutItem entries for the
				// device and reloaded before the alarm page opens with alarmstate "alarmstate".
				if (alarmControls != null && alarmControls.length <= 0) {
					showToast(getString(R.string.remote_no_alarm_out));
				} else {
					List<AlarmOutItem> alarmOutList = null;
					if (alarmControls != null) {
						List<AlarmOutItem> updateList = new ArrayList<AlarmOutItem>();
						for (int i = 0; i < alarmControls.length; i++) {
							AlarmOutItem item = new AlarmOutItem();
							item.setIndex(alarmControls[i].index);
							item.setState(alarmControls[i].state);
							updateList.add(item);
						}
						AlarmOutManager.getInstance().save(selectedDevice.getId(), updateList, getString(R.string.remote_alarm_out));
						alarmOutList = AlarmOutManager.getInstance().load(selectedDevice.getId());
					}
					Intent intent = new Intent();
					intent.putExtra("deviceId", selectedDevice.getId());
					intent.putExtra("alarmout_channel", (Serializable) alarmOutList);
					intent.putExtra("alarmstate", "alarmstate");
					startPageWithAnim(intent, AlarmOutActivity.class, 101);
					moreMenu.dismiss();
				}
			} else {
				// Error -2147483623 shows the no-permission text joined to the message for 20003;
				// other errors show the 20003 message alone.
				if (errorCode == -2147483623) {
					showToast(getString(R.string.common_msg_no_permission)
							+ ","
							+ ErrorMessages.getMessage(20003, getActivity()));
				} else {
					dismissProgressDialog();
					showToast(ErrorMessages.getMessage(20003, getActivity()));
				}
			}
		}
	}
	
	/**
	 * Same flow as onAlarmControlResult, except that each item takes the control's mode as its
	 * state and the page receives "alarmmode".
	 */
	@Override
	public void onTriggerModeResult(int errorCode, TRIGGER_MODE_CONTROL[] triggerModeControls) {
		// Device does not support trigger modes: fall back to the alarm control query
		if (errorCode == INetSDK.NET_UNSUPPORTED_TRIGGER_MODE) {
			AlarmControlManager.getInstance().queryAlarmControl(selectedDevice);
		} else {
			dismissProgressDialog();
			if (isVisible()) {
				if (errorCode == 0) {
					if (triggerModeControls != null && triggerModeControls.length <= 0) {
						showToast(getString(R.string.remote_no_alarm_out));
					} else {
						List<AlarmOutItem> alarmOutList = null;
						if (triggerModeControls != null) {
							List<AlarmOutItem> updateList = new ArrayList<AlarmOutItem>();
							for (int i = 0; i < triggerModeControls.length; i++) {
								AlarmOutItem item = new AlarmOutItem();
								item.setIndex(triggerModeControls[i].index);
								item.setState(triggerModeControls[i].mode);
								updateList.add(item);
							}
							AlarmOutManager.getInstance().save(selectedDevice.getId(), updateList, getString(R.string.remote_alarm_out));
							alarmOutList = AlarmOutManager.getInstance().load(selectedDevice.getId());
						}
						Intent intent = new Intent();
						intent.putExtra("deviceId", selectedDevice.getId());
						intent.putExtra("alarmout_channel", (Serializable) alarmOutList);
						intent.putExtra("alarmstate", "alarmmode");
						startPageWithAnim(intent, AlarmOutActivity.class, 101);
						moreMenu.dismiss();
					}
				} else {
					if (errorCode == -2147483623) {
						showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getMessage(20003, getActivity()));
					} else {
						dismissProgressDialog();
						showToast(ErrorMessages.getMessage(20003, getActivity()));
					}
				}
			}
		}
	}
	
	/**
	 * The DeviceListTask started in onRefresh and the delayed device-query event both report here.
	 * The spinner stops first, even when the fragment is hidden and nothing else runs.
	 */
	@Override
	public void deviceListResult(int result) {
		refreshLayout.setRefreshing(false);
		LogHelper.i("blue", "deviceListResult over", null);
		if (!isVisible()) {
			LogHelper.i("blue", "deviceListResult return", null);
			return;
		}
		LogHelper.i("blue", "deviceListResult not return", null);
        // Result 20000 clears the search text, which already reloads through the TextWatcher, then
        // rebuilds with the current expansion and resets the select-all icon. Results 40004 and
        // 40005 end silently; any other shows the refresh-failure toast.
        if (result == 20000) {
        	searchEdit.setText("");
        	reloadDeviceList();
        	adapter.setItems(deviceList);
    		if (cloudExpanded && localExpanded) {
    			adapter.showAll();
    		} else if (cloudExpanded && !localExpanded) {
    			adapter.showCloudAndHeaders();
    		} else if (!cloudExpanded && localExpanded) {
    			adapter.showLocalAndHeaders();
    		} else {
    			adapter.showHeadersOnly();
    		}
        	adapter.notifyDataSetChanged();
        	if (selectMode) {
        		selectAllImage.setSelected(false);
    			selectAllImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        	}
        } else if (result != 40004 && result != 40005) {
        	showToast(R.string.cloud_device_list_refresh_fail_toast);
        }
	}
	
	/**
	 * Routes returning pages by request code. Request 8 handles only result 100, switching the
	 * door activity to its preview with the returned extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8) {
			if (resultCode == 100) {
				Fragment fragment = new DoorPreviewFragment();
				fragment.setArguments(data.getExtras());
				if (getActivity() instanceof DoorActivity) {
					((DoorActivity)getActivity()).replaceFragment(fragment, R.id.content);
				}
				DoorActivity.instance.setSelectedMenu(0, 0);
			}
		} else {
			// Requests 100 and 102 with RESULT_OK reload the list; when DeviceScan is true a
			// dialog reports DeviceScanNum through dev_import_num.
			if ((requestCode == 100 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean scan = data.getBooleanExtra("DeviceScan", false);
					int scanNum = data.getIntExtra("DeviceScanNum", 0);
					if (scan) {
						String message = String.format(
								getResources().getString(R.string.dev_import_num), scanNum);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.common_msg_title).setCancelable(false)
								.setMessage(message).setPositiveButton(
										R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					}
				}
				reloadDeviceList();
				adapter.notifyDataSetChanged();
			} else if ((requestCode == 100 || requestCode == 104) && resultCode == 101) {
				// Requests 100 and 104 with result 101: back_device_list equal to "true" only
				// reloads; anything else, including null, replaces the host's content with a live
				// or door preview built from the returned extras.
				String back_device_list = data.getStringExtra("back_device_list");
				if (back_device_list != null && back_device_list.equals("true")) {
					reloadDeviceList();
					adapter.notifyDataSetChanged();
				} else {
					if (activity instanceof CCTVMainActivity) {
						Fragment fragment = new LivePreviewFragment();
						fragment.setArguments(data.getExtras());
						((CCTVMainActivity)activity).replaceFragment(fragment);
						CCTVMainActivity.instance.setSelectedMenu(0, 0);
					} else if (activity instanceof DoorActivity){
						Fragment fragment = new DoorPreviewFragment();
						fragment.setArguments(data.getExtras());
						((DoorActivity) getActivity()).replaceFragment(
								fragment, R.id.content);
						DoorActivity.instance.setSelectedMenu(0, 0);
					}
				}
			} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
				// RESULT_OK from request 1001 opens the add-device page.
				openAddDevice();
			} else if (requestCode == 112) {
				// Request 112 shows the spinner and starts a cloud refresh.
				refreshLayout.setRefreshing(true);
				onRefresh();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the edition and clears keep-screen-on before the base onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		AppUtils.initAppData(activity);
		edition = AppUtils.getEdition(activity);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.setKeepScreenOn(false);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Wires the title bar, bottom button, list, search and refresh views. mode is read first
	 * because the list load and click handlers below depend on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager, container, false);
		mode = getArguments() == null ? 0 : getArguments().getInt("mode", 0);
		titleLeftImage = (ImageView)view.findViewById(R.id.title_left_image);
		titleLeftImage.setVisibility(View.VISIBLE);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title button leaves select mode and restores the normal title and
				// handlers; outside select mode it calls AppUtils.stopCctvOrDoor.
				if (selectMode) {
					searchNormalView.setClickable(true);
					selectMode = false;
					setupListView();
					titleCenter.setText(R.string.fun_dev_manage);
					titleLeftImage.setBackgroundResource(R.drawable.title_menu_btn);
					selectAllImage.setVisibility(View.GONE);
					titleRightImage.setVisibility(View.VISIBLE);
					selectAllImage.setSelected(false);
					selectAllImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					actionButton.setEnabled(true);
					actionButton.clearAnimation();
					actionButton.setAlpha(1f);
				} else {
					AppUtils.stopCctvOrDoor(DeviceManagerFragment.this);
				}
			}
		});
		titleCenter = (TextView) view.findViewById(R.id.title_center);
		titleCenter.setText(R.string.fun_dev_manage);
		titleRightImage = (ImageView) view.findViewById(R.id.title_right_image);
		titleRightImage.setBackgroundResource(R.drawable.title_add_btn);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 0) {
					openAddDevice();
				} else if (mode == 1) {
					openAddDoorDevice();
				}
			}
		});
		selectAllImage = (ImageView)view.findViewById(R.id.title_rightex_image);
		selectAllImage.setSelected(false);
		// Toggles select-all: adapter.selectAll opens the local section and marks every shown
		// local row; deselecting also disables the export button and fades it.
		selectAllImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectAllImage.isSelected()) {
					selectAllImage.setSelected(false);
					selectAllImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					adapter.selectAll(false);
					actionButton.setEnabled(false);
					actionButton.setAnimation(AppUtils.createFadeAnimation());
					actionButton.setAlpha(0.5f);
				} else {
					selectAllImage.setSelected(true);
					selectAllImage.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					adapter.selectAll(true);
					actionButton.setEnabled(true);
					actionButton.clearAnimation();
					actionButton.setAlpha(1f);
				}
			}
		});

		bottomView = view.findViewById(R.id.buttom);
		bottomView.setVisibility(View.VISIBLE);

		loginLayout = bottomView.findViewById(R.id.login_layout);
		actionButton = (LinearLayout) loginLayout.findViewById(R.id.login);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside select mode the bottom button enters it with export disabled. Inside, it
				// opens the local section and gathers selected non-header rows: 11 selected show
				// the dev_ouput_max toast, 1 to 10 are encoded by QrCodeManager and passed to
				// QRCodeActivity as encodeResult, and none does nothing.
				if (selectMode) {
					localExpanded = true;
					if (cloudExpanded && localExpanded) {
						adapter.showAll();
					} else if (cloudExpanded && !localExpanded) {
						adapter.showCloudAndHeaders();
					} else if (!cloudExpanded && localExpanded) {
						adapter.showLocalAndHeaders();
					} else {
						adapter.showHeadersOnly();
					}
					List<DeviceInfo> selected = new ArrayList<DeviceInfo>();
					for (DeviceInfo info : adapter.getShownItems()) {
						if (info.getId() != -2 && info.getId() != -1 && info.isSelected()) {
							selected.add(info);
						}
					}
					if (!selected.isEmpty()) {
						if (selected.size() > 10) {
							showToast(R.string.dev_ouput_max);
						} else {
							String encodeResult = QrCodeManager.getInstance().createQrCode(selected);
							Intent intent = new Intent(getActivity(),QRCodeActivity.class);
							intent.putExtra("encodeResult", encodeResult);
							startActivity(intent);
						}
					}
				} else {
					searchNormalView.setClickable(false);
					selectMode = true;
					titleLeftImage.setBackgroundResource(R.drawable.door_palyback_title_cancel);
					selectAllImage.setVisibility(View.VISIBLE);
					titleRightImage.setVisibility(View.INVISIBLE);
					titleCenter.setText(R.string.dev_device_card_title);
					adapter.notifyDataSetChanged();
					actionButton.setEnabled(false);
					actionButton.setAlpha(0.5f);
				}
				
			}
		});

		// deviceList and database must exist before reloadDeviceList runs; the adapter copies the
		// list right after.
		deviceList = new ArrayList<DeviceInfo>();
		if (database == null) {
			database = activity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		}
		reloadDeviceList();
		adapter = new DeviceAdapter(activity, R.layout.device_item, deviceList);
		// Without cloud the adapter shows local rows instead of its default header-only view.
		if (!AppSettings.getInstance().isCloudEnabled()) {
			adapter.showLocalAndHeaders();
			adapter.notifyDataSetChanged();
		}
		
		listView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
		setupListView();

		searchNormalView = view.findViewById(R.id.device_search_normal);
		searchNormalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBarView.setVisibility(View.VISIBLE);
				searchNormalView.setVisibility(View.GONE);
				searchCancelView.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				loginLayout.setVisibility(View.GONE);
				showInputMethod();
			}
		});
		searchBarView = view.findViewById(R.id.device_search_search);
		searchCancelView = view.findViewById(R.id.device_search_cancel);
		searchCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBarView.setVisibility(View.GONE);
				searchNormalView.setVisibility(View.VISIBLE);
				searchCancelView.setVisibility(View.GONE);
				searchEdit.setText("");
				loginLayout.setVisibility(View.VISIBLE);
				hideInputMethod();
				reloadDeviceList();
				adapter.notifyDataSetChanged();
			}
		});
		searchEdit = (EditText) view.findViewById(R.id.device_search_search_edit);
		// Each text change reruns filterDevices, including the programmatic setText("") calls
		// elsewhere.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterDevices(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.devicemanager_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light);
		// Pull refresh is enabled only with cloud enabled and a non-empty account token, the token
		// onRefresh hands to DeviceListTask.
		refreshLayout.setEnabled(AppSettings.getInstance().isCloudEnabled() && !TextUtils.isEmpty(AccountManager.getInstance().getToken()));
		return view;
	}
	
	/**
	 * Closes the database, the progress dialog and both popups before the base teardown.
	 */
	@Override
	public void onDestroy() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		dismissLocalProgress();
		if (moreMenu != null) {
			moreMenu.dismiss();
		}
		if (cloudMenu != null) {
			cloudMenu.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * On the device-query completion event, waits 300 ms and replays the success path of
	 * deviceListResult if the fragment is still resumed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof DeviceQueryEvent) {
			if ("CODE_QUERY_DEVICE_OVER".equals(event.getCode())){
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isResumed){
							deviceListResult(20000);
						}
					}
				}, 300);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}
	
	/**
	 * Answer to the upgrade status query from the cloud menu. It does nothing once detached, and
	 * while not resumed it only dismisses the dialog. A null version shows an error toast. Builds
	 * are compared with String.compareTo: soft "2.1" against upgrade "2.3" is negative and opens
	 * the upgrade page with serial, progress and version.
	 */
	@Override
	public void onQueryDeviceStatueResult(int errorCode, String progress, String progressTextInfo, DeviceVersion deviecVersion) {
		if (getActivity() != null) {
			dismissProgressDialog();

			if (isResumed) {
				if (deviecVersion != null) {
					if (deviecVersion.getSoftBuild().compareTo(deviecVersion.getUpgradeBuild()) < 0) {
						Intent intent = new Intent(getActivity(), CloudUpgradeActivity.class);
						intent.putExtra("devSN", selectedDevice.getDeviceEntity().getSN());
						intent.putExtra("upgradeStatus", progress);
						intent.putExtra("upgradePercent", progressTextInfo);
						intent.putExtra("deviecVersion", deviecVersion);
						startActivity(intent);
					} else {
						showToast(R.string.device_settings_cloud_upgrade_no_update);
					}
				} else {
					showToast(R.string.device_settings_cloud_upgrade_get_state_error);
				}
			}
		}
	}
	
	/**
	 * Starts a cloud device list fetch for the current account; the result arrives in
	 * deviceListResult.
	 */
	@Override
	public void onRefresh() {
		String userName = AccountManager.getInstance().getUsername(3);
		String token = AccountManager.getInstance().getToken();
		LogHelper.i("info", userName, null);
		new DeviceListTask(getActivity(), userName, token, this).execute(new String[] { "" });
	}

	/**
	 * Registers for alarm and trigger-mode callbacks, reloads, and forces normal mode: select mode
	 * off, title and buttons reset, search closed. isResumed is set last.
	 */
	@Override
	public void onResume() {
		AlarmControlManager.getInstance().register(this);
		TriggerModeManager.getInstance().register(this);
		reloadDeviceList();
		adapter.notifyDataSetChanged();
		searchNormalView.setClickable(true);
		selectMode = false;
		setupListView();
		titleCenter.setText(R.string.fun_dev_manage);
		titleLeftImage.setBackgroundResource(R.drawable.title_menu_btn);
		selectAllImage.setVisibility(View.GONE);
		titleRightImage.setVisibility(View.VISIBLE);
		selectAllImage.setSelected(false);
		selectAllImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
		actionButton.setEnabled(true);
		actionButton.clearAnimation();
		actionButton.setAlpha(1f);
		resetSearchView();
		isResumed = true;
		super.onResume();
	}

}
