// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.util.ArrayList;
import java.util.List;

/** The simulated devices and the inspection hook for tests. */
public class Simulator {

    /** A device of devices.json. */
    public static class Device {
        public String name, address, user, password, kind, serial;
        public int port, alarmIn, alarmOut, dvrType;
        public List<String> channels = new ArrayList<String>();
        public List<Long> disks = new ArrayList<Long>();
        public List<Record> records = new ArrayList<Record>();
        /** Config commands the device knows; null = all. */
        public List<String> configs;
    }

    /** A recording of devices.json: channel, day "yyyy-MM-dd", start and end "HH:mm:ss", type 0 all/1 alarm/2 motion. */
    public static class Record {
        public int channel, type;
        public String day, start, end;
    }

    public static List<Device> devices() {
        return new ArrayList<Device>();
    }

    public static Device find(String ip, int port) {
        return null;
    }

    public static List<Integer> openStreams(String ip, int port) {
        return new ArrayList<Integer>();
    }

    public static void dropDevice(String ip, int port) {
    }
}
