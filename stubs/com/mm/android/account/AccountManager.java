// Stand-in of the cloud account module (sign-in to the cloud service): one account (account.json), signed out at the start.
package com.mm.android.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The signed-in cloud account. Its callers reach the one instance under several accessor names.
 * Until {@link #signIn} succeeds the user name and the account key are empty, which the callers
 * read as "no cloud account".
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private String username = "";
    private String token = "";
    private String password = "";
    /** The one key of the device passwords the cloud keeps for this account. */
    private String aesKey = "";

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static AccountManager getLoginAccount() {
        return INSTANCE;
    }

    public static AccountManager getUserInfo() {
        return INSTANCE;
    }

    public static AccountManager getCurrentAccount() {
        return INSTANCE;
    }

    public static AccountManager getUserManager() {
        return INSTANCE;
    }

    public static AccountManager getUserModule() {
        return INSTANCE;
    }

    public static AccountManager getLoginModule() {
        return INSTANCE;
    }

    public static AccountManager getSession() {
        return INSTANCE;
    }

    public static AccountManager getCloudAccount() {
        return INSTANCE;
    }

    public static AccountManager getAppModule() {
        return INSTANCE;
    }

    public static AccountManager getCryptoModule() {
        return INSTANCE;
    }

    public static AccountManager getCloudManager() {
        return INSTANCE;
    }

    public static AccountManager getSecurity() {
        return INSTANCE;
    }

    public static AccountManager getCloudSession() {
        return INSTANCE;
    }

    /** The account's user name ("" when signed out); the type (3) picks the name form. */
    public String getUsername(int type) {
        return username;
    }

    /** The cloud session's token ("" when signed out). */
    public String getToken() {
        return token;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getDecryptKey() {
        return aesKey;
    }

    public String getEncryptKey() {
        return aesKey;
    }

    public String getDeviceKey() {
        return aesKey;
    }

    public String getPassword() {
        return password;
    }

    /** Signs in the account of account.json when the name and password match; a new session token each time. */
    public synchronized boolean signIn(String user, String pwd) {
        JSONObject account = account();
        if (!account.optString("username").equals(user) || !account.optString("password").equals(pwd)) {
            return false;
        }
        username = user;
        password = pwd;
        token = UUID.randomUUID().toString();
        return true;
    }

    public synchronized void signOut() {
        username = "";
        password = "";
        token = "";
    }

    /** The cloud messages of the signed-in account (deviceType, eventType, deviceName, channelId, time); none when signed out. */
    public synchronized JSONArray getMessages() {
        return username.isEmpty() ? new JSONArray() : account().optJSONArray("messages");
    }

    private static JSONObject account() {
        InputStream in = AccountManager.class.getResourceAsStream("account.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("account.json: " + e.getMessage(), e);
        }
    }
}
