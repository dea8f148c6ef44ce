/*
 * Lists VideoTemplate items with load-more support. Each item shows its first-frame image in a 4
 * dp rounded cover and a text label chosen by its status. The holder sets up clipping once when it
 * is created, and convert loads the image and picks the label on every bind.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import app.image.loadWithOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VideoTemplate
import com.lanlatec.app.util.DisplayUtils

class UploadTemplateAdapter :
    BaseQuickAdapter<VideoTemplate, UploadTemplateAdapter.UploadTemplateHolder>(R.layout.item_upload_template),
    LoadMoreModule {

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter instance.
     */
    inner class UploadTemplateHolder(view: View) : BaseViewHolder(view) {
        val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        val reviewingText: TextView = itemView.findViewById(R.id.tv_reviewing)

        init {
            // Together with clipToOutline below, this makes the cover draw with 4 dp rounded
            // corners at whatever size the view has.
            coverImage.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        DisplayUtils.dpToPxInt(4).toFloat()
                    )
                }
            }
            coverImage.clipToOutline = true
        }
    }

    override fun convert(h: UploadTemplateHolder, item: VideoTemplate) {
        h.coverImage.loadWithOptions(item.firstFrameUrl) {
            placeholder(R.drawable.drawable_transparent_round_bg_small)
            crossFade(true)
        }
        // Label depends on the template's review status
        h.reviewingText.text = when (item.status) {
            // Status 1 and status 2 each get their own label, and every other value, including
            // unknown ones, falls through to the else label.
            1 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            2 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
    }
}
