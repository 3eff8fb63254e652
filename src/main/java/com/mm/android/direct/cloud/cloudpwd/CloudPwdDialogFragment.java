/*
 * Asks for a cloud device's stream password. The typed text goes out as an event on the default
 * EventBus, not back to the fragment that opened the dialog. The title takes its serial number
 * from the "devSN" argument, and cancel simply closes.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.gdmssphone.stanley.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the video (cloud stream) password of the cloud device "devSN"; OK posts a MessageEvent
 * whose bundle holds "IsNewPwd" = "IsNewPwd" and "CloudPwd" = the password typed.
 */
public class CloudPwdDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText password = new EditText(getActivity());
        // An EditText keeps its typed text across recreation only if it has an id, so the field
        // gets a fixed one.
        password.setId(R.id.cloud_pwd_edit);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With no arguments, the title shows an empty serial.
        String sn = getArguments() == null ? "" : getArguments().getString("devSN");
        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.cloud_pwd_title, sn)).setView(password)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("IsNewPwd", "IsNewPwd");
                        // Nothing checks the field, so an empty password is posted as an empty
                        // string.
                        bundle.putString("CloudPwd", password.getText().toString());
                        // The event's own text is empty; its bundle keys are all that identify it
                        // as a new password.
                        EventBus.getDefault().post(new MessageEvent("", bundle));
                    }
                }).setNegativeButton(R.string.common_cancel, null).create();
    }
}
