/*
 * Seeds member templates and pay configuration into the local database from bundled raw JSON, then
 * requests both from the server. Each sync reseeds when the app version code exceeds an integer
 * read from MmkvStore or when its table is empty. The network call runs afterwards either way.
 * Templates are synced before pay config, and the task depends on TrackingInitTask and
 * DeviceCheckInitTask.
 */
package com.lanlatec.ttmj.init

import com.google.gson.Gson
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.MemberTemplateModel
import com.lanlatec.ttmj.db.model.PayConfigModel
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.entity.MemberTemplateEntity
import com.lanlatec.ttmj.network.entity.PayConfigEntity
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.AssetReader
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore

class MemberConfigSyncTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun getDependencies(): List<Class<out StartupTask>> {
        return listOf(
            TrackingInitTask::class.java,
            DeviceCheckInitTask::class.java,
        )
    }

    override fun execute() {
        Logger.debug(
            StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
            StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
        )
        syncMemberTemplates()
        syncPayConfig()
    }

    private fun syncMemberTemplates() {
        // Example: with versionCode 31 and a stored value of 30, the raw JSON is reloaded. With
        // both at 31, it is reloaded only if getAllTemplates returns null or an empty list.
        if (AppConstants.versionCode > MmkvStore.getInt(StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())) ||
            AppDatabaseManager.getInstance().getMemberTemplateDao().getAllTemplates().isNullOrEmpty()
        ) {
            val jsonFromAsset = AssetReader.readRawResource(getContext(), R.raw.config_model_template)
            val entity = Gson().fromJson(jsonFromAsset, MemberTemplateEntity::class.java)
            val memberTemplateList = mutableListOf<MemberTemplateModel>()
            entity.data?.memberTemplateList?.forEach { template ->
                val model = MemberTemplateModel.fromEntity(template) ?: return@forEach
                memberTemplateList += model
            }
            // The table is cleared only when at least one model was built, so an asset that yields
            // nothing keeps the existing rows.
            if (memberTemplateList.isNotEmpty()) {
                AppDatabaseManager.getInstance().getMemberTemplateDao().deleteAll()
                AppDatabaseManager.getInstance().getMemberTemplateDao().insertAll(memberTemplateList)
            }
        }
        // Runs on every execute, whether or not the local seed happened.
        HttpNetworkManager.getMemberTemplate()
    }

    private fun syncPayConfig() {
        if (AppConstants.versionCode > MmkvStore.getInt(StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())) ||
            AppDatabaseManager.getInstance().getPayConfigDao().getAllConfigs().isNullOrEmpty()
        ) {
            val jsonFromAsset = AssetReader.readRawResource(getContext(), R.raw.config_pay)
            val entity = Gson().fromJson(jsonFromAsset, PayConfigEntity::class.java)
            val payConfigList = mutableListOf<PayConfigModel>()
            entity.data?.payTypeList?.forEach { payType ->
                val model = PayConfigModel.fromPayTypeList(payType) ?: return@forEach
                payConfigList += model
            }
            if (payConfigList.isNotEmpty()) {
                AppDatabaseManager.getInstance().getPayConfigDao().deleteAll()
                AppDatabaseManager.getInstance().getPayConfigDao().insertAll(payConfigList)
            }
        }
        HttpNetworkManager.getPayConfig()
    }
}
