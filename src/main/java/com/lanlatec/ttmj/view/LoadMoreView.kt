package com.lanlatec.ttmj.view

import adapterutil.inflateItemView
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R

class LoadMoreView : com.chad.library.adapter.base.loadmore.a_2() {
    override fun f(parent: ViewGroup): View =
        inflateItemView(parent, R.layout.layout_template_load_more)

    override fun e(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    override fun d(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_fail_view)

    override fun b(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_complete_view)

    override fun c(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_end_view)

}
