/*
 * Flattens the incoming "data" list into one checkable line per leaf: an event type that has
 * channels gives one line per channel, and a type without channels gives a line for itself. Each
 * line starts checked from its leaf's selected flag. Save writes the checks back into those same
 * leaf objects, which are the ones held inside data, so returning data carries the edits. The back
 * button closes the screen without setting a result.
 */
package com.mm.android.direct.cctv.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;

/**
 * Ticks the events of a push row ("data": its event types, each with its channels) one channel of
 * one event a line; Save returns the edited "data".
 */
public class PushSelectActivity extends BaseActivity {

    /**
     * List position i is leaves.get(i); this holds because leaves and names are filled together,
     * in the same order, by the loop below.
     */
    private final ArrayList<PushTypeItem> leaves = new ArrayList<PushTypeItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_choose);
        @SuppressWarnings("unchecked")
        final ArrayList<PushTypeItem> data = (ArrayList<PushTypeItem>) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, type "Motion" with channels "1" and "2" plus type "Tamper" without channels
        // gives the lines "Motion: 1", "Motion: 2" and "Tamper", with leaves in that same order.
        ArrayList<String> names = new ArrayList<String>();
        for (PushTypeItem type : data) {
            if (type.hasChannelItems()) {
                for (PushTypeItem channel : type.getChildren()) {
                    leaves.add(channel);
                    names.add(type.getName() + ": " + channel.getName());
                }
            } else {
                leaves.add(type);
                names.add(type.getName());
            }
        }
        final ListView list = (ListView) findViewById(R.id.channel_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < leaves.size(); i++) {
            list.setItemChecked(i, leaves.get(i).isSelected());
        }
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each leaf is set from its row by position. A leaf's flag changes only on Save,
                // so leaving through back keeps the old selections.
                for (int i = 0; i < leaves.size(); i++) {
                    leaves.get(i).setSelected(list.isItemChecked(i));
                }
                setResult(RESULT_OK, new Intent().putExtra("data", data));
                finish();
            }
        });
    }
}
