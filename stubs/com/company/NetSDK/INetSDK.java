// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mm.uc.RecordFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's calls (all static), answered by the simulated devices of {@link Simulator}. A failed call
 * returns false or 0 and sets the calling thread's last error.
 */
public class INetSDK {

    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_ILLEGAL_PARAM = 0x80000007;
    public static final int NET_NO_RECORD_FOUND = 0x80000010;
    public static final int NET_ERROR_UNSUPPORTED = 0x80000017;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    public static final int NET_LOGIN_ERROR_CONNECT = 0x80000065;
    /** The device has no trigger modes for its alarm outputs. */
    public static final int NET_UNSUPPORTED_TRIGGER_MODE = 0x8000004F;
    /** QueryDevState type: the disks, into an SDK_HARDDISK_STATE. */
    public static final int SDK_DEVSTATE_DISK = 4;

    /** Loads the simulated devices and keeps the callback for dropped links. */
    public static boolean Init(CB_fDisConnect cb) {
        synchronized (Simulator.class) {
            Simulator.load();
            Simulator.disconnectCallback = cb;
        }
        return true;
    }

    /** Logs in to the device at ip:port; fills info when given. The err argument is not used. */
    public static long LoginEx2(String ip, int port, String user, String pwd, int specCap, Object capParam,
            NET_DEVICEINFO_Ex info, Integer err) {
        Simulator.Device device = Simulator.find(ip, port);
        if (device == null || Simulator.isDown(device)) {
            return fail(NET_LOGIN_ERROR_CONNECT);
        }
        if (!device.user.equals(user) || !device.password.equals(pwd)) {
            return fail(NET_LOGIN_ERROR_PASSWORD);
        }
        long handle = Simulator.newHandle();
        synchronized (Simulator.class) {
            Simulator.logins.put(handle, device);
        }
        if (info != null) {
            info.nChanNum = device.channels.size();
            info.nAlarmInPortNum = device.alarmIn;
            info.nAlarmOutPortNum = device.alarmOut;
            info.nDiskNum = device.disks.size();
            info.nDVRType = device.dvrType;
            info.sSerialNumber = device.serial;
        }
        Simulator.setError(0);
        return handle;
    }

    public static boolean Logout(long login) {
        if (!Simulator.endLogin(login)) {
            return failed(NET_INVALID_HANDLE);
        }
        Simulator.setError(0);
        return true;
    }

    public static int GetLastError() {
        return Simulator.getError();
    }

    /** Writes the device's config text of (cmd, channel) into buf; a default for a command never set. */
    public static boolean GetNewDevConfig(long login, String cmd, int channel, char[] buf, int bufLen,
            Integer retLen, int waitMs) {
        String key = configKey(login, cmd, channel);
        if (key == null) {
            return false;
        }
        String text;
        synchronized (Simulator.class) {
            text = Simulator.configs.get(key);
        }
        if (text == null) {
            text = defaultConfig(device(login), cmd, channel);
        }
        if (text == null) {
            return failed(NET_ERROR_UNSUPPORTED);
        }
        return write(text, buf, bufLen);
    }

    /** Stores the config text of (cmd, channel) on the device for the life of the process. */
    public static boolean SetNewDevConfig(long login, String cmd, int channel, char[] buf, int bufLen,
            Integer err, Integer restart, int waitMs) {
        String key = configKey(login, cmd, channel);
        if (key == null) {
            return false;
        }
        synchronized (Simulator.class) {
            Simulator.configs.put(key, read(buf, bufLen));
        }
        Simulator.setError(0);
        return true;
    }

