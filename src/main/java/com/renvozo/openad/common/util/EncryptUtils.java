/*
 * Wraps Base64, MD5, URL encoding and JCE symmetric ciphers in static helpers that report failure
 * with a fallback value (an empty string, null or the input) instead of throwing. encryptAES and
 * decryptAES both delegate to symmetricTemplate with the algorithm fixed to AES, so the
 * transformation string the caller passes decides mode and padding. Both generateMD5 overloads
 * hash first and then format the digest through toHexString.
 */
package com.renvozo.openad.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 此类是加解密工具类
 *
 */

public class EncryptUtils {

    /**
     * AES加密模式 算法/工作模式/填充方式, 电码本模式(ECB) + PKCS5填充
     */

    public static final String AES_ECB_PKCS5PADDING = "AES/ECB/PKCS5Padding";
    /**
     * AES加密模式 算法/工作模式/填充方式, 密码分组链接模式(CBC) + PKCS5填充
     */
    public static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";
    /**
     * Hex characters indexed by nibble value 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F'};

    /**
     * base64解码
     */

    public static String decodeBase64(String encryptContent) {
        byte[] dataArray;
        try {
            // Invalid Base64 input yields an empty string rather than an exception.
            dataArray = Base64.decode(encryptContent, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.printStackTrace(e);
            dataArray = new byte[0];
        }

        // The decoded bytes are turned into a String with the platform default charset.
        return new String(dataArray);
    }

    /**
     * AES 解密
     *
     * @param encryptContent 待解密的内容
     * @param aesKey         AES加密Key
     * @param mode           双方约定的加解密模式
     * @param aesIV          加解密时初始化变量aesIV, 当mode为简单ECB时不必传入aesIV
     */

    public static byte[] decryptAES(byte[] encryptContent, byte[] aesKey, String mode, byte[] aesIV) {
        return symmetricTemplate(encryptContent, aesKey, "AES", mode, aesIV, false);
    }

    /**
     * base64编码
     */

    public static String encodeBase64(String source) {
        try {
            byte[] data = source.getBytes();
            // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP omits line breaks. A
            // null source throws inside the try and comes back as null.
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.printStackTrace(e);
            return source;
        }
    }

    /**
     * AES 加密
     *
     * @param src       要加密的内容
     * @param aesKey    AES加密Key
     * @param mode      双方约定的加解密模式
     * @param aesIV     加解密时初始化变量aesIV, 当mode为简单ECB时不必传入aesIV
     * @return 加密后的内容
     */

    public static byte[] encryptAES(byte[] src, byte[] aesKey, String mode, byte[] aesIV) {
        return symmetricTemplate(src, aesKey, "AES", mode, aesIV, true);
    }

    /**
     * 获取字符串的MD5值
     *
     * @param content 待生成MD5的内容
     * @return 空字符串 如果content为空或生成MD5出错
     */

    public static String generateMD5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashing UTF-8 bytes keeps the digest independent of the default charset; null or
            // empty content returns "" above without hashing.
            digest.update(content.getBytes("UTF-8"));

            return toHexString(digest.digest());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);

            return "";
        }
    }

    /**
     * 获取字节数组的MD5值
     *
     * @param bytes 待生成MD5的内容
     * @return 空字符串 如果bytes为null或生成MD5出错
     */

    public static String generateMD5(byte[] bytes) {
        // Unlike the String overload, an empty array is hashed rather than rejected.
        if (bytes == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);

            return toHexString(digest.digest());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    /**
     * 对称加解密通用接口
     *
     * @param src       要处理的源内容
     * @param keyValue  加密的key的值
     * @param algorithm 加密算法
     * @param mode      加密模式
     * @param aesIV     加密向量
     * @param isEncrypt 是否加密
     * @return 加解密后的内容
     */

    private static byte[] symmetricTemplate(byte[] src, byte[] keyValue, String algorithm, String mode, byte[] aesIV,
                                            boolean isEncrypt) {
        // Returns null for an empty source, an empty key or any Throwable raised while building
        // the key or the cipher, or while running it.
        if (null == src || src.length == 0) {
            return null;
        }

        if (null == keyValue || keyValue.length == 0) {
            return null;
        }
        try {
            SecretKey secretKey;
            if ("DES".equals(algorithm)) {
                // DESKeySpec uses the first 8 key bytes. Other algorithms wrap the raw bytes, so
                // an AES key must be 16, 24 or 32 bytes long or init fails and null is returned.
                DESKeySpec keySpec = new DESKeySpec(keyValue);
                secretKey = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
            } else {
                secretKey = new SecretKeySpec(keyValue, algorithm);
            }

            Cipher cipher = Cipher.getInstance(mode);
            // Without an IV the cipher is initialised with the key alone, as ECB transformations
            // expect.
            if (null == aesIV || aesIV.length == 0) {
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            } else {
                IvParameterSpec iv = new IvParameterSpec(aesIV);
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, iv);
            }
            return cipher.doFinal(src);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * 将字节数组转为十六进制字符串
     */

    private static String toHexString(byte[] raw) {
        if (raw == null) {
            return null;
        }
        if (raw.length == 0) {
            return null;
        }
        final StringBuilder hexStrBuilder = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Each byte is split into its high and low nibble, e.g. 0x3F becomes "3F". The masks
            // keep negative bytes in the 0 to 15 range.
            hexStrBuilder.append(HEX_DIGITS[(b & 0xF0) >>> 4])
                    .append(HEX_DIGITS[b & 0x0F]);
        }
        return hexStrBuilder.toString().toUpperCase();
    }

    /**
     * URL 编码
     */

    public static String urlEncode(String value) {
        try {
            // URLEncoder turns a space into '+', which is replaced by "%20", so "a b" becomes
            // "a%20b". A null value throws inside the try, and null is returned.
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return value;
    }
}
