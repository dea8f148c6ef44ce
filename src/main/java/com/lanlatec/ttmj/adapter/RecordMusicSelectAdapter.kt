/*
 * Binds music rows in a single-select list, showing each row's name and status icons. Every bind
 * first resets the text colour and hides both icons, and the status branch then turns on what
 * applies. Status 4 shows a spinning downloading icon, and status 2 shows the select icon and the
 * check mark only when its position is selected. Any other status leaves the row in its reset
 * state. All downloading rows share one lazily created rotation animation.
 */
package com.lanlatec.ttmj.adapter

import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.app.util.ViewUtils

class RecordMusicSelectAdapter : MultiSelectAdapter<DownloadMusicModel, BaseViewHolder>(R.layout.item_record_music_select) {
    override fun convert(holder: BaseViewHolder, item: DownloadMusicModel, position: Int, payloads: List<Any>) {
        val ivTitle = holder.getView<ImageView>(R.id.iv_title)
        val ivCheck = holder.getView<ImageView>(R.id.iv_check)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.name

        // The reset comes before the when, so a recycled holder does not show icons or colours
        // left from the item it last displayed.
        tvTitle.setTextColor(selectColor)
        ViewUtils.setInvisible(ivTitle)
        ViewUtils.setInvisible(ivCheck)

        // status 4: downloading, status 2: downloaded
        when (item.status) {
            4 -> {
                tvTitle.setTextColor(selectColor)
                ViewUtils.setVisible(ivTitle)
                ivTitle.setImageResource(R.drawable.icon_music_downloading)
                // The same RotateAnimation instance is started on the icon of every downloading
                // row.
                ivTitle.startAnimation(rotateAnimation)
            }

            // A downloaded row that is not selected keeps the reset look, with the normal colour
            // and both icons hidden.
            2 -> {
                if (isSelected(position)) {
                    tvTitle.setTextColor(selectedColor)
                    ViewUtils.setVisible(ivTitle)
                    ivTitle.setImageResource(R.drawable.icon_record_select_title)
                    // This clears any rotation left on this icon from when the holder last showed
                    // a downloading item.
                    ivTitle.clearAnimation()
                    ViewUtils.setVisible(ivCheck)
                }
            }
        }
    }

    init {
        setSelectMode(MultiSelectAdapter.SelectMode.SINGLE_SELECT)
    }

    private val selectColor by lazy { ContextCompat.getColor(context, R.color.color_020722) }
    private val selectedColor by lazy { ContextCompat.getColor(context, R.color.color_FF33D6) }
    /**
     * Spins from 0 to 360 degrees around the icon's centre, using a pivot of 0.5 of its own width
     * and height. Each turn takes 500 ms, and it repeats until cleared.
     */
    private val rotateAnimation by lazy {
        RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 500L
            repeatCount = Animation.INFINITE
        }
    }
}
