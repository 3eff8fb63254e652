package com.mm.android.mobilecommon.utils;

/**
 * Only the members LivePreviewFragment calls; its job (the cloud video password) comes with a
 * later issue: until then the password is passed on as typed.
 */
public class EncryptUtils {

    public static String encryptPassword(String password) {
        return password;
    }
}
