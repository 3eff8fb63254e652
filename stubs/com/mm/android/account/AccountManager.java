// Stand-in of the cloud account module (sign-in to the cloud service): it signs in to the simulated
// cloud (Easy4IpComponentApi) and keeps the account in SharedPreferences.
package com.mm.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;

/**
 * The signed-in cloud account. Its callers reach the one instance under several accessor names.
 * Until {@link #signIn} succeeds the user name, token and account key are empty, which the callers
 * read as "no cloud account".
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private String username = "";
    private String password = "";
    private SharedPreferences prefs;
    private String token = "";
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

    public static AccountManager getAccountProvider() {
        return INSTANCE;
    }

    public static AccountManager getUserProvider() {
        return INSTANCE;
    }

    public static AccountManager getLoginProvider() {
        return INSTANCE;
    }

    public static AccountManager getCloudSession() {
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

    /** The session token of the signed-in account ("" when signed out). */
    public String getToken() {
        return token;
    }

    /** The account's user name ("" when signed out); the type (3) picks the name form. */
    public String getUsername(int type) {
        return username;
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

    /** Reads the account kept by the last sign-in and signs it in again (a new session). */
    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("cloud_account", Context.MODE_PRIVATE);
        username = "";
        token = "";
        aesKey = "";
        password = "";
        String user = prefs.getString("username", "");
        if (!user.isEmpty()) {
            signIn(user, prefs.getString("password", ""));
        }
    }

    /** Signs in to the cloud; false (and still signed out) for a wrong user or password. */
    public synchronized boolean signIn(String user, String pwd) {
        String[] session = Easy4IpComponentApi.instance().Login(user, pwd);
        if (session == null) {
            return false;
        }
        username = user;
        password = pwd;
        token = session[0];
        aesKey = session[1];
        if (prefs != null) {
            prefs.edit().putString("username", user).putString("password", pwd).apply();
        }
        return true;
    }

    public synchronized void signOut() {
        Easy4IpComponentApi.instance().Logout(token);
        username = "";
        password = "";
        token = "";
        aesKey = "";
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /** The cloud messages of the signed-in account (deviceType, eventType, deviceName, channelId, time); none when signed out. */
    public synchronized JSONArray getMessages() {
        return Easy4IpComponentApi.instance().GetMessages(token);
    }
}
