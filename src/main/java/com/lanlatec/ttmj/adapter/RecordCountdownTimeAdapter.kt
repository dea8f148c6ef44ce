/*
 * Renders each countdown value as a text row in a single-select list by appending a decoded suffix
 * to the number. The selected position gets the color_020722 text colour and a background
 * drawable, and every other row gets white text and no background.
 */
package com.lanlatec.ttmj.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder

class RecordCountdownTimeAdapter : MultiSelectAdapter<Int, BaseViewHolder>(R.layout.item_record_countdown_time) {
    override fun convert(holder: BaseViewHolder, item: Int, position: Int, payloads: List<Any>) {
        val textView = holder.getView<TextView>(R.id.tv_countdown_time)
        // The number is converted with toString, so a value of 5 is shown as "5" followed by
        // whatever the decoder returns.
        textView.text = item.toString() + StringDecoder.decode(byteArrayOf(), byteArrayOf())

        // Both branches set the colour and the background, so a recycled holder never keeps the
        // previous row's selection look.
        if (isSelected(position)) {
            textView.setTextColor(selectedColor)
            textView.setBackgroundResource(R.drawable.drawable_feature_record_countdown_item_bg)
        } else {
            textView.setTextColor(selectColor)
            textView.background = null
        }
    }

    init {
        setSelectMode(MultiSelectAdapter.SelectMode.SINGLE_SELECT)
    }

    /**
     * Both colours are resolved on first use in convert and reused for every later row.
     */
    private val selectColor by lazy { ContextCompat.getColor(context, R.color.white) }
    private val selectedColor by lazy { ContextCompat.getColor(context, R.color.color_020722) }
}
