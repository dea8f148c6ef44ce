/*
 * Callbacks a polled request uses for success, failure or a scheduled retry.
 */
package com.lanlatec.ttmj.network.facemerge

interface RequestListener2<T> {
    fun onSuccess(data: T)
    fun onFail(code: Int, msg: String)
    fun onRetry(retryCount: Int, id: Int, data: T?)
}
