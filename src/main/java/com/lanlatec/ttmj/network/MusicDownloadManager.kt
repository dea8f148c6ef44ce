/*
 * Downloads music files through the shared HTTP client and mirrors each download's state into the
 * download-music table, keyed by URL. The same status numbers can also be reported to an optional
 * listener. The single instance keeps the live request for each URL so that cancel and cancelAll
 * can stop it.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.network.http.HttpClientManager
import com.lanlatec.network.http.HttpRequestBuilder
import com.lanlatec.ttmj.network.http.callback.FileDownloadCallback
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class MusicDownloadManager private constructor() {

    companion object {

        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        private val INSTANCE = MusicDownloadManager()

        fun getInstance() = INSTANCE
    }

    /**
     * A request enters this map only once its download has started. It leaves when the download
     * succeeds with the file present, or when it fails without being canceled.
     */
    private val tasks = ConcurrentHashMap<String, HttpRequestBuilder>()

    /**
     * Status 3 is written even if no request is mapped, for example when cancel is called before
     * onDownloadStart has registered one.
     */
    fun cancel(url: String) {
        tasks[url]?.cancel()
        Executors.executeWork {
            AppDatabaseManager.getInstance().getDownloadMusicDao().updateStatus(3, url)
        }
    }

    fun cancelAll() {
        tasks.keys.forEach {
            cancel(it)
        }
    }

    fun startDownload(id: Int, name: String, url: String, filePath: String, status: ((Int) -> Unit)? = null) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + filePath)
        val musicDao = AppDatabaseManager.getInstance().getDownloadMusicDao()
        val task = HttpRequestBuilder()
        task.remove(url)
        HttpClientManager.getInstance().enqueue(task, object : FileDownloadCallback(filePath) {
            override fun onDownloadStart(total: Long, received: Long) {
                musicDao.insert(DownloadMusicModel.create(id, name, url, filePath, 1))
                // Any request already mapped to this URL is canceled before being replaced, so the
                // map holds only the latest request per URL.
                val t = tasks[url]
                if (t != null) {
                    t.cancel()
                }
                tasks[url] = task
                status?.invoke(1)
            }

            override fun onProgress(total: Long, remaining: Long, received: Long) {
                // Example: total 1000, remaining 400 and received 100 give (1000 - 400 + 100) /
                // 1000 * 100 = 70.
                musicDao.updateProgressAndStatus(((total - remaining + received).toFloat() / total * 100).toInt(), url)
                status?.invoke(4)
            }

            override fun onSuccess(total: Long, remaining: Long, received: Long) {
                val f = File(filePath)
                // If the file is absent, nothing is written or reported, and the entry stays in
                // tasks.
                if (f.exists()) {
                    tasks.remove(url)
                    musicDao.updateStatus(2, url)
                    status?.invoke(2)
                }
            }

            override fun onFailure(task: HttpRequestBuilder?, code: Int, e: java.lang.Exception?) {
                // A canceled request only reports 3 to the listener and leaves both the row and
                // the tasks entry untouched here.
                if (task!!.isCanceled) {
                    status?.invoke(3)
                    return
                }
                tasks.remove(url)
                musicDao.updateStatus(-1, url)
                status?.invoke(-1)
            }
        })
    }
}
