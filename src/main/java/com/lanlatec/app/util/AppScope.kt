/*
 * Provides coroutine scopes that share one logging exception handler: a single process-wide scope
 * on the IO dispatcher, plus fresh main-thread scopes built on demand.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope {

val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),throwable)
    throwable.printStackTrace()
    throwable is SocketTimeoutException
  }

/**
 * SupervisorJob keeps one failing child from cancelling its siblings or the shared scope.
 */
private val scope : CoroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.IO).plus(exceptionHandler))

fun getScope(): CoroutineScope = scope

/**
 * Each call builds a separate job, so cancelling one returned scope leaves the others running.
 */
fun createScope(): CoroutineScope {
  return CoroutineScope(SupervisorJob().plus(Dispatchers.Main).plus(exceptionHandler))
}
}
