/*
 * Talks to the report backend over OkHttp: one blocking call registers and returns a config
 * entity, and one asynchronous call posts a prepared report body with signed headers and answers
 * through a ReportCallback. Each call builds its own OkHttpClient, and replies are parsed with the
 * strict Gson from GsonHolder. Errors come back as null from the register call, and as onError
 * with code -1 or the HTTP status from the upload.
 */
package com.lanlatec.report.network

import com.blankj.utilcode.util.EncryptUtils
import com.lanlatec.report.config.EncodeConfig
import com.lanlatec.report.config.EncryptConfig
import com.lanlatec.report.config.GZipConfig
import com.lanlatec.report.config.ReportConfig
import com.lanlatec.report.const_.UrlConstants
import com.lanlatec.report.logger.ReportLogger
import com.lanlatec.report.network.entity.ConfigEntity
import com.lanlatec.report.network.entity.ReportEntity
import com.lanlatec.report.util.ResponseRecorder
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.ByteString.Companion.encodeUtf8

object HttpReportClient {
    private const val LOG_TAG = "HttpNetwork"
    private const val JSON_CONTENT_TYPE = "application/json;charset=utf-8"

    /**
     * Uses execute(), so it blocks the calling thread and on Android has to run off the main
     * thread. The POST carries an empty JSON body and the status code is not checked; an empty
     * reply parses to null, so both that and any exception return null.
     */
    fun registerAndLogin(): ConfigEntity? {
        return try {
            ReportLogger.debug(LOG_TAG, "registerAndLogin")
            //构建请求体
            val body = "".encodeUtf8().let {
                val mediaType: MediaType = JSON_CONTENT_TYPE.toMediaType()
                it.toRequestBody(mediaType)
            }
            //构建 请求
            val request: Request =
                Request.Builder().url(UrlConstants.BASE_HOST + "/user/registerAndLogin")
                    .post(body).addHeader("x-os-type", "android").build()

            //初始化 OkHttp 客户端
            val client = OkHttpClient.Builder().build()

            //执行请求操作
            val responseBody = client.newCall(request).execute().body
            val responseString = responseBody?.string() ?: ""
            val str = StringBuffer(responseString).toString()
            ResponseRecorder.record(str, "handleResponse: " + request.url)
            val entity = GsonHolder.getGson().fromJson(str, ConfigEntity::class.java)
            ReportLogger.debug(LOG_TAG, "registerAndLogin onSuccess entity$entity")
            entity
        } catch (e: Exception) {
            ReportLogger.error(LOG_TAG, "registerAndLogin e" + e.message)
            null
        }
    }


    /**
     * Precondition failures call onError(-1, ...) synchronously on the caller's thread; once the
     * call is enqueued, results arrive through ReportUploadCallback on an OkHttp worker thread.
     */
    fun uploadReport(body: RequestBody?, reportConfig: ReportConfig?, callback: ReportCallback<ReportEntity>) {
        ReportLogger.debug(LOG_TAG, "uploadReport called")
        if (reportConfig == null) {
            ReportLogger.error(LOG_TAG, "reportConfig 返回空")
            callback.onError(-1, "reportConfig 返回空")
            return
        }
        if(body == null){
            ReportLogger.error(LOG_TAG, "uploadReport 返回空")
            callback.onError(-1, "返回空")
            return
        }
        try {
            // A missing appKey or secret throws IllegalArgumentException here, which is caught
            // below and passed to onError with code -1 before any request is made.
            requireNotNull(reportConfig.appKey) { "请配置appKey" }
            requireNotNull(reportConfig.secret) { "请配置secret" }

            // 用于生成签名 token 的时间戳
            val timestamp = System.currentTimeMillis().toString()
            // 使用时间戳和设置的密钥（secret）生成签名 token
            val token = (timestamp + reportConfig.secret).let {
                //md5 小写
                EncryptUtils.encryptMD5ToString(it).lowercase(Locale.ROOT)
            }
            // The token is the lowercase MD5 hex of the timestamp string followed by the secret,
            // and R-TIMESTAMP carries that same timestamp value. Each flag header is 0 only for
            // its plain setting (JSON encoding, no gzip, NORMAL encryption) and 1 for any other
            // value, so enabling gzip gives R-COMPRESS 1.
            val request: Request =
                Request.Builder().url(UrlConstants.BASE_HOST + "/message/report")
                    .post(body)
                    //protocol version 协议版本号
                    .addHeader("R-VERSION", "1")
                    .addHeader("R-ENCODER", if (reportConfig.encodeType == EncodeConfig.JSON) "0" else "1")
                    .addHeader("R-COMPRESS", if (reportConfig.gzipType == GZipConfig.NO) "0" else "1")
                    .addHeader("R-ENCRYPT", if (reportConfig.encryptType == EncryptConfig.NORMAL) "0" else "1")
                    .addHeader("R-TIMESTAMP", timestamp)
                    .addHeader("R-APP-KEY", "${reportConfig.appKey}")
                    .addHeader("R-TOKEN", token)
                    .build()

            //初始化 OkHttp 客户端
            val client = OkHttpClient.Builder().build()

            //执行请求操作
            client.newCall(request).enqueue(ReportUploadCallback(callback))
        } catch (e: Exception) {
            ReportLogger.errorWithThrowable(LOG_TAG, "uploadReport error", e)
            callback.onError(-1, e.toString())
        }
    }

    /**
     * Adapts OkHttp's callback to ReportCallback, turning network failures into code -1 and
     * unparseable or empty bodies into errors carrying the HTTP status.
     */
    class ReportUploadCallback(val callback: ReportCallback<ReportEntity>) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            ReportLogger.errorWithThrowable(LOG_TAG, "uploadReport onFailure", e)
            callback.onError(-1, e.toString())
        }

        override fun onResponse(call: Call, response: Response) {
            // A response body can be read only once, so this one string serves both the log line
            // and the parse.
            val body = response.body?.string()
            ReportLogger.debug(LOG_TAG, "uploadReport onResponse$body")
            // Runs for any completed exchange whatever the status code; a body that doesn't parse,
            // or an empty one, is reported as an error with the status code.
            val entity = try {
                GsonHolder.getGson().fromJson(body, ReportEntity::class.java)
            } catch (e: Exception) {
                ReportLogger.errorWithThrowable(LOG_TAG, "uploadReport parse error", e)
                callback.onError(response.code, e.toString())
                return
            }
            if (entity == null) {
                callback.onError(response.code, "empty response body")
                return
            }
            // Reached for any parsed body whatever the HTTP status or the entity's own code, so
            // checking isSuccess is left to the receiver.
            callback.onSuccess(entity)
        }

    }
}
