/*
 * Reports whether external storage can be read, checking the storage state once and reusing that
 * answer.
 */
package com.renvozo.library.util

import android.os.Environment

object DeviceParamsHelper {

    /**
     * Both a mounted and a read-only mounted state count as readable. The lazy value is fixed at
     * first access, so later state changes are not seen.
     */
    private val storageReadable by lazy {
        val state = Environment.getExternalStorageState()
        Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    @JvmStatic
    fun warmUp() {
    }

    @JvmStatic
    fun isStorageReadable() = storageReadable

}
