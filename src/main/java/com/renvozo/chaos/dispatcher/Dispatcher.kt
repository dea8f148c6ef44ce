/*
 * Contract for picking the URL a video downloads from: the source and chosen URLs, turning a file
 * into a DispatchResult or throwing DispatchFailedException, dropping the cached dispatch,
 * checking a result against a byte length and duration, and mapping one error code to another.
 */
package com.renvozo.chaos.dispatcher

import com.danikula.videocache.DispatchFailedException
import com.danikula.videocache.file.FileCache
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.http.HttpProvider
import com.renvozo.chaos.reporter.params.ReporterListener

/**
 * Picks the URL a video is downloaded from (see ChaosDispatcher) and judges the results.
 */
interface Dispatcher {

    fun getSourceUrl(): String?

    fun getDispatchUrl(): String?

    @Throws(DispatchFailedException::class)
    fun dispatch(provider: HttpProvider,
                 proxyProcessor: ReporterListener?,
                 bitrateBean: FileBean,
                 fileCache: FileCache?): DispatchResult

    fun invalidateDispatchCache()

    fun verifyDispatchResult(dispatchResult: DispatchResult, length: Int, duration: Long): Boolean

    fun handleErrorCode(dispatchResult: DispatchResult?, errorCode: Int): Int
}
