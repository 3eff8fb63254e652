package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;

/**
 * An app event posted on the EventBus: an action name and its data.
 */
public class MessageEvent {

    private final String action;
    private final Bundle bundle;

    public MessageEvent(String action, Bundle bundle) {
        this.action = action;
        this.bundle = bundle;
    }

    public String getAction() {
        return action;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
