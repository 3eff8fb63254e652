package com.mm.logic.remote.config;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.core.media.session.DeviceSessionManager;
import com.mm.model.DeviceInfo;

/**
 * Reads or writes one config command of one channel of a device: logs in, does the SDK call on a
 * worker thread, releases the login and reports on the main thread (0 = done, else the SDK's
 * error).
 */
public class DeviceConfig {

    /** The result of a read or a write; {@code cfg} is the struct read or written. */
    public interface Result<T> {
        void done(int error, LoginHandle login, T cfg);
    }

    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int WAIT_MS = 5000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Fills {@code cfg} with what the device holds for (cmd, channel). */
    public static <T> void get(DeviceInfo device, String cmd, int channel, T cfg, Result<T> result) {
        run(device, cmd, channel, cfg, false, result);
    }

    /** Writes {@code cfg} to the device for (cmd, channel). */
    public static <T> void set(DeviceInfo device, String cmd, int channel, T cfg, Result<T> result) {
        run(device, cmd, channel, cfg, true, result);
    }

    private static <T> void run(DeviceInfo device, final String cmd, final int channel, final T cfg,
            final boolean write, Result<T> result) {
        call(device, "config " + cmd, cfg, new Call() {
            @Override
            public int call(long login) {
                return write ? write(login, cmd, channel, cfg) : read(login, cmd, channel, cfg);
            }
        }, result);
    }

    /** One SDK call on a login: 0 = done, else the SDK's error. */
    public interface Call {
        int call(long login);
    }

    /** Logs in, makes {@code call} on a worker thread, releases the login and reports {@code data} on the main thread. */
    public static <T> void call(final DeviceInfo device, String name, final T data, final Call call,
            final Result<T> result) {
        new Thread(name) {
            @Override
            public void run() {
                final LoginHandle login = DeviceSessionManager.getInstance().login(device);
                int error = login.errorCode;
                if (login.handle != 0) {
                    error = call.call(login.handle);
                    DeviceSessionManager.getInstance().closeSession(device.getId());
                }
                final int code = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(code, login, data);
                    }
                });
            }
        }.start();
    }

    private static int read(long login, String cmd, int channel, Object cfg) {
        char[] buffer = new char[BUFFER_SIZE];
        if (!INetSDK.GetNewDevConfig(login, cmd, channel, buffer, BUFFER_SIZE, null, WAIT_MS)
                || !INetSDK.ParseData(cmd, buffer, cfg, null)) {
            return lastError();
        }
        return 0;
    }

    private static int write(long login, String cmd, int channel, Object cfg) {
        char[] buffer = new char[BUFFER_SIZE];
        if (!INetSDK.PacketData(cmd, cfg, buffer, BUFFER_SIZE)
                || !INetSDK.SetNewDevConfig(login, cmd, channel, buffer, BUFFER_SIZE, null, null, WAIT_MS)) {
            return lastError();
        }
        return 0;
    }

    /** The SDK's error of a failed call; a failure it left without a code is still a failure. */
    public static int lastError() {
        int error = INetSDK.GetLastError();
        return error != 0 ? error : -1;
    }
}
