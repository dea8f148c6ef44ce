/*
 * Resolves the playable URL for one video: it asks a dispatch service for alternative CDN prefixes
 * and file variants, and falls back to the source URL when that does not work. dispatch reads a
 * per-file dispatch state from DatabaseHelper and picks a path. dispatchWithCache and
 * redispatchUseSourceUrl load or fetch a DispatchBean, and getPlayUrl then builds the final URL
 * through chooseUrl, chooseSourceUrl or resolveDispatchUrl. The fields sourceUrl, dispatchUrl,
 * currentDispatch, urlPool and urlPrefixIndex carry state between these calls, so later calls see
 * what earlier ones stored. Most branches also write the chosen URL and a numeric state back to
 * the database, and that record steers the next dispatch of the same file.
 */
package com.renvozo.chaos.dispatcher

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.danikula.videocache.BitrateNotFoundException
import com.danikula.videocache.DispatchFailedException
import com.danikula.videocache.ProxyCacheException
import com.danikula.videocache.SourceChangedException
import com.danikula.videocache.file.FileCache
import com.danikula.videocache.lib3.GsonFactory
import com.danikula.videocache.lib3.OkHttpClientHolder
import com.danikula.videocache.lib3.UrlUtils
import com.danikula.videocache.lib3.db.DatabaseHelper
import com.danikula.videocache.lib3.db.DispatchResultEntity
import com.danikula.videocache.lib3.db.DispatchResultRawEntity
import com.danikula.videocache.lib3.db.UrlDownloadEntity
import com.renvozo.chaos.ChaosManager
import com.renvozo.chaos.dispatcher.bean.DispatchBean
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.dispatcher.bean.RenewRequest
import com.renvozo.chaos.dispatcher.qingcdn.QingCdnUrlRewriter
import com.renvozo.chaos.dispatcher.strategy.StrategyProvider
import com.renvozo.chaos.http.DefaultHttpProvider
import com.renvozo.chaos.http.HttpProvider
import com.renvozo.chaos.reporter.params.ReporterListener
import com.renvozo.chaos.reporter.params.ReportParams
import com.renvozo.chaos.utils.LogUtils2
import com.renvozo.chaos.utils.StringUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import urlpool.UrlPool
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException

/**
 * One instance serves one original URL; every database record it reads or writes is keyed by
 * UrlUtils.getFileName of the current sourceUrl.
 */
