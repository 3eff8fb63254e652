// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import android.os.SystemClock;

import com.google.firebase.messaging.PushServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The simulated devices (read once from devices.json next to this class) and their state: logins,
 * open live and playback streams and stored configs. Its public methods are the inspection hook for tests.
 */
public class Simulator {

    /** A device of devices.json. */
    public static class Device {
        public String name, address, user, password, kind, serial;
        public int port, alarmIn, alarmOut, dvrType;
        /** The state of each alarm output (1 = on), all off at the start. */
        public int[] alarmOutStates;
        /** Door locks the device opens (0 for all but door stations). */
        public int locks;
        public List<String> channels = new ArrayList<String>();
        /** Disk sizes in MB. */
        public List<Long> disks = new ArrayList<Long>();
        public List<Record> records = new ArrayList<Record>();
        /** The push subscriptions on the device: the app's name of each (push uid) → event → channels (null = none). */
        public final Map<String, Map<String, ArrayList<Integer>>> pushSubscriptions =
                new HashMap<String, Map<String, ArrayList<Integer>>>();
        /** Per push uid: the phone's token the pushes go to, and the device name they carry. */
        public final Map<String, String[]> pushTargets = new HashMap<String, String[]>();
        /** Config commands the device knows; null = all. */
        public List<String> configs;
        /** What its channels have besides video: "Wiper", "LightSound", "Flash". */
        public List<String> functions = new ArrayList<String>();
        /** The channels turn (PTZ). */
        public boolean ptz;
        /** The device has two-way audio (talk). */
        public boolean talk;
        /** The rights of the device's user; null = all. */
        public List<String> rights;
        /** Types of the video analysis rules the channels have (366 = tracking); none: the config is unsupported. */
        public List<Integer> analyseRules = new ArrayList<Integer>();
        /** A door station's calls still ringing (their ids); the phone hangs them up by the station's serial. */
        public final List<String> calls = new ArrayList<String>();
    }

    /**
     * The PTZ of a channel: pan and tilt in degrees, zoom (magnification), focus and iris in
     * steps, and the command it is moving by (-1 none); a move goes on at its speed until a stop.
     */
    public static class Ptz {
        public double pan, tilt, zoom, focus, iris;
        public int command = -1, speed;
        /** The default speed (command 10). */
        public int defaultSpeed = 5;
        long since;

        /** The position now: the running move is applied up to now. */
        void settle() {
            long now = SystemClock.elapsedRealtime();
            double step = speed * (now - since) / 100.0;
            since = now;
            switch (command) {
                case 0: tilt += step; break;
                case 1: tilt -= step; break;
                case 2: pan -= step; break;
                case 3: pan += step; break;
                case 4: zoom -= step; break;
                case 5: zoom += step; break;
                case 6: focus += step; break;
                case 7: focus -= step; break;
                case 8: iris += step; break;
                case 9: iris -= step; break;
                case 32: pan -= step; tilt += step; break;
                case 33: pan += step; tilt += step; break;
                case 34: pan -= step; tilt -= step; break;
                case 35: pan += step; tilt -= step; break;
                default: break;
            }
        }
    }

    /** A recording of devices.json: channel, day "yyyy-MM-dd", start and end "HH:mm:ss", type 0 all/1 alarm/2 motion. */
    public static class Record {
        public int channel, type;
        public String day, start, end;

        /** Start and end in seconds since the epoch (local time). */
        public long startSeconds() {
            return seconds(day + " " + start);
        }

        public long endSeconds() {
            return seconds(day + " " + end);
        }
    }

    /**
     * A playback stream of a channel's recordings in a span: it plays the recorded seconds one after
     * another (gaps are skipped) at its speed, by the uptime clock, unless paused.
     */
    static class Playback {
        final long login;
        final int channel;
        final long start;
        /** Recorded parts of the span {start, end}, in order. */
        final List<long[]> parts = new ArrayList<long[]>();
        /** Recorded milliseconds played up to clockMs. */
        long playedMs;
        long clockMs = SystemClock.uptimeMillis();
        float speed = 1f;
        boolean paused;

        Playback(long login, int channel, long start) {
            this.login = login;
            this.channel = channel;
            this.start = start;
        }

        synchronized long played() {
            long now = SystemClock.uptimeMillis();
            if (!paused) {
                playedMs = Math.min(playedMs + (long) ((now - clockMs) * speed), total() * 1000);
            }
            clockMs = now;
            return playedMs;
        }

        long total() {
            long total = 0;
            for (long[] part : parts) {
                total += part[1] - part[0];
            }
            return total;
        }

