package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A list under a pull-to-refresh: it keeps one (empty) header view above the rows, so rows start at position 1. */
public class PullToRefreshListView extends ListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context), null, false);
    }
}
