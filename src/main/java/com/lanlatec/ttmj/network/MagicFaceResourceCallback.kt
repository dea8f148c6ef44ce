/*
 * Forwards magic face resource responses to a ResultCallback, writing each outcome to the debug
 * log before delegating it unchanged.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MagicFaceResourceEntity
import com.lanlatec.app.util.Logger

class MagicFaceResourceCallback(
    private val callback: ResultCallback<MagicFaceResourceEntity>
) : GsonResponseCallback<MagicFaceResourceEntity>() {

    /**
     * Logs the failure code and message, then passes all three arguments, the entity possibly
     * null, to onError.
     */
    override fun onFailure(code: Int, message: String, entity: MagicFaceResourceEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * The entity is logged via its string form and then handed to onSuccess unchanged.
     */
    override fun onSuccess(entity: MagicFaceResourceEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}
