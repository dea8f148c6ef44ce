/*
 * Keeps one progress callback per URL string and feeds it from OkHttp downloads.
 * addProgressInterceptor installs a network interceptor that wraps each response body in
 * ProgressResponseBody, keyed by request.url.toString(). Those reads reach the shared Dispatcher,
 * which turns byte counts into a percentage for the registered listener. The registration key must
 * equal that URL string for progress to arrive.
 */
package com.lanlatec.ttmj.util.image.glide.progress

import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object ProgressRegistry {
    /**
     * Callback arguments are the done flag, the percent, the bytes read and the total bytes.
     */
    private val listeners = ConcurrentHashMap<String, (Boolean, Int, Long, Long) -> Unit>()

    fun register(url: String, listener: ((Boolean, Int, Long, Long) -> Unit)?) {
        // An empty URL or a null listener is ignored. Otherwise the listener gets an immediate
        // (false, 1, 0, 0) report.
        if (!(TextUtils.isEmpty(url) || listener == null)) {
            listeners[url] = listener
            listener(false, 1, 0L, 0L)
        }
    }

    fun find(url: String?) : ((Boolean, Int, Long, Long) -> Unit)? {
        return if (TextUtils.isEmpty(url) || listeners.isNullOrEmpty()) null else listeners[url]
    }

    fun unregister(url: String) {
        if (!(TextUtils.isEmpty(url))) {
            listeners.remove(url)
        }
    }

    private val dispatcher = Dispatcher()

    class Dispatcher: ProgressResponseBody.ProgressListener {
        override fun onProgress(url: String, bytesRead: Long, totalBytes: Long) {
            // An unknown length (chunked) gives no percentage; ProgressTarget reports the end.
            if (totalBytes <= 0) return
            find(url)?.let {
                // For example, 512 of 2048 bytes gives 25. Reaching 100 marks the load done and
                // drops the listener.
                var progress = (1.0F * bytesRead / totalBytes * 100.0f).toInt()
                var isDone: Boolean = progress >= 100
                it(isDone, progress, bytesRead, totalBytes)
                if(isDone)  unregister(url)
            }
        }
    }

    class ProgressInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            val builder = response.newBuilder()
            response.body?.let{
                builder.body(ProgressResponseBody(request.url.toString(), dispatcher, it))
            }
            return builder.build()
        }
    }

    fun addProgressInterceptor(builder: OkHttpClient.Builder) : OkHttpClient.Builder {
        builder.addNetworkInterceptor(ProgressInterceptor())
        return builder;
    }
}
