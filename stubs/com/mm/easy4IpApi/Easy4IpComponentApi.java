// Stand-in of the P2P/cloud SDK (com.mm.easy4IpApi): the simulated cloud of cloud.json (one account,
// its devices, their cloud recordings, packages and messages) and the AES-256 of the stored device passwords.
package com.mm.easy4IpApi;

import android.util.Base64;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.Simulator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud: an account signs in with its name and password and gets a session token and the key of
 * its device passwords. The account's devices are devices of the device SDK's simulator, found by
 * serial number (or by the "device" serial cloud.json gives one); the cloud relays their streams, talks
 * and PTZ and keeps their cloud recordings. No channel has a
 * cloud storage package (buying one is not simulated); {@link #SetPackageActive} is a test's hook.
 * AES-256 of the device passwords the cloud keeps. The 32-byte key is the SHA-256 of the key
 * string; a ciphertext is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5 bytes.
 */
public class Easy4IpComponentApi {

    private static final Easy4IpComponentApi INSTANCE = new Easy4IpComponentApi();

    public static Easy4IpComponentApi instance() {
        return INSTANCE;
    }

    /** Results of the cloud calls. */
    public static final int RESULT_OK = 20000, RESULT_TOKEN_INVALID = 40004, RESULT_NOT_FOUND = 40404;
    /** Player event code of a stream refused for a wrong cloud (stream) password. */
    public static final int EVENT_WRONG_KEY = 11;

    private JSONObject data;
    private final List<JSONObject> devices = new ArrayList<JSONObject>();
    private final Set<String> activePackages = new HashSet<String>();
    private String token = "";

    /** Signs in: {session token, key of the device passwords}, or null for a wrong name or password. */
    public synchronized String[] Login(String user, String password) {
        JSONObject account = data().optJSONObject("account");
        if (!account.optString("username").equals(user) || !account.optString("password").equals(password)) {
            return null;
        }
        token = UUID.randomUUID().toString();
        return new String[] {token, account.optString("key")};
    }

    public synchronized void Logout(String token) {
        if (this.token.equals(token)) {
            this.token = "";
        }
    }

    /**
     * The account's devices as JSON {"Result", "Devices": [{"SN", "Name", "Platform", "Door", "Capacity",
     * "PassWord" (the device's password, AES-256 with the account key), "Channels": [names]}]}; the password of a
     * device's cloud streams is not given out.
     */
    public synchronized String GetDeviceList(String token) {
        JSONObject answer = result(token);
        if (answer.optInt("Result") == RESULT_OK) {
            JSONArray list = new JSONArray();
            try {
                for (JSONObject device : devices) {
                    Simulator.Device sim = simulated(device.getString("sn"));
                    list.put(new JSONObject().put("SN", device.getString("sn")).put("Name", device.getString("name"))
                            .put("Platform", device.getInt("platform")).put("Door", device.optBoolean("door"))
                            .put("Capacity", device.optString("capacity"))
                            .put("PassWord", AesEncrypt256(data().getJSONObject("account").getString("key"),
                                    sim == null ? "" : sim.password))
                            .put("Channels", new JSONArray(sim == null ? new ArrayList<String>() : sim.channels)));
                }
                answer.put("Devices", list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer.toString();
    }

    /** Removes the device from the account: RESULT_OK, or RESULT_NOT_FOUND / RESULT_TOKEN_INVALID. */
    public synchronized int UnBindDevice(String token, String sn) {
        int result = result(token).optInt("Result");
        if (result != RESULT_OK) {
            return result;
        }
        JSONObject device = device(sn);
        if (device == null) {
            return RESULT_NOT_FOUND;
        }
        devices.remove(device);
        return RESULT_OK;
    }

    /** Renames the device on the account: RESULT_OK, or RESULT_NOT_FOUND / RESULT_TOKEN_INVALID. */
    public synchronized int ModifyDeviceName(String token, String sn, String name) {
        int result = result(token).optInt("Result");
        JSONObject device = device(sn);
        if (result != RESULT_OK || device == null) {
            return result != RESULT_OK ? result : RESULT_NOT_FOUND;
        }
        try {
            device.put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return RESULT_OK;
    }

    /** {soft build, newest build} of the device's firmware, or null for a device not on the account. */
    public synchronized String[] GetDeviceVersion(String sn) {
        JSONObject device = device(sn);
        return device == null ? null : new String[] {device.optString("softBuild"), device.optString("upgradeBuild")};
    }

    /**
     * The cloud packages of the device's channels: {"Result":20000,"Channels":[{"ChannelID":n,"Package":[{"Condition":c}]}]},
     * c 1 = valid, 2 = none bought.
     */
    public synchronized String GetCloudPackage(String sn, int type, String extra) {
        JSONObject answer = result(token);
        Simulator.Device sim = simulated(sn);
        try {
            if (answer.optInt("Result") == RESULT_OK && device(sn) != null && sim != null) {
                JSONArray channels = new JSONArray();
                for (int i = 0; i < sim.channels.size(); i++) {
                    int condition = activePackages.contains(sn + "/" + i) ? 1 : 2;
                    channels.put(new JSONObject().put("ChannelID", i)
                            .put("Package", new JSONArray().put(new JSONObject().put("Condition", condition))));
                }
                answer.put("Channels", channels);
            } else if (answer.optInt("Result") == RESULT_OK) {
                answer.put("Result", RESULT_NOT_FOUND);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    /** A test's hook: marks the cloud storage package of a channel active (or not). Nothing in the app calls it. */
    public synchronized void SetPackageActive(String sn, int channel, boolean active) {
        if (active) {
            activePackages.add(sn + "/" + channel);
        } else {
            activePackages.remove(sn + "/" + channel);
        }
    }

    /**
     * The cloud recordings of a channel between two times (ms): JSON {"Result","Records":[{"StartTime","EndTime"
     * (ms),"EncryptMode" (1 = kept with the device's cloud password)}]}; none without an active package.
     */
    public synchronized String QueryCloudRecords(String sn, int channel, long from, long to) {
        JSONObject answer = result(token);
        try {
            JSONArray list = new JSONArray();
            if (answer.optInt("Result") == RESULT_OK && device(sn) != null && activePackages.contains(sn + "/" + channel)) {
                for (JSONObject record : records(sn, channel)) {
                    long start = millis(record, "start");
                    long end = millis(record, "end");
                    if (start < to && end > from) {
                        list.put(new JSONObject().put("StartTime", start).put("EndTime", end)
                                .put("EncryptMode", record.has("cloudPwd") ? 1 : 0));
                    }
                }
            }
            answer.put("Records", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    /**
     * Opens the relay of a device's live stream: {address, port, user, password} of the device to
     * stream from, or null with {@code error[0]} set (EVENT_WRONG_KEY for a device with a cloud
     * password that the psk does not match, RESULT_NOT_FOUND for a device not on the account).
     */
    public synchronized String[] OpenRelay(String sn, String psk, int[] error) {
        JSONObject device = device(sn);
        Simulator.Device sim = simulated(sn);
        if (device == null || sim == null || token.isEmpty()) {
            error[0] = RESULT_NOT_FOUND;
            return null;
        }
        if (!device.optString("cloudPwd").isEmpty() && !device.optString("cloudPwd").equals(psk)) {
            error[0] = EVENT_WRONG_KEY;
            return null;
        }
        return new String[] {sim.address, String.valueOf(sim.port), sim.user, sim.password};
    }

    /**
     * A device login over the cloud's link (P2P) to the device behind a serial number, for the device
     * SDK's calls on it (record queries, playback streams, pictures, downloads): the device is logged in
     * with the user it is bound to the account with and the given password. The device SDK's login
     * handle, or 0 with its last error (a serial of no device of the signed-in account is not reached).
     */
    public long LoginDevice(String sn, String password, NET_DEVICEINFO_Ex info) {
        Simulator.Device sim;
        synchronized (this) {
            sim = device(sn) == null || token.isEmpty() ? null : simulated(sn);
        }
        // without the cloud's link the device SDK has only the serial, which is no address it reaches
        return sim == null ? INetSDK.LoginEx2(sn, 0, "", password, 20, null, info, null)
                : INetSDK.LoginEx2(sim.address, sim.port, sim.user, password, 20, null, info, null);
    }

    /**
     * The cloud recording of the channel that starts at {@code start} (ms): {start, end} in seconds,
     * or null with {@code error[0]} set (EVENT_WRONG_KEY for a wrong password of an encrypted one).
     */
    public synchronized long[] OpenRecord(String sn, int channel, long start, String psk, int[] error) {
        for (JSONObject record : records(sn, channel)) {
            if (millis(record, "start") == start && device(sn) != null && !token.isEmpty()) {
                if (record.has("cloudPwd") && !record.optString("cloudPwd").equals(psk)) {
                    error[0] = EVENT_WRONG_KEY;
                    return null;
                }
                return new long[] {start / 1000, millis(record, "end") / 1000};
            }
        }
        error[0] = RESULT_NOT_FOUND;
        return null;
    }

    /** The account's cloud messages (deviceType, eventType, deviceName, channelId, time); none for an invalid token. */
    public synchronized JSONArray GetMessages(String token) {
        return result(token).optInt("Result") == RESULT_OK ? data().optJSONArray("messages") : new JSONArray();
    }

    // ---- talk and PTZ of the cloud platform's devices (PaasTalkManager), over the cloud's own link to the device ----

    /** Talk handle → the cloud's link (login) to the device of the talk. */
    private final Map<Long, Long> talkLinks = new HashMap<Long, Long>();

    /**
     * Opens a talk (two-way audio) with the device, for a talk key (null: none): the talk handle, or 0
     * with {@code error[0]} set (as OpenRelay's: EVENT_WRONG_KEY for a key that is not the device's
     * cloud password; else the device's refusal).
     */
    public synchronized long StartTalk(String sn, String psk, int[] error) {
        String[] relay = OpenRelay(sn, psk, error);
        long login = relay == null ? 0 : LoginDevice(sn, relay[3], null);
        long talk = login == 0 ? 0 : INetSDK.StartTalkEx(login);
        if (talk != 0) {
            talkLinks.put(talk, login);
        } else if (relay != null) {
            error[0] = INetSDK.GetLastError();
            INetSDK.Logout(login);
        }
        return talk;
    }

    /** Ends the talk and the cloud's link of it. */
    public synchronized void StopTalk(long talk) {
        Long login = talkLinks.remove(talk);
        if (login != null) {
            INetSDK.StopTalkEx(talk);
            INetSDK.Logout(login);
        }
    }

    /** Starts or stops a PTZ command (INetSDK.PTZControl's) on the device's channel at a speed; false if refused. */
    public synchronized boolean ControlPtz(String sn, int channel, int command, int speed, boolean stop) {
        Simulator.Device sim = simulated(sn);
        long login = sim == null ? 0 : LoginDevice(sn, sim.password, null);
        boolean done = login != 0 && INetSDK.PTZControl(login, channel, command, 0, speed, 0, stop);
        if (login != 0) {
            INetSDK.Logout(login);
        }
        return done;
    }

    /** A test's hook: the owner gives the device another cloud password (of its streams and talks). Nothing in the app calls it. */
    public synchronized void SetCloudPassword(String sn, String password) {
        try {
            device(sn).put("cloudPwd", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's hook: the cloud as cloud.json has it again, nobody signed in. */
    public static synchronized void reset() {
        synchronized (INSTANCE) {
            INSTANCE.data = null;
            INSTANCE.token = "";
            INSTANCE.activePackages.clear();
        }
    }

    private JSONObject result(String token) {
        try {
            return new JSONObject().put("Result",
                    !this.token.isEmpty() && this.token.equals(token) ? RESULT_OK : RESULT_TOKEN_INVALID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject device(String sn) {
        data();
        for (JSONObject device : devices) {
            if (device.optString("sn").equals(sn)) {
                return device;
            }
        }
        return null;
    }

    private List<JSONObject> records(String sn, int channel) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray records = data().optJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record.optString("sn").equals(sn) && record.optInt("channel") == channel) {
                found.add(record);
            }
        }
        return found;
    }

    private static long millis(JSONObject record, String key) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(record.optString("day") + " " + record.optString(key)).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The simulated device behind the serial: a device's "device" in cloud.json, else the one of that serial. */
    private Simulator.Device simulated(String sn) {
        String serial = device(sn) == null ? sn : device(sn).optString("device", sn);
        for (Simulator.Device device : Simulator.devices()) {
            if (device.serial.equals(serial)) {
                return device;
            }
        }
        return null;
    }

    private JSONObject data() {
        if (data == null) {
            try (InputStream in = Easy4IpComponentApi.class.getResourceAsStream("cloud.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = new JSONObject(out.toString("UTF-8"));
                devices.clear();
                JSONArray list = data.getJSONArray("devices");
                for (int i = 0; i < list.length(); i++) {
                    devices.add(list.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cloud.json: " + e.getMessage(), e);
            }
        }
        return data;
    }

    /** Base64 of a random 16-byte IV and the AES/CBC/PKCS5 bytes of the text, under the SHA-256 of the key. */
    public String AesEncrypt256(String key, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] keyBytes(String key) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    /** The plain text of {@code cipherText}, or "" when it is not a ciphertext of this key. */
    public String AesDecrypt256(String key, String cipherText) {
        if (key == null || cipherText == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            if (data.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
