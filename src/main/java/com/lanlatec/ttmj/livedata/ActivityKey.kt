/*
 * Pairs an Activity with a string key, defaulting the key to a decoded value; the companion
 * exposes three decoded key constants as static fields for Java callers.
 */
package com.lanlatec.ttmj.livedata

import android.app.Activity
import com.lanlatec.ttmj.StringDecoder

data class ActivityKey(val activity: Activity, private val key: String = StringDecoder.decode(byteArrayOf(), byteArrayOf()))  {
    fun getKey(): String = key
    companion object {
        @JvmField
        val FIRST_KEY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        @JvmField
        val SECOND_KEY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        @JvmField
        val THIRD_KEY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
