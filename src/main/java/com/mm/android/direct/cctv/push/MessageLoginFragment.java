/*
 * Login form for the cloud account: a tap on the login button signs in with the trimmed user name
 * and the untrimmed password. On success it asks the application to fetch the cloud devices and
 * posts a login event on the default EventBus before navigating. Where it navigates depends on the
 * "from" value stored by newInstance, and the camera and door branches run only when the host
 * activity is of the matching type.
 */
package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;
import com.mm.android.mobilecommon.eventbus.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Signs in to the cloud account, then fetches its devices. Opened by the push centre ("from" 5), it
 * then gives its place to the cloud messages; opened by the cloud storage ("from" 3 on the camera
 * side, 4 on the door side), it goes back there.
 */
public class MessageLoginFragment extends BaseFragment {

    public static MessageLoginFragment newInstance(int from) {
        MessageLoginFragment login = new MessageLoginFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the value survives the fragment being recreated.
        args.putInt("from", from);
        login.setArguments(args);
        return login;
    }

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
                    // A failed sign-in leaves the form open for another try; nothing is fetched or
                    // posted.
                    return;
                }
                MyApplication.getInstance().queryCloudDevices();
                EventBus.getDefault().post(new DeviceEvent("CODE_LOGIN_SUCCESS"));
                // Missing arguments read as 0, which matches no branch, so after a sign-in the
                // form just stays.
                int from = getArguments() == null ? 0 : getArguments().getInt("from");
                if (from == 5) {
                    MessageCenterFragment messages = new MessageCenterFragment();
                    messages.refreshData();
                    // Replaces this fragment in its own container; state loss is allowed because
                    // the click may come after the state was saved.
                    getFragmentManager().beginTransaction().replace(getId(), messages).commitAllowingStateLoss();
                } else if (from == 3 && getActivity() instanceof CCTVMainActivity) {
                    ((CCTVMainActivity) getActivity()).openCloudStorage();
                } else if (from == 4 && getActivity() instanceof DoorActivity) {
                    ((DoorActivity) getActivity()).navigateBack();
                }
            }
        });
        return view;
    }
}
