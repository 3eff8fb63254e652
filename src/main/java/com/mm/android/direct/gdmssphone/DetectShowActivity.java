/*
 * Edits one day of the weekly schedule at a time: onCreate copies the "time" list, builds six
 * section rows and fills them with showDay for day 0. Changing the spinner first runs storeDay,
 * which validates the shown rows and writes them back; only then does day move and showDay refill
 * the rows. A rejected store puts the spinner back on the old day. Save also runs storeDay first,
 * because edits to the shown day exist only in the views until it is stored.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the weekly arming schedule "time": 42 entries, day * 6 + section (day 0 = Sunday), each
 * "mask HH:MM:SS-HH:MM:SS". A day is picked, its six sections are switched on or off and given
 * begin and end times; Save returns the list in the same form and order.
 */
public class DetectShowActivity extends BaseActivity {

    /**
     * This is both the number of rows and the stride of the list: a section's entry sits at day *
     * SECTIONS + section, so day 1, section 2 is index 8.
     */
    private static final int SECTIONS = 6;
    /**
     * Groups 1 to 3 are the mask, the begin time and the end time, as read by showDay and
     * storeDay.
     */
    private static final Pattern ENTRY = Pattern.compile("(\\d+) (\\S+)-(\\S+)");
    /**
     * Each field needs exactly two digits, so "7:00:00" does not match and seconds returns -1 for
     * it.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");

    private ArrayList<String> times;
    /**
     * The index of the day the six rows show; it changes only after storeDay has accepted the
     * rows.
     */
    private int day = 0;
    private Spinner daySpinner;
    private final CheckBox[] enables = new CheckBox[SECTIONS];
    private final EditText[] begins = new EditText[SECTIONS];
    private final EditText[] ends = new EditText[SECTIONS];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect_show);
        // A copy, so edits go back only through the Save result.
        times = new ArrayList<String>(getIntent().getStringArrayListExtra("time"));
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_schedule);

        ViewGroup sections = (ViewGroup) findViewById(R.id.detect_sections);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < SECTIONS; i++) {
            View row = inflater.inflate(R.layout.detect_section_item, sections, false);
            enables[i] = (CheckBox) row.findViewById(R.id.section_enable);
            begins[i] = (EditText) row.findViewById(R.id.section_begin);
            ends[i] = (EditText) row.findViewById(R.id.section_end);
            sections.addView(row);
        }
        // Runs before the spinner is wired, so the spinner's first selection of position 0 equals
        // day and returns without storing.
        showDay();

        daySpinner = (Spinner) findViewById(R.id.detect_day);
        daySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.remote_week_days)));
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also stops the second callback caused by setSelection(day) below, so a
                // rejected store does not loop.
                if (position == day) {
                    return;
                }
                if (!storeDay()) {
                    // Keeps the spinner on the day whose invalid values are still shown.
                    daySpinner.setSelection(day);
                    return;
                }
                day = position;
                showDay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned while any shown section is invalid; the toast comes from
                // storeDay.
                if (storeDay()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("time", times));
                    close();
                }
            }
        });
    }

    private void showDay() {
        for (int i = 0; i < SECTIONS; i++) {
            Matcher entry = ENTRY.matcher(times.get(day * SECTIONS + i));
            entry.matches();
            enables[i].setChecked(Integer.parseInt(entry.group(1)) != 0);
            begins[i].setText(entry.group(2));
            ends[i].setText(entry.group(3));
        }
    }

    /**
     * Writes the shown day back into the list; false (and a message) when a time is not
     * HH:MM:SS within the day or a begin is after its end.
     */
    private boolean storeDay() {
        // All six sections are checked before any is written, so one bad section leaves the whole
        // day in the list unchanged.
        String[] entries = new String[SECTIONS];
        for (int i = 0; i < SECTIONS; i++) {
            String begin = begins[i].getText().toString().trim();
            String end = ends[i].getText().toString().trim();
            int from = seconds(begin);
            int to = seconds(end);
            // Equal begin and end times pass; only a begin after its end is refused.
            if (from < 0 || to < 0 || from > to) {
                showToast(R.string.remote_time_invalid);
                return false;
            }
            Matcher old = ENTRY.matcher(times.get(day * SECTIONS + i));
            // A section that stays on keeps its stored mask, so bits other than bit 0 survive an
            // edit; an unreadable old entry counts as 0.
            int mask = old.matches() ? Integer.parseInt(old.group(1)) : 0;
            if (!enables[i].isChecked()) {
                mask = 0;
            } else if (mask == 0) {
                // A section switched on gets the first record type (bit 0).
                mask = 1;
            }
            entries[i] = mask + " " + begin + "-" + end;
        }
        for (int i = 0; i < SECTIONS; i++) {
            times.set(day * SECTIONS + i, entries[i]);
        }
        return true;
    }

    /** Seconds of the day of "HH:MM:SS" (24:00:00 at most), or -1. */
    private static int seconds(String time) {
        Matcher m = TIME.matcher(time);
        if (!m.matches()) {
            return -1;
        }
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        int s = Integer.parseInt(m.group(3));
        // Example: "07:30:15" gives 7*3600 + 30*60 + 15 = 27015.
        int total = h * 3600 + min * 60 + s;
        // "24:00:00" gives 86400 and passes, while "24:00:01" gives 86401 and fails. The minute
        // and second checks are needed because "00:60:00" totals only 3600.
        return min > 59 || s > 59 || total > 24 * 3600 ? -1 : total;
    }

    private void close() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
