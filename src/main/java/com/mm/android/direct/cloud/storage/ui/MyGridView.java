package com.mm.android.direct.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid inside a scroll view: it measures at the full height of its rows. */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
