package com.mm.android.direct.cctv.preview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The list of devices to talk to; the chosen one goes back as "talkId".
 * Only the members LivePreviewFragment calls; its job (talk) comes with a later issue: until then it only shows the "talkId"
 * it was given and Back returns without a result.
 */
public class DeviceTalkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("talkId " + getIntent().getIntExtra("talkId", -1));
        setContentView(text);
    }
}
