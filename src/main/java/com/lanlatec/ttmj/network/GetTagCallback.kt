/*
 * Pages through the server's tag list, adding each page's entries to one shared list and asking
 * for the next page until the server reports none left. Progress is signalled on
 * EventHolder.callback as NamedCode values: 1 on failure, 2 for an empty first page and 0 when
 * paging ends. After the last page, the gathered tags of type 0 or 1 replace the stored tag table.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.TagModel
import com.lanlatec.ttmj.livedata.EventHolder
import com.lanlatec.ttmj.livedata.NamedCode
import com.lanlatec.ttmj.network.entity.TagEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore

/**
 * resultList collects entries across pages and is handed to each follow-up request; pageSize and
 * canRefresh are passed through unchanged.
 */
class GetTagCallback(
    private val pageNum: Int,
    private val resultList: MutableList<TagEntity.Data.TagList>,
    private val pageSize: Int,
    private val canRefresh: Boolean
) : GsonResponseCallback<TagEntity>() {

    /**
     * A failed page ends the chain: no later page is requested and the database is not touched,
     * even if earlier pages were already gathered.
     */
    override fun onFailure(code: Int, message: String, data: TagEntity?) {
        // 获取失败了
        EventHolder.callback.postValue(
            NamedCode(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1))
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
    }

    override fun onSuccess(data: TagEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
        )
        // A current timestamp is saved on every successful page, not only the last.
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), System.currentTimeMillis())
        if (pageNum == 1) {
            // Only an empty first page posts code 2. This check does not stop the flow, so paging
            // still ends with code 0 and the table is cleared.
            if (data.data?.tagList?.isEmpty() == true) {
                EventHolder.callback.postValue(
                    NamedCode(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 2))
            }
        }
        Executors.executeWork {
            val allList = resultList
            allList.addAll(data.data?.tagList ?: emptyList())
            if (data.data?.isHasNextPage == true) {
                // Example: page 1 with isHasNextPage true adds its items and requests page 2 with
                // the same list; the first page whose flag is not true runs the else branch.
                HttpNetworkManager.getTagList(pageNum = pageNum + 1, pageSize = pageSize,
                    canRefresh, allList
                )
            } else {
                // 获取结束了
                EventHolder.callback.postValue(
                    NamedCode(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0))
                val tagModels = ArrayList<TagModel>()
                for (t in allList) {
                    if (t.type == 0 || t.type == 1) {
                        // Entries that fromTagList maps to null are skipped, as are all types
                        // other than 0 and 1.
                        val tt = TagModel.fromTagList(t)
                        if (tt != null) {
                            tagModels.add(tt)
                        }
                    }
                }
                // Deleting and then inserting replaces the stored tags with this run's filtered
                // list as a whole, instead of merging with earlier rows.
                AppDatabaseManager.getInstance().getTagDao().deleteAll()
                AppDatabaseManager.getInstance().getTagDao().insertAll(tagModels)
            }
        }
    }
}
