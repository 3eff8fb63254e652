package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mm.android.direct.gdmssphone.stanley.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The device list of the playback screen: above the channels, the record type (all, alarm, motion)
 * and a day with a start and an end time. The result adds "playbackType" and the span as the Dates
 * "startTime" and "endTime" to the channel ("channelId") or to the up to four channels ("gIds").
 */
public class DeviceListPlaybackActivity extends DeviceListActivity {

    private static final int MAX_CHANNELS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View header = getLayoutInflater().inflate(R.layout.device_list_playback_header, null);
        ((ViewGroup) findViewById(R.id.device_list).getParent()).addView(header, 0);
        text(R.id.playback_day).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        text(R.id.playback_start).setText("00:00:00");
        text(R.id.playback_end).setText("23:59:59");
    }

    private EditText text(int id) {
        return (EditText) findViewById(id);
    }

    /** The typed time on the typed day, or null if either does not parse. */
    private Date time(int id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text(R.id.playback_day).getText() + " " + text(id).getText());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected void finishWith(int resultCode, Intent data) {
        Date start = time(R.id.playback_start);
        Date end = time(R.id.playback_end);
        ArrayList<Integer> ids = data.getIntegerArrayListExtra("gIds");
        if (start == null || end == null) {
            showToast(R.string.playback_time_invalid);
        } else if (!end.after(start)) {
            showToast(R.string.pb_starttime_endtime);
        } else if (ids != null && (ids.isEmpty() || ids.size() > MAX_CHANNELS)) {
            showToast(R.string.playback_max_channels);
        } else {
            int checked = ((RadioGroup) findViewById(R.id.playback_type)).getCheckedRadioButtonId();
            data.putExtra("playbackType", checked == R.id.playback_type_alarm ? 1 : checked == R.id.playback_type_motion ? 2 : 0);
            data.putExtra("startTime", start);
            data.putExtra("endTime", end);
            super.finishWith(resultCode, data);
        }
    }
}
