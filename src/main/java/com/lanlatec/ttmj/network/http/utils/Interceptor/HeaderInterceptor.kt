/*
 * Adds four headers to every outgoing OkHttp request and passes the rebuilt request down the
 * chain. The values are read from UserDataManager and AppConstants at call time, and the class
 * keeps no state of its own.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.AppConstants
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a header the request already has is sent
        // twice. The channel header falls back to the user name when originChannel is empty. The
        // version code is sent as its decimal string, for example 42 becomes "42".
        return chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader(
                    StringDecoder.decode(byteArrayOf(),byteArrayOf()),
                    UserDataManager.userName
                )
                .addHeader(
                    StringDecoder.decode(byteArrayOf(),byteArrayOf()),
                    if (AppConstants.originChannel.isEmpty()) UserDataManager.userName else AppConstants.originChannel
                )
                .addHeader(
                    StringDecoder.decode(byteArrayOf(),byteArrayOf()),
                    AppConstants.versionName
                )
                .addHeader(
                    StringDecoder.decode(byteArrayOf(),byteArrayOf()),
                    AppConstants.versionCode.toString()
                )
                .build()
                .newBuilder().build()
        )
    }
}
