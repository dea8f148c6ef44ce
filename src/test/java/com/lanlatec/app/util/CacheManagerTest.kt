package com.lanlatec.app.util

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {

    /** SettingActivity's "clear cache" row (the Activity itself needs the hidden DB to open). */
    @Test
    fun clearCacheEmptiesTheCacheFolder() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        File(context.cacheDir, "video/a.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        assertEquals("2.00", CacheManager.getCacheSize(context)) // KB; the unit text is hidden
        CacheManager.clearCache(context)
        assertTrue(context.cacheDir.list()!!.isEmpty())
        assertEquals("", CacheManager.getCacheSize(context)) // under 1 KB: the hidden "0" text
    }
}
