/*
 * Shows home banner images with rounded corners. Each holder clips its ImageView to a
 * rounded-rectangle outline once, when it is created. convert loads the item's imgUrl through
 * Glide with a cross-fade and FitCenter for animated WebP, bypassing the memory cache. The load
 * target discards the result when the context is no longer alive.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.HomeBannerModel
import com.lanlatec.app.util.ActivityUtil
import com.lanlatec.app.util.DisplayUtils

class HomeBannerAdapter : BaseQuickAdapter<HomeBannerModel, HomeBannerAdapter.HomeBannerHolder>
    (R.layout.item_home_banner) {

    /**
     * Built on first use and reused for every banner this adapter binds.
     */
    private val webpTransformation by lazy {
        WebpDrawableTransformation(FitCenter())
    }

    private val transitionOptions by lazy {
        DrawableTransitionOptions.withCrossFade()
    }

    override fun convert(holder: HomeBannerHolder, item: HomeBannerModel) {
        // With skipMemoryCache set, each bind reloads from the disk cache or the network.
        Glide.with(context)
            .asDrawable()
            .load(item.imgUrl)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transition(transitionOptions)
            .transform(WebpDrawable::class.java, webpTransformation)
            .skipMemoryCache(true)
            .into(object : ImageViewTarget<Drawable>(holder.coverImage) {
                override fun setResource(resource: Drawable?) {
                    // Uses the result only while ActivityUtil.isAlive reports the context as
                    // alive.
                    if (!ActivityUtil.isAlive(context)) {
                        return
                    }
                    holder.coverImage.setImageDrawable(resource)
                }
            })
    }


    class HomeBannerHolder(view: View) : BaseViewHolder(view) {

        val coverImage: ImageView = view.findViewById(R.id.iv_cover)

        /**
         * Set once per holder; clipToOutline makes the drawn image follow the rounded outline.
         */
        init {
            coverImage.outlineProvider = RoundOutlineProvider()
            coverImage.clipToOutline = true
        }

        class RoundOutlineProvider : ViewOutlineProvider() {
            /**
             * The outline is computed from the view's current width and height, so it follows size
             * changes. The 6dp corner radius is converted to pixels by DisplayUtils.dpToPx.
             */
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0, 0,
                    view.width,
                    view.height,
                    DisplayUtils.dpToPx(6f)
                )
            }
        }
    }



}
