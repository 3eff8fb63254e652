package com.mm.android.mobilecommon.eventbus.event;

/** News of the cloud device query; "CODE_QUERY_DEVICE_OVER" when it ended. */
public class DeviceQueryEvent extends BaseEvent {

    public DeviceQueryEvent(String code) {
        super(code);
    }
}
