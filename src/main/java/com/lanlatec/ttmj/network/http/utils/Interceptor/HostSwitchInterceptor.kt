/*
 * Sends requests to a different host when the current environment equals one specific value, and
 * adds an extra header at the same time. In any other environment the request passes through
 * unchanged.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.EnvConstants
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HostSwitchInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return if (EnvConstants.currentEnv == StringDecoder.decode(byteArrayOf(),byteArrayOf())) {
            val request = chain.request()
            // Only the host is replaced; scheme, port, path and query are copied from the original
            // URL.
            val newUrl = request.url.newBuilder()
                .host(StringDecoder.decode(byteArrayOf(),byteArrayOf()))
                .build()
            val finalRequest = request.newBuilder()
                .url(newUrl)
                .addHeader(
                    StringDecoder.decode(byteArrayOf(),byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(),byteArrayOf())
                )
                .build()
                .newBuilder()
                .build()
            chain.proceed(finalRequest)
        } else {
            chain.proceed(chain.request())
        }
    }
}
