/*
 * Binds magic-face categories into a single-select list. Each row loads the category icon and
 * name, then colors the name and tints the icon depending on whether its position is currently
 * selected. The colors come from strings decoded through StringDecoder.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import app.image.loadWithOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.MagicFaceSubmitModel

class MagicFaceCategoryAdapter : MultiSelectAdapter<MagicFaceSubmitModel, BaseViewHolder>(R.layout.item_magic_face_submit_category) {

    /**
     * Single-select mode is set once at construction, before any row is bound.
     */
    init {
        setSelectMode(MultiSelectAdapter.SelectMode.SINGLE_SELECT)
    }

    override fun convert(holder: BaseViewHolder, item: MagicFaceSubmitModel, position: Int, payloads: List<Any>) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val tvName = holder.getView<TextView>(R.id.tv_name)

        ivIcon.loadWithOptions(item.categoryUrl) { 
            placeholder(R.drawable.drawable_transparent_round_bg_small)
        }

        tvName.setText(item.categoryName)

        // Both branches set the text color and the icon tint, so a recycled row never keeps the
        // colors from its previous selection state.
        if (isPositionSelected(position)) {
            tvName.setTextColor(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            ivIcon.setColorFilter(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        } else {
            tvName.setTextColor(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            ivIcon.setColorFilter(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        }
    }
}
