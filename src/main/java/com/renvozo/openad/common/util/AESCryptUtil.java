/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding. Any key string becomes a 16-byte AES-128
 * key by hashing it with MD5, and errors never escape.
 */
package com.renvozo.openad.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding with a 128-bit key taken from the MD5 of the key string. */
public class AESCryptUtil {

    private static final byte[] DEFAULT_IV = new byte[16];

    /**
     * Returns a clone, so a caller that changes the array cannot alter the shared one.
     */
    public static byte[] getDefaultIV() {
        return DEFAULT_IV.clone();
    }

    public static byte[] encrypt(byte[] data, String key, byte[] iv) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5")
                    .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            // PKCS5 always adds 1 to 16 bytes of padding, so 20 bytes in give 32 out and 16 bytes
            // in also give 32.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            // Any failure, such as an IV that is not 16 bytes long, yields an empty array.
            return new byte[0];
        }
    }
}
