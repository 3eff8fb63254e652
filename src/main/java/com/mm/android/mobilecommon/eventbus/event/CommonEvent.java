package com.mm.android.mobilecommon.eventbus.event;

/** A general app event; "CODE_QUERY_OVER" when the cloud device query ended. */
public class CommonEvent extends BaseEvent {

    public CommonEvent(String code) {
        super(code);
    }
}
