/*
 * Relays the GeTui phone response to a ResultCallback: each failure or success is written to the
 * debug log and then forwarded unchanged.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.GeTuiPhoneEntity
import com.lanlatec.app.util.Logger

class GeTuiPhoneCallback(
    private val callback: ResultCallback<GeTuiPhoneEntity>
) : GsonResponseCallback<GeTuiPhoneEntity>() {

    /**
     * Logs code and message first, then forwards them with the nullable entity to onError.
     */
    override fun onFailure(code: Int, message: String, entity: GeTuiPhoneEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * The entity's toString output is logged before the same object reaches onSuccess.
     */
    override fun onSuccess(entity: GeTuiPhoneEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}
