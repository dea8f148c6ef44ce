package com.lanlatec.ttmj.network

/**
 * A ResultCallback whose error method is named onFailure.
 */
interface HttpCallback<T> : ResultCallback<T> {
    fun onFailure(code: Int, message: String, entity: T?)

    override fun onError(code: Int, message: String, data: T?) = onFailure(code, message, data)
}
