/*
 * Fetches home banners page by page and, after the last page, replaces the stored banner table.
 * Every page appends to one shared resultList and requests the next page with that same list, so
 * items accumulate across callbacks until the final one writes them; failures are only logged.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.HomeBannerModel
import com.lanlatec.ttmj.network.entity.HomeBannerEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore

class HomeBannerCallback(
    private val resultList: MutableList<HomeBannerEntity.Data.BannerList>,
    private val pageNum: Int,
    private val pageSize: Int,
    private val canRefresh: Boolean
) : GsonResponseCallback<HomeBannerEntity>() {

    override fun onSuccess(entity: HomeBannerEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        MmkvStore.put(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            System.currentTimeMillis()
        )
        Executors.executeWork {
            resultList.addAll(entity.data?.itemList ?: emptyList())
            // 还有下一页时继续拉取，全部拉取完后再写入数据库
            if (entity.data?.isHasNextPage == true) {
                HttpNetworkManager.loadHomeBanner(
                    pageNum + 1,
                    pageSize,
                    canRefresh,
                    resultList
                )
            } else {
                val bannerModels = ArrayList<HomeBannerModel>()
                for (l in resultList) {
                    val bannerModel = HomeBannerModel.fromBannerList(l) ?: continue
                    bannerModels.add(bannerModel)
                }
                // Items whose conversion returned null were skipped; delete then insert leaves
                // only this fetch's banners, or none if none converted.
                AppDatabaseManager.getInstance().getHomeBannerDao().deleteAll()
                AppDatabaseManager.getInstance().getHomeBannerDao().insertAll(bannerModels)
            }
        }
    }

    override fun onFailure(
        code: Int,
        message: String,
        entity: HomeBannerEntity?
    ) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
    }
}
