/*
 * The device's H264 and H265 support is kept in a private SharedPreferences file as three-state
 * ints. saveCodecSupport writes both flags together, and each reader reads one flag back. A key
 * that was never saved reads as UNKNOWN, so both readers return false before the first save, just
 * as they do for NOT_SUPPORTED.
 */
package com.renvozo.chaos.utils

import android.content.Context
import android.content.SharedPreferences

/**
 *
 * 记录手机对于H264和H265编码解码的支持信息
 */
object CodecSupportStore {


    private const val UNKNOWN = -1
    private const val NOT_SUPPORTED = 0
    private const val SUPPORTED = 1

    private const val PREFS_NAME = "MTVideoCacheMediaCodec"
    private const val KEY_SUPPORT_H264 = "support_h264"
    private const val KEY_SUPPORT_H265 = "support_h265"

    @JvmStatic
    fun isH264Supported(context: Context): Boolean {
        val prefs: SharedPreferences =
            context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
            )
        return SUPPORTED == prefs.getInt(KEY_SUPPORT_H264, UNKNOWN)
    }

    @JvmStatic
    fun isH265Supported(context: Context): Boolean {
        val prefs: SharedPreferences =
            context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
            )
        return SUPPORTED == prefs.getInt(KEY_SUPPORT_H265, UNKNOWN)
    }

    @JvmStatic
    fun saveCodecSupport(context: Context, supportH264: Boolean, supportH265: Boolean) {
        val prefs: SharedPreferences =
            context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
            )
        val editor = prefs.edit()
        editor.putInt(
            KEY_SUPPORT_H264, if (supportH264) SUPPORTED else NOT_SUPPORTED
        )
        editor.putInt(
            KEY_SUPPORT_H265, if (supportH265) SUPPORTED else NOT_SUPPORTED
        )
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        editor.apply()
    }
}
