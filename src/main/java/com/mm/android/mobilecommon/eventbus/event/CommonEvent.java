package com.mm.android.mobilecommon.eventbus.event;

/**
 * An app-wide EventBus event named by its code (e.g. "CODE_QUERY_OVER": the cloud query ended).
 */
public class CommonEvent {

    private final String code;

    public CommonEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
