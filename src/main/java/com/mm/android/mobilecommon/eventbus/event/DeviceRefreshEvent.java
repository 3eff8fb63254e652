package com.mm.android.mobilecommon.eventbus.event;

/** The device list was reloaded. */
public class DeviceRefreshEvent extends BaseEvent {

    public DeviceRefreshEvent(String code) {
        super(code);
    }
}
