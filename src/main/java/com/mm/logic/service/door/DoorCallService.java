package com.mm.logic.service.door;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.device.DeviceManager;
import com.mm.model.DeviceInfo;
import com.mm.module.common.stream.StreamManager;
import com.mm.request.DoorCallRequest;

/**
 * Hangs up door calls: the talk with a device that StreamManager holds (one at a time), and the
 * call of the request's target at that device.
 */
public class DoorCallService {

    private static final DoorCallService INSTANCE = new DoorCallService();

    public static DoorCallService getInstance() {
        return INSTANCE;
    }

    public void sendRequest(DoorCallRequest request) {
        StreamManager streams = StreamManager.getInstance();
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(streams.getTalkDeviceId());
        if (request.target != null && streams.isTalking() && device != null) {
            LoginHandle login = DeviceSessionManager.getInstance().login(device);
            if (login.handle != 0) {
                INetSDK.HangUpCall(login.handle, request.target);
                DeviceSessionManager.getInstance().closeSession(device.getId());
            }
        }
        streams.stopTalk();
    }
}
