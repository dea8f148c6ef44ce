/*
 * Makes sure a device ID exists before a request goes out. The first caller without one does a
 * blocking login through HttpNetworkManager, saves the user locally and fills UserDataManager,
 * while other threads wait on a class-wide lock. If login yields no user, a locally built response
 * is returned and the server is never called. Otherwise each request carries the device ID, a
 * fixed header and the Base64-encoded cover URL.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.app.util.Base64Util
import com.lanlatec.app.util.Logger
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.ByteString.Companion.encodeUtf8
import org.json.JSONObject
import java.io.IOException

/**
 * 登录拦截器：本地没有设备ID时先登录获取，登录失败则直接返回由登录结果构造的响应；
 * 之后为请求添加必要的头信息。
 */
class LoginInterceptor : Interceptor {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(),byteArrayOf())
    }

    /**
     * 将LoginEntity转换为Response对象
     */
    private fun buildResponseFromEntity(entity: LoginEntity?, request: Request): Response {
        Logger.error(TAG,StringDecoder.decode(byteArrayOf(),byteArrayOf()))
        val json = JSONObject().apply {
            // A null entity gives code -1, so the caller can still read a code field from the
            // JSON.
            put(StringDecoder.decode(byteArrayOf(),byteArrayOf()), entity?.code ?: -1)
            put(StringDecoder.decode(byteArrayOf(),byteArrayOf()), entity?.msg ?: StringDecoder.decode(byteArrayOf(),byteArrayOf()))
        }.toString()
        
        // The response is built locally with status 200, so the HTTP layer sees success. Callers
        // must check the JSON code to detect the login failure.
        return Response.Builder()
            .body(json.encodeUtf8().toResponseBody(StringDecoder.decode(byteArrayOf(),byteArrayOf()).toMediaType()))
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message(entity?.msg ?: StringDecoder.decode(byteArrayOf(),byteArrayOf()))
            .build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        
        // 检查设备ID是否存在，不存在则登录获取
        if (UserDataManager.deviceId.isEmpty()) {
            // The outer check skips the lock once a device ID is set. The inner check stops
            // threads that waited on the lock from logging in again after the first thread
            // succeeded.
            synchronized(LoginInterceptor::class.java) {
                if (UserDataManager.deviceId.isEmpty()) {
                    val entity = HttpNetworkManager.postLogin()
                    // A null entity, null data or null user all count as a failed login.
                    if (entity?.data?.user == null) {
                        return buildResponseFromEntity(entity, request)
                    }
                    
                    Logger.debug(TAG,StringDecoder.decode(byteArrayOf(),byteArrayOf()))
                    // The conversion can still return null, which is handled the same way as a
                    // failed login.
                    val userModel = UserModel.fromLoginEntity(entity) ?: return buildResponseFromEntity(entity, request)
                    
                    AppDatabaseManager.getInstance().getLocalSource().saveUser(userModel)
                    UserDataManager.userId = userModel.uuid
                    // The login token becomes the device ID. A null token stores an empty string,
                    // so the next request will try to log in again.
                    UserDataManager.deviceId = entity.data?.token ?: ""
                }
            }
        }
        
        // 构建新的请求，添加必要的头信息
        val newRequest = request.newBuilder()
            .addHeader(StringDecoder.decode(byteArrayOf(),byteArrayOf()), UserDataManager.deviceId)
            .addHeader(StringDecoder.decode(byteArrayOf(),byteArrayOf()), StringDecoder.decode(byteArrayOf(),byteArrayOf()))
            .addHeader(StringDecoder.decode(byteArrayOf(),byteArrayOf()), Base64Util.encodeBase64(UserDataManager.coverUrl))
            .url(request.url)
            .build()
        return chain.proceed(newRequest)
    }
}
