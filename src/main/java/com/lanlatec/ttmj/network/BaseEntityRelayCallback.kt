/*
 * Wraps a ResultCallback so that a parsed BaseEntity response is logged and then handed over as it
 * is. Failures keep their code, message and nullable body, and successes keep their non-null
 * entity.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.Logger

class BaseEntityRelayCallback(private val callback: ResultCallback<BaseEntity>) :
    GsonResponseCallback<BaseEntity>() {

    /**
     * A failure is not retried or changed here; the wrapped callback decides what to do with the
     * code.
     */
    override fun onFailure(code: Int, message: String, data: BaseEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, data)
    }

    override fun onSuccess(data: BaseEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
        )
        callback.onSuccess(data)
    }

}
