package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.ErrorMessages;

/**
 * Help on the error code "code" of a window: the app's message for that code.
 */
public class FaqActvivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(ErrorMessages.getMessage(getIntent().getIntExtra("code", 0), this));
        setContentView(text);
    }
}
