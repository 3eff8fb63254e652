/*
 * Gives fragments a main-thread Handler whose messages reach onMessage only while the fragment is
 * added. The fragment registers with the default EventBus in onStart and unregisters in every
 * onStop; setEventBusEnabled can turn this off or back on. Dialog and toast calls are forwarded to
 * the host when it is a BaseActivity, and are dropped when it is not. The keyboard and
 * keep-screen-on helpers act on the host's window and do nothing without a host.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. The dialogs and toasts go to the host, a {@link BaseActivity};
 * messages sent to {@link #handler} reach {@link #onMessage(Message)}; the fragment is on the
 * EventBus while it is started.
 */
public class BaseFragment extends Fragment {

    /**
     * Messages that arrive after the fragment is detached are dropped, so onMessage can rely on
     * getActivity().
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                onMessage(msg);
            }
        }
    };

    /**
     * On by default; a subclass that turns it off stays off the bus across later onStart calls.
     */
    private boolean eventBusEnabled = true;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber is registered twice, so the check is needed.
        if (eventBusEnabled && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Runs even when the bus is disabled or already unregistered.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Hook for the messages of {@link #handler}. */
    public void onMessage(Message msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    /**
     * A null target falls back to this fragment's own handler, so the message goes to onMessage.
     */
    public void sendHandlerMessage(Handler target, int what, Object obj) {
        (target != null ? target : handler).obtainMessage(what, obj).sendToTarget();
    }

    public void setEventBusEnabled(boolean enabled) {
        eventBusEnabled = enabled;
        if (!enabled) {
            EventBus.getDefault().unregister(this);
        } else if (isResumed() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setKeepScreenOn(boolean on) {
        if (getActivity() == null) {
            return;
        }
        if (on) {
            // The flag stays on the host window after the fragment leaves, until it is cleared
            // here with false.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The fragment handles rotation itself in onConfigurationChanged: its host declares the
     * configChanges, so the activity stays and hands each change on to its fragments.
     */
    public void setHandleConfigChange(boolean handle) {
    }

    public void showInputMethod() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager().showSoftInput(getActivity().getCurrentFocus(), 0);
        }
    }

    public void hideInputMethod() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager().hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * getActivity() must not be null here; both callers check it first.
     */
    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private BaseActivity host() {
        // Null when the fragment is detached or its host is not a BaseActivity, so the methods
        // below then do nothing.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        if (host() != null) {
            host().showProgressDialog(resId, cancelable);
        }
    }

    public void showProgressDialog(String message, boolean cancelable) {
        if (host() != null) {
            host().showProgressDialog(message, cancelable);
        }
    }

    public void dismissProgressDialog() {
        if (host() != null) {
            host().dismissProgressDialog();
        }
    }

    public void showToast(int resId) {
        if (host() != null) {
            host().showToast(resId);
        }
    }

    public void showToast(String text) {
        if (host() != null) {
            host().showToast(text);
        }
    }
}
