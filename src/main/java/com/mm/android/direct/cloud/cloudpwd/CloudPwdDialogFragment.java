package com.mm.android.direct.cloud.cloudpwd;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Asks for the video password of the cloud device "devSN".
 * Only the members LivePreviewFragment calls; its job (cloud video password) comes with a later issue: until then it only
 * shows the serial number.
 */
public class CloudPwdDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(getArguments() == null ? "" : getArguments().getString("devSN"));
        return text;
    }
}
