/*
 * Reads "type", "channelNames" and "usefulChannel" from the intent in onCreate, fills a ListView
 * in single or multiple choice mode and checks the given rows in advance. In single mode a tap on
 * a row sets RESULT_OK with that position and closes at once. In multiple mode the right title
 * image collects the checked rows through checkedChannels and returns them. Every way out goes
 * through close; the left title image sets no result, so the caller gets Android's default
 * canceled result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * Picks channels from "channelNames", starting from the indices in "usefulChannel". With "type" 100
 * one channel is picked and returned at once as "channelNum"; otherwise several are checked and
 * Save returns their indices, ascending, as "usefulChannel".
 */
public class ChannelChooseActivity extends BaseActivity {

    private static final int TYPE_SINGLE = 100;

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_choose);
        Intent intent = getIntent();
        boolean single = intent.getIntExtra("type", 0) == TYPE_SINGLE;
        String[] names = intent.getStringArrayExtra("channelNames");
        // A missing "channelNames" becomes an empty list, so the adapter and the range check below
        // still work and every preselected index is skipped.
        if (names == null) {
            names = new String[0];
        }
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_choose_channel);
        list = (ListView) findViewById(R.id.channel_list);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        int[] chosen = intent.getIntArrayExtra("usefulChannel");
        if (chosen != null) {
            for (int index : chosen) {
                // Indices outside the list are ignored instead of checking a row that does not
                // exist: with 3 names, an index of 3 or -1 checks nothing.
                if (index >= 0 && index < names.length) {
                    list.setItemChecked(index, true);
                }
            }
        }

        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (single) {
            // Single mode has no Save button, since a tap returns straight away.
            findViewById(R.id.title_right).setVisibility(View.GONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setResult(RESULT_OK, new Intent().putExtra("channelNum", position));
                    close();
                }
            });
        } else {
            findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("usefulChannel", checkedChannels()));
                    close();
                }
            });
        }
    }

    /**
     * Counts the checked rows first to size the array exactly, then fills it in row order, so the
     * indices come out ascending. For example, rows 0 and 2 of 4 checked give {0, 2}, and no
     * checked rows give an empty array.
     */
    private int[] checkedChannels() {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                count++;
            }
        }
        int[] checked = new int[count];
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                checked[n++] = i;
            }
        }
        return checked;
    }

    private void close() {
        // The slide-back animation is set after finish, as the transition for leaving this screen.
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
