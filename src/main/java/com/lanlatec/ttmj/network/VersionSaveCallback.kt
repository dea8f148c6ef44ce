/*
 * Builds a VersionModel from a version-update response, stores it through the coin source of
 * AppDatabaseManager, and then hands the model, not the raw entity, to an optional ResultCallback.
 * Failures are logged and reported without a body. With a null callback, the work still runs and
 * notifications are simply skipped.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.network.entity.VersionEntity
import com.lanlatec.app.util.Logger

/**
 * 版本更新信息+本地保存
 */
class VersionSaveCallback(private val callback: ResultCallback<VersionModel>?) : GsonResponseCallback<VersionEntity>() {
    override fun onFailure(code: Int, msg: String, body: VersionEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // Safe call: when no callback was given, a failure is only logged.
        callback?.onError(code, msg, null)
    }

    override fun onSuccess(response: VersionEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)

        // A null result from fromEntity is the one case in which a successful response is turned
        // into an error.
        val model = VersionModel.fromEntity(response)
        if (model == null) {
            // This goes through onFailure with code -1, so it is logged like a server failure
            // before the optional callback hears of it.
            onFailure(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
        } else {
            // The version is saved before the caller is notified, so the stored copy exists by the
            // time onSuccess runs.
            AppDatabaseManager.getInstance().getCoinSource().saveVersion(model)
            callback?.onSuccess(model)
        }
    }
}
