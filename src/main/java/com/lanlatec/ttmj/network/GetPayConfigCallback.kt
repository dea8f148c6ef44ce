/*
 * Handles the pay-config response without any caller to notify. A failure is only logged, while a
 * successful PayConfigEntity is logged and then given to a PayConfigSaveAction.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.PayConfigEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger

class GetPayConfigCallback : GsonResponseCallback<PayConfigEntity>() {
    override fun onFailure(code: Int, message: String, data: PayConfigEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
    }

    override fun onSuccess(data: PayConfigEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
        )
        // Saving is queued through Executors.executeWork instead of being done inside this method.
        // On failure nothing is saved, so any previously stored config stays as it was.
        Executors.executeWork(PayConfigSaveAction(data))
    }
}
