package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * Picks a number of seconds between "min" and "max" (starting at "delay"); Save returns it as
 * "delay", Back returns nothing.
 */
public class DelaySettingActivity extends BaseActivity {

    private NumberPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_setting);
        Intent intent = getIntent();
        int min = intent.getIntExtra("min", 0);
        int max = intent.getIntExtra("max", 0);
        ((TextView) findViewById(R.id.title_center)).setText(intent.getStringExtra("configTitle"));
        ((TextView) findViewById(R.id.delay_range)).setText(getString(R.string.remote_delay_range, min, max));
        picker = (NumberPicker) findViewById(R.id.delay_picker);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        // A current value outside the range starts at the nearest end.
        picker.setValue(intent.getIntExtra("delay", min));

        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes in a number still being typed.
                picker.clearFocus();
                setResult(RESULT_OK, new Intent().putExtra("delay", picker.getValue()));
                close();
            }
        });
    }

    private void close() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
