/*
 * Reduces a MergeJobEntity response to its job id, because the caller's ResultCallback is typed
 * Int. On success the id is taken from response.data and passed on. Every error reaches the caller
 * with a null body.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MergeJobEntity
import com.lanlatec.app.util.Logger

class MergeJobCallback(private val callback: ResultCallback<Int>) : GsonResponseCallback<MergeJobEntity>() {
    override fun onFailure(code: Int, msg: String, body: MergeJobEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // The caller gets no MergeJobEntity body, only the code and message.
        callback.onError(code, msg, null)
    }

    override fun onSuccess(response: MergeJobEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)
        // Both a missing data object and a missing jobId give null here. For example, a response
        // whose data is absent ends in onError with code -1.
        val jobId = response.data?.jobId
        if (jobId == null) {
            // This error goes straight to the callback rather than through onFailure, so no
            // failure line is logged for it.
            callback.onError(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
        } else {
            callback.onSuccess(jobId)
        }
    }
}
