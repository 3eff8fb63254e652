package com.mm.android.mobilecommon.utils;

/**
 * The stream key (psk) of a cloud device's video password: the cloud's relay (the stand-in
 * Easy4IpComponentApi) takes the password itself.
 */
public class EncryptUtils {

    public static String encryptPassword(String password) {
        return password;
    }
}
