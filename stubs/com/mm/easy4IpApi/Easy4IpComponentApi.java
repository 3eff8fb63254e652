// Stand-in of the P2P/cloud SDK (com.mm.easy4IpApi): only its password decryption.
package com.mm.easy4IpApi;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 of the device passwords the cloud keeps. The 32-byte key is the SHA-256 of the key
 * string; a ciphertext is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5 bytes.
 */
public class Easy4IpComponentApi {

    private static final Easy4IpComponentApi INSTANCE = new Easy4IpComponentApi();

    public static Easy4IpComponentApi instance() {
        return INSTANCE;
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
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