    /** Fills cfg's public fields from the config text in buf. */
    public static boolean ParseData(String cmd, char[] buf, Object cfg, Object reserved) {
        try {
            JSONObject json = new JSONObject(read(buf, buf.length));
            if (cfg instanceof CFG_ANALYSERULES_INFO) {
                // the class of a rule's body follows the rule's type
                JSONArray heads = json.getJSONArray("pRuleBuf");
                CFG_ANALYSERULES_INFO rules = (CFG_ANALYSERULES_INFO) cfg;
                rules.pIvsRuleBuf = new Object[heads.length()];
                for (int i = 0; i < heads.length(); i++) {
                    if (heads.getJSONObject(i).getInt("dwRuleType") == 366) {
                        rules.pIvsRuleBuf[i] = new CFG_IVS_LETRACK_INFO();
                    }
                }
            }
            StructJson.fill(json, cfg);
            Simulator.setError(0);
            return true;
        } catch (Exception e) {
            return failed(NET_ILLEGAL_PARAM);
        }
    }

    /** Writes cfg's public fields as config text into buf; false if it does not fit. */
    public static boolean PacketData(String cmd, Object cfg, char[] buf, int bufLen) {
        try {
            return write(StructJson.toJson(cfg).toString(), buf, bufLen);
        } catch (Exception e) {
            return failed(NET_ILLEGAL_PARAM);
        }
    }

