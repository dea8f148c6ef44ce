/*
 * Lists the user's works with load-more support, choosing each row's look from
 * WorkModel.getDisplayStatus. For status 2 the row hides the loading layout, shows a countdown to
 * validDeadline and loads the video cover. For any other status it shows the loading layout, hides
 * the countdown and loads the image url. The holder finds its views once and gives the loading
 * layout and the cover their own rounded outline providers.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import app.image.loadWithOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.WorkModel

class MineWorkAdapter : BaseQuickAdapter<WorkModel, MineWorkAdapter.MineWorkHolder>(R.layout.item_mine_work), LoadMoreModule {

    override fun convert(holder: MineWorkHolder, item: WorkModel) {
        // Every branch sets all three visibility states explicitly, since holders are recycled
        // between items with different statuses.
        when (WorkModel.getDisplayStatus(item)) {
            // Status 2 shows the video cover with the remaining validity time.
            2 -> {
                ViewUtils.setGone(holder.loadingLayout)
                ViewUtils.setVisible(holder.leftTimeIcon)
                ViewUtils.setVisible(holder.leftTimeView)
                holder.leftTimeView.text = TimeFormatter.formatCountdownShort(item.validDeadline)
                holder.coverView.loadWithOptions(item.videoUrlCoverUrl) {
                    placeholder(R.drawable.drawable_transparent_round_bg_small)
                    circleCrop(true)
                }
            }
            else -> {
                ViewUtils.setVisible(holder.loadingLayout)
                ViewUtils.setGone(holder.leftTimeIcon)
                ViewUtils.setGone(holder.leftTimeView)
                holder.coverView.loadWithOptions(item.imgUrl) {
                    placeholder(R.drawable.drawable_transparent_round_bg_small)
                    circleCrop(true)
                }
            }
        }
    }

    /**
     * Delegates to the default implementation from LoadMoreModule.
     */
    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super<LoadMoreModule>.addLoadMoreModule(adapter)
    }

    inner class MineWorkHolder(view: View) : BaseViewHolder(view) {
        val loadingLayout: View = view.findViewById(R.id.ll_loading)
        val coverView: ImageView = view.findViewById(R.id.iv_cover)
        val leftTimeIcon: ImageView = view.findViewById(R.id.iv_left_time)
        val leftTimeView: TextView = view.findViewById(R.id.tv_left_time)

        /**
         * Outlines are attached once per holder, not on each bind, because they depend only on the
         * view's size when the outline is requested.
         */
        init {
            applyRoundOutline(loadingLayout)
            applyRoundOutline(coverView)
        }

        private fun applyRoundOutline(view: View) {
            view.outlineProvider = WorkRoundOutlineProvider()
            view.clipToOutline = true
        }

        /**
         * Each call to applyRoundOutline creates a new instance. The 4 dp radius is converted to
         * pixels whenever the outline is requested.
         */
        private inner class WorkRoundOutlineProvider : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(4).toFloat())
            }
        }
    }
}
