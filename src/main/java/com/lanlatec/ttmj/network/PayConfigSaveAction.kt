/*
 * A no-argument function that replaces the stored pay configuration with the response's pay types,
 * dropping any whose conversion returns null.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.PayConfigModel
import com.lanlatec.ttmj.network.entity.PayConfigEntity

class PayConfigSaveAction(private val entity: PayConfigEntity) : () -> Unit {
    override fun invoke() {
        // Null or empty lists return before deleteAll, keeping the old rows.
        if (entity.data?.payTypeList.isNullOrEmpty()) {
            return
        }
        AppDatabaseManager.getInstance().getPayConfigDao().deleteAll()
        val bizList = ArrayList<PayConfigModel>()
        entity.data?.payTypeList?.let {
            for (l in it) {
                val payModel = PayConfigModel.fromPayTypeList(l) ?: continue
                bizList.add(payModel)
            }
        }
        AppDatabaseManager.getInstance().getPayConfigDao().insertAll(bizList)
    }

}
