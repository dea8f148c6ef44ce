/*
 * Passes an UploadVideoResultEntity response to the caller's ResultCallback. Both outcomes are
 * logged to the debug log before forwarding, and the code, message, nullable failure body and
 * success entity reach the callback unchanged.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.UploadVideoResultEntity
import com.lanlatec.app.util.Logger

class UploadVideoResultForwardCallback(private val callback: ResultCallback<UploadVideoResultEntity>) :
    GsonResponseCallback<UploadVideoResultEntity>() {

    override fun onFailure(code: Int, message: String, data: UploadVideoResultEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        // Any partial body from the failed response is forwarded as it is, which may be null, so
        // the callback must handle a missing entity.
        callback.onError(code, message, data)
    }

    override fun onSuccess(data: UploadVideoResultEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
        )
        callback.onSuccess(data)
    }

}
