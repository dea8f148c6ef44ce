package com.renvozo.library.dns.utils

import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * HTTPDNS request encryption: the domain goes out DES-encrypted (ECB, PKCS5) with the app's key,
 * in hex, and the answer comes back the same way.
 */
object DnsHelper {

    fun encode(host: String, key: String): String {
        val bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(host.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            builder.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }

    /** The decrypted text, or "" when the data is no hex ciphertext of this key. */
    fun decode(data: String, key: String): String {
        return try {
            val hex = data.trim()
            val bytes = ByteArray(hex.length / 2) { i ->
                hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
            }
            String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    fun isIpAddress(text: String): Boolean = text.isIpAddress()

    private fun cipher(mode: Int, key: String): Cipher {
        val secret = SecretKeyFactory.getInstance("DES")
                .generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secret) }
    }
}
