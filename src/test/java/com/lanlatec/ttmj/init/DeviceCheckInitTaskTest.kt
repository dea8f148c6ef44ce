/*
 * Runs DeviceCheckInitTask against MMKV storage seeded with a known device id. The id should be
 * made anew only when the stored system version differs from Build.VERSION.RELEASE. setUp
 * initializes MMKV with the application context before any put, then writes "old-id" under the
 * device id key. A fresh id is expected to be 36 characters long.
 */
package com.lanlatec.ttmj.init

import android.os.Build
import androidx.test.core.app.ApplicationProvider
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.ttmj.StringDecoder
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.renvozo.library.application.BaseApplication::class)
class DeviceCheckInitTaskTest {

    // the task's own (hidden) key for the stored system version
    private val versionKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    @Before
    fun setUp() {
        MMKV.initialize(ApplicationProvider.getApplicationContext())
        MmkvStore.put(DEVICE_ID_KEY, "old-id")
    }

    @Test
    fun makesTheDeviceIdAnewWhenTheSystemVersionChanged() {
        // The "stale-" prefix makes the stored version differ from the current one, whatever the
        // release string is.
        MmkvStore.put(versionKey, "stale-" + Build.VERSION.RELEASE)

        DeviceCheckInitTask().execute()

        val id = MmkvStore.getString(DEVICE_ID_KEY)
        assertNotEquals("old-id", id)
        assertEquals(36, id.length)
    }

    @Test
    fun keepsTheDeviceIdWhileTheSystemVersionIsTheSame() {
        // Storing the current release unchanged means the task sees no version change.
        MmkvStore.put(versionKey, Build.VERSION.RELEASE)

        DeviceCheckInitTask().execute()

        assertEquals("old-id", MmkvStore.getString(DEVICE_ID_KEY))
    }

    private companion object {
        // DeviceIdProvider's key for the id it keeps
        const val DEVICE_ID_KEY = "device_id_provider_id"
    }
}
