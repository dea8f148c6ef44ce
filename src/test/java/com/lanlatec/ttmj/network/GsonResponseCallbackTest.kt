/*
 * Feeds canned JSON bodies from a MockWebServer through GsonResponseCallback subclasses and
 * records how each one ends on a ResultCallback. respond enqueues the body and aims an
 * HttpRequestBuilder at the server's /job path. It then runs the call synchronously on an
 * OkHttpClient that carries SessionExpiryInterceptor and passes the wrapped response to
 * onResponse2. Recorder turns each outcome into "ok <data>" or "error <code>", so a whole sequence
 * is checked in one assertion. The server starts before each test and shuts down after it.
 */
package com.lanlatec.ttmj.network

import android.os.Looper
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.network.http.HttpRequestBuilder
import com.lanlatec.network.http.ResponseWrapper
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.ErrorCode
import com.lanlatec.ttmj.network.entity.VideoTemplateDetailEntity
import com.lanlatec.ttmj.network.http.utils.Interceptor.SessionExpiryInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GsonResponseCallbackTest {
    private val server = MockWebServer()
    private val client = OkHttpClient.Builder().addInterceptor(SessionExpiryInterceptor()).build()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /** Sends a request for [body] through the client and hands the response to [callback], as HttpClientManager does. */
    private fun respond(body: String, callback: GsonResponseCallback<*>) {
        server.enqueue(MockResponse().setBody(body))
        // The request below is built from builder.url, so the server address passed here must end
        // up there.
        val builder = HttpRequestBuilder().apply { remove(server.url("/job").toString()) }
        // The callback gets the builder before onResponse2 is called with the wrapped response.
        callback.setRequest(builder)
        val response = client.newCall(Request.Builder().url(builder.url).build()).execute()
        callback.onResponse2(ResponseWrapper(builder, response))
    }

    private class Recorder<T> : ResultCallback<T> {
        val results = ArrayList<String>()
        override fun onSuccess(data: T) { results.add("ok $data") }
        override fun onError(code: Int, message: String, data: T?) { results.add("error $code") }
    }

    @Test
    fun mergeJobBodyIsParsedAndItsJobIdHandedOn() {
        val recorder = Recorder<Int>()
        // Worked case: code 100000 with {"jobId":42} gives "ok 42", and code 400008 comes through
        // as error 400008. Code 100000 with null data becomes error -1, so a success code without
        // data still counts as a failure.
        respond("""{"code":100000,"msg":"","data":{"jobId":42}}""", MergeJobCallback(recorder))
        respond("""{"code":400008,"msg":"","data":null}""", MergeJobCallback(recorder))
        respond("""{"code":100000,"msg":"","data":null}""", MergeJobCallback(recorder))
        assertEquals(listOf("ok 42", "error 400008", "error -1"), recorder.results)
    }

    @Test
    fun expiredSessionBodyPostsItsErrorCode() {
        // The ErrorCode channel is looked up by a key from StringDecoder.decode; the test reads
        // its latest value.
        val bus = LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ErrorCode::class.java)
        val recorder = Recorder<Int>()
        // Codes 100001 and 100002 should each post an ErrorCode with the same number once the
        // looper drains. They also reach the caller as errors.
        respond("""{"code":100001,"msg":""}""", MergeJobCallback(recorder))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ErrorCode(100001), bus.value)
        respond("""{"code":100002,"msg":""}""", MergeJobCallback(recorder))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ErrorCode(100002), bus.value)
        assertEquals(listOf("error 100001", "error 100002"), recorder.results)
    }

    @Test
    fun requestToTheHiddenAddressEndsInTheCallersFailureCallback() {
        val recorder = Recorder<VideoTemplateDetailEntity>()
        // This call goes through the app's own network manager rather than the mock server; it
        // fails, and the recorder must get exactly one "error -1".
        HttpNetworkManager.getVideoTemplateDetail(7, recorder)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error -1"), recorder.results)
    }
}
