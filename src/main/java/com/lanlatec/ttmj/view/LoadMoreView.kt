/*
 * Load-more footer for the adapter library: one inflated layout with four child views, looked up
 * by id, for the loading, failed, complete and end states.
 */
package com.lanlatec.ttmj.view

import com.chad.library.adapter.base.util.getItemView
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R

class LoadMoreView : com.chad.library.adapter.base.loadmore.BaseLoadMoreView() {
    /**
     * The getters below search this layout, so it must contain every one of their ids.
     */
    override fun getRootView(parent: ViewGroup): View =
        parent.getItemView(R.layout.layout_template_load_more)

    override fun getLoadingView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    override fun getLoadFailView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_fail_view)

    override fun getLoadComplete(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_end_view)

}
