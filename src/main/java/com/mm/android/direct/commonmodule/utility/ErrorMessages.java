package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * The text shown for an error code of the device SDK or of the app.
 */
public class ErrorMessages {

    /** The device refused the operation to this user. */
    private static final int NO_PERMISSION = 0x80000019;
    /** The app's own codes: a recording did not start, did not stop. */
    private static final int RECORD_START_FAILED = 20003;
    private static final int RECORD_STOP_FAILED = 20004;

    public static String getMessage(int code, Context context) {
        if (code == INetSDK.NET_LOGIN_ERROR_PASSWORD) {
            return context.getString(R.string.login_error_password);
        } else if (code == INetSDK.NET_LOGIN_ERROR_CONNECT) {
            return context.getString(R.string.login_error_connect);
        } else if (code == NO_PERMISSION) {
            return context.getString(R.string.error_no_permission);
        } else if (code == INetSDK.NET_NO_RECORD_FOUND) {
            return context.getString(R.string.pb_no_record);
        } else if (code == INetSDK.NET_ERROR_UNSUPPORTED) {
            return context.getString(R.string.error_unsupported);
        } else if (code == RECORD_START_FAILED) {
            return context.getString(R.string.error_record_start);
        } else if (code == RECORD_STOP_FAILED) {
            return context.getString(R.string.error_record_stop);
        }
        return context.getString(R.string.error_code, code);
    }

    /** A talk the device did not open: a missing right reads as such, any other code as a failed talk. */
    public static String getTalkErrorMessage(int code, Context context) {
        if (code == NO_PERMISSION) {
            return getMessage(code, context);
        }
        return context.getString(R.string.preview_talk_failed);
    }
}
