/*
 * Lists one channel's cloud recordings for a chosen day and opens the player for a tapped row.
 * Each query clears the list, then asks Easy4IpComponentApi for the span from local midnight to 24
 * hours later. It parses the reply's "Records" array into RecordInfo objects kept index-aligned
 * with the adapter's time-range rows. The day field holds the selected date, which only the date
 * picker changes, and each pick runs the query again. Back and play are routed according to the
 * host activity's type.
 */
package com.mm.android.direct.cloud.storage;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The cloud recordings of a channel ("DEVICE_SNCODE", "CHANNEL_INDEX") for a day, today at first;
 * the date opens a date picker. A tap on a recording plays it in PlaybackCloudFragment.
 */
public class CloudRecordQueryFragment extends BaseFragment {

    public static final String TAG = "tag_CloudRecordQueryFragment";

    /**
     * A row's position in the adapter is the index into this list, so both are filled together and
     * cleared together.
     */
    private final List<RecordInfo> records = new ArrayList<RecordInfo>();
    /**
     * Starts at the current moment, so the first query covers today. The time of day is ignored,
     * because query zeroes it on a clone.
     */
    private final Calendar day = Calendar.getInstance();
    private ArrayAdapter<String> adapter;
    private TextView dayText;
    private View emptyView;

    /**
     * channelNum must be a numeric string, because query parses it. A parent index of 1 marks the
     * cloud storage grid for the back button.
     */
    public static CloudRecordQueryFragment newInstance(String sn, String channelNum, int parent) {
        CloudRecordQueryFragment fragment = new CloudRecordQueryFragment();
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", sn);
        args.putString("CHANNEL_INDEX", channelNum);
        args.putInt("CLOUD_STORAGE_PARENT_INDEX", parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_record_query, container, false);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_record_title);
        view.findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to the section of the list's parent index (1 = the cloud storage grid)
                int parent = getArguments().getInt("CLOUD_STORAGE_PARENT_INDEX");
                // Parent index 1 returns through the host's own navigation when the host is one of
                // the two known activities. Any other case uses the system back.
                if (parent == 1 && getActivity() instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) getActivity()).openCloudStorage();
                } else if (parent == 1 && getActivity() instanceof DoorActivity) {
                    ((DoorActivity) getActivity()).navigateBack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        dayText = (TextView) view.findViewById(R.id.cloud_record_day);
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int date) {
                        // The picker's month is 0-based, like Calendar's, so it is passed on
                        // unchanged.
                        day.set(year, month, date);
                        query();
                    }
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        emptyView = view.findViewById(R.id.cloud_record_empty);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.main_menu_item);
        ListView list = (ListView) view.findViewById(R.id.cloud_record_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                play(records.get(position));
            }
        });
        // The first query runs only after the adapter, the date text and the empty view exist,
        // because query uses all three.
        query();
        return view;
    }

    /** Asks the cloud for the channel's recordings of the day. */
    private void query() {
        dayText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime()));
        // The work is done on a clone so the selected day stays as it is. For example, a picked
        // 14:30 becomes 00:00:00.000 on the clone.
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        String sn = getArguments().getString("DEVICE_SNCODE");
        // A CHANNEL_INDEX that is not numeric throws NumberFormatException here, before the list
        // is cleared.
        int channel = Integer.parseInt(getArguments().getString("CHANNEL_INDEX"));
        // Clearing happens before parsing, so an exception partway through the array leaves only
        // the rows parsed before it.
        records.clear();
        adapter.clear();
        try {
            JSONArray list = new JSONObject(Easy4IpComponentApi.instance().QueryCloudRecords(sn, channel,
                    from.getTimeInMillis(), from.getTimeInMillis() + 24L * 3600 * 1000)).getJSONArray("Records");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                RecordInfo record = new RecordInfo(sn, channel, o.getInt("EncryptMode"), o.getLong("StartTime"),
                        o.getLong("EndTime"));
                records.add(record);
                // Each row reads as its start and end times, for example "08:00:00 - 08:30:00".
                adapter.add(time.format(record.getStartTime()) + " - " + time.format(record.getEndTime()));
            }
        } catch (JSONException e) {
            // Any JSON problem, such as a missing "Records" key, a missing field or a reply that
            // is not JSON, ends the parse with this toast.
            showToast(R.string.cloud_storage_error);
        }
        // The empty view also shows after an error that left no rows.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Plays the recording over this list (back returns to it); the host sends the keys to the player. */
    private void play(RecordInfo record) {
        Fragment player = PlaybackCloudFragment.newInstance(record);
        // Replacing the fragment in its own container puts the player in the list's place. The
        // back stack entry makes back return to the list.
        int container = getId();
        getFragmentManager().beginTransaction().replace(container, player).addToBackStack(null)
                .commitAllowingStateLoss();
        // Only the three known host types are told about the new fragment; any other host is not
        // told.
        if (getActivity() instanceof CCTVMainActivity) {
            ((CCTVMainActivity) getActivity()).setCurrentFragment(player);
        } else if (getActivity() instanceof DoorActivity) {
            ((DoorActivity) getActivity()).setCurrentFragment(player);
        } else if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity) getActivity()).setCurrentFragment(player);
        }
    }
}
