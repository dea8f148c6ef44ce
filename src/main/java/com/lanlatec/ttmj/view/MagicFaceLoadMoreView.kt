/*
 * Same load-more footer contract as LoadMoreView, but inflating its own layout, and it looks the
 * four state views up by the same ids.
 */
package com.lanlatec.ttmj.view

import com.chad.library.adapter.base.util.getItemView
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R

class MagicFaceLoadMoreView : com.chad.library.adapter.base.loadmore.BaseLoadMoreView() {
    /**
     * The holder passed to the getters below searches this root, so each state view id must exist
     * in this layout or the lookup fails.
     */
    override fun getRootView(parent: ViewGroup): View =
        parent.getItemView(R.layout.layout_template_magic_face_load_more)

    /**
     * 正在加载数据中的View
     *
     * @param holder [BaseViewHolder]
     * @return 正在加载数据中的View
     */
    override fun getLoadingView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    /**
     * 加载数据失败后的View
     *
     * @param holder [BaseViewHolder]
     * @return 加载数据失败后的View
     */
    override fun getLoadFailView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_fail_view)

    /**
     * 完成加载数据后的View
     *
     * @param holder [BaseViewHolder]
     * @return 完成加载数据后的View
     */
    override fun getLoadComplete(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_complete_view)

    /**
     * 全部数据加载完成后的View
     *
     * @param holder [BaseViewHolder]
     * @return 全部数据加载完成后的View
     */
    override fun getLoadEndView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_end_view)

}