        /** The record time at a number of played seconds. */
        long timeAt(long seconds) {
            for (long[] part : parts) {
                if (seconds < part[1] - part[0]) {
                    return part[0] + seconds;
                }
                seconds -= part[1] - part[0];
            }
            return parts.get(parts.size() - 1)[1];
        }

        /** Played seconds at a record time (a time in a gap: the start of the next part). */
        long playedAt(long time) {
            long seconds = 0;
            for (long[] part : parts) {
                if (time < part[1]) {
                    return seconds + Math.max(0, time - part[0]);
                }
                seconds += part[1] - part[0];
            }
            return seconds;
        }
    }

    private static List<Device> devices;
    static CB_fDisConnect disconnectCallback;
    private static long nextHandle = 1;
    /** Login handle → device. */
    static final Map<Long, Device> logins = new HashMap<Long, Device>();
    /** Live stream handle → {login handle, channel, stream type}. */
    static final Map<Long, long[]> streams = new HashMap<Long, long[]>();
    /** Talk handle → login handle. */
    static final Map<Long, Long> talks = new HashMap<Long, Long>();
    /** Device → key frames asked of it. */
    static final Map<Device, Integer> keyFrames = new HashMap<Device, Integer>();
    /** Device → the locks it opened, in order. */
    static final Map<Device, List<Integer>> unlocks = new HashMap<Device, List<Integer>>();
    /** "address:port/cmd/channel" → config text. */
    static final Map<String, String> configs = new HashMap<String, String>();
    /** Playback stream handle → stream. */
    static final Map<Long, Playback> playbacks = new HashMap<Long, Playback>();
    /** "address:port/function/channel" → what the function does now (see INetSDK.ControlFunction). */
    static final Map<String, String> functionStates = new HashMap<String, String>();
    /** "address:port/channel" → its PTZ. */
    static final Map<String, Ptz> ptzs = new HashMap<String, Ptz>();
    /** "address:port" of the devices that are down: they refuse logins. */
    static final HashSet<String> down = new HashSet<String>();
    private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

    public static synchronized List<Device> devices() {
        load();
        return new ArrayList<Device>(devices);
    }

    /** The device at ip:port, or null. */
    public static synchronized Device find(String ip, int port) {
        load();
        for (Device device : devices) {
            if (device.address.equals(ip) && device.port == port) {
                return device;
            }
        }
        return null;
    }

    /** The channels of the live streams open on the device at ip:port. */
    public static synchronized List<Integer> openStreams(String ip, int port) {
        List<Integer> channels = new ArrayList<Integer>();
        Device device = find(ip, port);
        for (long[] stream : streams.values()) {
            if (device != null && logins.get(stream[0]) == device) {
                channels.add((int) stream[1]);
            }
        }
        return channels;
    }

    /** The stream type (2 main, 3 sub) of the channel's open live stream on the device at ip:port, or -1. */
    public static synchronized int streamType(String ip, int port, int channel) {
        Device device = find(ip, port);
        for (long[] stream : streams.values()) {
            if (device != null && logins.get(stream[0]) == device && stream[1] == channel) {
                return (int) stream[2];
            }
        }
        return -1;
    }

    /**
     * A local recording file played by the play window stand-in: a playback stream of its span
     * (seconds since the epoch), with no device; the SDK's playback calls control it by the handle.
     */
    public static long playFile(long startSeconds, long endSeconds) {
        Playback playback = new Playback(0, 0, startSeconds);
        playback.parts.add(new long[] { startSeconds, endSeconds });
        long handle = newHandle();
        synchronized (Simulator.class) {
            playbacks.put(handle, playback);
        }
        return handle;
    }

    /** The talk sessions open on the device at ip:port. */
    public static synchronized int openTalks(String ip, int port) {
        int open = 0;
        Device device = find(ip, port);
        for (long login : talks.values()) {
            if (device != null && logins.get(login) == device) {
                open++;
            }
        }
        return open;
    }

    /** The key frames asked of the device at ip:port. */
    public static synchronized int keyFrames(String ip, int port) {
        Integer count = keyFrames.get(find(ip, port));
        return count == null ? 0 : count;
    }

    /** The locks (0, 1) the device at ip:port opened, in order. */
    public static synchronized List<Integer> unlocks(String ip, int port) {
        List<Integer> opened = unlocks.get(find(ip, port));
        return opened == null ? new ArrayList<Integer>() : new ArrayList<Integer>(opened);
    }

    /** What the function of the channel does now ("running", "light flashing", "on", ...), null if never driven. */
    public static synchronized String functionState(String ip, int port, String function, int channel) {
        return functionStates.get(ip + ":" + port + "/" + function + "/" + channel);
    }

