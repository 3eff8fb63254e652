package com.mm.logic.service.door;

import com.mm.module.common.stream.StreamManager;
import com.mm.request.DoorCallRequest;

/**
 * Hangs up door calls: the talk with a device that StreamManager holds (one at a time).
 */
public class DoorCallService {

    private static final DoorCallService INSTANCE = new DoorCallService();

    public static DoorCallService getInstance() {
        return INSTANCE;
    }

    public void sendRequest(DoorCallRequest request) {
        StreamManager.getInstance().stopTalk();
    }
}
