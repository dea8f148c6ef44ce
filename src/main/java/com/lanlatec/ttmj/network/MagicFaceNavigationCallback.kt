/*
 * Passes magic face navigation responses through to a ResultCallback, logging every failure and
 * success on the way without altering the values.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MagicFaceNavigationEntity
import com.lanlatec.app.util.Logger

class MagicFaceNavigationCallback(
    private val callback: ResultCallback<MagicFaceNavigationEntity>
) : GsonResponseCallback<MagicFaceNavigationEntity>() {

    /**
     * Failure arguments, including a possibly null entity, go to onError exactly as received,
     * after logging.
     */
    override fun onFailure(code: Int, message: String, entity: MagicFaceNavigationEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * Logs the entity text, then delivers the same object to the caller's onSuccess.
     */
    override fun onSuccess(entity: MagicFaceNavigationEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}