    /** A copy of the PTZ of the device's channel, at its position now. */
    public static synchronized Ptz ptz(String ip, int port, int channel) {
        Ptz ptz = ptz(find(ip, port), channel);
        ptz.settle();
        Ptz copy = new Ptz();
        copy.pan = ptz.pan;
        copy.tilt = ptz.tilt;
        copy.zoom = ptz.zoom;
        copy.focus = ptz.focus;
        copy.iris = ptz.iris;
        copy.command = ptz.command;
        copy.speed = ptz.speed;
        copy.defaultSpeed = ptz.defaultSpeed;
        return copy;
    }

    static synchronized Ptz ptz(Device device, int channel) {
        String key = device.address + ":" + device.port + "/" + channel;
        if (!ptzs.containsKey(key)) {
            ptzs.put(key, new Ptz());
        }
        return ptzs.get(key);
    }

    /**
     * The device at ip:port raises an alarm: event on channel (0-based) at time (ms). Each push
     * subscription of the device that holds the event for that channel (or for no channel) sends a
     * push to its phone token: pushUid, deviceName, event, channel and time. A door station's call
     * (Invite, CallNoAnswered) rings on until it is hung up, and its pushes also carry the call's
     * target (the station's serial) and id. Returns the pushes this phone got.
     */
    public static int raiseAlarm(String ip, int port, String event, int channel, long time) {
        List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
        List<String> tokens = new ArrayList<String>();
        synchronized (Simulator.class) {
            Device device = find(ip, port);
            String callId = null;
            if ("door".equals(device.kind) && (event.equals("Invite") || event.equals("CallNoAnswered"))) {
                if (device.calls.isEmpty()) {
                    device.calls.add(device.serial + "-" + time);
                }
                callId = device.calls.get(device.calls.size() - 1);
            }
            for (Map.Entry<String, Map<String, ArrayList<Integer>>> sub : device.pushSubscriptions.entrySet()) {
                Map<String, ArrayList<Integer>> events = sub.getValue();
                if (events.containsKey(event) && (events.get(event) == null || events.get(event).contains(channel))) {
                    String[] target = device.pushTargets.get(sub.getKey());
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("pushUid", sub.getKey());
                    data.put("deviceName", target[1]);
                    data.put("event", event);
                    data.put("channel", String.valueOf(channel));
                    data.put("time", String.valueOf(time));
                    if (callId != null) {
                        data.put("target", device.serial);
                        data.put("callId", callId);
                    }
                    pushes.add(data);
                    tokens.add(target[0]);
                }
            }
        }
        int delivered = 0;
        for (int i = 0; i < pushes.size(); i++) {
            if (PushServer.send(tokens.get(i), pushes.get(i))) {
                delivered++;
            }
        }
        return delivered;
    }

    /** The channels of the playback streams open on the device at ip:port. */
    public static synchronized List<Integer> openPlaybacks(String ip, int port) {
        List<Integer> channels = new ArrayList<Integer>();
        Device device = find(ip, port);
        for (Playback playback : playbacks.values()) {
            if (device != null && logins.get(playback.login) == device) {
                channels.add(playback.channel);
            }
        }
        return channels;
    }

    /** Ends every login of the device at ip:port and calls the disconnect callback for each, on this thread. */
    public static void dropDevice(String ip, int port) {
        List<Long> ended = new ArrayList<Long>();
        CB_fDisConnect cb;
        synchronized (Simulator.class) {
            Device device = find(ip, port);
            for (Map.Entry<Long, Device> login : logins.entrySet()) {
                if (login.getValue() == device) {
                    ended.add(login.getKey());
                }
            }
            for (Long handle : ended) {
                endLogin(handle);
            }
            cb = disconnectCallback;
        }
        if (cb != null) {
            for (Long handle : ended) {
                cb.invoke(handle, ip, port);
            }
        }
    }

    /** Takes the device at ip:port down (its logins end, as by dropDevice) or brings it back up. */
    public static void setDown(String ip, int port, boolean isDown) {
        synchronized (Simulator.class) {
            if (isDown) {
                down.add(ip + ":" + port);
            } else {
                down.remove(ip + ":" + port);
            }
        }
        if (isDown) {
            dropDevice(ip, port);
        }
    }

    static synchronized boolean isDown(Device device) {
        return down.contains(device.address + ":" + device.port);
    }

    static synchronized long newHandle() {
        return nextHandle++;
    }

