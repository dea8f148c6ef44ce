package com.lanlatec.ttmj

/**
 * The app's hidden strings: each is written as `decode(data, key)`. This build hands the data bytes
 * back as they are, as a String; it applies no key and decodes nothing.
 */
object StringDecoder {

    @JvmStatic
    fun decode(data: ByteArray, key: ByteArray): String = String(data, Charsets.UTF_8)

    @JvmStatic
    fun decodeFromString(data: ByteArray, key: ByteArray): String = decode(data, key)

    @JvmStatic
    fun a(data: ByteArray, key: ByteArray): String = decode(data, key)

    @JvmStatic
    fun getString(data: ByteArray, key: ByteArray): String = decode(data, key)
}