    /**
     * Starts (stop false) or stops a PTZ move of the channel: 0-3 up, down, left, right, 32-35
     * left-up, right-up, left-down, right-down, 4/5 zoom out/in, 6/7 focus +/-, 8/9 iris +/-, at
     * speed param2; 10 sets the default speed to param2. A device without PTZ refuses.
     */
    public static boolean PTZControl(long login, int channel, int command, int param1, int param2, int param3,
            boolean stop) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return false;
        }
        if (!device.ptz) {
            return failed(NET_ERROR_UNSUPPORTED);
        }
        if ((command < 0 || command > 10) && (command < 32 || command > 35)) {
            return failed(NET_ILLEGAL_PARAM);
        }
        synchronized (Simulator.class) {
            Simulator.Ptz ptz = Simulator.ptz(device, channel);
            ptz.settle();
            if (command == 10) {
                ptz.defaultSpeed = param2;
            } else if (stop) {
                ptz.command = -1;
            } else {
                ptz.command = command;
                ptz.speed = param2;
            }
        }
        return true;
    }

    /** Puts the rights of the logged-in user (names such as "PTZ") into rights. */
    public static boolean QueryUserRights(long login, List<String> rights, int waitMs) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        rights.clear();
        rights.addAll(device.rights != null ? device.rights
                : Arrays.asList("Monitor", "Replay", "PTZ", "Config", "Talk"));
        Simulator.setError(0);
        return true;
    }

    /** ControlDevice type: open door lock param (0 or 1). */
    public static final int CTRLTYPE_CTRL_ACCESS_OPEN = 0x12D;
    /** QueryDevState type: the number of door locks, into result[0]. */
    public static final int NET_DEVSTATE_ACCESS_LOCK_COUNT = 0x13A;

    /** Asks the channel for a key frame (the device counts them). */
    public static boolean MakeKeyFrame(long login, int channel, int subChannel) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return false;
        }
        synchronized (Simulator.class) {
            Integer count = Simulator.keyFrames.get(device);
            Simulator.keyFrames.put(device, count == null ? 1 : count + 1);
        }
        return true;
    }

    /** Opens a talk session (two-way audio) with the device; the handle is > 0. A device without talk refuses. */
    public static long StartTalkEx(long login) {
        Simulator.Device device = device(login);
        if (device == null) {
            return 0;
        }
        if (!device.talk) {
            return fail(NET_ERROR_UNSUPPORTED);
        }
        long handle = Simulator.newHandle();
        synchronized (Simulator.class) {
            Simulator.talks.put(handle, login);
        }
        Simulator.setError(0);
        return handle;
    }

    public static boolean StopTalkEx(long talkHandle) {
        synchronized (Simulator.class) {
            if (Simulator.talks.remove(talkHandle) != null) {
                Simulator.setError(0);
                return true;
            }
        }
        return failed(NET_INVALID_HANDLE);
    }

    /** CTRLTYPE_CTRL_ACCESS_OPEN: the door station opens lock param; a lock it has not is refused. */
    public static boolean ControlDevice(long login, int type, int param, int waitMs) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        if (type != CTRLTYPE_CTRL_ACCESS_OPEN || device.locks == 0) {
            return failed(NET_ERROR_UNSUPPORTED);
        }
        if (param < 0 || param >= device.locks) {
            return failed(NET_ILLEGAL_PARAM);
        }
        synchronized (Simulator.class) {
            if (!Simulator.unlocks.containsKey(device)) {
                Simulator.unlocks.put(device, new ArrayList<Integer>());
            }
            Simulator.unlocks.get(device).add(param);
        }
        Simulator.setError(0);
        return true;
    }

    /** The door station ends its ringing calls from target (its serial); another target, or no call, is refused. */
    public static boolean HangUpCall(long login, String target) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        synchronized (Simulator.class) {
            if (!target.equals(device.serial) || device.calls.isEmpty()) {
                return failed(NET_ILLEGAL_PARAM);
            }
            device.calls.clear();
        }
        Simulator.setError(0);
        return true;
    }

    /** NET_DEVSTATE_ACCESS_LOCK_COUNT: the device's number of door locks into result[0]. */
    public static boolean QueryDevState(long login, int type, int[] result, int waitMs) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        if (type != NET_DEVSTATE_ACCESS_LOCK_COUNT) {
            return failed(NET_ERROR_UNSUPPORTED);
        }
        result[0] = device.locks;
        Simulator.setError(0);
        return true;
    }

    /** Opens a live stream of the channel; the handle is > 0. */
    public static long RealPlayEx(long login, int channel, int streamType) {
        if (videoChannel(login, channel) == null) {
            return 0;
        }
        long handle = Simulator.newHandle();
        synchronized (Simulator.class) {
            Simulator.streams.put(handle, new long[] { login, channel, streamType });
        }
        return handle;
    }

    public static boolean StopRealPlayEx(long realHandle) {
        synchronized (Simulator.class) {
            if (Simulator.streams.remove(realHandle) != null) {
                Simulator.setError(0);
                return true;
            }
        }
        return failed(NET_INVALID_HANDLE);
    }

    /** The names of the device's video channels, by number; null with the error set. */
    public static String[] QueryChannelName(long login) {
        Simulator.Device device = device(login);
        if (device == null) {
            return null;
        }
        Simulator.setError(0);
        return device.channels.toArray(new String[0]);
    }

    /**
     * Finds the recordings of a channel and type (0 = all, 1 alarm, 2 motion) that overlap the span,
     * by start; fills files up to its length. Returns the count, 0 with NET_NO_RECORD_FOUND if none.
     */
    public static int QueryRecordFile(long login, int channel, int type, NET_TIME start, NET_TIME end,
            String cardId, NET_RECORDFILE_INFO[] files, int waitMs) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return 0;
        }
        List<Simulator.Record> records = Simulator.records(device, channel, type, Simulator.seconds(start),
                Simulator.seconds(end));
        int count = Math.min(records.size(), files.length);
        for (int i = 0; i < count; i++) {
            Simulator.Record record = records.get(i);
            NET_RECORDFILE_INFO file = new NET_RECORDFILE_INFO();
            file.ch = channel;
            file.starttime = Simulator.netTime(record.startSeconds());
            file.endtime = Simulator.netTime(record.endSeconds());
            file.nRecordFileType = record.type;
            files[i] = file;
        }
        if (count == 0) {
            fail(NET_NO_RECORD_FOUND);
        }
        return count;
    }

    /**
     * Opens a playback stream of the channel's recordings of a type in the span; it plays from start
     * (or the first recording after it). The handle is > 0; 0 with NET_NO_RECORD_FOUND if none.
     */
    public static long PlayBackByTimeEx(long login, int channel, NET_TIME start, NET_TIME end, int type) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return 0;
        }
        long from = Simulator.seconds(start);
        long to = Simulator.seconds(end);
        Simulator.Playback playback = new Simulator.Playback(login, channel, from);
        for (Simulator.Record record : Simulator.records(device, channel, type, from, to)) {
            long[] last = playback.parts.isEmpty() ? null : playback.parts.get(playback.parts.size() - 1);
            long partStart = Math.max(from, record.startSeconds());
            long partEnd = Math.min(to, record.endSeconds());
            if (last != null && partStart <= last[1]) {
                last[1] = Math.max(last[1], partEnd);
            } else {
                playback.parts.add(new long[] { partStart, partEnd });
            }
        }
        if (playback.parts.isEmpty()) {
            return fail(NET_NO_RECORD_FOUND);
        }
        long handle = Simulator.newHandle();
        synchronized (Simulator.class) {
            Simulator.playbacks.put(handle, playback);
        }
        return handle;
    }

    public static boolean StopPlayBack(long playHandle) {
        synchronized (Simulator.class) {
            if (Simulator.playbacks.remove(playHandle) != null) {
                Simulator.setError(0);
                return true;
            }
        }
        return failed(NET_INVALID_HANDLE);
    }

    public static boolean PausePlayBack(long playHandle, boolean pause) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        synchronized (playback) {
            playback.played();
            playback.paused = pause;
        }
        return true;
    }

    /** Speed factor of the stream (1 = normal, 2 faster, 0.5 slower). */
    public static boolean SetPlayBackSpeed(long playHandle, float speed) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        synchronized (playback) {
            playback.played();
            playback.speed = speed;
        }
        return true;
    }

    /** Pauses the stream and shows its next frame (1/25 s on). */
    public static boolean StepPlayBack(long playHandle, boolean stop) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        synchronized (playback) {
            playback.played();
            playback.paused = !stop;
            if (!stop) {
                playback.playedMs = Math.min(playback.playedMs + 40, playback.total() * 1000);
            }
        }
        return true;
    }

    /** Jumps to offsetTime seconds after the start of the span (a time between recordings: the next one). */
    public static boolean SeekPlayBack(long playHandle, long offsetTime, long offsetByte) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        synchronized (playback) {
            playback.played();
            playback.playedMs = playback.playedAt(playback.start + offsetTime) * 1000;
        }
        return true;
    }

    /** Fills osd with the record time being played and end with the time the stream ends at. */
    public static boolean GetPlayBackOsdTime(long playHandle, NET_TIME osd, NET_TIME end) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        long now;
        synchronized (playback) {
            now = playback.timeAt(playback.played() / 1000);
        }
        copy(Simulator.netTime(now), osd);
        copy(Simulator.netTime(playback.parts.get(playback.parts.size() - 1)[1]), end);
        return true;
    }

    /**
     * Writes the picture a playback stream shows now as a JPEG at file: a plain image with the
     * channel's name and the record time (the stand-in decodes no video).
     */
    public static boolean CapturePicture(long playHandle, String file) {
        Simulator.Playback playback = playback(playHandle);
        if (playback == null) {
            return false;
        }
        Simulator.Device device;
        long time;
        synchronized (Simulator.class) {
            device = Simulator.logins.get(playback.login);
        }
        if (device == null) {
            return failed(NET_INVALID_HANDLE);
        }
        synchronized (playback) {
            time = playback.timeAt(playback.played() / 1000);
        }
        Bitmap picture = Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40, 52, 60));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        canvas.drawText(device.channels.get(playback.channel), 20, 120, paint);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time * 1000)), 20, 170,
                paint);
        try {
            new File(file).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) || failed(NET_ILLEGAL_PARAM);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return failed(NET_ILLEGAL_PARAM);
        } finally {
            picture.recycle();
        }
    }

    /**
     * Downloads the channel's recordings of a type in the span into savedFile (the stand-in's
     * recording form, com.mm.uc.RecordFile: the channel's name and the recorded span) on a worker
     * thread: the data goes to dataCb, the progress per recording to posCb, then -1 when it is
     * done (nothing if the file cannot be written). The handle is > 0; 0 with NET_NO_RECORD_FOUND if there is nothing to download.
     * scType (container conversion) is not used: the file keeps the stand-in's form.
     */
    public static long DownloadByTimeEx2(long login, int channel, int type, NET_TIME start, NET_TIME end,
            final String savedFile, final CB_fTimeDownLoadPosCallBack posCb, final CB_fDataCallBack dataCb,
            int scType, Object reserved) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return 0;
        }
        final long from = Simulator.seconds(start);
        final long to = Simulator.seconds(end);
        final List<Simulator.Record> records = Simulator.records(device, channel, type, from, to);
        if (records.isEmpty()) {
            return fail(NET_NO_RECORD_FOUND);
        }
        final String name = device.channels.get(channel);
        final long handle = Simulator.newHandle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long first = Math.max(from, records.get(0).startSeconds());
                long last = 0;
                int total = 0;
                for (Simulator.Record record : records) {
                    last = Math.max(last, Math.min(to, record.endSeconds()));
                    total += Math.min(to, record.endSeconds()) - Math.max(from, record.startSeconds());
                }
                try {
                    new RecordFile(name, first * 1000, last * 1000).write(savedFile);
                    byte[] data = Files.readAllBytes(new File(savedFile).toPath());
                    dataCb.invoke(handle, 0, data, data.length);
                } catch (IOException e) {
                    return; // the file could not be written: no progress is reported
                }
                int done = 0;
                for (int i = 0; i < records.size(); i++) {
                    Simulator.Record record = records.get(i);
                    done += Math.min(to, record.endSeconds()) - Math.max(from, record.startSeconds());
                    NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
                    info.ch = record.channel;
                    info.starttime = Simulator.netTime(record.startSeconds());
                    info.endtime = Simulator.netTime(record.endSeconds());
                    info.nRecordFileType = record.type;
                    posCb.invoke(handle, total, done, i, info);
                }
                posCb.invoke(handle, total, -1, records.size(), null);
            }
        }, "NetSDK-download").start();
        Simulator.setError(0);
        return handle;
    }

    /** The callback for device messages; the simulated devices send none, so it is not kept. */
    public static void SetDVRMessCallBack(CB_fMessageCallBack cb) {
    }

    private static void copy(NET_TIME from, NET_TIME to) {
        to.dwYear = from.dwYear;
        to.dwMonth = from.dwMonth;
        to.dwDay = from.dwDay;
        to.dwHour = from.dwHour;
        to.dwMinute = from.dwMinute;
        to.dwSecond = from.dwSecond;
    }

    private static Simulator.Playback playback(long playHandle) {
        Simulator.Playback playback;
        synchronized (Simulator.class) {
            playback = Simulator.playbacks.get(playHandle);
        }
        Simulator.setError(playback == null ? NET_INVALID_HANDLE : 0);
        return playback;
    }

    /** True if the channel has the function of devices.json ("Wiper", "LightSound", "Flash"); else false, NET_ERROR_UNSUPPORTED. */
    public static boolean QueryFunction(long login, int channel, String function) {
        Simulator.Device device = videoChannel(login, channel);
        if (device == null) {
            return false;
        }
        return device.functions.contains(function) || failed(NET_ERROR_UNSUPPORTED);
    }

    /**
     * Drives the function of the channel; Simulator.functionState shows the result. Wiper: 429 start,
     * 430 stop, 428 once for value seconds. LightSound: 0 flashes the light, 1 sounds the siren.
     * Flash: 1 on, 0 off.
     */
    public static boolean ControlFunction(long login, int channel, String function, int command, int value) {
        if (!QueryFunction(login, channel, function)) {
            return false;
        }
        String state;
        if ("Wiper".equals(function) && command >= 428 && command <= 430) {
            state = command == 429 ? "running" : command == 430 ? "stopped" : "once " + value + " s";
        } else if ("LightSound".equals(function) && (command == 0 || command == 1)) {
            state = command == 0 ? "light flashing" : "siren sounding";
        } else if ("Flash".equals(function) && (command == 0 || command == 1)) {
            state = command == 1 ? "on" : "off";
        } else {
            return failed(NET_ILLEGAL_PARAM);
        }
        Simulator.Device device = device(login);
        synchronized (Simulator.class) {
            Simulator.functionStates.put(device.address + ":" + device.port + "/" + function + "/" + channel, state);
        }
        return true;
    }

    /** The device's alarm outputs with their states, or null with the error set. */
    public static ALARM_CONTROL[] QueryAlarmControl(long login) {
        Simulator.Device device = device(login);
        if (device == null) {
            return null;
        }
        ALARM_CONTROL[] controls = new ALARM_CONTROL[device.alarmOut];
        synchronized (Simulator.class) {
            for (int i = 0; i < controls.length; i++) {
                controls[i] = new ALARM_CONTROL();
                controls[i].index = i;
                controls[i].state = device.alarmOutStates[i];
            }
        }
        Simulator.setError(0);
        return controls;
    }

    /** Switches the given alarm outputs of the device to their states; false if an index is not one of its outputs. */
    public static boolean SetAlarmControl(long login, ALARM_CONTROL[] controls) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        for (ALARM_CONTROL control : controls) {
            if (control.index < 0 || control.index >= device.alarmOut) {
                return failed(NET_ILLEGAL_PARAM);
            }
        }
        synchronized (Simulator.class) {
            for (ALARM_CONTROL control : controls) {
                device.alarmOutStates[control.index] = control.state;
            }
        }
        Simulator.setError(0);
        return true;
    }

    /**
     * Subscribes the phone's token to the events (event → channels) under the name pushUid for period
     * seconds, its pushes carrying deviceName; an empty map cancels that subscription.
     */
    public static boolean SetPushSubscription(long login, String token, String pushUid, long period,
            Map<String, ArrayList<Integer>> events, String deviceName) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        if (token == null || token.isEmpty()) {
            return failed(NET_ILLEGAL_PARAM);
        }
        synchronized (Simulator.class) {
            if (events.isEmpty()) {
                device.pushSubscriptions.remove(pushUid);
                device.pushTargets.remove(pushUid);
            } else {
                device.pushSubscriptions.put(pushUid, new HashMap<String, ArrayList<Integer>>(events));
                device.pushTargets.put(pushUid, new String[] { token, deviceName });
            }
        }
        Simulator.setError(0);
        return true;
    }

    /** The trigger modes of the device's alarm outputs; the simulated devices have none (null, error 0x8000004F). */
    public static TRIGGER_MODE_CONTROL[] QueryTriggerMode(long login) {
        if (device(login) != null) {
            fail(NET_UNSUPPORTED_TRIGGER_MODE);
        }
        return null;
    }

    /** Fills buf with the state of {@code type}: SDK_DEVSTATE_DISK fills an SDK_HARDDISK_STATE with the device's disks. */
    public static boolean QueryDevState(long login, int type, Object buf) {
        Simulator.Device device = device(login);
        if (device == null) {
            return false;
        }
        if (type != SDK_DEVSTATE_DISK || !(buf instanceof SDK_HARDDISK_STATE)) {
            return failed(NET_ILLEGAL_PARAM);
        }
        SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) buf;
        state.dwDiskNum = device.disks.size();
        state.stDisks = new NET_DEV_DISKSTATE[state.dwDiskNum];
        for (int i = 0; i < state.dwDiskNum; i++) {
            state.stDisks[i] = new NET_DEV_DISKSTATE();
            state.stDisks[i].dwVolume = device.disks.get(i);
        }
        Simulator.setError(0);
        return true;
    }

    private static long fail(int error) {
        Simulator.setError(error);
        return 0;
    }

    private static boolean failed(int error) {
        Simulator.setError(error);
        return false;
    }

    private static Simulator.Device device(long login) {
        Simulator.Device device;
        synchronized (Simulator.class) {
            device = Simulator.logins.get(login);
        }
        if (device == null) {
            fail(NET_INVALID_HANDLE);
        }
        return device;
    }

    /** The device of a valid login and video channel, else null with the error set. */
    private static Simulator.Device videoChannel(long login, int channel) {
        Simulator.Device device = device(login);
        if (device != null && (channel < 0 || channel >= device.channels.size())) {
            fail(NET_ILLEGAL_PARAM);
            return null;
        }
        if (device != null) {
            Simulator.setError(0);
        }
        return device;
    }

    /** The store key of a config, or null with the error set. Channels count video and alarm inputs. */
    private static String configKey(long login, String cmd, int channel) {
        Simulator.Device device = device(login);
        if (device == null) {
            return null;
        }
        if (device.configs != null && !device.configs.contains(cmd)) {
            fail(NET_ERROR_UNSUPPORTED);
            return null;
        }
        if (channel < 0 || channel >= Math.max(device.channels.size(), device.alarmIn)) {
            fail(NET_ILLEGAL_PARAM);
            return null;
        }
        return device.address + ":" + device.port + "/" + cmd + "/" + channel;
    }

    /** The config text of a device that was never set; null if the device has none. */
    private static String defaultConfig(Simulator.Device device, String cmd, int channel) {
        Object cfg = null;
        if ("Alarm".equals(cmd)) {
            CFG_ALARMIN_INFO alarm = new CFG_ALARMIN_INFO();
            alarm.nChannelID = channel;
            alarm.stuEventHandler.abFlashEn = device.functions.contains("Flash"); // a flash can be linked
            cfg = alarm;
        } else if ("NetAlarm".equals(cmd)) {
            CFG_NETALARMIN_INFO alarm = new CFG_NETALARMIN_INFO();
            alarm.nChannelID = channel;
            cfg = alarm;
        } else if ("NetMonitorAbort".equals(cmd)) {
            cfg = new CFG_NET_MONITOR_ABORT_INFO();
        } else if ("VideoColor".equals(cmd)) {
            AV_CFG_VideoColor color = new AV_CFG_VideoColor();
            color.nBrightness = color.nContrast = color.nHue = color.nSaturation = 50;
            cfg = color;
        } else if ("VideoAnalyseRule".equals(cmd)) {
            if (device.analyseRules.isEmpty()) {
                return null;
            }
            CFG_ANALYSERULES_INFO rules = new CFG_ANALYSERULES_INFO(device.analyseRules.size());
            rules.nRuleCount = device.analyseRules.size();
            for (int i = 0; i < rules.nRuleCount; i++) {
                rules.pRuleBuf[i].dwRuleType = device.analyseRules.get(i);
                rules.pIvsRuleBuf[i] = rules.pRuleBuf[i].dwRuleType == 366 ? new CFG_IVS_LETRACK_INFO() : null;
            }
            cfg = rules;
        } else if ("VideoAnalyseGlobal".equals(cmd)) {
            cfg = new CFG_ANALYSEGLOBAL_INFO(10, 10);
        } else if ("ExAlarm".equals(cmd)) {
            CFG_EXALARMINPUT_INFO alarm = new CFG_EXALARMINPUT_INFO();
            alarm.stuAlarmIn.nChannelID = channel;
            cfg = alarm;
        } else if ("Encode".equals(cmd)) {
            CFG_ENCODE_INFO encode = new CFG_ENCODE_INFO();
            encode.nChannelID = channel;
            format(encode.stuMainStream, 1920, 1080, 25, 4096);
            format(encode.stuExtraStream, 704, 576, 15, 512);
            cfg = encode;
        }
        try {
            return cfg == null ? "{}" : StructJson.toJson(cfg).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void format(CFG_VIDEO_FORMAT format, int width, int height, int frameRate, int bitRate) {
        format.nWidth = width;
        format.nHeight = height;
        format.nFrameRate = frameRate;
        format.nBitRate = bitRate;
    }

    /** The text in buf up to the first NUL. */
    private static String read(char[] buf, int bufLen) {
        int max = Math.min(bufLen, buf.length);
        int n = 0;
        while (n < max && buf[n] != 0) {
            n++;
        }
        return new String(buf, 0, n);
    }

    /** Copies the text into buf, NUL-terminated when shorter; false if it does not fit. */
    private static boolean write(String text, char[] buf, int bufLen) {
        int max = Math.min(bufLen, buf.length);
        if (text.length() > max) {
            return failed(NET_ILLEGAL_PARAM);
        }
        text.getChars(0, text.length(), buf, 0);
        if (text.length() < buf.length) {
            buf[text.length()] = 0;
        }
        Simulator.setError(0);
        return true;
    }
}
