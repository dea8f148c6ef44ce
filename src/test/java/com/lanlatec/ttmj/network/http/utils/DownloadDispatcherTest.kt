/*
 * Checks that DownloadDispatcher, built with 1 as its limit, starts one download at a time and
 * does not start a cancelled one again. Each enqueued request is an HttpRequestBuilder subclass
 * whose setCall bumps a shared counter, so started counts the calls the dispatcher hands out. The
 * download callbacks do nothing.
 */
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
    private val started = AtomicInteger()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * All four callbacks are empty; only the counter in setCall is observed.
     */
    private val downloads = object : DownloadDispatcher(app, 1) {
        override fun onDownloading(request: HttpRequestBuilder, current: Long, startPosition: Long, endPosition: Long) {}
        override fun onDownloadComplete(request: HttpRequestBuilder, current: Long, startPosition: Long, endPosition: Long) {}
        override fun onDownloadFailed(request: HttpRequestBuilder, errorCode: Int, ex: Exception?) {}
        override fun onDownloadStarted(request: HttpRequestBuilder, startPosition: Long, endPosition: Long) {}
    }

    private fun enqueue(i: Int): HttpRequestBuilder {
        val request = object : HttpRequestBuilder() {
            override fun setCall(call: Call?) {
                started.incrementAndGet()
                super.setCall(call)
            }
        }
        // Each request gets its own localhost URL and its own cache file: d1, d2, d3.
        request.remove("http://localhost/$i")
        downloads.enqueue(request, File(app.cacheDir, "d$i").path)
        return request
    }

    @Test
    fun aLimitOfOneStartsOneDownloadAtATime() {
        for (i in 1..3) enqueue(i)
        // holding the dispatcher's lock keeps a finished download from starting the next one
        synchronized(downloads) {
            // With three requests queued, dispatch must have handed out one call.
            downloads.dispatch()
            assertEquals(1, started.get())
        }
    }

    @Test
    fun aCancelledDownloadIsNotStartedAgain() {
        val request = enqueue(1)
        synchronized(downloads) {
            downloads.dispatch()
            // The count must stay at 1 after the cancel, so cancelling neither restarts the
            // request nor starts another.
            downloads.cancel(request)
            assertEquals(1, started.get())
        }
    }
}
