/*
 * Receives a typed result, or an error code, message and optional data.
 */
package com.lanlatec.ttmj.network

interface ResultCallback<T> {
    fun onSuccess(data: T)
    fun onError(code: Int, message: String, data: T?)
}
