/*
 * Sets up shared coroutine scopes for the report code: one IO scope that the whole process uses,
 * and a factory that makes Main-dispatcher scopes. Every scope carries the same handler, which
 * logs uncaught failures. Each scope is built on a SupervisorJob, so one failed child goes to the
 * handler without cancelling its siblings or the scope.
 */
package com.lanlatec.report.util

import com.lanlatec.report.logger.ReportLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.net.SocketTimeoutException

/**
 * Created once and shared by the work scope, by every main scope and by any caller of
 * getExceptionHandler.
 */
private val exceptionHandler: CoroutineExceptionHandler = ExceptionLogger(CoroutineExceptionHandler)
private val workScope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

/**
 * Each call returns a new scope with its own SupervisorJob, so only the handler is shared between
 * them.
 */
fun createMainScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)

fun getExceptionHandler(): CoroutineExceptionHandler = exceptionHandler

fun getWorkScope(): CoroutineScope = workScope

/**
 * Registered under the CoroutineExceptionHandler key so a coroutine context can find it; it sends
 * the throwable to ReportLogger and stderr and does not rethrow.
 */
private class ExceptionLogger(key: CoroutineExceptionHandler.Key) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        ReportLogger.errorWithThrowable(TAG, "throwable", exception)
        exception.printStackTrace()
        val isIgnore = exception is SocketTimeoutException
    }

    companion object {
        private const val TAG = "Executors"
    }
}
