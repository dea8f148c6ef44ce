/*
 * Builds a ChaosDispatcher for a context and URL, and fetches a dispatch result over HTTP and
 * stores it in the local database. Both the stored state and the stored result are keyed by a file
 * name that UrlUtils derives from the source URL.
 */
package com.renvozo.chaos.dispatcher

import android.content.Context
import com.danikula.videocache.ContextHolder
import com.danikula.videocache.lib3.OkHttpClientHolder
import com.danikula.videocache.lib3.UrlUtils
import com.danikula.videocache.lib3.db.DatabaseHelper
import com.danikula.videocache.lib3.db.DispatchResultEntity
import com.renvozo.chaos.utils.LogUtils2
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

object ChaosDispatchers {

    /**
     * 创建调度器
     */
    @JvmStatic
    fun createDispatcher(context: Context, url: String): Dispatcher {
        return ChaosDispatcher(context, url)
    }

    /**
     * 获取并持久化调度结果，请求失败时最多尝试两次
     */
    @JvmStatic
    fun fetchDispatch(dispatchUrl: String, sourceUrl: String) {
        // With no context in ContextHolder, the method returns silently and nothing is fetched or
        // stored.
        val context = ContextHolder.context ?: return
        val fileName = UrlUtils.getFileName(sourceUrl)
        val dispatchState = DatabaseHelper.getDispatchState2(context, fileName)
        // A request is only sent when the stored state for this file name equals 2.
        if (dispatchState == 2) {
            var retry: Boolean
            val okHttpClient: OkHttpClient = OkHttpClientHolder.client
            var retryCount = 0
            // The loop runs at most twice. A failed first attempt raises retryCount to 1, and a
            // second failure makes ++retryCount equal 2, which ends the loop.
            do {
                retry = false
                try {
                    val request: Request = Request.Builder()
                            .url(dispatchUrl)
                            .get()
                            .build()
                    val response = okHttpClient.newCall(request).execute()
                    // A non-200 response stores nothing and is not retried, because retry only
                    // becomes true on an IOException.
                    if (response.code == 200) {
                        val resultStr = response.body?.string()
                        // The body text may be null. It is saved with 0 as the third field, and
                        // the state is then written back as 2 with null.
                        DatabaseHelper.saveDispatchResult2(context, DispatchResultEntity(fileName, resultStr, 0))
                        DatabaseHelper.saveDispatchState2(context, fileName, 2, null)
                    }
                    try {
                        response.close()
                    } catch (ignored: Throwable) {
                    }
                } catch (e: IOException) {
                    retry = true
                    LogUtils2.error("request dispatch http fail. ", e)
                }
            } while (retry && ++retryCount < 2)
        }
    }
}
