/*
 * Shows the account's devices, each with its channel list, as an expandable list from which the
 * user picks a channel to buy cloud storage for. onCreate builds the full group list from the
 * local device and channel stores before onCreateView wires up the views, because the adapter and
 * the empty-state check both read that list. A search box swaps the adapter to a case-insensitive
 * name filter of the full list, and cancelling, clearing the text or picking a channel puts the
 * full list back. The list view's height is set by hand on each expand and collapse so that it
 * matches its visible rows. The title back button and the hardware back key share one navigation
 * step that depends on the host activity type.
 */
package com.mm.android.direct.cloud.storage;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.account.AccountManager;
import com.mm.android.direct.cloud.navigation.CloudPageLauncher;
import com.mm.android.direct.cloud.storage.adapter.DeviceExpandableAdapter;
import com.mm.android.direct.cloud.storage.bean.DeviceChannelGroup;
import com.mm.android.direct.cloud.storage.ui.MyExpandableListView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.List;

public class CloudStorageCreateListFragment extends BaseFragment implements CCTVMainActivity.KeyDownHandler
{
    /**
     * Full, unfiltered group list, built once in loadDevices; the adapter is pointed at filtered
     * copies during search and handed this list again whenever the search is reset.
     */
    private List<DeviceChannelGroup>  deviceItems;
    
    /**
     * Raw store result; entries whose platform value is 1 or less stay here but never become
     * groups.
     */
    private List<DeviceEntity>        devices;
    
    private MyExpandableListView      deviceListView;
    
    private DeviceExpandableAdapter   adapter;
    
    private View                      noDeviceLayout;
    
    private EditText                  searchEdit;
    
    private RelativeLayout            searchNormalLayout;
    
    private RelativeLayout            searchLayout;
    
    private LinearLayout              searchCancelLayout;
    
    private View                      alarmSearchLayout;
    
    private TextView 					tipsText;
	
	/**
	 * Read from the "module" argument; only the value "door" changes which devices are loaded, and
	 * it stays null when there are no arguments.
	 */
	private String module;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Clears the keep-screen-on window flag directly as well, guarded because the fragment may
        // not be attached to an activity yet.
        super.setKeepScreenOn(false);
        if(getActivity() != null)
        {
        	getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Must run here, before onCreateView, since initDeviceList hands deviceItems to the
        // adapter and updateEmptyState reads its size.
        loadDevices();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.create_cloud_storage_layout, container, false);
        
        initViews(contentView);
        
