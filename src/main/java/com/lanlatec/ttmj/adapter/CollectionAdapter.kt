/*
 * Binds VideoTemplateModel items to item_collection rows that show a cover image with rounded
 * corners. Each holder sets up corner clipping once, and convert only loads the image for the
 * bound item. LoadMoreModule adds the library's load-more paging support to the adapter.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import app.image.loadWithOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.VideoTemplateModel

class CollectionAdapter : BaseQuickAdapter<VideoTemplateModel, CollectionAdapter.MineWorkHolder>(R.layout.item_collection), LoadMoreModule {


    inner class MineWorkHolder(view: View) : BaseViewHolder(view) {

        val cover: ImageView = view.findViewById(R.id.iv_cover)

        init {
            cover.apply {
                // The outline is built from the view's current size whenever it is queried. The 4
                // dp radius becomes 8 px at density 2.
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(4).toFloat())
                    }
                }
                // Without this the rounded outline would not clip the loaded image.
                clipToOutline = true
            }
        }
    }


    override fun convert(holder: MineWorkHolder, item: VideoTemplateModel) {
        // The placeholder shows until the image loads, and the memory cache lets recycled rows
        // redisplay covers that are already loaded.
        holder.cover.loadWithOptions(item.imgUrl) {
            placeholder(R.drawable.drawable_transparent_round_bg_small)
            useMemoryCache(true)
        }
    }

}
