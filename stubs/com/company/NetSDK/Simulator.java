// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The simulated devices (read once from devices.json next to this class) and their state: logins,
 * open live streams and stored configs. Its public methods are the inspection hook for tests.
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
        /** Config commands the device knows; null = all. */
        public List<String> configs;
    }

    /** A recording of devices.json: channel, day "yyyy-MM-dd", start and end "HH:mm:ss", type 0 all/1 alarm/2 motion. */
    public static class Record {
        public int channel, type;
        public String day, start, end;
    }

    private static List<Device> devices;
    static CB_fDisConnect disconnectCallback;
    private static long nextHandle = 1;
    /** Login handle → device. */
    static final Map<Long, Device> logins = new HashMap<Long, Device>();
    /** Live stream handle → {login handle, channel}. */
    static final Map<Long, long[]> streams = new HashMap<Long, long[]>();
    /** Talk handle → login handle. */
    static final Map<Long, Long> talks = new HashMap<Long, Long>();
    /** Device → key frames asked of it. */
    static final Map<Device, Integer> keyFrames = new HashMap<Device, Integer>();
    /** Device → the locks it opened, in order. */
    static final Map<Device, List<Integer>> unlocks = new HashMap<Device, List<Integer>>();
    /** "address:port/cmd/channel" → config text. */
    static final Map<String, String> configs = new HashMap<String, String>();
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
        talks.values().removeAll(Collections.singleton(login));
        return logins.remove(login) != null;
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
                JSONObject o = list.getJSONObject(i);
                Device device = new Device();
                device.name = o.getString("name");
                device.address = o.getString("address");
                device.port = o.getInt("port");
                device.user = o.getString("user");
                device.password = o.getString("password");
                device.kind = o.getString("kind");
                device.serial = o.optString("serial", "");
                device.dvrType = o.optInt("dvrType");
                device.alarmIn = o.optInt("alarmIn");
                device.alarmOut = o.optInt("alarmOut");
                device.alarmOutStates = new int[device.alarmOut];
                device.locks = o.optInt("locks");
                JSONArray channels = o.getJSONArray("channels");
                for (int c = 0; c < channels.length(); c++) {
                    device.channels.add(channels.getString(c));
                }
                JSONArray disks = o.optJSONArray("disks");
                for (int d = 0; disks != null && d < disks.length(); d++) {
                    device.disks.add(disks.getLong(d));
                }
                JSONArray records = o.optJSONArray("records");
                for (int r = 0; records != null && r < records.length(); r++) {
                    JSONObject ro = records.getJSONObject(r);
                    Record record = new Record();
                    record.channel = ro.getInt("channel");
                    record.day = ro.getString("day");
                    record.start = ro.getString("start");
                    record.end = ro.getString("end");
                    record.type = ro.optInt("type");
                    device.records.add(record);
                }
                JSONArray cmds = o.optJSONArray("configs");
                if (cmds != null) {
                    device.configs = new ArrayList<String>();
                    for (int c = 0; c < cmds.length(); c++) {
                        device.configs.add(cmds.getString(c));
                    }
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
