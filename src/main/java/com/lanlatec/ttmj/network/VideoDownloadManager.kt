/*
 * Downloads video files through HttpClientManager and mirrors each download's status and progress
 * into the download-video table, keyed by URL and drawer type. A task becomes cancelable only once
 * onDownloadStart registers it in downloadTasks and downloadTypes. Failure and a confirmed success
 * remove it again. The optional listener hears each event after the database update.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.network.http.HttpClientManager
import com.lanlatec.network.http.HttpRequestBuilder
import com.lanlatec.ttmj.network.http.callback.FileDownloadCallback
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadVideoModel
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 视频下载管理器
 * 功能：单例管理，下载任务调度，进度更新
 */
class VideoDownloadManager private constructor() {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        
        private val instance: VideoDownloadManager = InstanceHolder.getInstance()
        
        fun getInstance(): VideoDownloadManager = instance
    }

    /**
     * Maps a URL to its running request; filled only in onDownloadStart, so a request that has not
     * started cannot be canceled through this map.
     */
    private val downloadTasks: ConcurrentHashMap<String, HttpRequestBuilder> = ConcurrentHashMap()
    /**
     * Keeps each URL's drawer type so cancelAll can update the matching database row.
     */
    private val downloadTypes: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    private object InstanceHolder {
        private val instance = VideoDownloadManager()

        fun getInstance(): VideoDownloadManager = instance
    }

    /**
     * 下载回调接口
     */
    interface DownloadListener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onError()
    }

    /**
     * 只关心下载完成的回调（进度与失败已记录在数据库中）
     */
    interface DownloadCallback : DownloadListener {
        fun onComplete()
        /**
         * Only success reaches the implementer, as onComplete; progress and errors are dropped.
         */
        override fun onSuccess() = onComplete()
        override fun onProgress(progress: Int) {}
        override fun onError() {}
    }

    /**
     * 取消下载任务
     */
    fun cancel(url: String, drawerType: Int = 0) {
        val task = downloadTasks[url]
        if (task != null) {
            task.cancel()
        }
        // The row is set to status 3 even when no running task exists for the URL.
        Executors.executeWork {
            AppDatabaseManager.getInstance().getDownloadVideoDao().updateStatusByType(
                3, url, drawerType
            )
        }
    }

    /**
     * 取消所有下载任务
     */
    fun cancelAll() {
        for (url in downloadTasks.keys) {
            cancel(url, downloadTypes[url] ?: 0)
        }
    }

    fun download(url: String, filePath: String, drawerType: Int = 0, listener: DownloadListener? = null) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + filePath)
        
        val dao = AppDatabaseManager.getInstance().getDownloadVideoDao()

        HttpRequestBuilder().apply {
            remove(url)
        }.let { task ->
            HttpClientManager.getInstance().enqueue(task, object : FileDownloadCallback(filePath) {
                override fun onFailure(request: HttpRequestBuilder?, code: Int, e: Exception?) {
                    // Failures of a canceled request are ignored, leaving the status that cancel
                    // wrote.
                    if (request!!.isCanceled) return
                    downloadTasks.remove(url)
                    dao.updateStatusByType(-1, url, drawerType)
                    listener?.onError()
                }

                override fun onProgress(total: Long, remaining: Long, current: Long) {
                    // Example: total 1000, remaining 400, current 100 gives (1000 - 400 + 100) /
                    // 1000 * 100 = 70 percent.
                    val percent = (total - remaining + current).toFloat() / total * 100
                    dao.updateProgressAndStatusByType(
                        percent.toInt(), url, drawerType
                    )
                    listener?.onProgress(percent.toInt())
                }

                override fun onSuccess(total: Long, remaining: Long, current: Long) {
                    // Status 2 and the success callback apply only if the file exists; otherwise
                    // nothing is recorded.
                    if (File(filePath).exists()) {
                        downloadTasks.remove(url)
                        dao.updateStatusByType(2, url, drawerType)
                        listener?.onSuccess()
                    }
                }

                override fun onDownloadStart(total: Long, remaining: Long) {
                    dao.insert(DownloadVideoModel.create(
                        url, filePath, 1, drawerType
                    ))
                    // An earlier request for the same URL is canceled before this one replaces it.
                    downloadTasks[url]?.cancel()
                    downloadTasks[url] = task
                    downloadTypes[url] = drawerType
                }
            })
        }
    }
}
