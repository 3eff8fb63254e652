package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;

/**
 * Signs in to the cloud account. Opened by the push centre ("from" 5), it then gives its place to
 * the cloud messages.
 */
public class MessageLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.message_login, container, false);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = ((EditText) view.findViewById(R.id.login_user)).getText().toString().trim();
                String password = ((EditText) view.findViewById(R.id.login_password)).getText().toString();
                if (!AccountManager.getInstance().signIn(user, password)) {
                    showToast(R.string.push_cloud_login_failed);
                } else if (getArguments() != null && getArguments().getInt("from") == 5) {
                    MessageCenterFragment messages = new MessageCenterFragment();
                    messages.refreshData();
                    getFragmentManager().beginTransaction().replace(getId(), messages).commitAllowingStateLoss();
                }
            }
        });
        return view;
    }
}
