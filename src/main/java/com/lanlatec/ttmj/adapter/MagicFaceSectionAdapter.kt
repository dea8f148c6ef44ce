/*
 * Shows magic-face submit items in a sectioned list with load-more support, using separate header
 * and item layouts. Each item row loads a portrait with rounded clipping and shows the name. It
 * switches a check mark and the container background from the item's checked flag. When
 * SettingsLoader.debugEnabled is on, it also prints the material type and limit number. One lazily
 * created outline provider is shared by all portrait views.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import app.image.loadWithOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.MagicFaceSubmitModel

class MagicFaceSectionAdapter : BaseSectionQuickAdapter<MagicFaceSubmitModel, BaseViewHolder>(
    R.layout.item_magic_face_submit_header,
    R.layout.item_magic_face_submit
), LoadMoreModule {

    /**
     * The provider is created on first bind and then reused for every portrait, because it reads
     * each view's own size whenever an outline is requested.
     */
    private val mOutlineProvider: SectionRoundOutlineProvider by lazy {
        SectionRoundOutlineProvider()
    }

    private class SectionRoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The 6 dp radius is converted to pixels on each outline request, so it follows the
            // device density.
            outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(6).toFloat())
        }
    }

    override fun convertHeader(holder: BaseViewHolder, item: MagicFaceSubmitModel) {
    }

    override fun convert(holder: BaseViewHolder, item: MagicFaceSubmitModel) {
        val ivPortrait = holder.getView<ImageView>(R.id.iv_portrait)

        ivPortrait.loadWithOptions(item.itemUrl) {
            placeholder(R.drawable.icon_template_loading)
            circleCrop(true)
        }

        ivPortrait.outlineProvider = mOutlineProvider
        ivPortrait.clipToOutline = true

        holder.getView<TextView>(R.id.tv_name).text = item.itemName

        // Both the check mark visibility and the background are set in either branch, so recycled
        // rows reflect only the current item.
        if (item.itemIsChecked) {
            ViewUtils.setVisible(holder.getView<View>(R.id.iv_check))
            holder.getView<View>(R.id.fl_container).setBackgroundResource(R.drawable.drawable_magic_face_submit_bg_checked)
        } else {
            ViewUtils.setGone(holder.getView<View>(R.id.iv_check))
            holder.getView<View>(R.id.fl_container).setBackgroundResource(R.drawable.drawable_magic_face_submit_bg_check)
        }

        if (SettingsLoader.debugEnabled) {
            val tvDebugText = holder.getView<TextView>(R.id.tv_debug_text)
            tvDebugText.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + "${item.itemMaterialType}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${item.itemLimitNum}"
        }
    }
    
    /**
     * Delegates to the default implementation from LoadMoreModule.
     */
    override fun addLoadMoreModule(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super<LoadMoreModule>.addLoadMoreModule(adapter)
    }
}
