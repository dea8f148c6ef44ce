package com.lanlatec.ttmj.network.http.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanlatec.network.http.HttpRequestBuilder
import okhttp3.Call
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DownloadDispatcherTest {

    @Test
    fun aLimitOfOneStartsOneDownloadAtATime() {
        val started = AtomicInteger()
        val app = ApplicationProvider.getApplicationContext<Context>()
        val downloads = object : DownloadDispatcher(app, 1) {
            override fun onDownloading(request: HttpRequestBuilder, current: Long, startPosition: Long, endPosition: Long) {}
            override fun onDownloadComplete(request: HttpRequestBuilder, current: Long, startPosition: Long, endPosition: Long) {}
            override fun onDownloadFailed(request: HttpRequestBuilder, errorCode: Int, ex: Exception?) {}
            override fun onDownloadStarted(request: HttpRequestBuilder, startPosition: Long, endPosition: Long) {}
        }
        for (i in 1..3) {
            val request = object : HttpRequestBuilder() {
                override fun setCall(call: Call?) {
                    started.incrementAndGet()
                    super.setCall(call)
                }
            }
            request.remove("http://localhost/$i")
            downloads.enqueue(request, File(app.cacheDir, "d$i").path)
        }
        // holding the dispatcher's lock keeps a finished download from starting the next one
        synchronized(downloads) {
            downloads.dispatch()
            assertEquals(1, started.get())
        }
    }
}
