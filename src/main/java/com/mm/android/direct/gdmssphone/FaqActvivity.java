package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Help on the error code "code" of a window.
 * Only the members LivePreviewFragment calls; its job (help pages) comes with a later issue: until then it only shows the code.
 */
public class FaqActvivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("code " + getIntent().getIntExtra("code", 0));
        setContentView(text);
    }
}