class ChaosDispatcher(val context: Context,
                      private val originalUrl: String) : Dispatcher {

    /**
     * Always held with "https" replaced by "http" (see setSourceUrl), and can be changed later by
     * a parsed DispatchBean or a renewed dispatch URL.
     */
    private var sourceUrl: String? = originalUrl
    /**
     * Set only when a URL passed to setDispatchUrl carries a "url" query parameter; otherwise it
     * stays at its previous value, possibly null.
     */
    private var dispatchUrl: String? = null

    /**
     * Built from currentDispatch.urls only when that list is non-empty; while it is null,
     * verifyDispatchResult returns true and handleErrorCode returns -1.
     */
    private var urlPool: UrlPool? = null

    /**
     * The parsed dispatch result. A null value makes dispatchWithCache fetch again, and
     * filterUrlBeans resets it to null when no file matches the requested bitrate.
     */
    private var currentDispatch: DispatchBean? = null
    /**
     * Index into currentDispatch.urls chosen by urlPool before getPlayUrl runs; -1 means no prefix
     * was picked, which sends resolveDispatchUrl to the source CDN prefix.
     */
    private var urlPrefixIndex = 0

    private val httpClient: OkHttpClient by lazy { OkHttpClientHolder.client }
    /**
     * Used only to prepare ChaosManager at the start of dispatchWithCache; the network check in
     * dispatch uses the provider passed to that call instead.
     */
    private val httpProvider: HttpProvider by lazy { DefaultHttpProvider(context, null) }
    private var fileCache: FileCache? = null

    init {
        // Splits the constructor URL into dispatch URL and source URL before any dispatch runs, so
        // sourceUrl is never the raw wrapper URL.
        setDispatchUrl(originalUrl)
    }

    private fun setSourceUrl(source: String) {
        sourceUrl = source.replace("https", "http")
    }

    private fun setDispatchUrl(url: String) {
        val parse = Uri.parse(url)
        val sourceUrl = parse.getQueryParameter("url")
        if (sourceUrl != null) {
            this.dispatchUrl = url
        }

        // This assignment also runs from renewDispatchUrl and refreshDispatch, so renewing the
        // dispatch URL can replace sourceUrl as well.
        val source = sourceUrl ?: url
        setSourceUrl(source)
        LogUtils2.debug("DispatchUrl:$dispatchUrl , source:${this.sourceUrl}")
    }

    override fun getSourceUrl(): String? =
            sourceUrl

    override fun getDispatchUrl(): String? =
            dispatchUrl

    @Throws(DispatchFailedException::class)
    override fun dispatch(provider: HttpProvider,
                          proxyProcessor: ReporterListener?,
                          bitrateBean: FileBean,
                          fileCache: FileCache?): DispatchResult {
        // The field is copied into a local so the null-or-empty check also smart-casts for
        // getFileName; a null or empty source throws before any database access.
        val sourceUrl = this.sourceUrl
        if (sourceUrl.isNullOrEmpty()) {
            throw ProxyCacheException("dispatch fail. source url is null")
        }

        val fileName = UrlUtils.getFileName(sourceUrl)
        this.fileCache = fileCache

        // The state read, the network requests and the URL choice all run under the instance lock,
        // so two dispatch calls on the same instance do not interleave.
        synchronized(this) {
            val source = this.sourceUrl!!
            val dispatchState = DatabaseHelper.getDispatchState2(context, fileName)
            val rawUrl = DatabaseHelper.getUrlDownload2(context, fileName)
            // When a specific bitrate is requested (bitrate > 0), the default result has no URL;
            // otherwise it starts with the source URL.
            val result = DispatchResult(if (bitrateBean.bitrate > 0) null else source)

            // 判断当前是否有可用的调度结果
            if(DatabaseHelper.hasDispatchResult(context, fileName)) {
                // A stored dispatch result is reported with dispatchFrom 3 and a time of 0 before
                // any branch is chosen.
                setDispatchInfo(proxyProcessor, 3, 0)
            }

            // States 0 and 2 go through dispatchWithCache, state 4 goes through
            // redispatchUseSourceUrl, and any other state returns the prepared result.
            if (dispatchState == 0) {
                // When offline in state 0, a previously recorded download URL is reused; without
                // one, the source URL is recorded and the state becomes 5.
                if (!provider.isNetworkAvailable) {
                    if (rawUrl != null) {
                        // 如果有缓存的url，使用缓存URL
                        return DispatchResult(rawUrl)
                    } else {
                        // 所有数据都只记录原始URL
                        DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, source))
                        DatabaseHelper.saveDispatchState2(context, fileName, 5, "no network")
                        return DispatchResult(source)
                    }
                } else {
                    return dispatchWithCache(proxyProcessor, bitrateBean, result, dispatchState)
                }
            } else if (dispatchState == 2) {
                // State 2 is what dispatchWithCache and parseDispatchResponse save after a
                // dispatch result has been loaded or stored successfully.
                return dispatchWithCache(proxyProcessor, bitrateBean, result, dispatchState)
            } else if (dispatchState == 4) {
                return redispatchUseSourceUrl(proxyProcessor, result, dispatchState)
            } else {
                // State 3 returns the result untouched, so with a bitrate above 0 its URL stays
                // null; every other unlisted state forces the source URL and records it.
                if (dispatchState != 3) {
                    result.setUrl(source)
                    DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, source))
                }
            }
            return result
        }
    }

    /**
     * Reloads currentDispatch from the stored dispatch JSON. A parse failure keeps the previous
     * bean, and the warning in finally logs whichever bean remains.
     */
    override fun invalidateDispatchCache() {
        sourceUrl?.let { source ->
            val fileName = UrlUtils.getFileName(source)
            val entity = DatabaseHelper.getDispatchResult2(context, fileName)
            entity?.json?.let { json ->
                try {
                    val gson = JSONObject(json)
                    currentDispatch = DispatchBean.parse(gson, sourceUrl!!)
                } catch (t: Throwable) {
                    if (LogUtils2.isDebug()) {
                        LogUtils2.error("DispatchBean.parse fail.", t)
                    }
                } finally {
                    LogUtils2.warn("invalidDispatchCache -> $currentDispatch ")
                }
            }
        }
    }

    /**
     * Delegates the check of the URL, length and duration to urlPool; without a pool every result
     * passes.
     */
    override fun verifyDispatchResult(dispatchResult: DispatchResult, length: Int, duration: Long): Boolean {
        // 如果存在UrlPool,则进行验证
        urlPool?.let {
            return it.verify(dispatchResult.getUrl(), length, duration)
        }
        return true
    }

    /**
     * Returns -1 when there is no result or no pool; otherwise urlPool decides the value for this
     * URL and error code.
     */
    override fun handleErrorCode(dispatchResult: DispatchResult?, errorCode: Int): Int {
        if (dispatchResult == null) {
            return -1
        }
        return urlPool?.handleErrorCode(dispatchResult.getUrl(), errorCode) ?: -1
    }

    companion object {
        /**
         * Passes the HTTP code and a request key derived from the source URL to the callback and
         * returns the URL it gives back; without a callback it returns null.
         */
        @JvmStatic
        fun performRenewRequest(httpCode: Int, sourceUrl: String, dispatchCallBack: DispatchCallBack?) : String? {
            return if (dispatchCallBack != null) {
                dispatchCallBack.renew(RenewRequest(StringUtils.getRequestKey(sourceUrl)), httpCode).url
            } else {
                if (LogUtils2.isDebug()) {
                    LogUtils2.error("--------- performRenewRequest fail.dispatchCallBack is null.")
                }
                null
            }
        }

        /**
         * Looks the callback up in the ChaosManager singleton by URL; a null URL short-circuits to
         * null.
         */
        @JvmStatic
        fun getDispatchCallBack(url: String?): DispatchCallBack? =
                if (url != null) ChaosManager.getInstance().findCallBack(url) else null
    }

    /**
     * The optimal file is cleared first, so only chooseUrl can set it again; the two resolve paths
     * leave it null.
     */
    @Throws(BitrateNotFoundException::class)
    private fun getPlayUrl(dispatchBean: DispatchBean, dispatchResult: DispatchResult, redispatch: Boolean, proxyProcessor: ReporterListener?, dispatchState: Int): String? {
        val fileName = UrlUtils.getFileName(sourceUrl!!)
        val lastUrl = DatabaseHelper.getUrlDownload2(context, fileName)
        // Without a recorded last download URL, the prefix and file are chosen fresh from the
        // dispatch bean.
        dispatchResult.setOptimalFile(null)
        LogUtils2.debug("FileName:$fileName getPlayUrl lastUrl:$lastUrl ,urlPrefixIndex:$urlPrefixIndex")
        if (lastUrl.isNullOrEmpty()) {
            return chooseUrl(dispatchBean, redispatch, fileName, proxyProcessor, dispatchResult)
        } else {
            val lastFileName = UrlUtils.getFileName(lastUrl)
            // With no prefix index and a last URL equal to the source apart from its query,
            // chooseSourceUrl tries to move to a newer source or a matching dispatched URL.
            if (urlPrefixIndex == -1 &&
                    UrlUtils.getUrlWithoutQuery(lastUrl) == UrlUtils.getUrlWithoutQuery(sourceUrl!!)) {
                return chooseSourceUrl(fileName, lastUrl, lastFileName)
            } else {
                // Otherwise the last URL is moved onto a prefix from the current dispatch; this
                // can throw BitrateNotFoundException when its file is no longer listed.
                var newLastUrl = resolveDispatchUrl(lastUrl, lastFileName, fileName)
                // 未启用QingCdn时，将该域名替换为源地址的域名
                if (newLastUrl.isNotEmpty() && !QingCdnUrlRewriter.isQingCdnEnabled() && newLastUrl.contains("dyn-cdn.example")) {
                    val newHost = Uri.parse(newLastUrl).host!!
                    val sourceHost = Uri.parse(sourceUrl).host!!
                    newLastUrl = newLastUrl.replace(newHost, sourceHost)
                }
                return newLastUrl
            }
        }
    }

    /**
     * The caller passes dispatchResult, but the fallback at the end returns a new DispatchResult
     * holding only the source URL.
     */
    @Throws(BitrateNotFoundException::class, SourceChangedException::class, DispatchFailedException::class)
    private fun dispatchWithCache(proxyProcessor: ReporterListener?, bean: FileBean, dispatchResult: DispatchResult, dispatchState: Int): DispatchResult {
        val currentTime = System.currentTimeMillis()
        val fileName = UrlUtils.getFileName(sourceUrl!!)

        // The local dispatchUrl is read before any renewal; if shouldRedispatch triggers, it is
        // replaced by the renewed URL, which may be null.
        ChaosManager.prepare(context, httpProvider)

        var dispatchUrl = getDispatchUrl()

        // When no bean is in memory, the stored JSON is tried before any network request; success
        // lets the stored sourceUrl override the current one and saves state 2.
        if (currentDispatch == null) {
            DatabaseHelper.getDispatchResult2(context, fileName)?.let { dispatchResultEntity ->
                dispatchResultEntity.json?.let { json ->
                    setDispatchInfo(proxyProcessor, 3, (System.currentTimeMillis() - currentTime).toInt())
                    try {
                        val gson = JSONObject(json)
                        currentDispatch = DispatchBean.parse(gson, sourceUrl!!)
                        currentDispatch?.sourceUrl?.let {
                            // 调度成功，更新重定向后的Source Url
                            sourceUrl = it
                        }
                        LogUtils2.debug("Read dispatch cache Result:$currentDispatch , sourceUrl:$sourceUrl")
                        // 更新状态
                        DatabaseHelper.saveDispatchState2(context, fileName, 2, "")
                    } catch (t: Throwable) {
                        if (LogUtils2.isDebug()) {
                            LogUtils2.error("DispatchBean.parse fail.", t)
                        }
                        // A parse failure keeps the incoming state number and only attaches the
                        // error text.
                        DatabaseHelper.saveDispatchState2(context, fileName, dispatchState, "read database error.(" + t.message + ")")
                    }
                }
            }
        }

        // The pool is created once here; later responses rebuild it inside parseDispatchResponse
        // and keep its offset.
        if (urlPool == null && currentDispatch != null) {
            currentDispatch!!.urls?.let {
                if (it.isNotEmpty()) {
                    urlPool = UrlPool(it)
                }
            }
        }

        // A renewal asks the callback as if a 403 had occurred; a null result skips the network
        // fetch and falls through to the source URL fallback.
        var shouldRedispatch = urlPool?.shouldRedispatch() ?: false
        if (shouldRedispatch) {
            dispatchUrl = renewDispatchUrl(proxyProcessor, HttpURLConnection.HTTP_FORBIDDEN, sourceUrl!!, getDispatchCallBack(sourceUrl), "shouldRedispatch")
        }

        // A bean loaded from the database is used as is, and the network is only asked when none
        // was loaded or a redispatch was requested.
        if (dispatchUrl != null) {
            val localUrlPath = dispatchUrl
            // Retries reuse localUrlPath, even when refreshDispatch has already moved the
            // dispatchUrl field to a renewed address.
            if (currentDispatch == null || shouldRedispatch) {
                var needRetryDispatch: Boolean
                var retryCount = 0
                // The loop makes at most two requests: the first failure sets retryCount to 1 and
                // retries, and the second sets it to 2 and stops.
                do {
                    needRetryDispatch = false
                    var response: Response? = null
                    try {
                        val request: Request = Request.Builder()
                                .url(localUrlPath)
                                .get()
                                .build()
                        val call = httpClient.newCall(request)
                        response = call.execute()
                        val responseCode = response.code
                        LogUtils2.debug("File " + fileName + " Dispatch ResultCode:" + responseCode)

                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - currentTime).toInt())
                        }

                        when (responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                parseDispatchResponse(proxyProcessor, currentTime, response, fileName, sourceUrl!!)
                            }
                            // On a 403 the dispatch URL is renewed and fetched once more inside
                            // refreshDispatch; the outer loop retries only if that still left no
                            // bean.
                            HttpURLConnection.HTTP_FORBIDDEN -> {
                                refreshDispatch(proxyProcessor, currentTime, originalUrl, fileName, sourceUrl!!)
                                if (currentDispatch == null) {
                                    needRetryDispatch = true
                                }
                            }
                        }
                    } catch (e: IOException) {
                        // An IOException, including one thrown while reading the body in
                        // parseDispatchResponse, always triggers a retry; the state record is
                        // written only when the listener is a ReportParams.
                        needRetryDispatch = true
                        if (proxyProcessor != null && proxyProcessor is ReportParams) {
                            val message = if (e is SocketTimeoutException) "SocketTimeout" else e.message
                            DatabaseHelper.saveDispatchState2(context, fileName, dispatchState, "dispatch IOException.($message)")
                        }
                    } finally {
                        try {
                            response?.close()
                        } catch (ignore: Throwable) {
                        }
                    }
                    if (needRetryDispatch) retryCount++
                } while (needRetryDispatch && retryCount < 2)

                // Bitrate filtering runs only after a network fetch, on the current dispatchUrl
                // field; it can clear currentDispatch and throw BitrateNotFoundException.
                getDispatchUrl()?.let { d ->
                    filterUrlBeans(d, proxyProcessor, bean)
                }
            }

            // urlPrefixIndex must be set before getPlayUrl, since chooseUrl and resolveDispatchUrl
            // both read it; without a pool it becomes -1.
            currentDispatch?.let {
                urlPrefixIndex = urlPool?.getUrlPrefixIndex(dispatchResult) ?: -1
                dispatchResult.setUrl(getPlayUrl(it, dispatchResult, shouldRedispatch, proxyProcessor, dispatchState))
                return dispatchResult
            }
        }
        // 所有数据都只记录原始URL
        DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, sourceUrl!!))
        // Reached when there is no dispatch URL or no bean after fetching; the source URL is
        // recorded with state 3.
        DatabaseHelper.saveDispatchState2(context, fileName, 3, null)
        return DispatchResult(sourceUrl)
    }

    /**
     * 从网络下载获取调度结果
     */
    private fun refreshDispatch(proxyProcessor: ReporterListener?, currentTime: Long, originalUrl: String, fileName: String, source: String) {
        // The listener's onFinish is called before the renewal, whatever the renewal's outcome.
        proxyProcessor?.onFinish()
        var dispatchUrl: String? = null
        try {
            dispatchUrl = getDispatchCallBack(source)?.let {
                it.renew(RenewRequest(StringUtils.getRequestKey(source)), 403).url
            }
        } catch (t: Throwable) {
            LogUtils2.error("refreshDispatch renew fail. ", t)
        }
        // A non-null renewed URL replaces dispatchUrl, and through setDispatchUrl possibly
        // sourceUrl, even though the fetch below is skipped for an empty URL.
        if (dispatchUrl != null)
            setDispatchUrl(dispatchUrl)
        if (dispatchUrl.isNullOrEmpty()) return

        val localUrlPath = dispatchUrl
        var response: Response? = null
        try {
            val request: Request = Request.Builder()
                    .url(localUrlPath)
                    .get()
                    .build()
            val call = httpClient.newCall(request)
            response = call.execute()
            // Only a 200 response is parsed; any other code returns silently, leaving
            // currentDispatch as it was.
            if (response.code == HttpURLConnection.HTTP_OK) {
                parseDispatchResponse(proxyProcessor, currentTime, response, fileName, source)
            }
        } catch (e: IOException) {
            LogUtils2.error("refreshDispatch request fail. ", e)
            val message = if (e is SocketTimeoutException) "SocketTimeout" else e.message
            // A network failure here records state 4, which the next dispatch call routes to
            // redispatchUseSourceUrl.
            DatabaseHelper.saveDispatchState2(context, fileName, 4, "403 refreshDispatch fail.($message)")
        } finally {
            try {
                response?.close()
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * 解析调度Response结果
     */
    @Throws(IOException::class)
    private fun parseDispatchResponse(proxyProcessor: ReporterListener?, currentTime: Long, response: Response, fileName: String, source: String) {
        // The body is read outside the try block, so an IOException while reading it propagates to
        // the caller's IOException handler.
        val dispatchResponse: String? = response.body?.string()
        dispatchResponse?.let { rps ->
            try {
                // Reports dispatchFrom 1 with the elapsed time before parsing; a parse failure
                // later reports 2 as well.
                setDispatchInfo(proxyProcessor, 1, (System.currentTimeMillis() - currentTime).toInt())

                val gson = JSONObject(rps)
                // Only the first top-level JSON key is used to parse the bean; an object without
                // keys changes nothing, not even the stored state.
                val keys = gson.keys()
                if (keys.hasNext()) {
                    val key = keys.next()
                    // The raw copy is serialized before rewriteDispatchUrls runs, and the stored
                    // dispatch result after it.
                    currentDispatch = DispatchBean.parse(rps, key)
                    currentDispatch?.let {
                        // 缓存调度响应数据
                        DatabaseHelper.saveDispatchRawResult2(context, DispatchResultRawEntity(fileName, GsonFactory.gson.toJson(it)))
                    }

                    // 先删除之前的调度结果，再执行保存操作
                    DatabaseHelper.deleteDispatchResult2(context, fileName)
                    // 更新状态
                    DatabaseHelper.saveDispatchState2(context, fileName, 2, "")

                    currentDispatch?.let {
                        // 处理QingCdn链接
                        QingCdnUrlRewriter.rewriteDispatchUrls(source, it)
                        // The previous result is deleted above, so only this serialized bean
                        // remains stored, marked with dispatchFrom 2 and -1.
                        DatabaseHelper.saveDispatchResult2(context, DispatchResultEntity(fileName, GsonFactory.gson.toJson(it), -1).apply {
                            this.dispatchFrom = 2
                        })
                    }

                    // 重置PoolIndex
                    currentDispatch?.urls?.let { urls ->
                        if (urls.isNotEmpty()) {
                            // The old pool's offset carries over to the new pool, or 0 when there
                            // was no pool.
                            val offset = urlPool?.getOffset() ?: 0
                            urlPool = UrlPool(urls).apply {
                                this.setOffset(offset)
                            }
                        }
                    }
                }

            } catch (th: Throwable) {
                // Any failure in parsing or storing records state 3 with the message, and
                // currentDispatch keeps whatever value it had reached.
                DatabaseHelper.saveDispatchState2(context, fileName, 3, "Dispatch Response error(" + th.message + ")")
                setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - currentTime).toInt())
            }
        }
    }

    // choose optimal url
    private fun chooseUrl(dispatchBean: DispatchBean, redispatch: Boolean, fileName: String, proxyProcessor: ReporterListener?, dispatchResult: DispatchResult): String? {
        var newUrl: String? = null
        var originalUrl: String? = null
        val prefixArray = dispatchBean.urls
        var urlPrefix: String? = null
        // A prefix and its full URL are taken from urls only when urlPrefixIndex lies inside the
        // list.
        if (urlPrefixIndex > -1 && prefixArray != null && prefixArray.isNotEmpty() && urlPrefixIndex < prefixArray.size) {
            urlPrefix = prefixArray[urlPrefixIndex].url_prefix
            originalUrl = prefixArray[urlPrefixIndex].url
        }

        if (urlPrefix == null || redispatch) {
            val sourceUri = Uri.parse(sourceUrl)
            urlPrefix = "http://" + sourceUri.host + "/"
            //① 重新调度
            if (originalUrl != null && redispatch) {
                val name = UrlUtils.getFileName(originalUrl)
                val index = originalUrl.indexOf("?")
                if (index == -1) {
                    originalUrl = urlPrefix + name
                } else {
                    val param = originalUrl.substring(index)
                    originalUrl = urlPrefix + name + param
                }
            }
            DatabaseHelper.appendErrorLog(context, fileName, "urlPrefixIndex=" + urlPrefixIndex)
        }

        if (urlPrefix == null) {
            // 所有数据都只记录原始URL
            DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, sourceUrl!!))
            if (urlPrefixIndex == -1) {
                DatabaseHelper.saveDispatchState2(context, fileName, 7, "can't find url prefix")
            } else {
                DatabaseHelper.saveDispatchState2(context, fileName, 6, "can't find url prefix")
            }
            return sourceUrl
        }

        val initialize = dispatchBean.files
        var filename: String? = null
        var optimalFile: FileBean? = null
        // Without a file list, the chosen full URL is used if present; otherwise the source is
        // recorded with state 3.
        if (initialize == null) {
            if (originalUrl != null) {
                //② 返回originalUrl
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, originalUrl))
                return originalUrl
            } else {
                //③ 返回sourceUrl
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, sourceUrl!!))
                DatabaseHelper.saveDispatchState2(context, fileName, 3, "can't find files or urls.")
                return sourceUrl
            }
        } else {
            optimalFile = dispatchBean.optimalFile
            // A candidate needs a non-empty filename; when preferOptimalFile is false, a
            // resolution of 1080 also disqualifies it. The same test is used for the scan below.
            if (optimalFile != null && !(if (ChaosManager.preferOptimalFile) optimalFile.filename.isNullOrEmpty() else (optimalFile.resolution == 1080 || optimalFile.filename.isNullOrEmpty()))) {
                filename = optimalFile.filename
            } else {
                optimalFile = null
            }
            // ④ 最优分辨率不存在的时候
            if (filename == null) {
                // The scan has no break, so the last qualifying entry in files wins.
                for (bean in initialize) {
                    if (if (ChaosManager.preferOptimalFile) bean.filename.isNullOrEmpty() else (bean.resolution == 1080 || bean.filename.isNullOrEmpty())) continue
                    filename = bean.filename
                    optimalFile = bean
                }
            }
            // The result carries the file whose name builds the URL, or null when none qualified.
            dispatchResult.setOptimalFile(optimalFile)
            if (filename != null) {
                //⑥ 返回prefix+filename
                newUrl = urlPrefix + filename
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, newUrl))
                LogUtils2.debug("Dispatch Url Result: Use newUrl:$newUrl")
            } else {
                // When no file qualifies, the chosen full URL is used, or otherwise the source;
                // falling back to the source records state 8 without a full URL and state 3 with
                // one.
                newUrl = originalUrl ?: sourceUrl
                //⑦ 返回 newUrl
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, newUrl!!))
                if (newUrl == sourceUrl) {
                    if (originalUrl == null) DatabaseHelper.saveDispatchState2(context, fileName, 8, "no back url")
                    else DatabaseHelper.saveDispatchState2(context, fileName, 3, "only source cdn")
                }

                LogUtils2.debug("Dispatch Url Result: Use newUrl:" + newUrl)
            }
        }
        return newUrl
    }

    /**
     * A bitrate of 0 skips filtering, -1 lets the strategy pick, and any other value must match a
     * file's codec and bitrate exactly.
     */
    @Throws(DispatchFailedException::class, BitrateNotFoundException::class)
    private fun filterUrlBeans(dispatchUrl: String, proxyProcessor: ReporterListener?, bean: FileBean) {
        if (bean.bitrate == 0) {
            return
        }
        currentDispatch?.let {
            val itemStrategy = StrategyProvider.getStrategy()
            val support = StrategyProvider.getStrategySupport()
            val files = it.files
            // The strategy receives the supported codecs, the maximum resolution, the codec for
            // this dispatch URL and the file list.
            if (bean.bitrate == -1) {
                it.optimalFile = itemStrategy.pickOptimalFile(support.getSupportedCodecs(), support.getMaxResolution(), support.getCodecFor(dispatchUrl), files)
            } else {
                var match = false
                if (null != files && !files.isEmpty()) {
                    for (fileBean in files) {
                        // A null requested codec never matches, so such a request always ends in
                        // BitrateNotFoundException.
                        if (bean.codec != null && bean.codec == fileBean.codec && bean.bitrate == fileBean.bitrate) {
                            it.optimalFile = fileBean
                            match = true
                            break
                        }
                    }
                }

                // Before throwing, the requested bitrate is reported and currentDispatch is
                // cleared, so the next dispatchWithCache call fetches again.
                if (!match) {
                    LogUtils2.error("filterUrlBeans but file is not found. throw BitrateNotFoundException and currentDispatchData = null.")
                    proxyProcessor?.onRequestUrl(bean.bitrate.toString())
                    currentDispatch = null
                    throw BitrateNotFoundException(bean.filename)
                }
            }

            // Codec and bitrate are reported for whatever optimal file is now set, whichever
            // branch set it.
            val bestBean = it.optimalFile
            if (bestBean != null) {
                proxyProcessor?.onFileInfo(bestBean.codec, bestBean.bitrate.toString())
            }
        }
    }

    /**
     * Priority: the bean's own sourceUrl, then a dispatched URL with the same file name as the
     * last URL, then the last URL unchanged; only the first two are recorded.
     */
    private fun chooseSourceUrl(fileName: String, lastUrl: String, lastFileName: String): String {
        LogUtils2.debug("Current Source Url:" + sourceUrl + " , will replace to new Source Url:" + currentDispatch?.sourceUrl)
        currentDispatch?.let {
            it.sourceUrl?.let { newSourceUrl ->
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, newSourceUrl))
                LogUtils2.debug("#1 Dispatch Url Result: newUrl:$newSourceUrl")
                return newSourceUrl
            }
        }

        // The first entry whose file name matches lastFileName is returned; entries with a null
        // url are skipped.
        currentDispatch?.let {
            it.urls?.let {
                if (!it.isEmpty()) {
                    for (entity in it) {
                        entity.url?.let { newUrl->
                            if (UrlUtils.getFileName(newUrl) == lastFileName) {
                                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, newUrl))
                                LogUtils2.debug("#2 Dispatch Url Result: newUrl:$newUrl")
                                return newUrl
                            }
                        }
                    }
                }
            }
        }
        LogUtils2.debug("#3 use last url $lastUrl")
        return lastUrl
    }

    @Throws(BitrateNotFoundException::class)
    private fun resolveDispatchUrl(lastUrl: String, lastFileName: String, fileName: String): String {
        val index = lastUrl.indexOf(lastFileName)
        val lastUrlPrefix = lastUrl.substring(0, index)
        val lastHost = lastUrlPrefix.replace("http://", "").replace("https://", "").replace("/", "")
        var newFileName = lastUrl.replace(lastUrlPrefix, "")

        LogUtils2.debug("last url host is $lastHost , last file name:$newFileName")
        var fileExists = false
        var needChangeHost = true
        currentDispatch?.let {
            it.urls?.let {
                if (!it.isEmpty()) {
                    // There is no break: the last URL entry with the same file name sets
                    // newFileName, and any entry whose prefix contains lastHost keeps the current
                    // host.
                    for (queryBean in it) {
                        if (queryBean.url != null && UrlUtils.getFileName(queryBean.url!!) == lastFileName) {
                            // The file name is the URL minus its prefix and with every "/"
                            // removed; this assumes url_prefix is non-null whenever url is
                            // non-null.
                            newFileName = queryBean.url!!.replace(queryBean.url_prefix!!, "").replace("/", "")
                            fileExists = true
                        }
                        if (queryBean.url_prefix != null && queryBean.url_prefix!!.contains(lastHost)) {
                            needChangeHost = false
                        }
                    }
                }
            }

            // When no URL entry matches, files are searched by name with the query removed and
            // whitespace trimmed, and the first match is taken.
            if (!fileExists) {
                it.files?.let {
                    if (!it.isEmpty()) {
                        for (fileBean in it) {
                            if (fileBean.filename != null && UrlUtils.getUrlWithoutQuery(fileBean.filename!!.trim()) == UrlUtils.getUrlWithoutQuery(lastFileName.trim())) {
                                newFileName = fileBean.filename!!
                                fileExists = true
                                break
                            }
                        }
                    }
                }
            }
        }
        LogUtils2.debug("fileExists?$fileExists , needChangeHost?$needChangeHost , newFileName:$newFileName")
        // A file listed in neither urls nor files throws, so callers see BitrateNotFoundException.
        if (!fileExists) {
            LogUtils2.error("fileExists is not found. throw BitrateNotFoundException ")
            throw BitrateNotFoundException("file is not exists")
        }
        if (urlPrefixIndex < 0) {// 无可用urlPrefixIndex时使用源cdn地址
            val sourceFileName = UrlUtils.getFileName(sourceUrl!!)
            val sourcePrefix = sourceUrl!!.substring(0, sourceUrl!!.indexOf(sourceFileName))
            if (lastUrlPrefix == sourcePrefix) {
                val another = lastUrlPrefix + newFileName
                LogUtils2.debug("#another1:$another")
                return another
            }
            val another = sourcePrefix + newFileName
            DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, another))
            LogUtils2.debug("#another2:$another")
            return another
        }

        // The first prefix at or after urlPrefixIndex is taken, skipping dyn-cdn.example prefixes
        // while QingCdn is disabled; if none qualify, the source prefix is used.
        val urlBeans = currentDispatch?.urls
        var replacePrefix: String? = null
        if (urlBeans != null && urlBeans.isNotEmpty()) {
            for (i in urlBeans.indices) {
                if (i >= urlPrefixIndex) {
                    if (urlBeans[i].url_prefix?.contains("dyn-cdn.example") == true
                            && !QingCdnUrlRewriter.isQingCdnEnabled()) {
                        continue
                    }
                    replacePrefix = urlBeans[i].url_prefix
                    break
                }
            }
        }

        // If the chosen prefix equals the last one, the last prefix is kept without a new record.
        if (replacePrefix != null && urlPrefixIndex >= 0) {
            if (replacePrefix == lastUrlPrefix) {
                val another = lastUrlPrefix + newFileName
                LogUtils2.debug("#another5:$another")
                return another
            }

            // 上次的地址使用该域名且未启用QingCdn时，总是换用新的前缀
            val useReplacePrefix = if (!lastUrlPrefix.contains("dyn-cdn.example") || QingCdnUrlRewriter.isQingCdnEnabled()) needChangeHost else true
            // A last prefix on dyn-cdn.example with QingCdn disabled always switches; otherwise it
            // switches only if no dispatched prefix contains the last host.
            if (useReplacePrefix) {
                val another = replacePrefix + newFileName
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, another))
                LogUtils2.debug("#another6:$another")
                return another
            }
            val another = lastUrlPrefix + newFileName
            LogUtils2.debug("#another7:$another")
            return another
        } else {
            // Both branches return the same URL; only a change of prefix writes a new download
            // record.
            val sourceFileName = UrlUtils.getFileName(sourceUrl!!)
            val sourcePrefix = sourceUrl!!.substring(0, sourceUrl!!.indexOf(sourceFileName))
            return if (sourcePrefix == lastUrlPrefix) {
                val another = sourcePrefix + newFileName
                LogUtils2.debug("#another3:$another")
                another
            } else {
                val another = sourcePrefix + newFileName
                DatabaseHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, another))
                LogUtils2.debug("#another4:$another")
                another
            }
        }
    }

    /**
     * 重新获取调度地址并请求调度结果
     */
    @Throws(BitrateNotFoundException::class)
    private fun redispatchUseSourceUrl(proxyProcessor: ReporterListener?, dispatchResult: DispatchResult, dispatchState: Int): DispatchResult {
        // Unlike dispatchWithCache, the dispatch URL is always renewed first, and without a
        // renewed URL the incoming result is returned unchanged.
        val fileName = UrlUtils.getFileName(sourceUrl!!)
        val dispatchUrl = renewDispatchUrl(proxyProcessor, HttpURLConnection.HTTP_FORBIDDEN, sourceUrl!!, getDispatchCallBack(sourceUrl), "by DispatchStateEntity.STATE_REDISPATCH_USE_SOURCE_URL")
        val currentTime = System.currentTimeMillis()
        if (dispatchUrl != null) {
            val localUrlPath = dispatchUrl
            var needRetryDispatch: Boolean
            var retryCount = 0
            // Same two-attempt loop as in dispatchWithCache, but without bitrate filtering and
            // without building a pool when none exists.
            do {
                needRetryDispatch = false
                var response: Response? = null
                try {
                    val request: Request = Request.Builder()
                            .url(localUrlPath)
                            .get()
                            .build()
                    val call = httpClient.newCall(request)
                    response = call.execute()
                    val responseCode = response.code

                    if (responseCode != HttpURLConnection.HTTP_OK)
                        setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - currentTime).toInt())

                    when (responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            parseDispatchResponse(proxyProcessor, currentTime, response, fileName, sourceUrl!!)
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            refreshDispatch(proxyProcessor, currentTime, originalUrl, fileName, sourceUrl!!)
                            if (currentDispatch == null) {
                                needRetryDispatch = true
                            }
                        }
                    }
                } catch (e: IOException) {
                    LogUtils2.error("request dispatch http fail. ", e)
                    needRetryDispatch = true
                    // State 4 is written again only when a listener is present, so the next
                    // dispatch routes here once more.
                    proxyProcessor?.let {
                        val message = if (e is SocketTimeoutException) "SocketTimeout" else e.message
                        DatabaseHelper.saveDispatchState2(context, fileName, 4, "403 refreshDispatch fail.($message)")
                    }
                } finally {
                    try {
                        response?.close()
                    } catch (ignore: Throwable) {
                    }

                }
                if (needRetryDispatch) {
                    retryCount++
                }
            } while (needRetryDispatch && retryCount < 2)
            // getPlayUrl runs with redispatch set, so chooseUrl moves any chosen full URL onto the
            // source host.
            currentDispatch?.let {
                dispatchResult.setUrl(getPlayUrl(it, dispatchResult, true, proxyProcessor, dispatchState))
            }
        }

        return dispatchResult
    }

    /**
     * Forwards dispatchFrom and the elapsed milliseconds to onVideoSize; the values used here are
     * 1 after a fetched response, 2 for a non-200 code or a parse failure, and 3 for a stored
     * result.
     */
    private fun setDispatchInfo(proxyProcessor: ReporterListener?, dispatchFrom: Int, dispatchTime: Int) {
        if (proxyProcessor == null) {
            LogUtils2.error("setDispatchInfo $dispatchFrom fail.proxyProcessor is null.")
        }
        proxyProcessor?.onVideoSize(dispatchFrom, dispatchTime)
    }

    /**
     * Renews through the callback; a non-empty URL is logged with logMessage and installed through
     * setDispatchUrl, which can also replace sourceUrl.
     */
    private fun renewDispatchUrl(proxyProcessor: ReporterListener?, httpCode: Int, source: String, callBack: DispatchCallBack?, logMessage: String): String? {
        val dispatchUrl: String? = performRenewRequest(httpCode, source, callBack)
        if (!TextUtils.isEmpty(dispatchUrl)) {
            if (proxyProcessor is ReportParams) {
                proxyProcessor.addLog(logMessage)
            }

            setDispatchUrl(dispatchUrl!!)
        } else {
            if (proxyProcessor is ReportParams) {
                proxyProcessor.addLog("renewDispatchUrl fail")
            }
        }
        // Returns the raw callback value, so an empty string reaches the caller even though it was
        // not installed.
        return dispatchUrl
    }
}
