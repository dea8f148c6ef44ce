package com.lanlatec.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * The app's device id: made once from the Android ID and the device model (a random one when the
 * device has no Android ID), kept in MMKV so that it stays the same across starts. refresh makes it
 * anew (DeviceCheckInitTask calls it when the system version changed).
 */
object DeviceIdProvider {

    private const val KEY_DEVICE_ID = "device_id_provider_id"

    @Volatile
    private var deviceId: String? = null

    @JvmStatic
    fun getDeviceId(): String {
        deviceId?.let { return it }
        synchronized(this) {
            deviceId?.let { return it }
            val stored = MmkvStore.getString(KEY_DEVICE_ID)
            val id = if (stored.isNotEmpty()) stored else create(null)
            deviceId = id
            return id
        }
    }

    @JvmStatic
    fun get(): String = getDeviceId()

    @JvmStatic
    fun refresh(context: Context) {
        synchronized(this) {
            deviceId = create(context)
        }
    }

    @SuppressLint("HardwareIds")
    private fun create(context: Context?): String {
        val app = context?.applicationContext ?: com.renvozo.library.application.BaseApplication.getApplication()
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
        val id = if (androidId.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL).toByteArray()).toString()
        }
        MmkvStore.put(KEY_DEVICE_ID, id)
        return id
    }
}
