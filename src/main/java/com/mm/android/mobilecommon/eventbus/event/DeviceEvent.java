package com.mm.android.mobilecommon.eventbus.event;

/** A device was added, changed or removed. */
public class DeviceEvent extends BaseEvent {

    public DeviceEvent(String code) {
        super(code);
    }
}
