/*
 * Binds each video template row by putting the first-frame image on the cover view and loading an
 * animated preview into a second view with Glide. The preview is requested as a GIF or as a
 * generic drawable, depending on a case-insensitive match against the item's gifFormat. The
 * adapter-wide useStaticImage flag is read from MmkvStore at construction and may be switched on
 * during binding; once on, every later load uses imgUrl instead of gifUrl. Each bind stamps the
 * preview view with its adapter position, and the load targets compare against that stamp before
 * showing a result, so stale loads for recycled rows are dropped.
 */
package com.lanlatec.ttmj.adapter

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.image.loadDefault
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.app.util.ActivityUtil
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MemoryMonitor
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.videocache.ProxyCacheManager

class FaceDetailVideoAdapter : BaseQuickAdapter<VideoTemplateModel, FaceDetailVideoAdapter.FaceDetailVideoHolder>
    (R.layout.item_face_detail_video) {

    /**
     * The constructor sets the holder as the tag on itemView, so code that only has the row View
     * can get the holder back.
     */
    class FaceDetailVideoHolder(view: View) : BaseViewHolder(view) {

        init {
            itemView.tag = this
        }

        /**
         * Holds -1 until convert runs, then holds the position captured during the latest bind.
         */
        var bindPosition: Int = -1

        val videoContainer: FrameLayout = view.findViewById(R.id.video_view_container)

        val coverImage: ImageView = view.findViewById(R.id.iv_cover)

        val gifCover: ImageView = view.findViewById(R.id.iv_gif_cover)

    }


    /**
     * Built on first use and shared by all rows; it applies FitCenter to animated WebP results.
     */
    private val webpTransformation by lazy {
        WebpDrawableTransformation(FitCenter())
    }

    /**
     * Read once when the adapter is created. Once it is true, the memory check in convert is
     * skipped and the flag stays true for this adapter's lifetime.
     */
    private var useStaticImage = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    /**
     * True below API 26, evaluated once per adapter.
     */
    private val lowVersion by lazy {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O
    }

    private val transitionOptions by lazy {
        DrawableTransitionOptions.withCrossFade()
    }

    override fun convert(holder: FaceDetailVideoHolder, item: VideoTemplateModel) {
        // Captured once here; the load callbacks below compare this value with the view tag, not
        // the holder's position at callback time.
        val position = holder.bindingAdapterPosition
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position
        )
        holder.bindPosition = position

        holder.coverImage.loadDefault(item.firstFrameUrl)


        // On older devices, switch to static images once memory usage gets high
        if (lowVersion && !useStaticImage) {
            // Sampled only on pre-O devices and only while the flag is still false. For example, a
            // usage of 0.62 exceeds 0.5 and turns static images on, while 0.4 leaves the flag
            // false so the next bind samples again.
            val memoryInfo = MemoryMonitor.sample()
            val ratio = memoryInfo.usage
            Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + ratio
            )
            useStaticImage = ratio > 0.5
            if (useStaticImage) {
                // The switch is also written to MmkvStore as true; nothing in this file ever
                // writes false.
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
            }
        }

        // Each rebind overwrites this tag, which gives the setResource checks below the position
        // the view currently belongs to.
        holder.gifCover.setTag(R.id.template_list_image, position)

        // INVISIBLE keeps the preview's layout space while hiding it whenever ProxyCacheManager
        // reports the item's url as cached.
        if (ProxyCacheManager.getInstance().isCached(item.url)) {
            ViewUtils.setInvisible(holder.gifCover)
        } else {
            ViewUtils.setVisible(holder.gifCover)
        }

        // If gifFormat is null, the comparison is false and the generic drawable branch runs.
        if (StringDecoder.decode(byteArrayOf(), byteArrayOf()).equals(item.gifFormat, true)) {
            // skipMemoryCache means each bind reloads from the disk cache or the network, so
            // results can arrive after the holder has been recycled.
            Glide.with(context)
                .asGif()
                .load(if (useStaticImage) item.imgUrl else item.gifUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .transition(transitionOptions)
                .transform(WebpDrawable::class.java, webpTransformation)
                .into(object : ImageViewTarget<GifDrawable>(holder.gifCover) {
                    override fun setResource(resource: GifDrawable?) {

                        // Drops the result when ActivityUtil.isAlive reports that the context is
                        // no longer alive.
                        if (!ActivityUtil.isAlive(context)) {
                            return
                        }

                        // A missing tag or a tag that is not an Int also drops the result.
                        if (holder.gifCover.getTag(R.id.template_list_image) !is Int) {
                            return
                        }

                        // For example, if the row was loaded for position 3 and then rebound to 7,
                        // the tag now reads 7 and the result for 3 is ignored.
                        val tag = holder.gifCover.getTag(R.id.template_list_image)

                        // Skip results that arrive after the view was rebound to another item
                        if (position != tag) {
                            return
                        }

                        holder.gifCover.setImageDrawable(resource)
                    }
                })
        } else {
            // This branch mirrors the GIF one, but asDrawable accepts any decoded drawable type,
            // and the WebP transform takes effect only when the result is a WebpDrawable.
            Glide.with(context)
                .asDrawable()
                .load(if (useStaticImage) item.imgUrl else item.gifUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .transition(transitionOptions)
                .transform(WebpDrawable::class.java, webpTransformation)
                .into(object : ImageViewTarget<Drawable>(holder.gifCover) {
                    // Applies the same three guards as the GIF target: the context is alive, the
                    // tag is an Int, and the tag matches the captured position.
                    override fun setResource(resource: Drawable?) {

                        if (!ActivityUtil.isAlive(context)) {
                            return
                        }

                        if (holder.gifCover.getTag(
                                R.id.template_list_image
                            ) !is Int
                        ) {
                            return
                        }

                        val tag = holder.gifCover.getTag(R.id.template_list_image)

                        // Skip results that arrive after the view was rebound to another item
                        if (position != tag) {
                            return
                        }

                        holder.gifCover.setImageDrawable(resource)
                    }
                })
        }
    }

    /**
     * Apart from calling super, this only logs the holder's current position.
     */
    override fun onViewAttachedToWindow(holder: FaceDetailVideoHolder) {
        super.onViewAttachedToWindow(holder)
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + holder.bindingAdapterPosition
        )
    }

    /**
     * Apart from calling super, this only logs the position as the row leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: FaceDetailVideoHolder) {
        super.onViewDetachedFromWindow(holder)
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + holder.bindingAdapterPosition
        )
    }

}
