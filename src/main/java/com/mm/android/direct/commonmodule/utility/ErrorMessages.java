package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * Texts for the device SDK's error codes.
 */
public class ErrorMessages {

    /** The text of a login error code. */
    public static String getMessage(int code, Context context) {
        if (code == INetSDK.NET_LOGIN_ERROR_PASSWORD) {
            return context.getString(R.string.login_error_password);
        }
        if (code == INetSDK.NET_LOGIN_ERROR_CONNECT) {
            return context.getString(R.string.login_error_connect);
        }
        return context.getString(R.string.common_connect_failed);
    }
}
