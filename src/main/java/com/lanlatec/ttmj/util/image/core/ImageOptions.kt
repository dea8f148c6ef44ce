/*
 * A plain mutable holder: the caller sets the public vars for one load, and the read-only
 * properties further down expose them, some combined, under the names the loader reads.
 * Placeholder, error and fallback are copied from ImageOptionsDefaults.defaults when the object is
 * created, so later changes to the defaults do not reach existing options. Assigning configure
 * immediately builds a new ImageCallbackHolder and stores it in callbacks.
 */
package com.lanlatec.ttmj.util.image.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Transformation

/**
 * What one image load asks for: written by app.image (ImageLoad.kt), read by GlideImageLoader.
 */
class ImageOptions {

    enum class DiskCache { AUTOMATIC, NONE, RESOURCE, DATA, ALL }

    enum class LoadPriority { LOW, NORMAL, HIGH, IMMEDIATE }

    enum class CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }

    class ImageOptionsSize(val width: Int, val height: Int)

    /** Placeholder, error and fallback images of a load (and the app-wide ones in [defaults]). */
    class ImageOptionsDefaults(
        @DrawableRes var placeholderRes: Int = 0,
        var placeholder: Drawable? = null,
        @DrawableRes var errorRes: Int = 0,
        var error: Drawable? = null,
        @DrawableRes var fallbackRes: Int = 0,
        var fallback: Drawable? = null
    ) {
        val placeholderResId: Int get() = placeholderRes
        val placeholderDrawable: Drawable? get() = placeholder
        val errorResId: Int get() = errorRes
        val errorDrawable: Drawable? get() = error
        val fallbackResId: Int get() = fallbackRes
        val fallbackDrawable: Drawable? get() = fallback

        companion object {
            /**
             * A single shared instance; its vars are mutable, so assigning to them changes what
             * every ImageOptions created afterwards starts with.
             */
            @JvmStatic
            val defaults = ImageOptionsDefaults()
        }
    }

    var model: Any? = null
    var view: ImageView? = null
    var key: Any? = null

    /**
     * Copied once at construction; while the defaults are untouched, these are 0 and null.
     */
    @DrawableRes var placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
    var placeholder: Drawable? = ImageOptionsDefaults.defaults.placeholder
    @DrawableRes var errorRes: Int = ImageOptionsDefaults.defaults.errorRes
    var error: Drawable? = ImageOptionsDefaults.defaults.error
    @DrawableRes var fallbackRes: Int = ImageOptionsDefaults.defaults.fallbackRes
    var fallback: Drawable? = ImageOptionsDefaults.defaults.fallback

    var skipMemoryCache = false
    var diskCache = DiskCache.AUTOMATIC
    var priority = LoadPriority.NORMAL
    var thumbnail = 0f
    var thumbnailModel: Any? = null
    /**
     * An explicit size wins. Otherwise the override values form a size only when both are
     * positive: 200 and 0 give null, while 200 and 100 give 200x100.
     */
    var size: ImageOptionsSize? = null
        get() = field ?: if (overrideWidth > 0 && overrideHeight > 0) ImageOptionsSize(overrideWidth, overrideHeight) else null
    var animate = true
    var dontAnimate = false
    var crossFade = false
    var gray = false
    var blur = false
    var sample = false
    var crop = false
    var fitCenter = false
    var bitmapConfig: Bitmap.Config? = null
    var overrideWidth = 0
    var overrideHeight = 0
    var preload = false
    var blurRadius = 25
    var blurSampling = 4
    var circleCrop = false
    var borderWidth = 0
    @ColorInt var borderColor = 0
    var cornerEnabled = false
    var cornerRadius = 0
    var cornerType = CornerType.ALL
    var transformations: Array<out Transformation<Bitmap>>? = null
    var progress: ((Boolean, Int, Long, Long) -> Unit)? = null
    var callbacks: ImageCallbackHolder? = null

    /** Result callbacks of the load, set up on an [ImageCallbackHolder]. */
    var configure: ImageCallbackHolder.() -> Unit = {}
        set(value) {
            // The block runs once, right away, on a fresh holder that replaces callbacks;
            // assigning configure again builds another holder.
            field = value
            callbacks = ImageCallbackHolder().apply(value)
        }

    /**
     * Null while no view is set.
     */
    val context: Context? get() = view?.context
    val defaultOptions: ImageOptionsDefaults
        get() = ImageOptionsDefaults(placeholderRes, placeholder, errorRes, error, fallbackRes, fallback)
    val thumbnailMultiplier: Float get() = thumbnail
    val shouldSkipMemoryCache: Boolean get() = skipMemoryCache
    val config: Bitmap.Config? get() = bitmapConfig
    /**
     * dontAnimate overrides animate: animate true with dontAnimate true gives false.
     */
    val shouldAnimate: Boolean get() = animate && !dontAnimate
    val shouldCrossFade: Boolean get() = crossFade
    val centerCrop: Boolean get() = crop
    val shouldCircleCrop: Boolean get() = circleCrop
    /**
     * Corners count as rounded only when enabled with a radius above 0, so cornerEnabled with
     * radius 0 gives false.
     */
    val roundedCorners: Boolean get() = cornerEnabled && cornerRadius > 0
    val grayscale: Boolean get() = gray
    val progressListener: ((Boolean, Int, Long, Long) -> Unit)? get() = progress

    /**
     * placeholder and setPlaceholder both set only the resource id and leave the drawable as it
     * is.
     */
    fun placeholder(@DrawableRes res: Int) { placeholderRes = res }
    fun setPlaceholder(@DrawableRes res: Int) { placeholderRes = res }
    fun error(@DrawableRes res: Int) { errorRes = res }
    /**
     * Inverted: useMemoryCache(false) sets skipMemoryCache to true.
     */
    fun useMemoryCache(use: Boolean) { skipMemoryCache = !use }
    fun circleCrop(enable: Boolean) { circleCrop = enable }
    fun crossFade(enable: Boolean) { crossFade = enable }
}
