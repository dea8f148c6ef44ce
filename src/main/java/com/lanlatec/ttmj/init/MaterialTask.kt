/*
 * Seeds and refreshes the stored music material list in the download-music table. execute first
 * makes sure a bundled default track and its database record exist. It then asks the server for
 * the material list and rebuilds the table from the reply, keeping each known item's local path,
 * progress and status. The task depends on MemberConfigSyncTask.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.MagicFaceResourceEntity
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.AssetsUtils
import com.lanlatec.app.util.Executors
import java.io.File

class MaterialTask : StartupTask() {

    override fun getDependencies(): List<Class<out StartupTask>> {
        val result = mutableListOf<Class<out StartupTask>>()
        result += MemberConfigSyncTask::class.java
        return result
    }

    override fun execute() {
        ensureDefaultMusic()
        requestMusicList()
    }

    override fun isEnabled(): Boolean {
        return false
    }

    /**
     * Returns early when the file at AppConstants.musicPath exists, so the asset copy and record
     * insert happen only when that file is absent. The inserted record has id 12, progress 100 and
     * status 2, and points at musicPath.
     */
    private fun ensureDefaultMusic() {
        val musicFile = File(AppConstants.musicPath)
        if (musicFile.exists()) {
            return
        }
        AssetsUtils.copyAssetFile(
            getContext().assets,
            StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()) + File.separator +
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
            AppStorageUtils.getLogDir() +
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())
        )
        AppDatabaseManager.getInstance().getDownloadMusicDao().insert(
            DownloadMusicModel.create(
                12,
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                AppConstants.musicPath,
                100,
                2,
            )
        )
    }

    companion object {
        fun requestMusicList() {
            // The reply is processed inside Executors.executeWork. onError is empty, so a failed
            // request leaves the stored table unchanged.
            HttpNetworkManager.getMagicFaceResource(1, 100, 2, object : ResultCallback<MagicFaceResourceEntity> {
                override fun onSuccess(data: MagicFaceResourceEntity) {
                    Executors.executeWork {
                        val downloadList = mutableListOf<DownloadMusicModel>()
                        // The id 12 default record is added first because deleteAll below also
                        // removes it from the table.
                        downloadList += DownloadMusicModel.create(
                            12,
                            StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                            AppConstants.musicPath,
                            100,
                            2,
                        )

                        // Keep the local download state of materials already known to the database
                        val downloadMap = mutableMapOf<Int, DownloadMusicModel>()
                        val downloadMusicModel = AppDatabaseManager.getInstance().getDownloadMusicDao().getAll()
                        for (model in downloadMusicModel) {
                            downloadMap[model.id] = model
                        }

                        // Example: the table holds id 5 with path p, progress 100 and status 2,
                        // and the server returns ids 5 and 7. The new list has id 12, then id 5
                        // with p, 100 and 2, then id 7 with an empty path, progress 0 and status
                        // 1. Stored rows the server omits are dropped. A null data or material
                        // list leaves only the default record.
                        data.data?.magicFaceMaterialList?.forEach { model ->
                            val downloadModel = downloadMap[model.id]
                            downloadList += DownloadMusicModel.create(
                                model.id,
                                model.materialName,
                                model.materialUrl,
                                downloadModel?.path ?: "",
                                downloadModel?.progress ?: 0,
                                downloadModel?.status ?: 1,
                            )
                        }
                        AppDatabaseManager.getInstance().getDownloadMusicDao().deleteAll()
                        AppDatabaseManager.getInstance().getDownloadMusicDao().insertAll(downloadList)
                    }
                }

                override fun onError(code: Int, message: String, data: MagicFaceResourceEntity?) {
                }
            })
        }
    }
}
