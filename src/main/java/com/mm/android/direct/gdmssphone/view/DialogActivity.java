package com.mm.android.direct.gdmssphone.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.device.DeviceGroup;
import com.mm.model.FavoriteManager;

import java.util.Collections;

/**
 * The dialog (type 5) that puts a channel ("channel_id") into a new favourite group: the user
 * names the group, OK stores it with the channel and returns RESULT_OK; Cancel or Back returns
 * without a result. A name that is taken already gets the channel added to that group.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_favorite);
        final EditText name = (EditText) findViewById(R.id.favorite_name);
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = name.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                FavoriteManager.getInstance().addChannels(new DeviceGroup(text),
                        Collections.singletonList(getIntent().getIntExtra("channel_id", -1)),
                        DialogActivity.this, AccountManager.getInstance().getUsername(3));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