    /** Removes the login and its streams and talks; false if it was not open. */
    static synchronized boolean endLogin(long login) {
        Iterator<long[]> it = streams.values().iterator();
        while (it.hasNext()) {
            if (it.next()[0] == login) {
                it.remove();
            }
        }
        Iterator<Playback> pb = playbacks.values().iterator();
        while (pb.hasNext()) {
            if (pb.next().login == login) {
                pb.remove();
            }
        }
        talks.values().removeAll(Collections.singleton(login));
        return logins.remove(login) != null;
    }

    /** The device's records of a channel and type (0 = all) that overlap [start, end), by start. */
    static List<Record> records(Device device, int channel, int type, long start, long end) {
        List<Record> found = new ArrayList<Record>();
        for (Record record : device.records) {
            if (record.channel == channel && (type == 0 || record.type == type)
                    && record.startSeconds() < end && record.endSeconds() > start) {
                int at = 0;
                while (at < found.size() && found.get(at).startSeconds() <= record.startSeconds()) {
                    at++;
                }
                found.add(at, record);
            }
        }
        return found;
    }

    static long seconds(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("devices.json: " + dateTime, e);
        }
    }

    static long seconds(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((int) time.dwYear, (int) time.dwMonth - 1, (int) time.dwDay, (int) time.dwHour,
                (int) time.dwMinute, (int) time.dwSecond);
        return calendar.getTimeInMillis() / 1000;
    }

    static NET_TIME netTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }

    static void setError(int error) {
        lastError.set(error);
    }

    static int getError() {
        Integer error = lastError.get();
        return error == null ? 0 : error;
    }

    static synchronized void load() {
        if (devices != null) {
            return;
        }
        try {
            JSONArray list = new JSONObject(readResource("devices.json")).getJSONArray("devices");
            List<Device> loaded = new ArrayList<Device>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                Device device = new Device();
                device.name = entry.getString("name");
                device.address = entry.getString("address");
                device.port = entry.getInt("port");
                device.user = entry.getString("user");
                device.password = entry.getString("password");
                device.kind = entry.getString("kind");
                device.serial = entry.optString("serial", "");
                device.dvrType = entry.optInt("dvrType");
                device.alarmIn = entry.optInt("alarmIn");
                device.alarmOut = entry.optInt("alarmOut");
                device.alarmOutStates = new int[device.alarmOut];
                device.locks = entry.optInt("locks");
                JSONArray channels = entry.getJSONArray("channels");
                for (int c = 0; c < channels.length(); c++) {
                    device.channels.add(channels.getString(c));
                }
                JSONArray disks = entry.optJSONArray("disks");
                for (int d = 0; disks != null && d < disks.length(); d++) {
                    device.disks.add(disks.getLong(d));
                }
                JSONArray records = entry.optJSONArray("records");
                for (int r = 0; records != null && r < records.length(); r++) {
                    JSONObject recordEntry = records.getJSONObject(r);
                    Record record = new Record();
                    record.channel = recordEntry.getInt("channel");
                    record.day = recordEntry.getString("day");
                    record.start = recordEntry.getString("start");
                    record.end = recordEntry.getString("end");
                    record.type = recordEntry.optInt("type");
                    device.records.add(record);
                }
                JSONArray cmds = entry.optJSONArray("configs");
                if (cmds != null) {
                    device.configs = new ArrayList<String>();
                    for (int c = 0; c < cmds.length(); c++) {
                        device.configs.add(cmds.getString(c));
                    }
                }
                JSONArray functions = entry.optJSONArray("functions");
                for (int f = 0; functions != null && f < functions.length(); f++) {
                    device.functions.add(functions.getString(f));
                }
                device.ptz = entry.optBoolean("ptz");
                device.talk = entry.optBoolean("talk", true);
                JSONArray rights = entry.optJSONArray("rights");
                if (rights != null) {
                    device.rights = new ArrayList<String>();
                    for (int r = 0; r < rights.length(); r++) {
                        device.rights.add(rights.getString(r));
                    }
                }
                JSONArray rules = entry.optJSONArray("analyseRules");
                for (int r = 0; rules != null && r < rules.length(); r++) {
                    device.analyseRules.add(rules.getInt(r));
                }
                loaded.add(device);
            }
            devices = loaded;
        } catch (JSONException e) {
            throw new IllegalStateException("devices.json: " + e.getMessage(), e);
        }
    }

    private static String readResource(String name) {
        InputStream in = Simulator.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = new byte[4096];
            for (int n; (n = in.read(block)) > 0; ) {
                out.write(block, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(name + ": " + e.getMessage(), e);
        }
    }
}
