package com.mm.android.direct.gdmssphone.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The dialog that puts a channel ("channel_id") into a new favourite group.
 * Only the members LivePreviewFragment calls; its job (favourites) comes with a later issue: until then it only shows the
 * channel and Back returns without a result.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("channel_id " + getIntent().getIntExtra("channel_id", -1));
        setContentView(text);
    }
}
