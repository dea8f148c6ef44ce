/*
 * Shows each face's uploaded image in a circular view for single selection, with the default
 * portrait drawable passed as the placeholder. The selected position gets a coloured border, and
 * every other row gets a transparent one.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.view.CircleImageView
import app.image.loadWithOptions

class SelectFaceAdapter : MultiSelectAdapter<FaceModel, BaseViewHolder>(R.layout.item_select_face) {
    override fun convert(holder: BaseViewHolder, item: FaceModel, position: Int, payloads: List<Any>) {
        val ivPortrait = holder.getView<CircleImageView>(R.id.iv_portrait)
        ivPortrait.loadWithOptions(item.uploadUrl) {
            placeholder(R.drawable.icon_login_default_portrait)
        }
        // The border is set in both branches, so a recycled holder does not keep a previous
        // selection's border.
        if (isSelected(position)) {
            ivPortrait.borderColor = borderColor
        } else {
            ivPortrait.borderColor = Color.TRANSPARENT
        }
    }

    init {
        setSelectMode(MultiSelectAdapter.SelectMode.SINGLE_SELECT)
    }

    /**
     * This is parsed once, on the first selected bind. Color.parseColor throws
     * IllegalArgumentException if the decoded text is not a valid colour string.
     */
    private val borderColor by lazy { Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
}
