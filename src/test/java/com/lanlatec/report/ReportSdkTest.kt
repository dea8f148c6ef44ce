/*
 * Drives ReportSdk end to end under Robolectric and checks two things. Events are written to the
 * Room table, and only a batch that reaches the given limit is handed to HttpReportClient. The SDK
 * works off the test thread, so progress is read from its log lines under one tag, polled by
 * waitFor. Row counts are read on a separate executor. A second test feeds a 502 response straight
 * into ReportUploadCallback, with an HTML error page and with an empty body. Each must reach
 * onError with the status.
 */
package com.lanlatec.report

import androidx.test.core.app.ApplicationProvider
import com.lanlatec.report.config.EnvConfig
import com.lanlatec.report.config.ReportConfig
import com.lanlatec.report.core.DeviceData
import com.lanlatec.report.db.DatabaseManager
import com.lanlatec.report.db.model.ReportModel
import com.lanlatec.report.network.HttpReportClient
import com.lanlatec.report.network.ReportCallback
import com.lanlatec.report.network.entity.ReportEntity
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = com.renvozo.library.application.BaseApplication::class)
class ReportSdkTest {

    /** Room refuses the main thread, and the Robolectric test thread is the main thread. */
    private fun rows(): List<ReportModel> = Executors.newSingleThreadExecutor()
        .submit<List<ReportModel>> { DatabaseManager.getInstance().reportDao.getReportModelList() }.get()

    /**
     * Polls check every 50 ms and throws an AssertionError naming what after 30 seconds. Without
     * the sleep the loop would spin the CPU while the SDK's background work runs.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /**
     * True if any message logged under the SDK's tag contains text. ShadowLog keeps the logs for
     * the whole test, so an earlier line still counts.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("LANLATEC_REPORT").any { it.msg.contains(text) }

    @Test
    fun eventsAreStoredAndABatchGoesToTheUploaderOnceTheLimitIsReached() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // utilcode's own content provider does this at start-up in a merged manifest
        com.blankj.utilcode.util.Utils.init(app)
        ReportSdk.init(app,
            ReportConfig.Builder().setAppKey("key-1").setSecret("secret-1").setEnvType(EnvConfig.PRE).build())
        ReportSdk.setDeviceData(DeviceData().apply { deviceId = "device-1" })

        // The second argument is the upload limit. With one stored row and a limit of 2, the SDK
        // logs its limit return and sends nothing.
        ReportSdk.onEvent(hashMapOf<String, Any>("event" to "first"), 2)
        waitFor("the limit check") { logged("onEvent upload limit return") }
        // The event is stored even though it is not uploaded.
        assertEquals(1, rows().size)
        assertTrue("below the limit nothing is sent", !logged("uploadReport called"))
        // the row holds the event and the fields added to every event
        val first = rows()[0].data
        assertTrue(first, first.contains("\"event\":\"first\"") && first.contains("\"app_key\":\"key-1\"")
                && first.contains("\"create_time\""))

        // This makes two stored rows, which reaches the limit of 2, so this time the batch goes to
        // the uploader.
        ReportSdk.onEvent(hashMapOf<String, Any>("event" to "second"), 2)
        // the batch of 2 reaches HttpReportClient; the report host cannot be reached, so the call
        // ends in the failure path and the rows stay for a later try
        waitFor("the upload to fail") { logged("[AnalysisInstance]onError msg:") }
        assertTrue(logged("uploadReport called"))
        assertEquals(2, rows().size)
    }

    @Test
    fun anErrorPageOrAnEmptyBodyFromTheReportServerIsAnErrorWithItsStatus() {
        // The request only labels the response, and the call built from it is never executed.
        val request = Request.Builder().url("http://report.invalid/").build()
        // Both an HTML page and a zero-length body are bodies that are not a report entity.
        for (body in listOf("<html>Bad Gateway</html>", "")) {
            val codes = mutableListOf<Int>()
            val callback = object : ReportCallback<ReportEntity> {
                override fun onSuccess(entity: ReportEntity) { codes.add(200) }
                override fun onError(code: Int, msg: String) { codes.add(code) }
            }
            // Calls onResponse directly with a hand-built 502 response, so no network is involved
            // and the callback runs on the test thread.
            HttpReportClient.ReportUploadCallback(callback).onResponse(OkHttpClient().newCall(request),
                Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                    .body(body.toResponseBody()).build())
            // Exactly one callback must fire, onError carrying 502. An onSuccess would have added
            // 200 instead.
            assertEquals(listOf(502), codes)
        }
    }
}
