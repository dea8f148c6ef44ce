/*
 * Keeps URL and file lists per source address in two DAOs and rebuilds a DispatchBean from them.
 * load reads without any process check. clear, save, close and remove act only when ProcessChecker
 * reports the main process, so these calls do nothing in other processes.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import android.content.Context
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ProcessChecker

class DispatchManager(context: Context) {

    private val urlStore = UrlBeanDao(context)
    private val fileStore = FileBeanDao(context)
    private val processChecker = ProcessChecker()
    val context: Context

    init {
        this.context = context
    }

    /**
     * 拉取视频的文件列表
     */
    fun load(source: String): DispatchBean? {
        // A null URL list means nothing is stored for the source, so load returns null; a null
        // file list becomes an empty array.
        val urls: Array<UrlBean>? = urlStore.getUrlsBySource(source)
        if(urls != null) {
            val files = fileStore.getBeansBySource(source)
            return DispatchBean(source, urls, files ?: emptyArray())
        }
        return null
    }

    /**
     * 清空视频的文件列表
     */
    fun clear() {
        if(processChecker.isMainProcess(context)) {
            urlStore.clear()
            fileStore.clear()
        }
    }

    /**
     * 存储视频的文件列表
     */
    fun save(dispatchBean: DispatchBean) {
        if(processChecker.isMainProcess(context)) {
            // Old rows for the source are deleted first, so save replaces the stored lists rather
            // than adding to them.
            urlStore.deleteBySource(dispatchBean.sourceUrl)
            urlStore.saveUrls(dispatchBean.sourceUrl, dispatchBean.urls)
            fileStore.deleteBySource(dispatchBean.sourceUrl)
            fileStore.saveBeans(dispatchBean.sourceUrl, dispatchBean.files)
        }
    }

    /**
     * 关闭db
     */
    fun close() {
        if(processChecker.isMainProcess(context)) {
            urlStore.close()
            fileStore.close()
        }
    }

    fun remove(source: String?) {
        if(source != null && processChecker.isMainProcess(context)) {
            urlStore.deleteBySource(source)
            fileStore.deleteBySource(source)
        }
    }
}