        return contentView;
    }

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the text fires onTextChanged with an empty string, which points the adapter
		// back at the full list before the fragment is shown again.
		searchEdit.setText("");
	}

	private void loadDevices()
    {
		if (getArguments() != null) {
			this.module = getArguments().getString("module");
		}
    	// The device store and, below, the channel store are both opened with the same username,
    	// so groups and channels come from one account.
    	DeviceDao deviceDao = new DeviceDao(getContext(), AccountManager.getInstance().getUsername(3));
    	if ("door".equals(this.module)) {
			devices = deviceDao.getDoorDeviceList();
		} else {
			devices = deviceDao.getDeviceList();
		}
    	
        deviceItems = new ArrayList<DeviceChannelGroup>();
        for (int i = 0; i < devices.size(); i++)
        {
          
            // Only devices with a platform value above 1 are listed, so a device with platform 1
            // is skipped and one with 2 is kept.
            if (devices.get(i).getDevPlatform() > 1)
            {
                DeviceChannelGroup deviceChannelGroup = new DeviceChannelGroup();
                deviceChannelGroup.setDevice(devices.get(i));
                // Channels are looked up per device by its serial number; the expand and collapse
                // listeners check this list for null before resizing.
                deviceChannelGroup.setChannelList(
                    ChannelDao.getInstance(getActivity(), AccountManager.getInstance().getUsername(3))
                    .getChannelListBySN(devices.get(i).getSN()));
                // Duplicates are dropped only as far as DeviceChannelGroup's own equality detects
                // them.
                if (!deviceItems.contains(deviceChannelGroup))
                {
                    deviceItems.add(deviceChannelGroup);
                }
            }
        }
    }
    
    /**
     * No messages are handled by this fragment.
     */
    @Override
    public void onMessage(Message msg)
    {
        
    }
    
    private void initViews(View root)
    {
        // Order matters: initSearch sets alarmSearchLayout and initDeviceList sets tipsText and
        // the adapter, and updateEmptyState uses all of them, so it runs last.
        initTitleBar(root);
        initSearch(root);
        initDeviceList(root);
        updateEmptyState(root);
    }
    
    private void initTitleBar(View rootView)
    {
        ImageView titleLeft = (ImageView)rootView.findViewById(R.id.title_left_image);
        titleLeft.setBackgroundResource(R.drawable.title_btn_back);
        titleLeft.setVisibility(View.VISIBLE);
        // Same navigation as the back key in handleKeyDown; a host that is neither activity type
        // does nothing on click.
        titleLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (getActivity() instanceof CCTVMainActivity) {
            		((CCTVMainActivity)getActivity()).openCloudStorage();
            	} else if (getActivity() instanceof DoorActivity) {
                			((DoorActivity) getActivity()).navigateBack();
                }
            }
        });
        
        TextView title = (TextView)rootView.findViewById(R.id.title_center);
        title.setText(R.string.create_cloud_storage);
        
        ImageView titleRight = (ImageView)rootView.findViewById(R.id.title_right_image);
        // INVISIBLE rather than GONE keeps the right image's slot in the title bar layout.
        titleRight.setVisibility(View.INVISIBLE);
    }
    
    private void initSearch(View rootView)
    {
        alarmSearchLayout = rootView.findViewById(R.id.alarm_device_search_layout);
        searchNormalLayout = (RelativeLayout)rootView.findViewById(R.id.device_search_normal);
        // Switches the bar into edit mode; the fields it uses are assigned further down, which is
        // fine because the listener runs only after a click.
        searchNormalLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchLayout.setVisibility(View.VISIBLE);
                searchNormalLayout.setVisibility(View.GONE);
                searchCancelLayout.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                showInputMethod();
            }
        });
        searchLayout = (RelativeLayout)rootView.findViewById(R.id.device_search_search);
        searchCancelLayout = (LinearLayout)rootView.findViewById(R.id.device_search_cancel);
        // Returns the bar to its normal state; setting empty text already restores the list
        // through onTextChanged, and the adapter is reset here again explicitly.
        searchCancelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchLayout.setVisibility(View.GONE);
                searchNormalLayout.setVisibility(View.VISIBLE);
                searchCancelLayout.setVisibility(View.GONE);
                searchEdit.setText("");
                hideInputMethod();
                
                adapter.setDeviceItems(deviceItems);
                adapter.notifyDataSetChanged();
            }
        });
        
        searchEdit = (EditText)rootView.findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any non-empty text filters the list; empty text shows the full list again.
                if (s.toString() != "" && !s.toString().equals(""))
                {
                    filterDevices(s.toString());
                }
                else
                {
                    adapter.setDeviceItems(deviceItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    private void initDeviceList(View root)
    {
    	tipsText = (TextView) root.findViewById(R.id.cloud_tips);
        deviceListView = (MyExpandableListView)root.findViewById(R.id.cloud_storage_elv);
        
        // The adapter starts on the full list; later calls to setDeviceItems swap it for filtered
        // or full lists.
        adapter = new DeviceExpandableAdapter(getActivity(), deviceItems);
        deviceListView.setAdapter(adapter);
        deviceListView.setGroupIndicator(null);
        
        deviceListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // The group comes from the adapter's current list, not deviceItems, so positions
                // match what is shown; with one match left after filtering, group position 0 is
                // that match.
                DeviceChannelGroup group = (DeviceChannelGroup) adapter.getDeviceItems().get(groupPosition);
                String devSN = group.device.getSN();
                
                // The purchase page gets the picked channel's number and its device's serial
                // number.
                CloudPageLauncher.openPurchasePage(getActivity(), group.getChannelList().get(childPosition).getNum(), devSN);
                
                searchLayout.setVisibility(View.GONE);
                searchNormalLayout.setVisibility(View.VISIBLE);
                searchCancelLayout.setVisibility(View.GONE);
                searchEdit.setText("");
                hideInputMethod();
                
                // After a pick the search is fully reset: full list back in the adapter, then
                // collapseGroup is called for every group index, which also runs the collapse
                // listener.
                adapter.setDeviceItems(deviceItems);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getDeviceItems().size(); i++)
                {
                    deviceListView.collapseGroup(i);
                }
                // Returning false leaves the click reported as not consumed.
                return false;
            }
        });
        
        deviceListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Grows the list by the expanded group's children, then recomputes the full height
                // from the rows now visible.
                if (((DeviceChannelGroup) adapter.getDeviceItems().get(groupPosition)).getChannelList() != null)
                {
                    expandGroupHeight(deviceListView, groupPosition);
                    fitListViewHeight(deviceListView);
                }
            }
        });
        
        deviceListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                if (((DeviceChannelGroup) adapter.getDeviceItems().get(groupPosition)).getChannelList() != null)
                {
                    collapseGroupHeight(deviceListView, groupPosition);
                    fitListViewHeight(deviceListView);
                }
            }
        });
    }
    
    // Shrinks the list by the measured height of the group's children.
    public static void collapseGroupHeight(ExpandableListView listView, int groupId)
    {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter != null)
        {
            // Only the first child is inflated and measured, and every child is counted at that
            // height: three children of 60 px shrink the list by 180 px.
            View listItem = adapter.getChildView(groupId, 0, true, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so the view reports its natural
            // size.
            listItem.measure(0, 0);
            int height = listItem.getMeasuredHeight() * adapter.getChildrenCount(groupId);
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height -= height;
            listView.setLayoutParams(params);
        }
    }
    
    // Grows the list by the measured height of the group's children.
    public static void expandGroupHeight(ExpandableListView listView, int groupId)
    {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        
        if (adapter != null)
        {
            View listItem = adapter.getChildView(groupId, 0, true, null, listView);
            listItem.measure(0, 0);
            int height = 0;
            // Adds the first child's height once per child, the same as multiplying: four children
            // of 50 px add 200 px.
            for (int index = 0; index < adapter.getChildrenCount(groupId); index++)
            {
                height += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams childParams = listView.getLayoutParams();
            
            childParams.height += height;
            listView.setLayoutParams(childParams);
        }
    }
    
    /**
     * Sums the measured height of each row in the list's flat adapter, which for an expandable
     * list covers groups and expanded children, and adds one divider between each pair; three 80
     * px rows with a 2 px divider give 240 + 4 = 244 px.
     */
    public void fitListViewHeight(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++)
        {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        
        // Margins are reset to zero; the cast expects the list's layout params to be
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)params;
        mlp.setMargins(0, 0, 0, 0);
        
        listView.setLayoutParams(mlp);
    }
    
    private void updateEmptyState(View root)
    {
        noDeviceLayout = root.findViewById(R.id.cloud_no_device_layout);
        // An empty list shows the no-device layout and hides both the search bar and the tips
        // text.
        if (deviceItems.size() > 0)
        {
            noDeviceLayout.setVisibility(View.GONE);
            alarmSearchLayout.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
        }
        else
        {
            noDeviceLayout.setVisibility(View.VISIBLE);
            alarmSearchLayout.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
        }
    }
    
    private void filterDevices(String key)
    {
        List<DeviceChannelGroup> searchedDeviceItems = new ArrayList<DeviceChannelGroup>();
        for (int i = 0; i < deviceItems.size(); i++)
        {
            DeviceChannelGroup cloudDevice = deviceItems.get(i);
            // Matching is a case-insensitive substring test done by upper-casing both sides, so
            // the key "cam" matches "Front Camera".
            String deviceName = cloudDevice.device.getDeviceName().toUpperCase();
            
            if (deviceName.contains(key.toUpperCase()))
            {
                searchedDeviceItems.add(cloudDevice);
            }
        }
        // Guarded because the adapter exists only after initDeviceList; the filtered list replaces
        // the adapter's list but deviceItems is left unchanged.
        if (adapter != null)
        {
            adapter.setDeviceItems(searchedDeviceItems);
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key triggers navigation, and the method returns false for every key,
        // including back.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	if (getActivity() instanceof CCTVMainActivity) {
            		((CCTVMainActivity)getActivity()).openCloudStorage();
            	} else if (getActivity() instanceof DoorActivity) {
                			((DoorActivity) getActivity()).navigateBack();
                }
                break;
        }
        return false;
    }
}
