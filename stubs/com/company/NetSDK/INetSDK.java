// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

/** The SDK's calls (all static). */
public class INetSDK {

    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_ILLEGAL_PARAM = 0x80000007;
    public static final int NET_NO_RECORD_FOUND = 0x80000010;
    public static final int NET_ERROR_UNSUPPORTED = 0x80000017;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    public static final int NET_LOGIN_ERROR_CONNECT = 0x80000065;

    public static boolean Init(CB_fDisConnect cb) {
        return true;
    }

    public static long LoginEx2(String ip, int port, String user, String pwd, int specCap, Object capParam,
            NET_DEVICEINFO_Ex info, Integer err) {
        return 0;
    }

    public static boolean Logout(long login) {
        return false;
    }

    public static int GetLastError() {
        return 0;
    }

    public static boolean GetNewDevConfig(long login, String cmd, int channel, char[] buf, int bufLen,
            Integer retLen, int waitMs) {
        return false;
    }

    public static boolean ParseData(String cmd, char[] buf, Object cfg, Object reserved) {
        return false;
    }

    public static boolean PacketData(String cmd, Object cfg, char[] buf, int bufLen) {
        return false;
    }

    public static boolean SetNewDevConfig(long login, String cmd, int channel, char[] buf, int bufLen,
            Integer err, Integer restart, int waitMs) {
        return false;
    }

    public static boolean MakeKeyFrame(long login, int channel, int subChannel) {
        return false;
    }

    public static long RealPlayEx(long login, int channel, int streamType) {
        return 0;
    }

    public static boolean StopRealPlayEx(long realHandle) {
        return false;
    }
}
