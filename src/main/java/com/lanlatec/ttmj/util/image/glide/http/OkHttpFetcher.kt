/*
 * Downloads one GlideUrl asynchronously with OkHttp and hands the body stream to Glide. loadData
 * copies the URL and headers into a request, stores Glide's callback and enqueues the call with
 * this object as the OkHttp Callback. onResponse or onFailure then reports to that stored callback
 * on OkHttp's thread. cancel aborts the call in flight, and cleanup closes the stream and body
 * once Glide is finished with them.
 */
package com.lanlatec.ttmj.util.image.glide.http

import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.util.ContentLengthInputStream
import com.bumptech.glide.util.Preconditions
import com.lanlatec.ttmj.StringDecoder
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class OkHttpFetcher(
    private val callFactory: Call.Factory,
    private val glideUrl: GlideUrl
) : DataFetcher<InputStream>, Callback {

    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null

    /**
     * Written in loadData and read in cancel, which Glide may call from a different thread.
     */
    @Volatile
    private var call: Call? = null

    override fun cancel() {
        call?.cancel()
    }

    override fun cleanup() {
        try {
            // Close errors are swallowed so that the response body below is still closed.
            stream?.close()
        } catch (_: IOException) {
        }
        responseBody?.close()
        callback = null
    }

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        val requestBuilder = Request.Builder()
        val url = glideUrl.toStringUrl()
        requestBuilder.url(url)
        for ((key, value) in glideUrl.headers) {
            requestBuilder.addHeader(key, value)
        }
        val request = requestBuilder.build()

        this.callback = callback
        this.call = callFactory.newCall(request)
        this.call?.enqueue(this)
    }

    override fun onFailure(call: Call, e: IOException) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()), e)
        }
        callback!!.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        // The body is stored before the success check, so cleanup also closes it for error
        // responses.
        responseBody = body



        if (response.isSuccessful) {
            val bodyNonNull = Preconditions.checkNotNull(responseBody)

            val contentLength = bodyNonNull.contentLength()

            // Wraps the body so that reaching the end before the declared contentLength raises an
            // IOException instead of yielding a truncated image.
            stream = ContentLengthInputStream.obtain(bodyNonNull.byteStream(), contentLength)

            callback!!.onDataReady(stream)
        } else {
            // Responses outside 200–299 fail with the status text and code, e.g. a 404 reaches
            // Glide as HttpException(message, 404).
            callback!!.onLoadFailed(HttpException(response.message, response.code))
        }
    }

    companion object {
        private val TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }
}
