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
