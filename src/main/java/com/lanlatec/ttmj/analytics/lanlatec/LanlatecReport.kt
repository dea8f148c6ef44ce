/*
 * Builds an analytics event map on a worker thread and passes it to ReportSdk. onEvent stores the
 * event name under a decoded key, merges each entity's map in order, logs the result, then adds
 * the stable info and the current user fields. Those later fields overwrite any entity values with
 * the same keys. The stable info is computed once, while the user fields are read again on every
 * event.
 */
package com.lanlatec.ttmj.analytics.lanlatec

import com.lanlatec.report.ReportSdk
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.lanlatec.entity.BaseMEReportEntity
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.Logger

@Suppress("BlockingMainThreadDetector")
object LanlatecReport {

    private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    /**
     * Built lazily on first report, so the userName captured here is the value at that moment and
     * later changes are not picked up.
     */
    private val stableInfoValue: HashMap<String, Any> by lazy {
        val map = HashMap<String, Any>()
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = 1
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = UserDataManager.userName
        map
    }

    @JvmStatic
    @JvmOverloads
    fun onEvent(event: String, vararg entitys: BaseMEReportEntity, limit: Int = 50) {
        Executors.executeWork {
            val map = HashMap<String, Any>()
            map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = event
            // Entities are merged in argument order, so a later entity overwrites an earlier one
            // on a shared key.
            entitys.forEach {
                map.putAll(BaseMEReportEntity.getHashMap(it))
            }
            // The log is written before stable and user fields are merged, so it shows only the
            // event and entity fields.
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$event${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${GsonHolder.getGson().toJson(map)}")
            map.putAll(stableInfoValue)
            map.putAll(collectUserParams())

            ReportSdk.onEvent(map, limit)
        }
    }

    private fun collectUserParams(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val user = AppDatabaseManager.getInstance().getLocalSource().getUser()
        // With no stored user, or a null channel, an empty string is reported.
        val channel = user?.adChannel ?: ""
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = channel
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = UserDataManager.userId
        // Reports 1 only for a non-empty phone; a null user, a null phone or an empty phone all
        // give 0.
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = if (user?.phone?.isNotEmpty() == true) 1 else 0
        map[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = (user?.lastVipType ?: "")
        return map
    }

}
