package com.mm.android.mobilecommon.eventbus.event;

/** A device's channels changed. */
public class ChannelEvent extends BaseEvent {

    public ChannelEvent(String code) {
        super(code);
    }
}
