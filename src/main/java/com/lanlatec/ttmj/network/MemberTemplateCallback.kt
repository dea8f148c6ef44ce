/*
 * Replaces the stored member templates with those from a successful response. The response is
 * converted to MemberTemplateModel rows inside the block given to Executors.executeWork, and
 * failures are only logged, so the table keeps its old contents.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.MemberTemplateModel
import com.lanlatec.ttmj.network.entity.MemberTemplateEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger

class MemberTemplateCallback : GsonResponseCallback<MemberTemplateEntity>() {

    override fun onSuccess(entity: MemberTemplateEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        Executors.executeWork {
            // A null or empty list returns before deleteAll, so the previous templates stay in
            // place.
            if (entity.data?.memberTemplateList.isNullOrEmpty()) {
                return@executeWork
            }
            AppDatabaseManager.getInstance().getMemberTemplateDao().deleteAll()
            val memberModels = ArrayList<MemberTemplateModel>()
            entity.data?.memberTemplateList?.let {
                for (l in it) {
                    // Templates whose conversion returns null are dropped; if all are dropped, the
                    // table ends up empty.
                    val memberModel = MemberTemplateModel.fromEntity(l) ?: continue
                    memberModels.add(memberModel)
                }
            }
            AppDatabaseManager.getInstance().getMemberTemplateDao().insertAll(memberModels)
        }
    }

    override fun onFailure(code: Int, message: String, entity: MemberTemplateEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
    }
}
