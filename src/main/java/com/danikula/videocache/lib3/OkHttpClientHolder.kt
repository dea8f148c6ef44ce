/*
 * Supplies one shared OkHttpClient limited to HTTP/1.1, created on first use with the current
 * timeouts. Timeouts can only grow: setTimeouts replaces the shared client with a copy using the
 * larger values. Callers that kept an earlier client keep its old timeouts.
 */
package com.danikula.videocache.lib3

import com.renvozo.chaos.utils.LogUtils2
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol

object OkHttpClientHolder {

    @Volatile
    private var httpClient: OkHttpClient? = null
    private var initialized = false

    @JvmStatic
    val client: OkHttpClient
        get() {
            // Double-checked creation: the volatile field lets later reads skip the lock, and the
            // second check inside stops two threads from each building a client.
            if (httpClient == null) {
                synchronized(OkHttpClientHolder::class) {
                    if (httpClient != null) return httpClient!!
                    httpClient = OkHttpClient.Builder()
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .protocols(listOf(Protocol.HTTP_1_1))
                        .build()
                    // Only the first creation is logged.
                    if (!initialized) {
                        LogUtils2.log("first create OKHttpClient with Timeout: $connectTimeout ")
                    }
                    initialized = true
                }
            }
            return httpClient!!
        }

    private var minConnectTimeout: Long = 1200
    private var minReadTimeout: Long = 2000

    private var connectTimeout: Long = 1200
    private var readTimeout: Long = 2000
    @JvmStatic
    fun getConnectTimeout() = connectTimeout

    @JvmStatic
    fun setTimeouts(connect: Long, read: Long) {
        // Requests that raise neither value are ignored, so timeouts never shrink.
        if (connect > connectTimeout || read > readTimeout) {
            synchronized(OkHttpClientHolder::class) {
                // Each value is the largest of requested, current and floor. For example, with
                // 1200/2000, setTimeouts(3000, 500) gives connect 3000 and read 2000.
                val newConnect = maxOf(connect, connectTimeout, minConnectTimeout)
                val newRead = maxOf(read, readTimeout, minReadTimeout)
                // Reading client while holding the same class lock is allowed because the monitor
                // is reentrant; it builds the first client if none exists yet.
                httpClient = client.newBuilder()
                    .connectTimeout(newConnect, TimeUnit.MILLISECONDS)
                    .readTimeout(
                        newRead,
                        TimeUnit.MILLISECONDS
                    )
                    .build()
                // Stores the clamped values, and later calls compare against
                // these.
                connectTimeout = newConnect
                readTimeout = newRead
            }
        }
    }
}
