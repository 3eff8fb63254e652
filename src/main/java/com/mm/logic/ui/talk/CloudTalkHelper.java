package com.mm.logic.ui.talk;

/**
 * Holder of the callback of the cloud (RTSP) talk, which PaasTalkManager calls.
 */
public class CloudTalkHelper {

    /** What the cloud talk reports, on the main thread. */
    public interface Callback {

        /**
         * After a talk start: result "1" ok, "-1" failed; winIdxOrReason is the window, or 7 for
         * a wrong talk password.
         */
        void onRtspTalkResult(String result, int winIdxOrReason, String devSn);

        default void onTalkTimeout(long idleMs) {
        }

        default void onTalkFailed(long idleMs) {
        }

        /** A hang-up completed. */
        void onTalkReset();

        /** The cloud device's state changed: 4 = online, else the string resource of the state. */
        default void onDeviceStateChanged(int resIdOr4) {
        }
    }
}
