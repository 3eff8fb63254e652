package com.mm.android.direct.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The expandable device list of the cloud storage creation; its owner sets its height to its rows. */
public class MyExpandableListView extends ExpandableListView {

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
