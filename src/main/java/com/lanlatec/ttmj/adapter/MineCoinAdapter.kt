/*
 * Lists coin records with load-more support. Each row shows the item's title, its cover field in
 * the time view, and its url field after a decoded prefix in the coin view. The constructor's
 * textColorMode picks the coin text color: white for 0 and a lazily parsed pink for any other
 * value. Each holder looks up its views once and clips its root view to a rounded outline.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.MediaItem

class MineCoinAdapter(
    private val textColorMode: Int
) : BaseQuickAdapter<MediaItem, MineCoinAdapter.MineCoinHolder>(R.layout.item_mine_coin), LoadMoreModule {

    /**
     * Parsed only on first use, so an adapter in mode 0 never parses it.
     */
    private val colorPink: Int by lazy { Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }

    override fun convert(holder: MineCoinHolder, item: MediaItem) {
        holder.titleView.text = item.title
        holder.timeView.text = item.cover
        holder.coinView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + item.url
        holder.coinView.setTextColor(if (textColorMode == 0) Color.WHITE else colorPink)
    }

    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super<LoadMoreModule>.addLoadMoreModule(adapter)
    }

    inner class MineCoinHolder(view: View) : BaseViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val timeView: TextView = view.findViewById(R.id.tv_time)
        val coinView: TextView = view.findViewById(R.id.tv_coin)

        /**
         * The outline is set once per holder rather than on each bind. Because getOutline reads
         * the view's current size, the 10 dp rounded corners follow whatever size the row takes.
         */
        init {
            view.outlineProvider = CoinRoundOutlineProvider()
            view.clipToOutline = true
        }

        private inner class CoinRoundOutlineProvider : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(10).toFloat())
            }
        }
    }
}
