/*
 * Builds a simple alert dialog in code. The Builder collects resource ids, listeners and flags,
 * and show() lays out a vertical panel with the title, message, check box and a row of buttons,
 * then shows it. A resource id of zero leaves its view out, so parts that were never set do not
 * appear. Button taps and check changes reach the caller's listeners together with the dialog
 * itself.
 */
package com.mm.android.direct.commonmodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message, an optional check box and up to two buttons, built with
 * {@link Builder}. A button runs its listener, then closes the dialog.
 */
public class CommonAlertDialog extends Dialog {

    /**
     * Receives the dialog and which button was tapped, DialogInterface.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public interface OnClickListener {
        void onClick(CommonAlertDialog dialog, int which);
    }

    /**
     * Called each time the user toggles the check box, with its new state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CommonAlertDialog dialog, boolean checked);
    }

    private CommonAlertDialog(Context context) {
        super(context);
        // Drops the platform title bar because show() draws its own title as a text view. This
        // runs in the constructor, before any content is set, because a window feature has to be
        // requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to true, so the back key closes the dialog unless the caller turns this off.
         */
        private boolean cancelable = true;
        private int titleRes;
        private int messageRes;
        private int positiveRes;
        private int negativeRes;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * The check box is added only when this is true, whatever text or listener was set.
         */
        private boolean checkBoxVisible;
        private boolean checkBoxChecked;
        private int checkBoxRes;
        private OnCheckedChangeListener checkedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(int resId) {
            titleRes = resId;
            return this;
        }

        public Builder setMessage(int resId) {
            messageRes = resId;
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener listener) {
            positiveRes = resId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {
            negativeRes = resId;
            negativeListener = listener;
            return this;
        }

        public Builder setCheckBoxVisible(boolean visible) {
            checkBoxVisible = visible;
            return this;
        }

        public Builder setCheckBoxChecked(boolean checked) {
            checkBoxChecked = checked;
            return this;
        }

        public Builder setCheckBox(int resId, OnCheckedChangeListener listener) {
            checkBoxRes = resId;
            checkedListener = listener;
            return this;
        }

        public CommonAlertDialog show() {
            final CommonAlertDialog dialog = new CommonAlertDialog(context);
            // 16 dp in pixels, used as the panel padding and, halved, above and below the message;
            // e.g. a density of 2 gives 32 px and 16 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (titleRes != 0) {
                TextView title = new TextView(context);
                title.setText(titleRes);
                title.setTextSize(18);
                root.addView(title);
            }
            if (messageRes != 0) {
                TextView message = new TextView(context);
                message.setText(messageRes);
                message.setPadding(0, pad / 2, 0, pad / 2);
                root.addView(message);
            }
            if (checkBoxVisible) {
                CheckBox checkBox = new CheckBox(context);
                if (checkBoxRes != 0) {
                    checkBox.setText(checkBoxRes);
                }
                checkBox.setChecked(checkBoxChecked);
                // The check state is set before this listener is attached, so that initial state
                // fires no callback. checkedListener is read at the moment of each change.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        if (checkedListener != null) {
                            checkedListener.onCheckedChanged(dialog, checked);
                        }
                    }
                });
                root.addView(checkBox);
            }
            LinearLayout buttons = new LinearLayout(context);
            // The negative button is added first, so it sits to the left of the positive one.
            addButton(dialog, buttons, negativeRes, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveRes, positiveListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            dialog.setContentView(root);
            // Applied after the content is set; the dialog is built only here, so setter calls
            // after show() do not affect it.
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        /**
         * Adds one equal-width button to the row (width 0, weight 1), or nothing for a resource id
         * of zero. A tap runs the listener, if there is one, and then always dismisses the dialog.
         */
        private void addButton(final CommonAlertDialog dialog, LinearLayout row, int resId,
                final OnClickListener listener, final int which) {
            if (resId == 0) {
                return;
            }
            Button button = new Button(context);
            button.setText(resId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
