/*
 * Delivers one outcome: either a parsed entity or an error code with message.
 */
package com.lanlatec.report.network

interface ReportCallback<T> {
    fun onSuccess(entity: T)

    fun onError(code: Int, msg: String)
}
