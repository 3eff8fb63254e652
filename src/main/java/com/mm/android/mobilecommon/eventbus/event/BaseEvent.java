package com.mm.android.mobilecommon.eventbus.event;

/** An event posted on the app's event bus, with its code. */
public class BaseEvent {

    private final String code;

    public BaseEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
