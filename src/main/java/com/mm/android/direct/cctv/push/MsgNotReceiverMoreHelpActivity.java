package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/** More help on alarm messages that do not arrive: one page of text. */
public class MsgNotReceiverMoreHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.push_more_help_text);
        setContentView(text);
    }
}
