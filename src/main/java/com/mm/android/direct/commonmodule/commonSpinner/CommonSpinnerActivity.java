/*
 * Shows the caller's options as a single- or multiple-choice list, ticks those marked selected,
 * and returns the ticked positions to the caller. Single mode finishes on a tap, multiple mode on
 * the title's right image, and both go through finishWith.
 */
package com.mm.android.direct.commonmodule.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.ArrayList;

/**
 * A choice among "items" (SpinnerOption), one ("isMutSelect" false: a tap returns it) or several
 * (ticked, then Save). The result "item_selected_ids" holds the chosen positions in the list.
 */
public class CommonSpinnerActivity extends BaseActivity {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_choose);
        // The extra must hold a list of SpinnerOption; its order fixes the positions that are
        // returned.
        @SuppressWarnings("unchecked")
        ArrayList<SpinnerOption> items = (ArrayList<SpinnerOption>) getIntent().getSerializableExtra("items");
        final boolean multiple = getIntent().getBooleanExtra("isMutSelect", false);
        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In single mode the right title area is hidden, since a tap on a row already finishes.
        findViewById(R.id.title_right).setVisibility(multiple ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(list.getCheckedItemPositions());
            }
        });

        ArrayList<String> names = new ArrayList<String>();
        for (SpinnerOption item : items) {
            names.add(item.name);
        }
        list = (ListView) findViewById(R.id.channel_list);
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        // Copies each option's selected flag into the list so the current choice shows ticked; in
        // single mode a later true clears an earlier one.
        for (int i = 0; i < items.size(); i++) {
            list.setItemChecked(i, items.get(i).selected);
        }
        if (!multiple) {
            // The list checks the tapped row before it calls this listener, so the result holds
            // just that position.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    finishWith(list.getCheckedItemPositions());
                }
            });
        }
    }

    /**
     * Tests every row index against the checked states, and rows absent from the array count as
     * unchecked; e.g. rows 0 and 2 ticked out of 4 give [0, 2].
     */
    private void finishWith(SparseBooleanArray checked) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < list.getCount(); i++) {
            if (checked.get(i)) {
                positions.add(i);
            }
        }
        setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("item_selected_ids", positions));
        finish();
    }
}
