/*
 * Lets the user choose which device events send push notifications, then subscribes or cancels
 * them on the device and records the result in PushRegistry. onCreate reads the intent and builds
 * the display-type options, then wires the enable switch, save button and event list. Turning the
 * switch on, or opening a device that is already subscribed, runs loadDeviceChannels: on a worker
 * thread it logs in, loads channels and builds one item list per enabled feature, then on the UI
 * thread builds the rows and marks saved selections. Row taps open a spinner (request 118) or a
 * select screen (request 148), and onActivityResult writes the choice back into the pushTypes
 * tree, using selectionTracker to know which row was opened. Save turns the tree into an
 * event-to-index map, subscribes on a worker thread, stores a PushRule for each selected entry and
 * finishes with result 129; cancelling subscribes with an empty map and finishes with 130.
 */
package com.mm.android.direct.cctv.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerOption;
import com.mm.android.direct.commonmodule.utility.AlarmChannelPrefs;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.LogHelper;
import com.mm.android.direct.gdmssphone.AppSettings;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.core.task.alarm.ChannelLoadTask;
import com.mm.device.ChannelManager;
import com.mm.device.DeviceManager;
import com.mm.model.Channel;
import com.mm.model.DeviceInfo;
import com.mm.model.PushRegistry;
import com.mm.model.PushRule;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PushConfigActivity extends BaseActivity implements ChannelLoadTask.SelectListener {
	/**
	 * Resolved in initFromIntent from the cloud database or DeviceManager; every later step reads
	 * it.
	 */
	private DeviceInfo device;
	/**
	 * -1 when the extra is missing; values of 1000000 and above select the cloud lookup paths here
	 * and in loadDeviceChannels.
	 */
	private int deviceId;
	/**
	 * Number of alarm inputs from the intent. It decides whether the local alarm row and the
	 * "AlarmNet" entries exist, and how many entries they get.
	 */
	private Integer alarmInCount;
	/**
	 * Set only inside loadDeviceChannels; every init*Types method reads it, so they must run after
	 * it is assigned.
	 */
	private List<Channel> channels;
	private ImageView saveButton;
	private ImageView enableSwitch;
	private View pushTypeLayout;
	private TextView pushTypeText;
	private TextView deviceNameText;
	/**
	 * Resource names for rows; buildPushTypeList reads positions 0, 1, 3, 4, 8 and 9, and
	 * initLocalAlarmTypes reads position 3 as the entry name prefix.
	 */
	private String[] pushTypeNames;
	/**
	 * Feature tokens matched with contains(); loadDeviceChannels and buildPushTypeList test the
	 * same tokens, so a row is added only when its child list was built.
	 */
	private String ivsFeatures;
	/**
	 * Filled in onSelectionResult in step with alarmBoxChannelCounts (SparseArray keys and values
	 * at the same position) and passed to PushSelectActivity.
	 */
	private ArrayList<Integer> alarmBoxChannels;
	private ArrayList<Integer> alarmBoxChannelCounts;
	/**
	 * Loaded from preferences on first use in collectSelectedRules and read by alarm box index.
	 */
	private ArrayList<Integer> alarmBoxChannelCountCache;
	
	private View switchOpenLayout;
	private ListView listView;
	private String packageName;
	/**
	 * Top-level rows shown in the list. A row's children are either per-channel entries or
	 * sub-type items that hold per-channel entries of their own.
	 */
	private ArrayList<PushTypeItem> pushTypes;
	private ArrayList<PushTypeItem> motionItems;
	private ArrayList<PushTypeItem> videoBlindItems;
	private ArrayList<PushTypeItem> faceDetectionItems;
	
	private ArrayList<PushTypeItem> networkAlarmItems;
	private ArrayList<PushTypeItem> sensorAlarmItems;
	private ArrayList<PushTypeItem> voltageItems;
	private ArrayList<PushTypeItem> ivsItems;
	
	private ArrayList<PushTypeItem> localAlarmItems;
	private ArrayList<PushTypeItem> noAnswerCallItems;
	/**
	 * Rules already stored in PushRegistry for this device, read by loadSavedRules and
	 * applySavedSelections.
	 */
	private ArrayList<PushRule> savedPushRules;
	private ArrayList<PushTypeItem> storageItems;
	private ArrayList<PushTypeItem> heatImagingItems;
	private ArrayList<PushTypeItem> fireWarningItems;
	private ArrayList<PushTypeItem> videoUnFocusItems;
	private ArrayList<PushTypeItem> audioAnomalyItems;
	private ArrayList<PushTypeItem> thermalItems;
	/**
	 * Read when the screen opens; the save thread reads it again if it is still null or empty.
	 */
	private String pushToken = null;
	private PushTypeAdapter pushTypeAdapter = null;
	/**
	 * True only when the device supports unanswered-call events and the app setting is not
	 * "false"; it controls the no-answer row.
	 */
	private boolean noAnswerEnabled = false;
	
	/**
	 * Entry 0 is the preview string, followed by the push_display_type resource entries.
	 */
	private String[] displayTypeNames;
	/**
	 * Position in displayTypeNames and pushTypeOptions for the chosen display type;
	 * typeIndexToOption converts it when rules are stored.
	 */
	private int pushTypeIndex;
	/**
	 * Records what was opened last: type 0 for the push-type spinner, type 1 with a list position
	 * for a row. onActivityResult uses it to route the result.
	 */
	private SelectionTracker selectionTracker;
	private ArrayList<SpinnerOption> pushTypeOptions;
	/**
	 * Set from the intent. On this path no channel list is loaded, and subscribeVto replaces
	 * subscribe.
	 */
	private boolean directVto;
	
	/**
	 * Positions must match the push_storage_type resource array; initStorageTypes indexes both
	 * with the same index, and loadSavedRules maps rule names back to positions.
	 */
	private static final String[] storageEventNames = { "StorageNotExist", "StorageLowSpace", "StorageFailure" };
	/**
	 * Kept so onDestroy can wait for a save that is still running.
	 */
	private Thread saveThread;
	
	/**
	 * Packs the options, title, multi-select flag and event id into the extras given to
	 * CommonSpinnerActivity.
	 */
	private Bundle createSpinnerBundle(ArrayList<SpinnerOption> options, String title, boolean isMultiSelect, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", options);
		bundle.putBoolean("isMutSelect", isMultiSelect);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}
	
	/**
	 * Copies each item's name, id and selected flag into a spinner option. Order is preserved, so
	 * option positions match item positions.
	 */
	private ArrayList<SpinnerOption> toSpinnerOptions(ArrayList<PushTypeItem> pushItems) {
		ArrayList<SpinnerOption> result = new ArrayList<SpinnerOption>();
		for (PushTypeItem pushItem : pushItems) {
			SpinnerOption option = new SpinnerOption(pushItem.getName(), pushItem.getId());
			option.selected = pushItem.isSelected();
			result.add(option);
		}
		return result;
	}
	
	/**
	 * Reads the extras and resolves the device, then prepares names, the push token, display
	 * options and feature tokens. It must run before initViews, which reads device and
	 * pushTypeOptions.
	 */
	private void initFromIntent() {
		Bundle args = getIntent().getExtras();
		if (args != null) {
			deviceId = args.getInt("deviceId", -1);
			this.directVto = args.getBoolean("isDirectVTO", false);
			this.alarmInCount = Integer.valueOf(args.getInt("alarmInCount", 0));
		}
		
		if (this.deviceId != -1) {
			// cloud devices use ids offset by 1000000
			if (this.deviceId >= 1000000) {
				this.device = DeviceDao.getInstance(this, AccountManager.getInstance().getUsername(3))
						.getDeviceById(this.deviceId - 1000000).toDevice();
			} else {
				this.device = DeviceManager.getInstance().getDeviceById(this.deviceId);
			}
		}
		
		// A device that reports support can still be turned off by the app-wide setting checked
		// just below.
		this.noAnswerEnabled = this.device.supportsNoAnswerCall();
		if (AppSettings.getInstance().getNoAnswerCallSetting().equals("false")) {
			this.noAnswerEnabled = false;
		}
		
		// Starts as the push-type spinner at position 0 until a row or the type layout is tapped.
		selectionTracker = new SelectionTracker(0, 0);
		pushTypeNames = getResources().getStringArray(R.array.push_type);
		packageName = getPackageName();
		// May be null at this point; the save thread fetches it again before subscribing.
		pushToken = FirebaseInstanceId.getInstance().getToken();
		pushTypes = new ArrayList<PushTypeItem>();
		// pushTypeOptions must exist before the UI runnable in loadDeviceChannels marks the
		// selected option.
		initDisplayTypes();
		ivsFeatures = AppUtils.getFeatures();
	}
	
	/**
	 * Wires the enable switch, the push-type picker and the event list. If the device is already
	 * subscribed it either enables saving (direct VTO) or loads channels straight away.
	 */
	private void initViews(final View view) {
		// Must run first, because it assigns saveButton, which is used a few lines below.
		initTitleBar(view);
		
		switchOpenLayout = view.findViewById(R.id.switch_open_layout);
		deviceNameText = ((TextView) view.findViewById(R.id.push_config_device_name));
		deviceNameText.setText(this.device.getDeviceName());
		
		enableSwitch = ((ImageView) view.findViewById(R.id.push_config_enable_img));
		// For a non-VTO device, loadDeviceChannels selects the switch and shows the layouts only
		// once channels have loaded.
		if (PushRegistry.getInstance().isSubscribed(deviceId)) {
			if (directVto) {
				enableSwitch.setSelected(true);
				saveButton.setVisibility(View.VISIBLE);
			} else {
				loadDeviceChannels();
			}
		}
		 
		enableSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Ignores a second tap that arrives too soon after the first, so two dialogs or
			    // loads are not started.
			    if (AppUtils.isRapidClick()) {
                    return;
                }
                
				// Switch is on: a subscribed device needs a confirmed cancel on the device, while
				// an unsubscribed one only needs its local choices cleared.
				if (enableSwitch.isSelected()) {
					if (PushRegistry.getInstance().isSubscribed(deviceId)) {
						new AlertDialog.Builder(PushConfigActivity.this)
								.setMessage(R.string.push_delete_push)
								.setTitle(R.string.common_msg_title)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												PushConfigActivity.this.showProgressDialog(
														PushConfigActivity.this
																.getString(R.string.common_msg_connecting),
														false);
												// Network work runs off the UI thread; all view
												// updates are posted back with runOnUiThread.
												Thread delPushThread = new Thread(new Runnable() {
													@Override
													public void run() {
														LoginHandle result = loginDevice();
														// loginDevice has already posted the error dialog,
														// so only the progress dialog is closed here.
														if (result.handle == 0L) {
															PushConfigActivity.this.dismissProgressDialog();
														} else {
															// delete all rules
															final boolean success = directVto 
																? PushManager.getInstance().subscribeVto(result.handle,
																	pushToken,
																	packageName,
																	1000L,
																	new HashMap<String, ArrayList<Integer>>(),
																	device.getPushUid(), 
																	device.getDeviceName(),
																	1)
																: PushManager.getInstance().subscribe(result.handle,
																	pushToken, 500654080L,
																	new HashMap(), device.getPushUid(),
																	device.getDeviceName());
															PushConfigActivity.this
																	.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			// Only after the device accepted the change are the
																			// local registry, the stored local-alarm choices and
																			// the views reset.
																			if (success) {
																				ArrayList<Integer> deviceIds = new ArrayList();
																				deviceIds.add(Integer.valueOf(PushConfigActivity.this.deviceId));

																				clearSelections();
																				PushRegistry.getInstance().unregister(PushConfigActivity.this.deviceId);
																				// Local alarm choices live in preferences, not in
																				// PushRegistry, so they are cleared separately;
																				// otherwise the next load would mark them selected
																				// again.
																				AlarmChannelPrefs.saveLocalAlarmChannels(PushConfigActivity.this,
																						device.getDeviceName(),
																						new ArrayList<Integer>());
																				enableSwitch
																						.setSelected(false);
																				switchOpenLayout
																						.setVisibility(View.GONE);
																				saveButton
																						.setVisibility(View.INVISIBLE);
																				pushTypeAdapter
																						.notifyDataSetChanged();
																				PushConfigActivity.this
																						.showToast(R.string.push_cancel_push);

																				Bundle resultBundle = new Bundle();
																				resultBundle.putInt(
																						"deviceId",
																						PushConfigActivity.this.deviceId);
																				Intent resultIntent = new Intent();
																				resultIntent
																						.putExtras(resultBundle);
																				// Result 130 with the device id tells the caller
																				// that push was cancelled for this device.
																				PushConfigActivity.this
																						.setResult(130,
																								resultIntent);
																				PushConfigActivity.this
																						.finish();
																				PushConfigActivity.this.dismissProgressDialog();
																			} else {
																				PushConfigActivity.this
																						.showToast(R.string.push_cancel_push_failed);
																				
																				PushConfigActivity.this
																						.dismissProgressDialog();
																			}

																		}
																	});
															// Runs after the UI work is posted, whether or not
															// the cancel succeeded.
															LoginManager.instance()
																	.release(String.valueOf(PushConfigActivity.this.deviceId));
														}
													}
												});
												delPushThread.start();
											}
										})
							    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                                {
                                	@Override
                                	public void onClick(DialogInterface dialog, int which)
                                	{
                                		dialog.dismiss();
                                	}
                                })
								.show();
					} else {
						// Not registered yet, so nothing is sent to the device; only the local
						// selection and views are reset.
						clearSelections();
						enableSwitch.setSelected(false);
						switchOpenLayout.setVisibility(View.GONE);
						saveButton.setVisibility(View.INVISIBLE);
						pushTypeAdapter.notifyDataSetChanged();
					}
				} else {
					// Switch is off: a direct VTO has no channel list to load, so the save button
					// is shown at once. Otherwise the progress dialog shown here is closed by
					// loadDeviceChannels.
					if (directVto) {
						enableSwitch.setSelected(true);
						switchOpenLayout.setVisibility(View.GONE);
						saveButton.setVisibility(View.VISIBLE);
					} else {
						PushConfigActivity.this.showProgressDialog(
								PushConfigActivity.this
										.getString(R.string.common_msg_wait),
								false);
						loadDeviceChannels();
					}
				}
			}
		});
		
		pushTypeLayout = view.findViewById(R.id.push_config_pushtype_layout);
		pushTypeText = ((TextView) view.findViewById(R.id.push_config_pushtype_text));
		pushTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Type 0 makes onActivityResult treat the spinner result as a display-type choice
				// rather than a row selection.
				selectionTracker.update(0, 0);

				PushConfigActivity.this.openSpinnerActivity(pushTypeOptions, false, 
						PushConfigActivity.this.getResources().getString(R.string.push_type), 9);
			}
		});
		
		listView = ((ListView) view.findViewById(R.id.common_list));
		pushTypeAdapter = new PushTypeAdapter(this);
		listView.setAdapter(pushTypeAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 1 with the tapped position lets onActivityResult and the 148 result find
				// the row again.
				selectionTracker.update(1, position);
				
				if (pushTypes.get(position).hasSubTypes()) {
					// Row 14 (sensor alarms) first runs ChannelLoadTask. Its callback,
					// onSelectionResult, opens the select screen once alarm box counts are known.
					if (pushTypes.get(position).getId() == 14) {
						PushConfigActivity.this.showProgressDialog(R.string.common_msg_wait,
								false);
						// For cloud devices the password stored in the device record is decrypted
						// with the account password and written onto the device before the task
						// uses it.
						if (device.getId() >= 1000000) {
							// The decrypted password is stored on the device object before the
							// task starts, so the task logs in with it.
							String devicePassword = Easy4IpComponentApi
									.instance().AesDecrypt256(
											AccountManager.getInstance().getAesKey(),
											device.getDeviceEntity().getPassWord());
							device.setPassword(devicePassword);
							new ChannelLoadTask(device,
									PushConfigActivity.this).execute(new String[0]);
						} else {
						new ChannelLoadTask(device,
								PushConfigActivity.this).execute(new String[0]);
						}
						
					} else {
						// Other rows with sub-types go straight to PushSelectActivity, which
						// returns the edited child list under request 148.
						openSelectActivity(pushTypes.get(position).getChildren(), 
								pushTypes.get(position).getName(), 0);
					}
				} else {
					// Flat rows use a multi-select spinner built from the row's children.
					openSpinnerActivity(
							toSpinnerOptions(pushTypes.get(position).getChildren()),
							true,
							pushTypes.get(position).getName(),
							10);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				// Returning false leaves long presses unconsumed, so they do nothing extra.
				return false;
			}
		});
	}
	
	/**
	 * Sets the title to the device name, makes back finish with a slide transition, and wires the
	 * save button that subscribes the selected events.
	 */
	private void initTitleBar(final View view) {
		final View titleLayout = view.findViewById(R.id.title_layout);
		((TextView) titleLayout.findViewById(R.id.title_center)).setText(device.getDeviceName());
		
		ImageView leftImage = ((ImageView) titleLayout.findViewById(R.id.title_left_image));
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(R.drawable.title_btn_back);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				PushConfigActivity.this.finish();
				PushConfigActivity.this.overridePendingTransition(R.anim.activity_right_back, 
						R.anim.activity_left_back);
			}
		});
		
		saveButton = ((ImageView) titleLayout.findViewById(R.id.title_right_image));
		// Stays hidden until channels are loaded or direct VTO mode is switched on.
		saveButton.setVisibility(View.INVISIBLE);
		saveButton.setBackgroundResource(R.drawable.title_save_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
			    if (AppUtils.isRapidClick()) {
                    return;
                }
                
				// Collected on the UI thread before the worker starts, so the thread works on a
				// fixed snapshot of the choices.
				final HashMap<String, ArrayList<Integer>> selectedRules = collectSelectedRules();

				for (Map.Entry<String, ArrayList<Integer>> entry : selectedRules.entrySet()) {
					LogHelper.i("info", entry.getKey() + "-" + entry.getValue(), null);
				}

				// A direct VTO may save with nothing selected, because it subscribes the fixed
				// event set from getVtoEvents instead of the user's choices.
				if ((selectedRules.size() == 0) && (!PushConfigActivity.this.directVto)) {
					PushConfigActivity.this.showToast(R.string.push_no_data);
				} else {
					PushConfigActivity.this.showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_wait), false);
					saveThread = new Thread(new Runnable() {
						@Override
						public void run() {

							// A missing token stops the save before any login, because a
							// subscription needs a token.
							if (pushToken == null || pushToken.equals("")) {
								pushToken = FirebaseInstanceId.getInstance().getToken();
								if (pushToken == null || pushToken.equals("")) {
									showToast(R.string.push_subscribe_failed);
									dismissProgressDialog();
									return;
								}
							}

							final LoginHandle loginResult = loginDevice();
							if (loginResult.handle == 0L) {
								dismissProgressDialog();
							} else {

								// A push id is created once and persisted, so later saves and
								// cancels reuse the same id for this device.
								if (device.getPushUid() == null || "".equals(device.getPushUid())) {
									device.setPushUid(UUID.randomUUID().toString().trim());
									DeviceManager.getInstance().updateDevice(device);
								}
								
								// Subscribe the selected events on the device
								final boolean success = directVto 
								    ? PushManager.getInstance().subscribeVto(loginResult.handle, pushToken, packageName, 500654080L, 
									PushManager.getInstance().getVtoEvents(), device.getPushUid(), device.getDeviceName(), 1)
								    : PushManager.getInstance().subscribe(loginResult.handle,
									pushToken, 500654080L, selectedRules, device.getPushUid(), device.getDeviceName());
								
								if (success) {
									ArrayList<Integer> deviceIds = new ArrayList<Integer>();
									deviceIds.add(Integer.valueOf(PushConfigActivity.this.deviceId));
									// Old rules are dropped before the new set is added, so the
									// registry mirrors this save only.
									PushRegistry.getInstance().unregister(PushConfigActivity.this.deviceId);
									if (PushConfigActivity.this.directVto) {
										// Expiry is the current time in milliseconds plus the same
										// constant passed to subscribe: with now = 1000, expires =
										// 500655080.
										long expires = 500654080 + System.currentTimeMillis();
										// Direct VTO stores one "CallNoAnswered" rule on the
										// device's first channel with push type 2.
										int channelId = ChannelManager.getInstance().getChannelList(deviceId).get(0).getId();
										PushRule rule = new PushRule(channelId, deviceId, device.getPushUid(), "CallNoAnswered", 2, expires);
										PushRegistry.getInstance().addPushRule(rule);
									} else {
										// Walks the tree: sub-type children contribute their
										// selected grandchildren, and flat children contribute
										// themselves. Each selected entry becomes one rule that
										// carries its own id as the channel id.
										for (PushTypeItem typeItem : pushTypes) {
											ArrayList<PushTypeItem> children = typeItem.getChildren();
											for (PushTypeItem child : children) {
												if (child.hasChannelItems()) {
													for (PushTypeItem subChild : child.getChildren()) {
														if (subChild.isSelected()) {
															long expires = 500654080 + System.currentTimeMillis();
															PushRule rule = new PushRule(subChild.getId(), PushConfigActivity.this.deviceId,
																	PushConfigActivity.this.device.getPushUid(), subChild.getEventType(),
																	typeIndexToOption(PushConfigActivity.this.pushTypeIndex), expires);
															PushRegistry.getInstance().addPushRule(rule);
														}
													}
												} else if (child.isSelected()) {
													long expires = 500654080 + System.currentTimeMillis();
													PushRule rule = new PushRule(child.getId(), PushConfigActivity.this.deviceId,
															PushConfigActivity.this.device.getPushUid(), child.getEventType(),
															typeIndexToOption(PushConfigActivity.this.pushTypeIndex), expires);
													PushRegistry.getInstance().addPushRule(rule);
												}
											}
										}
									}
									// Turns on the app-wide push switch once any subscription
									// succeeds.
									AppSettings.getInstance().setPushSwitch("true");
									showToast(R.string.push_push_success);
									Intent resultIntent = new Intent();
									Bundle resultBundle = new Bundle();
									resultBundle.putInt("deviceId", deviceId);
									resultIntent.putExtras(resultBundle);
									// Result 129 with the device id reports a successful
									// subscription to the caller.
									setResult(129, resultIntent);
									PushConfigActivity.this.finish();
								} else {
									PushConfigActivity.this.showToast(R.string.push_push_failed);
								}
								// Releases the session opened by loginDevice on both the success
								// and failure paths.
								LoginManager.instance().release(String.valueOf(PushConfigActivity.this.deviceId));
								PushConfigActivity.this.dismissProgressDialog();
							}
						}
					});
					saveThread.start();
				}
			}
		});
	}
	
	/**
	 * Maps the display-type position to the stored push type: 0 gives 2, 2 gives 1, and any other
	 * position gives 0. optionToTypeIndex reverses this, so 0 becomes 2 and back to 0, and 1
	 * becomes 0 and back to 1.
	 */
	private int typeIndexToOption(int typeIndex) {
		int option = 0;
		switch (typeIndex) {
		case 0: 
			option = 2;
			break;
		case 2: 
			option = 1;
			break;
		}
		return option;
	}
	
	/**
	 * Builds two sub-types, head detection and video motion, each with one entry per channel
	 * through buildPushTypes. The value and title lists must stay parallel.
	 */
	private void initMotionTypes() {
		motionItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		typeValues.add("LeHeadDetection");
		typeTitles.add(getString(R.string.push_type_lehead_detection));
        typeValues.add("VideoMotion");
        typeTitles.add(getString(R.string.push_type_vedio_motion));
		buildPushTypes(motionItems, typeTitles, typeValues);
	}
	
	private void initFaceTypes() {
		faceDetectionItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		typeValues.add("FaceDetection");
		typeTitles.add(getString(R.string.push_type_face_detection));
		typeValues.add("FaceComparision");
		typeTitles.add(getString(R.string.push_type_face_comparison));
		buildPushTypes(faceDetectionItems, typeTitles, typeValues);
	}
	
	/**
	 * The "AlarmNet" sub-type is added only when the device has alarm inputs; the other network
	 * sub-type is always present.
	 */
	private void initNetworkTypes() {
		networkAlarmItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		if (alarmInCount > 0) {
			typeValues.add("AlarmNet");
			typeTitles.add(getString(R.string.push_type_net_alarm));
		}
		typeValues.add("NetMonitorAbort");
		typeTitles.add(getString(R.string.push_type_pic_outline));
		buildPushTypes(networkAlarmItems, typeTitles, typeValues);
	}
	
	/**
	 * The "AlarmBoxAlarm" entry built here may later be removed by onSelectionResult when no alarm
	 * box is found.
	 */
	private void initSensorTypes() {
		sensorAlarmItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		typeValues.add("AlarmBoxAlarm");
		typeTitles.add(getString(R.string.push_type_alarm_box));
		typeValues.add("AlarmIPC");
		typeTitles.add(getString(R.string.push_type_pic_outside));
		buildPushTypes(sensorAlarmItems, typeTitles, typeValues);
	}

	/**
	 * One entry per channel; the entry index is the channel number, which collectSelectedRules
	 * sends to the device.
	 */
	private void initVideoBlindTypes() {
		videoBlindItems = new ArrayList<PushTypeItem>();
		for (int index = 0; index < channels.size(); index++) {
			Channel channel = channels.get(index);
			PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "VideoBlind", channel.getNum());
			videoBlindItems.add(channelItem);
		}
	}
	
	/**
	 * One entry per alarm input, named with the row name and a two-digit number. With alarmInCount
	 * 4 and 2 channels, inputs 3 and 4 reuse the second channel's id and get the names "... 03"
	 * and "... 04" with indexes 2 and 3. Requires at least one channel when alarmInCount is above
	 * 0.
	 */
	private void initLocalAlarmTypes() {
		localAlarmItems = new ArrayList<PushTypeItem>();
        for (int index = 0; index < alarmInCount; index++) {
			Channel alarmChannel;
			if (index >= channels.size()) {
				alarmChannel = channels.get(channels.size() - 1);
			} else {
				alarmChannel = channels.get(index);
			}
			String channelName = pushTypeNames[3] + " " + String.format(Locale.US, "%02d", Integer.valueOf(index + 1));
			PushTypeItem alarmItem = new PushTypeItem(alarmChannel.getId(), channelName, "AlarmLocal", index);
			localAlarmItems.add(alarmItem);
		}
	}
	
	/**
	 * Only channels that report isCallChannel get an entry, so this list can be empty.
	 */
	private void initNoAnswerTypes() {
		noAnswerCallItems = new ArrayList<PushTypeItem>();
		for (int index = 0; index < channels.size(); index++) {
			Channel channel = channels.get(index);
			if (channel.isCallChannel()) {
				PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "NoAnswerCall", channel.getNum());
				noAnswerCallItems.add(channelItem);
			}
		}
	}
	
	/**
	 * Logs in on a worker thread, loads the channel list, builds every feature list, then posts
	 * row building and saved-rule marking to the UI thread. The login handle only gates the
	 * loading; the session is released at the end.
	 */
	private void loadDeviceChannels() {
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LoginHandle loginhandle = PushConfigActivity.this.loginDevice();
				if (loginhandle.handle != 0L) {
					// Cloud devices read their channels from the account database by serial
					// number; local devices use ChannelManager.
					if (PushConfigActivity.this.deviceId >= 1000000) {
						String username = AccountManager.getInstance().getUsername(3);
						DeviceEntity deviceEntity = DeviceDao.getInstance(PushConfigActivity.this, username)
								.getDeviceById(PushConfigActivity.this.deviceId - 1000000);
						List<ChannelEntity> channelEntities = ChannelDao.getInstance(PushConfigActivity.this, username)
								.getChannelListBySN(deviceEntity.getSN());
						PushConfigActivity.this.channels = new ArrayList<Channel>();
						for (ChannelEntity channelEntity : channelEntities) {
							PushConfigActivity.this.channels.add(channelEntity.toChannel());
						}
					} else {
						PushConfigActivity.this.channels = ChannelManager.getInstance().getChannelList(PushConfigActivity.this.deviceId);
					}
					PushConfigActivity.this.initMotionTypes();
					if (ivsFeatures.contains("NetworkAlarm")) {
						initNetworkTypes();
					}
					if (ivsFeatures.contains("SensorAlarm")) {
						initSensorTypes();
					}
					if (ivsFeatures.contains("CamMasking")) {
						initVideoBlindTypes();
					}
					if (ivsFeatures.contains("FaceDetect")) {
						initFaceTypes();
					}
					initLocalAlarmTypes();
					initNoAnswerTypes();
					if (ivsFeatures.contains("HddAlarm")) {
						initStorageTypes();
					}
					initHeatImagingTypes();
					initFireWarningTypes();
					if (ivsFeatures.contains("Defocus")) {
						initDefocusTypes();
					}
					if (ivsFeatures.contains("AudioDetect")) {
						initAudioTypes();
					}
					if (ivsFeatures.contains("VoltageTest")) {
						initVoltageTypes();
                    }
                    if (ivsFeatures.contains("IVS")) {
                        initIvsTypes();
					}
					if (ivsFeatures.contains("ThermalImage")) {
						initThermalTypes();
					}
					// Row building and saved-rule marking touch the adapter data, so they run on
					// the UI thread after every list exists.
					PushConfigActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							buildPushTypeList();
							loadSavedRules();
							pushTypeAdapter.notifyDataSetChanged();
							pushTypeText.setText(displayTypeNames[pushTypeIndex]);
							// Marks the saved display type as selected before the spinner can be
							// opened.
							pushTypeOptions.get(pushTypeIndex).selected = true;
							enableSwitch.setSelected(true);
							switchOpenLayout.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.VISIBLE);
						}
					});
				}
				// Runs on both paths, so a failed login still closes the progress dialog and
				// releases the session.
				PushConfigActivity.this.dismissProgressDialog();
				LoginManager.instance().release(String.valueOf(PushConfigActivity.this.deviceId));
			}
		});
		loadThread.start();
	}

	/**
	 * One entry per storage event, all tied to the first channel's id with index 0. Requires a
	 * non-empty channel list.
	 */
	private void initStorageTypes() {
		storageItems = new ArrayList<PushTypeItem>();
		String[] storageArray = getResources().getStringArray(R.array.push_storage_type);
		for (int index = 0; index < storageArray.length; index++) {
			PushTypeItem storageItem = new PushTypeItem(channels.get(0).getId(), storageArray[index], storageEventNames[index], 0);
			storageItems.add(storageItem);
		}
	}

	/**
	 * One entry per channel, with event type "HeatImagingTemper" and the channel number as its
	 * index.
	 */
	private void initHeatImagingTypes() {
		heatImagingItems = new ArrayList<PushTypeItem>();
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "HeatImagingTemper", channel.getNum());
			heatImagingItems.add(channelItem);
		}
	}
	
	/**
	 * One entry per channel, with event type "FireWarning" and the channel number as its index.
	 */
	private void initFireWarningTypes() {
		fireWarningItems = new ArrayList<PushTypeItem>();
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "FireWarning", channel.getNum());
			fireWarningItems.add(channelItem);
		}
	}

	/**
	 * One entry per channel for defocus events, used by row 8.
	 */
	private void initDefocusTypes() {
		videoUnFocusItems = new ArrayList<PushTypeItem>();
		for (int index = 0; index < channels.size(); index++) {
			Channel channel = channels.get(index);
			PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "VideoUnFocus", channel.getNum());
			videoUnFocusItems.add(channelItem);
		}
	}
	
	/**
	 * One entry per channel for audio anomaly events, used by row 9.
	 */
	private void initAudioTypes() {
		audioAnomalyItems = new ArrayList<PushTypeItem>();
		for (int index = 0; index < channels.size(); index++) {
			Channel channel = channels.get(index);
			PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), "AudioAnomaly", channel.getNum());
			audioAnomalyItems.add(channelItem);
		}
	}
	
	private void initVoltageTypes() {
		voltageItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		typeValues.add("UnderVoltage");
		typeTitles.add(getString(R.string.push_type_under_voltage));
		typeValues.add("OverVoltage");
		typeTitles.add(getString(R.string.push_type_over_voltage));
		buildPushTypes(voltageItems, typeTitles, typeValues);
	}
	
	/**
	 * Five intelligent-analysis sub-types; the last event string is passed to the device exactly
	 * as written.
	 */
	private void initIvsTypes() {
		ivsItems = new ArrayList<PushTypeItem>();
		ArrayList<String> typeValues = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		typeValues.add("CrossLineDetection");
		typeTitles.add(getString(R.string.push_type_crossLine_detection));
		typeValues.add("CrossRegionDetection");
		typeTitles.add(getString(R.string.push_type_crossregion_detection));
		typeValues.add("LeftDetection");
		typeTitles.add(getString(R.string.push_type_left_detection));
		typeValues.add("TakenAwayDetection");
		typeTitles.add(getString(R.string.push_type_takenaway_detection));
		typeValues.add("VideoAbnormalDetection&SceneChange");
		typeTitles.add(getString(R.string.push_type_scenechange));
		buildPushTypes(ivsItems, typeTitles, typeValues);
	}

	/**
	 * Six thermal sub-types, each holding one entry per channel through buildPushTypes.
	 */
	private void initThermalTypes() {
		thermalItems = new ArrayList<PushTypeItem>();
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<String> typeTitles = new ArrayList<String>();
		types.add("HeatImagingTemper");
		typeTitles.add(getString(R.string.push_type_temperature));
		types.add("BetweenRulesTemperDiffAlarm");
		typeTitles.add(getString(R.string.push_type_difference_in_temperature));
		types.add("FireWarning");
		typeTitles.add(getString(R.string.push_type_firewaring));
		types.add("HotSpotWarning");
		typeTitles.add(getString(R.string.push_type_hotspot_warning));
		types.add("ColdSpotWarning");
		typeTitles.add(getString(R.string.push_type_coldspot_warning));
		types.add("FaceOverHeating");
		typeTitles.add(getString(R.string.push_type_fever_warning));
		buildPushTypes(thermalItems, typeTitles, types);
	}

	/**
	 * Builds the rows in a fixed order, each gated by the same condition that built its child
	 * list. The sensor row (id 14) is added last when present, because onSelectionResult reads the
	 * last row. Flat rows carry an event type; sub-type rows leave it unset and rely on their
	 * children's event types.
	 */
	private void buildPushTypeList() {
		pushTypes = new ArrayList<PushTypeItem>();
		PushTypeItem item;
		
		if (ivsFeatures.contains("IVS")) {
		    item = new PushTypeItem();
		    item.setName(getResources().getString(R.string.push_type_intelligent));
            item.setId(10);
            item.setChildren(ivsItems);
            pushTypes.add(item);
		}

		if (ivsFeatures.contains("ThermalImage")) {
			item = new PushTypeItem();
			item.setName(this.getResources().getString(R.string.push_type_thermal_imaging));
			item.setId(11);
			item.setChildren(thermalItems);
			pushTypes.add(item);
		}

	    // The motion row has no feature check, because initMotionTypes runs for every device.
	    item = new PushTypeItem();
		item.setName(pushTypeNames[0]);
		item.setId(0);
		item.setChildren(motionItems);
		pushTypes.add(item);
		
		if (ivsFeatures.contains("CamMasking")) {
			item = new PushTypeItem();
			item.setName(pushTypeNames[1]);
			item.setEventType("VideoBlind");
			item.setId(1);
			item.setChildren(videoBlindItems);
			pushTypes.add(item);
		}
		
		// Defocus
        if (ivsFeatures.contains("Defocus")) {
			item = new PushTypeItem();
			item.setName(pushTypeNames[8]);
			item.setEventType("VideoUnFocus");
			item.setId(8);
			item.setChildren(videoUnFocusItems);
			pushTypes.add(item);
        }
		
		if (ivsFeatures.contains("FaceDetect")) {
			item = new PushTypeItem();
			item.setName(this.getResources().getString(R.string.push_type_face_alarm));
			item.setId(2);
			item.setChildren(faceDetectionItems);
			pushTypes.add(item);
		}
		
		// audio Detection
        if (ivsFeatures.contains("AudioDetect")) {
			item = new PushTypeItem();
			item.setName(pushTypeNames[9]);
			item.setEventType("AudioAnomaly");
			item.setId(9);
			item.setChildren(audioAnomalyItems);
			pushTypes.add(item);
        }
		
		if (alarmInCount > 0) {
			item = new PushTypeItem();
			item.setName(pushTypeNames[3]);
			item.setEventType("AlarmLocal");
			item.setId(3);
			item.setChildren(localAlarmItems);
			pushTypes.add(item);
		}
		
		if (noAnswerEnabled) {
			item = new PushTypeItem();
			item.setName(pushTypeNames[4]);
			item.setEventType("NoAnswerCall");
			item.setId(4);
			item.setChildren(noAnswerCallItems);
			pushTypes.add(item);
		}
		
		if (ivsFeatures.contains("HddAlarm")) {
			item = new PushTypeItem();
			item.setName(this.getResources().getString(R.string.push_type_disk_alarm));
			item.setEventType("HDD Alarm");
			item.setId(5);
			item.setChildren(storageItems);
			pushTypes.add(item);
		}
		
        // voltage test
		if (ivsFeatures.contains("VoltageTest")) {
			item = new PushTypeItem();
			item.setName(getString(R.string.push_type_voltage_detection));
			item.setId(12);
			item.setChildren(voltageItems);
			pushTypes.add(item);
        }
        
        // NetworkAlarm
		if (ivsFeatures.contains("NetworkAlarm")) {
			item = new PushTypeItem();
			item.setName(getString(R.string.push_type_net_alarm_kind));
			item.setId(13);
			item.setChildren(networkAlarmItems);
			pushTypes.add(item);
        }

        // SensorAlarm
		if (ivsFeatures.contains("SensorAlarm")) {
			item = new PushTypeItem();
			item.setName(getString(R.string.push_type_sensor_alarm_kind));
			item.setId(14);
			item.setChildren(sensorAlarmItems);
			pushTypes.add(item);
		}
	}

	/**
	 * Marks entries that match stored rules and sets the display type from the first stored rule.
	 * Runs after buildPushTypeList, on the UI thread.
	 */
	private void loadSavedRules() {
		savedPushRules = new ArrayList<PushRule>();
		savedPushRules = PushRegistry.getInstance().getPushRules(deviceId);
		for (int i = 0; i < pushTypes.size(); i++) {
			PushTypeItem pushItem = pushTypes.get(i);
			switch (pushItem.getId()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
				applySavedSelections(pushItem);
				break;
			// Storage entries all share one channel, so they are matched by event name position
			// alone, without comparing channel ids.
			case 5:
				for (PushRule rule : savedPushRules) {
					for (int j = 0; j < storageEventNames.length; j++) {
						if (rule.getEventType().equals(storageEventNames[j])) {
							storageItems.get(j).setSelected(true);
						}
					}
				}
				break;
			default:
				applySavedSelections(pushItem);
				break;
			}
		}
		
		// With no saved rules the first display type is used. Otherwise a saved push type of 1
		// gives position 2 and 0 gives position 1.
		if (savedPushRules.size() == 0) {
			pushTypeIndex = 0;
		} else {
			pushTypeIndex = optionToTypeIndex(savedPushRules.get(0).getPushType());
		}
	}

    // Marks the channels that already have saved push rules as selected
    private void applySavedSelections(PushTypeItem typeItem) {
        // Sub-type rows match rules by channel id plus the child's event type. The local alarm row
        // reads preferences, and flat rows match by channel id plus the row's event type.
        String eventName = typeItem.getEventType();
        if (typeItem.hasSubTypes()) {
            for (PushTypeItem child : typeItem.getChildren()) {
                for (int index = 0; index < channels.size(); index++) {
                    Channel channel = channels.get(index);
                    for (PushRule rule : savedPushRules) {
                        if ((channel.getId() == rule.getChannelId()) && rule.getEventType().equals(child.getEventType())) {
                            PushTypeItem childOfChild = child.findChildById(channel.getId());
                            if (childOfChild != null) {
                                childOfChild.setSelected(true);
                            }
                        }
                    }
                }
            }
        } else if ("AlarmLocal".equals(typeItem.getEventType())) {
            for (int index = 0; index < alarmInCount; index++) {
                // Stored entries are strings holding input indexes; each is parsed back and
                // matched against an entry's index, not its id.
                HashSet<String> selectedAlarmChannels = AlarmChannelPrefs.getLocalAlarmChannels(this, device.getDeviceName());
                if (selectedAlarmChannels.size() > 0) {
                    for (String alarmChIdString : selectedAlarmChannels) {
                        PushTypeItem typeItemAlarm = typeItem.findChildByIndex(Integer.valueOf(alarmChIdString).intValue());
                        if (typeItemAlarm != null) {
                            typeItemAlarm.setSelected(true);
                        }
                    }
                }
            }
        } else {
            for (int index = 0; index < channels.size(); index++) {
                Channel channel = channels.get(index);
                for (PushRule rule : savedPushRules) {
                    if ((channel.getId() == rule.getChannelId()) && rule.getEventType().equals(eventName)) {
                        PushTypeItem typeItemAlarm = typeItem.findChildById(channel.getId());
                        if (typeItemAlarm != null) {
                            typeItemAlarm.setSelected(true);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Opens PushSelectActivity under request 148. The alarm box lists are null until
	 * onSelectionResult has filled them.
	 */
	private void openSelectActivity(ArrayList<PushTypeItem> buffer, String title, int eventId) {
		Bundle bundle = createSelectBundle(buffer, title, eventId);
		bundle.putIntegerArrayList("AlarmBoxChannels", alarmBoxChannels);
		bundle.putIntegerArrayList("AlarmBoxChannelCount", alarmBoxChannelCounts);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, PushSelectActivity.class);
		startActivityForResult(intent, 148);
	}

	/**
	 * selectedIds are positions in pushItems. All entries are cleared first, so the result
	 * replaces the old selection. An empty list (a row without entries) is left as it is.
	 */
	private void applySelectedIds(ArrayList<PushTypeItem> pushItems, ArrayList<Integer> selectedIds) {
		for (PushTypeItem pushItem : pushItems) {
			pushItem.setSelected(false);
		}
		for (Integer selectId : selectedIds) {
			// Each returned value is used as a position in pushItems, so a value beyond the list
			// size throws.
			pushItems.get(selectId.intValue()).setSelected(true);
		}
		// Local alarm choices are kept in preferences, because applySavedSelections restores them
		// from there instead of from PushRegistry.
		if (!pushItems.isEmpty() && "AlarmLocal".equals(pushItems.get(0).getEventType())) {
			AlarmChannelPrefs.saveLocalAlarmChannels(this, device.getDeviceName(), selectedIds);
		}
		pushTypeAdapter.notifyDataSetChanged();
	}

	// Builds one item per event type, each holding an entry per channel (or per alarm input for "AlarmNet")
	private void buildPushTypes(ArrayList<PushTypeItem> pushItems, ArrayList<String> typeTitles,
			ArrayList<String> types) {
		// Titles and types are parallel lists; the loop count comes from the titles list.
		int pushTypesCount = typeTitles.size();
		for (int pushTypeIndex = 0; pushTypeIndex < pushTypesCount; pushTypeIndex++) {
			PushTypeItem pushItem = new PushTypeItem();
			pushItem.setName(typeTitles.get(pushTypeIndex));
			pushItem.setEventType(types.get(pushTypeIndex));
			
			ArrayList<PushTypeItem> typeItems = new ArrayList<PushTypeItem>();
			// "AlarmNet" entries follow alarm inputs rather than channels: index is the input
			// number from 0, and inputs past the channel count reuse the last channel's id.
			if (types.get(pushTypeIndex).equals("AlarmNet")) {
				for (int index = 0; index < alarmInCount; index++) {
					Channel alarmChannel;
					if (index >= channels.size()) {
						alarmChannel = channels.get(channels.size() - 1);
					} else {
						alarmChannel = channels.get(index);
					}
					String channelName = getString(R.string.remote_alarm_in) + " " + String.format(Locale.US, "%02d", Integer.valueOf(index + 1));
					PushTypeItem alarmItem = new PushTypeItem(alarmChannel.getId(), channelName, "AlarmNet", index);
					typeItems.add(alarmItem);
				}
			} else {
				for (int index = 0; index < channels.size(); index++) {
					Channel channel = channels.get(index);
					// Other sub-types get one entry per channel, indexed by channel number.
					PushTypeItem channelItem = new PushTypeItem(channel.getId(), channel.getName(), types.get(pushTypeIndex), channel.getNum());
					typeItems.add(channelItem);
				}
			}
			pushItem.setChildren(typeItems);
			pushItems.add(pushItem);
		}
	}

	/**
	 * Opens CommonSpinnerActivity under request 118; onActivityResult routes the reply through
	 * selectionTracker.
	 */
	private void openSpinnerActivity(ArrayList<SpinnerOption> buffer, boolean isMutSelect, String title, int eventId) {
		Bundle bundle = createSpinnerBundle(buffer, title, isMutSelect, eventId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	}
	
	/**
	 * Maps a stored push type back to a display position: 0 gives 1, 1 gives 2, and anything else
	 * gives 0.
	 */
	private int optionToTypeIndex(int option) {
		int typeIndex = 0;
		switch (option) {
		case 0: 
			typeIndex = 1;
			break;
		case 1: 
			typeIndex = 2;
			break;
		}
		return typeIndex;
	}

	/**
	 * Puts the child list under "data"; PushSelectActivity returns the edited list under the same
	 * key.
	 */
	private Bundle createSelectBundle(ArrayList<PushTypeItem> buffer, String title, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", buffer);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	/**
	 * Puts the preview string before the resource names. Option ids are numbered from 1, while the
	 * spinner result is read as a position from 0. With 2 resource names there are 3 options, with
	 * ids 1 to 3 and positions 0 to 2.
	 */
	private void initDisplayTypes() {
		String[] pushDisplayNames = getResources().getStringArray(R.array.push_display_type);
		displayTypeNames = new String[pushDisplayNames.length + 1];
		pushTypeOptions = new ArrayList<SpinnerOption>();
		displayTypeNames[0] = getString(R.string.fun_preview);
		for (int index = 0; index < pushDisplayNames.length; index++) {
			displayTypeNames[index + 1] = pushDisplayNames[index];
		}
		for (int index = 0; index < displayTypeNames.length; index++) {
			SpinnerOption option = new SpinnerOption(displayTypeNames[index], index + 1);
			pushTypeOptions.add(option);
		}
	}

	/**
	 * Shows one list row per pushTypes entry, with the row name and the names of its selected
	 * children.
	 */
	private class PushTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PushTypeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public PushTypeItem getItemAt(int index) {
			return pushTypes.get(index);
		}

		@Override
		public int getCount() {
			// pushTypes may be empty before channels load; the null check guards an unset list.
			return pushTypes == null ? 0 : pushTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PushTypeItem pushTypeItem;
			ViewHolder pushTypeHolder;
			
			// Views are looked up once and kept in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.device_item, null);
				pushTypeHolder = new ViewHolder();
				pushTypeHolder.imageIcon = ((ImageView) convertView.findViewById(R.id.device_icon));
				pushTypeHolder.descText = ((TextView) convertView.findViewById(R.id.device_item_desc));
				pushTypeHolder.stateText = ((TextView) convertView.findViewById(R.id.device_state));
				pushTypeHolder.arrowIcon = ((ImageView) convertView.findViewById(R.id.device_arrow));
				pushTypeHolder.divider = convertView.findViewById(R.id.line);
				convertView.setTag(pushTypeHolder);
			} else {
				pushTypeHolder = (ViewHolder) convertView.getTag();
			}
			
			pushTypeItem = pushTypes.get(position);
			// Hides the divider under the last row only.
			if (position == getCount() - 1) {
				pushTypeHolder.divider.setVisibility(View.GONE);
			} else {
				pushTypeHolder.divider.setVisibility(View.VISIBLE);
			}
			
			pushTypeHolder.imageIcon.setVisibility(View.GONE);
			pushTypeHolder.stateText.setVisibility(View.VISIBLE);
			// Cleared first, because a recycled view may still show the previous row's selections.
			pushTypeHolder.stateText.setText("");
			pushTypeHolder.arrowIcon.setVisibility(View.VISIBLE);
			pushTypeHolder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
			pushTypeHolder.descText.setText(pushTypeItem.getName());
			ArrayList<String> selectedItems = new ArrayList<String>();
			for (PushTypeItem childItem : pushTypes.get(position).getChildren()) {
				if (childItem.isSelected()) {
					selectedItems.add(childItem.getName());
				}
			}
			
			if (selectedItems.size() > 0) {
				// Joins names with two spaces and no trailing separator: "A", "B" gives "A  B".
				StringBuffer infoBuffer = new StringBuffer();
				int index = 0;
				for (; index < selectedItems.size(); index++) {
					infoBuffer.append(selectedItems.get(index));
					if (index == selectedItems.size() - 1) {
						break;
					}
					infoBuffer.append("  ");
				}
				pushTypeHolder.stateText.setText(infoBuffer.toString());
			}
			return convertView;
		}

		/**
		 * Holds the views of one row layout for reuse.
		 */
		class ViewHolder {
			ImageView imageIcon;
			TextView descText;
			TextView stateText;
			ImageView arrowIcon;
			View divider;
		}
	}

	/**
	 * Deselects and then empties every row's child list; the rows stay, but they show nothing
	 * until loadDeviceChannels rebuilds the lists.
	 */
	private void clearSelections() {
		for (PushTypeItem pushItem : pushTypes) {
			for (PushTypeItem supItem : pushItem.getChildren()) {
				supItem.setSelected(false);
			}
			pushItem.getChildren().clear();
		}
	}

	/**
	 * Logs in with the cloud login id and account password for cloud devices, and with the device
	 * itself otherwise. A handle of 0 means failure; the error dialog is posted to the UI thread
	 * and callers only need to check the handle.
	 */
	private LoginHandle loginDevice() {
		LoginHandle loginhandle;
		LogHelper.d("blue", "Push Device Name:" + device.getDeviceName(), null);
		if (device.getId() >= 1000000) {
			loginhandle = DeviceSessionManager.getInstance().loginCloud(this.device.getCloudLoginId(), AccountManager.getInstance().getPassword());
			if (loginhandle.handle == 0L) {
				final LoginHandle failedHandle = loginhandle;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PushConfigActivity.this.showErrorDialog(ErrorMessages.getMessage(failedHandle.errorCode, PushConfigActivity.this));
					}
				});
			}
		} else {
			loginhandle = DeviceSessionManager.getInstance().login(device);
			if (loginhandle.handle == 0L) {
				final LoginHandle failedHandle = loginhandle;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PushConfigActivity.this.showErrorDialog(ErrorMessages.getMessage(failedHandle.errorCode, PushConfigActivity.this));
					}
				});
			}
		}
		return loginhandle;
	}
	
	/**
	 * Builds the map sent to subscribe: event type to the list of channel or input indexes. Empty
	 * lists are left out, so nothing selected gives an empty map, and a later row with the same
	 * event type replaces an earlier one.
	 */
	private HashMap<String, ArrayList<Integer>> collectSelectedRules() {
		HashMap<String, ArrayList<Integer>> selectPushRules = new HashMap<String, ArrayList<Integer>>();
		for (PushTypeItem pushItem : pushTypes) {
			ArrayList<PushTypeItem> subPushItems = pushItem.getChildren();
			if (pushItem.getId() == 5) {
				for (PushTypeItem subPushItem : subPushItems) {
					if (subPushItem.isSelected()) {
						// Storage events carry no channel list; the presence of the key alone
						// subscribes the event.
						selectPushRules.put(subPushItem.getEventType(), null);
					}
				}
			} else {
				if (pushItem.hasSubTypes()) {
					for (PushTypeItem subPushItem : subPushItems) {
						ArrayList<Integer> selectedChannels = new ArrayList<Integer>();
						ArrayList<PushTypeItem> subTypeItems = subPushItem.getChildren();
						// Each selected alarm box index i expands to channels i*c up to i*c+c-1,
						// where c is the cached count at position i. With i = 1 and c = 8 that
						// gives 8 to 15.
						if (subPushItem.getEventType().equals("AlarmBoxAlarm")) {
							for (PushTypeItem subTyperItem : subTypeItems) {
								if (subTyperItem.isSelected()) {
									if (alarmBoxChannelCountCache == null) {
										alarmBoxChannelCountCache = AlarmChannelPrefs.getAlarmBoxChannelCounts(device.getDeviceName(), this);
									}
									if (alarmBoxChannelCountCache != null) {
										for (int index = subTyperItem.getIndex() * alarmBoxChannelCountCache
												.get(subTyperItem.getIndex()).intValue(); index < (subTyperItem.getIndex() + 1)
												* alarmBoxChannelCountCache.get(subTyperItem.getIndex()).intValue(); index++) {
											selectedChannels.add(Integer.valueOf(index));
										}
									}
								}
							}
							if (selectedChannels.size() > 0) {
								selectPushRules.put(subPushItem.getEventType(), selectedChannels);
							}
						} else {
							for (PushTypeItem subTyperItem : subTypeItems) {
								if (subTyperItem.isSelected()) {
									selectedChannels.add(Integer.valueOf(subTyperItem.getIndex()));
								}
							}
							if (selectedChannels.size() > 0) {
								selectPushRules.put(subPushItem.getEventType(), selectedChannels);
							}
						}
					}
				} else {
					ArrayList<Integer> selectedChannelIds = new ArrayList<Integer>();
					for (PushTypeItem childItem : subPushItems) {
						if (childItem.isSelected()) {
							selectedChannelIds.add(Integer.valueOf(childItem.getIndex()));
						}
					}
					if (selectedChannelIds.size() > 0) {
						// Flat rows are keyed by the row's event type, since their entries hold
						// channels directly.
						selectPushRules.put(pushItem.getEventType(), selectedChannelIds);
					}
				}
			}
		}
		return selectPushRules;
	}

	/**
	 * Callback from ChannelLoadTask started by the sensor row; it reads the last row, which
	 * buildPushTypeList puts last. On a non-zero result, or when no alarm box reported channels,
	 * the "AlarmBoxAlarm" sub-type is removed before the select screen opens.
	 */
	@Override
	public void onSelectionResult(int result, SparseArray<Integer> channelCounts)
	  {
	    dismissProgressDialog();
	    PushTypeItem lastItem = pushTypes.get(pushTypes.size() - 1);
	    if (result != 0) {
	      if (lastItem.getId() == 14)
	      {
	        int alarmBoxPosition = -1;
	        // Leaves alarmBoxPosition at the last matching child, or -1 when none matches, so at
	        // most one child is removed.
	        for (int j = 0;; j++)
	        {
	          if (j >= lastItem.getChildren().size()) {
	            break;
	          }
	          if ("AlarmBoxAlarm".equals(lastItem.getChildren().get(j).getEventType())) {
	            alarmBoxPosition = j;
	          }
	        }
	        if (alarmBoxPosition != -1) {
	        	lastItem.getChildren().remove(alarmBoxPosition);
	        }
	      }
	      openSelectActivity(lastItem.getChildren(), lastItem.getName(), 0);
	    } else {
	      alarmBoxChannels = new ArrayList<Integer>();
	      alarmBoxChannelCounts = new ArrayList<Integer>();
	      // Keys and values are copied at the same positions, keeping the two lists parallel for
	      // PushSelectActivity.
	      for (int k = 0; k < channelCounts.size(); k++)
	      {
	        alarmBoxChannels.add(Integer.valueOf(channelCounts.keyAt(k)));
	        alarmBoxChannelCounts.add(channelCounts.valueAt(k));
	      }
	      if (alarmBoxChannels.size() == 0) {
	        if (lastItem.getId() == 14)
	        {
	          int alarmBoxPosition = -1;
	          for (int n = 0;; n++)
	          {
	            if (n >= lastItem.getChildren().size()) {
	              break;
	            }
	            if ("AlarmBoxAlarm".equals(lastItem.getChildren().get(n).getEventType())) {
	              alarmBoxPosition = n;
	            }
	          }
	          if (alarmBoxPosition != -1) {
	        	  lastItem.getChildren().remove(alarmBoxPosition);
	          }
	        }
	      } else {
	        // Saved counts are what collectSelectedRules later reads to expand alarm box channel
	        // ranges.
	        AlarmChannelPrefs.saveAlarmBoxChannelCounts(device.getDeviceName(), this, alarmBoxChannelCounts);
	      }
	      openSelectActivity(lastItem.getChildren(), lastItem.getName(), 0);
	    }
	  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the rows if they are empty, because the code below indexes pushTypes by
		// position.
		if ((pushTypes == null) || (pushTypes.size() == 0)) {
			buildPushTypeList();
		}
		// Request 118 comes from CommonSpinnerActivity and 148 from
		// PushSelectActivity.
		if ((requestCode == 118) && (resultCode == RESULT_OK)) {
			ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
			// If any entry selected before is missing from the new selection, a prompt is shown.
			// With old [0, 2] and new [0] the loop finds 2 missing; with old [0] and new [] the
			// else branch prompts.
			if ("FaceDetection".equals(pushTypes.get(selectionTracker.getPosition()).getEventType())) {
				ArrayList<PushTypeItem> pushTypeItems = pushTypes.get(selectionTracker.getPosition()).getChildren();
				ArrayList<Integer> oldSelectedIds = new ArrayList<Integer>();
				for (int index = 0; index < pushTypeItems.size(); index++) {
					if (pushTypeItems.get(index).isSelected()) {
						oldSelectedIds.add(Integer.valueOf(index));
					}
				}
				if ((oldSelectedIds.size() <= 0) || (selectedIds.size() != 0)) {
					for (int oldIndex = 0; oldIndex < oldSelectedIds.size(); oldIndex++) {
						if (!selectedIds.contains(oldSelectedIds.get(oldIndex))) {
							showPromptDialog(
									R.string.push_cancel_face_fever_prompt,
									R.string.common_confirm);
							break;
						}
					}
				} else {
					showPromptDialog(
							R.string.push_cancel_face_fever_prompt,
							R.string.common_confirm);
				}
			}
			switch (selectionTracker.getType()) {
			case 0:
				// The spinner is single-select here, so the first returned value is the chosen
				// display position.
				int pushResultIndex = selectedIds.get(0).intValue();
				for (SpinnerOption spinnerOption : pushTypeOptions) {
					spinnerOption.selected = false;
				}
				pushTypeOptions.get(pushResultIndex).selected = true;
				pushTypeText.setText(displayTypeNames[pushResultIndex]);
				pushTypeIndex = pushResultIndex;
				break;
			case 1:
				applySelectedIds(pushTypes.get(selectionTracker.getPosition()).getChildren(), selectedIds);
				break;
			}
			
		} else if ((requestCode == 148) && (resultCode == RESULT_OK)) {
			// The returned list replaces the row's children, so selections made in
			// PushSelectActivity come back as the objects themselves.
			ArrayList<PushTypeItem> selectedItems = (ArrayList) data.getSerializableExtra("data");
			pushTypes.get(selectionTracker.getPosition()).setChildren(selectedItems);
		}
	}

	/**
	 * initFromIntent must come before initViews, because the views read device and the
	 * display-type options.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_config_layout);

		initFromIntent();
		View rootView = AppUtils.getContentView(this);
		initViews(rootView);
	}
	
	/**
	 * Waits for a running save so its result and registry updates finish before the progress
	 * dialog is closed.
	 */
	@Override
	protected void onDestroy() {
		if(saveThread != null && saveThread.isAlive()){
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		dismissProgressDialog();
		super.onDestroy();
	}
}
