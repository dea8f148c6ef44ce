/*
 * Holds the string keys that workers use to read and write WorkManager Data, so every worker in a
 * chain uses the same names for its inputs and outputs. Each value is decoded once, when the
 * object initializes. @JvmField exposes the values as static fields, so Java callers read them
 * without getters.
 */
package com.lanlatec.ttmj.worker

import com.lanlatec.ttmj.StringDecoder

object WorkerKeys {
    /**
     * The values must stay distinct, because Data keeps one value per key and a worker that puts
     * two equal keys would keep only the last one.
     */
    @JvmField
    val KEY_FILE_PATH: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_NAME: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_PATH: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_FULL_PATH: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_COVER_PATH: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_CATEGORY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_DESCRIPTION: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_ERROR: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val ERROR_UPLOAD_FAILED: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_TEMPLATE_ID: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_TYPE: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_AUDIT_CATEGORY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_AUDIT_ID: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_STATUS: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
}
