/*
 * Binds video template models into list cells of a load-more grid: it sizes each preview to the
 * template's aspect ratio, shows a VIP badge or an ad overlay by template type, and loads the
 * preview with Glide. Each bind tags the item view with its adapter position, and the deferred
 * height fix and the Glide target callbacks check that tag so late results never land in a
 * recycled cell. The caller keeps visiblePositions current, and animated previews start playing
 * only for positions in that array. A low-memory mode, read from storage and possibly switched on
 * during binding, swaps the animated URL for a static image URL.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.Outline
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import app.image.loadWithOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.ActivityUtil
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MemoryMonitor
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ViewUtils

class TemplateListAdapter : BaseQuickAdapter<VideoTemplateModel, TemplateListAdapter.TemplateListHolder>(R.layout.item_template_list), LoadMoreModule {

    /**
     * Adapter positions currently on screen, set from outside; while it is null no position counts
     * as visible, so no preview animation is started.
     */
    var visiblePositions: IntArray? = null

    /**
     * Built once on first use; wraps FitCenter so animated WebP frames are scaled the same way as
     * static bitmaps.
     */
    private val webpTransformation by lazy { WebpDrawableTransformation(FitCenter()) }

    /**
     * When true, type-4 templates show the VIP badge instead of the ad container even if ads are
     * enabled.
     */
    var adHidden = false

    // When set, static images are loaded instead of animated previews
    private var lightTheme = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(25, 7, 26, 12, 30, 5, 25, 8, 27, 22, 27, 26, 14, 0, 93, 15, 6, 11), byteArrayOf(93, 102)))

    /**
     * True below API 26; only these devices sample memory during binding.
     */
    private val lowVersion by lazy { Build.VERSION.SDK_INT < Build.VERSION_CODES.O }

    /**
     * One shared cross-fade used for every preview load.
     */
    private val transitionOptions: DrawableTransitionOptions by lazy { DrawableTransitionOptions.withCrossFade() }

    /**
     * Order matters here: the position tag is set first, then size, badges and texts, then the
     * memory check (which can change lightTheme), and last the image load, which reads lightTheme
     * to pick the URL.
     */
    override fun convert(holder: TemplateListHolder, model: VideoTemplateModel) {
        ViewUtils.setVisible(holder.loadingView)

        // Captured once and used by the closures below; comparing it with the item tag later tells
        // whether the holder was rebound in the meantime.
        val position = holder.bindingAdapterPosition

        holder.itemView.setTag(R.id.template_list_image, position)

        // Missing or invalid dimensions fall back to 720x1280, so the height calculation never
        // divides by zero; the defaults are written back into the model.
        if (model.gifWidth <= 0) {
            model.gifWidth = 720
        }
        if (model.gifHeight <= 0) {
            model.gifHeight = 1280
        }
        val imageView: ImageView = holder.templateImage

        holder.itemView.setTag(R.id.template_list_image, position)

        // Height follows the template's aspect ratio with integer division, e.g. width 360 with
        // 720x1280 gives 360*1280/720 = 640. Before the first layout the measured width is 0, so
        // the calculation is posted until the view has been measured.
        if (imageView.measuredWidth > 0) {
            val layoutParams = imageView.layoutParams
            layoutParams.height = imageView.measuredWidth * model.gifHeight / model.gifWidth
            imageView.layoutParams = layoutParams
        } else {
            imageView.post {
                adjustImageHeight(holder, position, imageView, model)
            }
        }

        // Type 1 always shows the VIP badge; type 4 shows the ad container only when ads are open
        // and not hidden by this adapter, otherwise the badge; every other type shows neither.
        when (model.type) {
            1 -> {
                ViewUtils.setVisible(holder.vipIcon)
                ViewUtils.setGone(holder.adContainer)
            }
            4 -> {
                if (UserDataManager.isAdOpen && !adHidden) {
                    ViewUtils.setGone(holder.vipIcon)
                    ViewUtils.setVisible(holder.adContainer)
                } else {
                    ViewUtils.setVisible(holder.vipIcon)
                    ViewUtils.setGone(holder.adContainer)
                }
            }
            else -> {
                ViewUtils.setGone(holder.vipIcon)
                ViewUtils.setGone(holder.adContainer)
            }
        }
        holder.templateName.text = model.name
        holder.uploaderName.text = model.uploaderName
        holder.uploaderIcon.loadWithOptions(model.uploaderPortraitUrl)

        // On older devices, switch to static images for good once memory usage exceeds half
        if (lowVersion && !lightTheme) {
            // Usage is compared as a fraction: 0.62 turns lightTheme on, while 0.4 leaves it off
            // and the next bind samples again.
            val memoryUsage = MemoryMonitor.sample().usage
            Logger.debug(StringDecoder.decode(byteArrayOf(2, 1, 28, 24, 12, 10, 8), byteArrayOf(106, 100)), StringDecoder.decode(byteArrayOf(117, 72, 127, 81, 28, 71, 31, 69, 26, 64, 22, 75, 0, 74, 65, 74, 0, 75, 65, 70, 2, 75, 94, 54), byteArrayOf(46, 37)) + memoryUsage)
            lightTheme = memoryUsage > 0.5
            if (lightTheme) {
                // Writes true to MMKV storage; the in-memory flag also stays true for this
                // adapter, because the check above is skipped once it is set.
                MmkvStore.put(StringDecoder.decode(byteArrayOf(13, 6, 12, 25, 30, 10, 9, 17, 29, 9, 12, 14, 10, 11, 12, 32, 54, 57, 55, 41, 45, 36, 45, 33, 41, 28, 55, 29, 46, 34, 39, 56, 38, 35, 56, 56), byteArrayOf(72, 101)), true)
            }
        }

        // A case-insensitive match of gifFormat against a fixed format name selects the GIF
        // decoding path; every other format is loaded as a generic Drawable.
        if (StringDecoder.decode(byteArrayOf(4, 64, 103, 66, 104), byteArrayOf(113, 49)).equals(model.gifFormat, true)) {
            // Memory caching is skipped, so each rebind decodes again from the disk cache; the
            // WebP transformation applies only when the result is an animated WebP drawable.
            Glide.with(context)
                    .asGif()
                    .load(if (lightTheme) {
                            model.imgUrl
                        } else {
                            model.gifUrl
                        }
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(transitionOptions)
                    .skipMemoryCache(true)
                    .transform(WebpDrawable::class.java, webpTransformation)
                    .into(object : ImageViewTarget<GifDrawable>(imageView) {
                        // Drops the result if the activity is gone, or if the holder now carries a
                        // different position tag because the cell was recycled before loading
                        // finished.
                        override fun setResource(resource: GifDrawable?) {
                            if(!ActivityUtil.isAlive(context)){
                                return
                            }
                            val tag = holder.itemView.getTag(R.id.template_list_image)
                            if (tag !is Int || position != tag) {
                                return
                            }
                            holder.templateImage.setImageDrawable(resource)
                        }

                        // Glide calls this when its lifecycle starts, and the base class would
                        // then resume the animation, so the call is forwarded only for visible
                        // positions.
                        override fun onStart() {
                            if (visiblePositions?.contains(position) == true) {
                                super.onStart()
                            }
                        }

                        // The base call hands the drawable to setResource; the animation is then
                        // started or stopped according to visibility at this moment.
                        override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                            super.onResourceReady(resource, transition)
                            val animatable: Animatable? = if (resource is Animatable) resource else null
                            animatable?.apply {
                                if (visiblePositions?.contains(position) == true) {
                                    start()
                                } else {
                                    stop()
                                }
                            }
                        }

                    })
        } else {
            // Same target logic as the GIF branch, but typed as Drawable, so static images and
            // animated WebP both arrive here; only Animatable results are started or stopped.
            Glide.with(context)
                    .asDrawable()
                    .load(if (lightTheme) {
                        model.imgUrl
                    } else {
                        model.gifUrl
                    })
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(transitionOptions)
                    .skipMemoryCache(true)
                    .transform(WebpDrawable::class.java, webpTransformation)
                    .into(object : ImageViewTarget<Drawable>(imageView) {
                        override fun setResource(resource: Drawable?) {
                            if(!ActivityUtil.isAlive(context)){
                                return
                            }
                            val tag = holder.itemView.getTag(R.id.template_list_image)
                            if (tag !is Int || position != tag) {
                                return
                            }
                            holder.templateImage.setImageDrawable(resource)
                        }

                        override fun onStart() {
                            if (visiblePositions?.contains(position) == true) {
                                super.onStart()
                            }
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            super.onResourceReady(resource, transition)
                            val animatable: Animatable? = if (resource is Animatable) resource else null
                            animatable?.apply {
                                if (visiblePositions?.contains(position) == true) {
                                    start()
                                } else {
                                    stop()
                                }
                            }
                        }

                    })
        }
    }

    /**
     * Runs after layout via post; if the holder was rebound to another position in between, the
     * tag no longer matches and the stale model's ratio is not applied.
     */
    private fun adjustImageHeight(holder: TemplateListHolder, position: Int, imageView: ImageView, model: VideoTemplateModel) {
        val tag = holder.itemView.getTag(R.id.template_list_image)
        if (tag != position) {
            return
        }
        val layoutParams = imageView.layoutParams
        layoutParams.height = imageView.measuredWidth * model.gifHeight / model.gifWidth
        imageView.layoutParams = layoutParams
    }


    /**
     * Delegates to the LoadMoreModule interface default, which creates the load-more module for
     * this adapter.
     */
    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super<LoadMoreModule>.addLoadMoreModule(adapter)
    }

    var selectionEnabled = false

    /**
     * Views are looked up once per holder, so each bind only sets data on them.
     */
    inner class TemplateListHolder(view: View) : BaseViewHolder(view) {

        val loadingView: View = view.findViewById<View>(R.id.loadingView)

        val vipIcon: View = view.findViewById<View>(R.id.iv_vip)

        val adContainer: View = view.findViewById<View>(R.id.ll_ad_show)

        val templateImage: ImageView = view.findViewById<ImageView>(R.id.iv_template)

        val templateName: TextView = view.findViewById<TextView>(R.id.tv_template)

        val uploaderIcon: ImageView = view.findViewById<ImageView>(R.id.iv_icon)

        val uploaderName: TextView = view.findViewById<TextView>(R.id.tv_name)

        /**
         * Clips the preview to a rounded rectangle so loaded images and animations share the same
         * rounded corners.
         */
        init {
            templateImage.outlineProvider = RoundRectOutline()
            templateImage.clipToOutline = true
        }
    }

    private class RoundRectOutline : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The outline spans the view's current size, with a 6dp corner radius converted to
            // pixels.
            outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPx(6f))
        }
    }
}
