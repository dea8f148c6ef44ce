/*
 * Shows magic-face templates as rounded video-frame covers with their creation dates, built on
 * MultiSelectAdapter with load-more support. The adapter starts in click mode. When selectMode is
 * MULTI_SELECT, each cell shows a checked or unchecked icon based on isSelected, and item clicks
 * no longer reach the template-click listener. Each selection change is passed on together with
 * the current mode.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ViewUtils

class TemplateMagicFaceAdapter :
    MultiSelectAdapter<MagicFaceTemplateModel, TemplateMagicFaceAdapter.TemplateMagicFace>(R.layout.item_template_magic_face),
    LoadMoreModule {

    /**
     * Created on first use and then shared by every cover load, so all rows reuse one cross-fade
     * instance.
     */
    private val transitionOptions: DrawableTransitionOptions by lazy {
        DrawableTransitionOptions.withCrossFade()
    }

    init {
        // Default mode: the check icon stays hidden and item clicks reach setOnTemplateClick until
        // selectMode is changed.
        selectMode = SelectMode.CLICK
    }

    class TemplateMagicFace(view: View) : BaseViewHolder(view) {
        val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        val timeText: TextView = itemView.findViewById(R.id.tv_time)
        val checkImage: ImageView = itemView.findViewById(R.id.iv_check)

        init {
            // Uses the view's width and height at the time the outline is requested, with a 4 dp
            // corner radius.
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
            // Without clipping, the outline only shapes shadows; with it, the cover image itself
            // is drawn inside the rounded shape.
            coverImage.clipToOutline = true
        }
    }

    override fun convert(
        h: TemplateMagicFace,
        item: MagicFaceTemplateModel,
        position: Int,
        payloads: List<Any>
    ) {
        // Cover is the video frame at 1 s (time given in microseconds)
        Glide.with(context).setDefaultRequestOptions(
            RequestOptions()
                .frame(1000000)
                .placeholder(R.drawable.drawable_transparent_round_bg_small)
        )
            .asDrawable()
            .transition(transitionOptions)
            .load(item.videoPath)
            .into(h.coverImage)

        h.timeText.text = TimeFormatter.formatDate(item.createTime)

        // Every bind sets the icon again from isSelected, so a recycled holder does not keep the
        // check state of its previous row.
        if (selectMode == SelectMode.MULTI_SELECT) {
            ViewUtils.setVisible(h.checkImage)
            if (isSelected(position)) {
                h.checkImage.setImageResource(R.drawable.icon_template_magic_face_checked)
            } else {
                h.checkImage.setImageResource(R.drawable.icon_template_magic_face_check)
            }
        } else {
            ViewUtils.setInvisible(h.checkImage)
        }
    }

    // Clicks open a template only outside the manage mode; picks in the manage mode go to the fragment
    fun setOnTemplateClick(listener: (position: Int) -> Unit) =
        setOnItemClickListener { _, _, position -> if (selectMode == SelectMode.CLICK) listener(position) }

    /**
     * Wraps the base listener so callers also receive selectMode as it stands at the moment of
     * each change.
     */
    fun setOnSelectChanged(listener: (type: SelectMode, index: Int, isSelected: Boolean) -> Unit) =
        setOnSelectChangedListener { index, selected -> listener(selectMode, index, selected) }
}
