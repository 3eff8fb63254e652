/*
 * Every method that touches the UI posts its work with runOnUiThread, so worker threads can call
 * it directly; on the UI thread the work runs at once. A single ProgressDialog is created lazily
 * and then reused. The error and prompt dialogs, and any new progress dialog, are skipped once the
 * activity is finishing.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * Base of the app's activities: a progress dialog, toasts and dialogs, callable from any thread.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    /** Sets up the screen's common_title_bar: this title, back closes the screen, and no save button. */
    protected void setupTitleBar(int titleRes) {
        ((TextView) findViewById(R.id.title_center)).setText(titleRes);
        // Call after setContentView with a layout that holds these ids; findViewById returns null
        // otherwise, and this line then throws.
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    public void showProgressDialog(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog on a closing window would fail, so the request is dropped.
                if (isFinishing()) {
                    return;
                }
                // After the first call, later calls only change the message and the cancel flag,
                // so at most one progress dialog exists per activity.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling this before any show, or twice, does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the dialogs, toasts are not checked against isFinishing.
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(BaseActivity.this).setMessage(message)
                            .setPositiveButton(R.string.common_confirm, null).show();
                }
            }
        });
    }

    public void showPromptDialog(int msgRes, int buttonRes) {
        // The strings are resolved on the calling thread before the dialog is posted.
        final String message = getString(msgRes);
        final String button = getString(buttonRes);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(BaseActivity.this).setMessage(message)
                            .setPositiveButton(button, null).show();
                }
            }
        });
    }
}
