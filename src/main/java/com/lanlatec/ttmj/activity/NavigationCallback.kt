/*
 * Applies the result of one page of the navigation request to the activity's views. On success
 * each group becomes one header row for the category adapter, plus its content rows and a closing
 * header row for the section adapter. Page 1 replaces both lists; later pages append only to the
 * section list. On error the page counter is stepped back by one, and page 1 also shows the error
 * state. Both paths end by stopping the refresh indicator.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.MagicFaceSubmitModel
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.MagicFaceNavigationEntity
import com.lanlatec.ttmj.view.MultiStateView

/**
 * page is the page this request was issued for; it decides between error state, replace and
 * append.
 */
internal class NavigationCallback(val page: Int, private val activity: MagicFaceSubmitActivity) :
    ResultCallback<MagicFaceNavigationEntity> {

    override fun onError(code: Int, message: String, entity: MagicFaceNavigationEntity?) {
        if (page == 1) {
            activity.getStateView().setViewState(MultiStateView.ViewState.ERROR)
        }
        // Example: a failed page 3 leaves the activity's page at 2.
        activity.page = page - 1
        activity.getSectionAdapter()?.loadMoreModule?.loadMoreFail()
        activity.getRefreshLayout().isRefreshing = false
    }

    override fun onSuccess(entity: MagicFaceNavigationEntity) {
        // list holds section adapter rows, and list1 holds one header per group for the category
        // adapter.
        val list = mutableListOf<MagicFaceSubmitModel>()
        val list1 = mutableListOf<MagicFaceSubmitModel>()
        // Null data or item list leaves both lists empty, which on page 1 shows the empty state.
        entity.data?.itemList?.let { outList ->
            for (info in outList) {
                val sectionItem = MagicFaceSubmitModel(
                    true, info.id, info.name,
                    info.imgUrl, info.swapParts
                )
                list1.add(sectionItem)
                info.materialList?.let { innList ->
                    for (item in innList) {
                        // Content rows repeat the group's name, image URL and swap parts next to
                        // the material's own fields.
                        val contentItem = MagicFaceSubmitModel(
                            false,
                            item.faceNavigationId,
                            info.name,
                            info.imgUrl,
                            info.swapParts,
                            item.id,
                            item.materialUrl,
                            item.name,
                            false,
                            item.materialType,
                            item.limitNum
                        )
                        list.add(contentItem)
                    }
                }
                // 每组末尾追加一个 SectionItem 作为结尾。
                val sectionItemFake = MagicFaceSubmitModel(
                    true, info.id, info.name,
                    info.imgUrl, info.swapParts
                )
                list.add(sectionItemFake)
            }
        }

        // Logs the number of section rows built.
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + list.size
                .toString()
        )

        // list gets a closing header per group, so it is empty only with no groups: one group
        // without materials still gives size 1 and shows content.
        if (list.isEmpty() && page <= 1) {
            activity.getStateView().setViewState(MultiStateView.ViewState.EMPTY)
        } else {
            activity.getStateView().setViewState(MultiStateView.ViewState.CONTENT)
            if (page == 1) {
                activity.getSectionAdapter()?.setList(list)
                activity.getCategoryAdapter()?.setList(list1)
            } else {
                // The category list is not touched here, so it keeps the groups from page 1.
                activity.getSectionAdapter()?.addData(list)
            }
        }
        // Load-more is marked ended after every success, however many rows came back.
        activity.getSectionAdapter()?.loadMoreModule?.loadMoreEnd(true)
        activity.getRefreshLayout().isRefreshing = false
    }
}
