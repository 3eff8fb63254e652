package com.mm.android.direct.cloud.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * A page of the cloud service: its text, and on the purchase page a Buy button. No payment can be
 * made from the app, so buying leaves the package unpaid.
 */
public class CloudPageActivity extends BaseActivity {

    static final String EXTRA_TEXT = "text";
    static final String EXTRA_PURCHASE = "purchase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_page);
        ((TextView) findViewById(R.id.cloud_page_text)).setText(getIntent().getStringExtra(EXTRA_TEXT));
        View buy = findViewById(R.id.cloud_page_buy);
        buy.setVisibility(getIntent().getBooleanExtra(EXTRA_PURCHASE, false) ? View.VISIBLE : View.GONE);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast(R.string.cloud_page_unpaid);
            }
        });
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
