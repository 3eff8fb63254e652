package com.mm.logic.service.door;

import com.mm.request.DoorCallRequest;

/**
 * Hangs up door calls.
 * Only the members LivePreviewFragment calls; its job (door calls) comes with a later issue: until then a request does nothing.
 */
public class DoorCallService {

    private static final DoorCallService INSTANCE = new DoorCallService();

    public static DoorCallService getInstance() {
        return INSTANCE;
    }

    public void sendRequest(DoorCallRequest request) {
    }
}
