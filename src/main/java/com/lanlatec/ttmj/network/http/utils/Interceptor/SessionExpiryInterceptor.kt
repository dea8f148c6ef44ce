/*
 * Checks every response for logout or expiry signals without consuming its body. The whole body is
 * buffered, a copy of the buffer is parsed as a BaseEntity, and a matching ErrorCode is posted to
 * a LiveDataBus channel. The original response is always returned unchanged, and any parse failure
 * is only logged.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.ErrorCode
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.nio.charset.StandardCharsets

class SessionExpiryInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        
        try {
            val responseBody = response.body
            val source = responseBody?.source()
            // Requesting Long.MAX_VALUE bytes buffers the entire body in memory, so the clone
            // holds the complete JSON.
            source?.request(Long.MAX_VALUE)
            
            // 读取克隆的缓冲区，不消耗原始响应体
            val buffer = source?.buffer
            val clonedBuffer = buffer?.clone()
            val responseString = clonedBuffer?.readString(StandardCharsets.UTF_8)
            
            // A missing body leaves the string null and Gson then returns null, so the calls below
            // throw and end in the catch block.
            val entity = GsonHolder.getGson().fromJson(responseString, BaseEntity::class.java)
            // Logout is checked first, so a response that reports both conditions posts only
            // 100002. Expiry alone posts 100001.
            when {
                entity.isLogout() -> LiveDataBus.getInstance()
                    .getTypedLiveData(StringDecoder.decode(byteArrayOf(),byteArrayOf()), ErrorCode::class.java)
                    .postValue(ErrorCode(100002))
                entity.isExpired() -> LiveDataBus.getInstance()
                    .getTypedLiveData(StringDecoder.decode(byteArrayOf(),byteArrayOf()), ErrorCode::class.java)
                    .postValue(ErrorCode(100001))
            }
        } catch (e: Exception) {
            // The exception is swallowed so that a non-JSON body never fails the request.
            Logger.error(StringDecoder.decode(byteArrayOf(),byteArrayOf()), e.message)
        }
        
        return response
    }
}
