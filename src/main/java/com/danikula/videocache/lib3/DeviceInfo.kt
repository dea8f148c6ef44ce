/*
 * Finds the device's hardware name once per process and caches it in memory and in shared
 * preferences. Lookup order is memory, then preferences, then /proc/cpuinfo, with NULL_VALUE as
 * the last resort.
 */
package com.danikula.videocache.lib3

import android.content.Context
import java.io.BufferedReader
import java.io.FileReader

object DeviceInfo {
    const val NULL_VALUE = "null"
    @JvmStatic
    var cpuName: String? = null
        private set
    private const val PREFS_NAME = "ChaosDeviceConfig"
    private const val KEY_CPU_NAME = "cpu_name"

    /**
     * Synchronized, so concurrent first calls do not read the file twice; once cpuName is set,
     * later calls change nothing.
     */
    @Synchronized
    @JvmStatic
    fun loadCpuName(context: Context) {
        if (cpuName == null) {
            val sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
            cpuName = sharedPreferences.getString(KEY_CPU_NAME, null)
        }
        if (cpuName == null) {
            var br: BufferedReader? = null
            try {
                br = BufferedReader(FileReader(CPU_INFO_PATH))
                var s: String?
                while (br.readLine().also { s = it } != null) {
                    if (s!!.contains("Hardware")) {
                        if (s!!.contains(":")) {
                            val list = s!!.split(":").toTypedArray()
                            // Takes the text after the first colon, untrimmed: "Hardware\t: X"
                            // gives " X". Only a value found here is saved to preferences.
                            cpuName = if (list.isNotEmpty()) list[1] else NULL_VALUE
                            val sharedPreferences =
                                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            sharedPreferences.edit().putString(KEY_CPU_NAME, cpuName).apply()
                        }
                        break
                    }
                }
            } catch (e: Throwable) {
                // unreadable cpu info falls back to NULL_VALUE below
            }
            try {
                br?.close()
            } catch (e: Throwable) {
                // close failures are ignored
            }
        }
        // NULL_VALUE is not persisted, so a later process retries the file.
        if (cpuName == null) {
            cpuName = NULL_VALUE
        }
    }

    private const val CPU_INFO_PATH = "/proc/cpuinfo"
}
