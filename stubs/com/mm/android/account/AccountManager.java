// Stand-in of the cloud account module (sign-in to the cloud service): no account is signed in.
package com.mm.android.account;

/**
 * The signed-in cloud account. Its callers reach the one instance under several accessor names.
 * Nothing signs in yet (the cloud sign-in comes with a later issue), so the user name and the
 * account key are empty, which the callers read as "no cloud account".
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private String username = "";
    private String token = "";
    /** The one key of the device passwords the cloud keeps for this account. */
    private String aesKey = "";

    private AccountManager() {
    }

    public static AccountManager getInstance() {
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
}
