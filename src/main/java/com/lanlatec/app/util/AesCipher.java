/*
 * Encrypts and decrypts strings with a cipher keyed from a passphrase and an IV string, exchanging
 * ciphertext as Base64 text. The passphrase is turned into a key by taking its lowercase MD5 hex
 * digest and keeping the first 16 characters as key bytes. The short overloads fill in the default
 * key and IV. Every method returns null on any failure instead of throwing.
 */
package com.lanlatec.app.util;

import android.util.Base64;

import com.lanlatec.ttmj.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String DEFAULT_IV = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String DEFAULT_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String decryptWithDefaults(String encrypted) {
        return decryptWithKeyAndIv(encrypted, DEFAULT_KEY, DEFAULT_IV);
    }

    public static String decryptWithKey(String encrypted, String key) {
        return decryptWithKeyAndIv(encrypted, key, DEFAULT_IV);
    }

    public static String decryptWithKeyAndIv(String encrypted, String customKey, String customIv) {
        try {
            // An MD5 hex string has 32 characters, so substring(0, 16) always yields 16 key bytes
            // for any passphrase.
            String lowerCase = com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(customKey).toLowerCase();
            SecretKeySpec secretKeySpec = new SecretKeySpec(lowerCase.substring(0, 16).getBytes(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(customIv.getBytes());
            Cipher instance = Cipher.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(2, secretKeySpec, ivParameterSpec);
            // trim removes characters up to U+0020, which includes the zero bytes that
            // encryptWithKeyAndIv adds as padding.
            return new String(instance.doFinal(Base64.decode(encrypted, 0))).replace("\n", "").trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptWithDefaults(String data) {
        return encryptWithKeyAndIv(data, DEFAULT_KEY, DEFAULT_IV);
    }

    public static String encryptWithKeyAndIv(String data, String customKey, String customIv) {
        try {
            String lowerCase = com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(customKey).toLowerCase();
            Cipher instance = Cipher.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            byte[] bytes = data.getBytes();
            // Zero-pad the input up to a multiple of 16 bytes
            int length = bytes.length;
            if (length % 16 != 0) {
                length += 16 - (length % 16);
            }
            byte[] padded = new byte[length];
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            // Mode 1 is Cipher.ENCRYPT_MODE; the key is derived exactly as in decryption, so the
            // two stay compatible.
            instance.init(1, new SecretKeySpec(lowerCase.substring(0, 16).getBytes(), StringDecoder.decode(new byte[]{}, new byte[]{})), new IvParameterSpec(customIv.getBytes()));
            // Base64 flag 0 is DEFAULT, which wraps long output with newlines; Base64.decode
            // accepts these when decrypting.
            return Base64.encodeToString(instance.doFinal(padded), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
