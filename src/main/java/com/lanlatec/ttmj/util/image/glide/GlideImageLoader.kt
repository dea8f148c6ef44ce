/*
 * Wraps Glide behind static entry points for loading, preloading, pausing and resuming image
 * requests, clearing caches and saving a downloaded image. loadImage is the main path. It reads an
 * ImageOptions object and picks a request manager from its context, then turns the model into a
 * request builder. Each option (cache, priority, placeholders, size, decode format, animation,
 * crops, transformations, listener) is mapped onto that builder before it is handed to a
 * ProgressTarget. The pause, resume and preload calls resolve their manager through the same
 * getRequestManager dispatch, while the two suspend functions move blocking cache and file work
 * onto the IO dispatcher.
 */
package com.lanlatec.ttmj.util.image.glide

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.media.MediaScannerConnection
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.util.Preconditions
import com.lanlatec.ttmj.util.image.core.ImageOptions
import com.lanlatec.ttmj.util.image.glide.progress.ProgressRegistry
import com.lanlatec.ttmj.util.image.glide.progress.ProgressTarget
import com.lanlatec.ttmj.util.image.glide.transformation.BlurTransformation
import com.lanlatec.ttmj.util.image.glide.transformation.BorderTransformation
import com.lanlatec.ttmj.util.image.glide.transformation.CircleCropTransformation
import com.lanlatec.ttmj.util.image.glide.transformation.RoundedCornersTransformation
import com.lanlatec.ttmj.StringDecoder

import java.io.File
import java.net.URL

import jp.wasabeef.glide.transformations.GrayscaleTransformation

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Glide 图片加载器实现
 * 
 * 特点：
 * - 支持网络和本地图片
 */
object GlideImageLoader {

    /**
     * 清理指定上下文中指定视图的图片资源
     */
    @JvmStatic
    fun clearImage(context: Context, view: ImageView?) {
        // Cancels any request on the view through the request manager resolved for this context,
        // freeing its resources; a null view throws NullPointerException.
        Glide.get(context).requestManagerRetriever.get(context).clear(view!!)
    }

    /**
     * 清理内存缓存
     */
    @JvmStatic
    fun clearMemoryCache(context: Context) {
        // Glide only allows clearing the memory cache on the main thread.
        Glide.get(context).clearMemory()
    }

    /**
     * 获取适当的 RequestManager 实例
     */
    private fun getRequestManager(obj: Any?): GlideRequestManager {
        // Branches are tested top to bottom and pick the RequestManagerProvider.with overload by
        // runtime type; null or any unlisted type reaches the else branch and throws
        // NullPointerException.
        return when (obj) {
            is Context -> RequestManagerProvider.with(obj)
            is Activity -> RequestManagerProvider.with(obj)
            is FragmentActivity -> RequestManagerProvider.with(obj)
            is Fragment -> RequestManagerProvider.with(obj)
            is android.app.Fragment -> RequestManagerProvider.with(obj)
            is View -> RequestManagerProvider.with(obj)
            else -> throw NullPointerException(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /**
     * 加载图片
     * 
     * 支持：四圆角剪裁、圆形剪裁、中心剪裁、边框、响应结果
     */
    @JvmStatic
    fun loadImage(options: ImageOptions) {
        // Fails fast on a missing options object, context or target view before any request is
        // built.
        Preconditions.checkNotNull(options, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        
        val context = options.context
        Preconditions.checkNotNull(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        Preconditions.checkNotNull(options.view, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        val requestManager = getRequestManager(context)

        // Each cast selects the matching load overload at compile time, so an Int model is loaded
        // as a resource id and a String as a path or URL; any other type goes to the generic load
        // overload.
        val requestBuilder = when (val model = options.model) {
            is String -> requestManager.load(model as String?)
            is Bitmap -> requestManager.load(model as Bitmap?)
            is Drawable -> requestManager.load(model as Drawable?)
            is Uri -> requestManager.load(model as Uri?)
            is URL -> requestManager.load(model as URL?)
            is File -> requestManager.load(model as File?)
            is Int -> requestManager.load(model as Int?)
            is ByteArray -> requestManager.load(model as ByteArray?)
            else -> requestManager.load(model)
        }

        // A multiplier such as 0.25 also requests a thumbnail at a quarter of the target size;
        // zero or negative adds none.
        if (options.thumbnailMultiplier > 0f) {
            requestBuilder.thumbnail(options.thumbnailMultiplier)
        }
        // The thumbnail model gets its own request built from a fresh request-manager lookup on
        // the same context.
        if (options.thumbnailModel != null) {
            val thumbnailBuilder = getRequestManager(context).load(options.thumbnailModel)
            requestBuilder.thumbnail(thumbnailBuilder)
        }

        // 磁盘缓存策略
        val diskCacheStrategy = when (options.diskCache) {
            // The when has no else branch, so every DiskCache constant must be mapped here for
            // this to compile.
            ImageOptions.DiskCache.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
            ImageOptions.DiskCache.NONE -> DiskCacheStrategy.NONE
            ImageOptions.DiskCache.RESOURCE -> DiskCacheStrategy.RESOURCE
            ImageOptions.DiskCache.DATA -> DiskCacheStrategy.DATA
            ImageOptions.DiskCache.ALL -> DiskCacheStrategy.ALL
        }
        requestBuilder.diskCacheStrategy(diskCacheStrategy)

        // 加载优先级
        val priority = when (options.priority) {
            ImageOptions.LoadPriority.LOW -> com.bumptech.glide.Priority.LOW
            ImageOptions.LoadPriority.NORMAL -> com.bumptech.glide.Priority.NORMAL
            ImageOptions.LoadPriority.HIGH -> com.bumptech.glide.Priority.HIGH
            ImageOptions.LoadPriority.IMMEDIATE -> com.bumptech.glide.Priority.IMMEDIATE
        }
        requestBuilder.priority(priority)
        // Only the memory cache is bypassed; disk caching still follows the strategy set above.
        requestBuilder.skipMemoryCache(options.shouldSkipMemoryCache)

        // 占位、加载失败
        options.defaultOptions.let { defaultOptions ->
            defaultOptions.placeholderDrawable?.let { requestBuilder.placeholder(it) }
                ?: if (defaultOptions.placeholderResId != 0) {
                    // A drawable takes precedence over a resource id, and an id of 0 means none is
                    // set; the error and fallback pairs below follow the same rule.
                    requestBuilder.placeholder(defaultOptions.placeholderResId)
                } else null

            defaultOptions.errorDrawable?.let { requestBuilder.error(it) }
                ?: if (defaultOptions.errorResId != 0) {
                    requestBuilder.error(defaultOptions.errorResId)
                } else null

            // Glide shows the fallback when the model is null; without one it shows the error
            // drawable instead.
            defaultOptions.fallbackDrawable?.let { requestBuilder.fallback(it) }
                ?: if (defaultOptions.fallbackResId != 0) {
                    requestBuilder.fallback(defaultOptions.fallbackResId)
                } else null
        }

        // 图片大小
        options.size?.let { requestBuilder.override(it.width, it.height) }
        // Only ARGB_8888 and RGB_565 become decode preferences; any other config leaves Glide's
        // default format.
        requestBuilder.format(
            when (options.config) {
                Bitmap.Config.ARGB_8888 -> DecodeFormat.PREFER_ARGB_8888
                Bitmap.Config.RGB_565 -> DecodeFormat.PREFER_RGB_565
                else -> DecodeFormat.DEFAULT
            }
        )
        // dontAnimate stops playback of animated images such as GIFs; it does not remove the
        // cross-fade transition set below.
        if (!options.shouldAnimate) {
            requestBuilder.dontAnimate()
        }
        // With cross-fade enabled, the placeholder fades out while the image fades in, instead of
        // the image drawing over it.
        if (options.shouldCrossFade) {
            requestBuilder.transition(
                DrawableTransitionOptions.withCrossFade(
                    DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true)
                        .build()
                )
            )
        }
        if (options.centerCrop) {
            requestBuilder.centerCrop()
        }
        // When both flags are set, fitCenter replaces the earlier centerCrop, since Glide keeps
        // one bitmap transformation per request.
        if (options.fitCenter) {
            requestBuilder.fitCenter()
        }

        // 各效果依次叠加，最后一次交给 Glide
        val bitmapTransformations = mutableListOf<Transformation<Bitmap>>()

        // 圆形图片
        // 🚫 这里既有圆形又有边框的时候，直接使用了圆形
        if (options.shouldCircleCrop || options.borderWidth > 0) {
            // The border width and color are passed into the circle crop, so a single
            // transformation draws both; a border without a circle uses BorderTransformation.
            if (options.shouldCircleCrop) {
                bitmapTransformations.add(
                    CircleCropTransformation(
                        options.borderWidth,
                        options.borderColor
                    )
                )
            } else {
                bitmapTransformations.add(
                    BorderTransformation(
                        options.borderWidth,
                        options.borderColor
                    )
                )
            }
        }

        // 圆角图片
        if (options.roundedCorners) {
            // For FIT_CENTER, CENTER_INSIDE, CENTER or CENTER_CROP, the bitmap is center-cropped
            // to the target size before its corners are rounded; for other scale types, such as
            // FIT_XY, rounding applies to the bitmap as decoded.
            val scaleType = options.view?.scaleType
            var centerCrop: CenterCrop? = null
            if (scaleType == ImageView.ScaleType.FIT_CENTER ||
                scaleType == ImageView.ScaleType.CENTER_INSIDE ||
                scaleType == ImageView.ScaleType.CENTER ||
                scaleType == ImageView.ScaleType.CENTER_CROP
            ) {
                centerCrop = CenterCrop()
            }

            if (centerCrop == null) {
                bitmapTransformations.add(
                    RoundedCornersTransformation(
                        options.cornerRadius,
                        0,
                        options.cornerType
                    )
                )
            } else {
                // The crop is listed before the rounding, so the corners are rounded on the
                // already cropped edges.
                bitmapTransformations.addAll(listOf(
                    centerCrop,
                    RoundedCornersTransformation(
                        options.cornerRadius,
                        0,
                        options.cornerType
                    )
                ))
            }
        }

        // 图片模糊
        if (options.blur) {
            // Glide applies a multi-transformation in list order, so blur runs after any crop,
            // circle or rounding added above.
            bitmapTransformations.add(
                BlurTransformation(
                    options.view!!.context,
                    options.blurRadius,
                    options.blurSampling
                )
            )
        }

        // 图片灰度
        if (options.grayscale) {
            // Grayscale runs after blur and before any caller-supplied transformations.
            bitmapTransformations.add(GrayscaleTransformation())
        }

        // 其他效果
        options.transformations?.let { bitmapTransformations.addAll(it) }
        // When the list is empty, transform is skipped and any centerCrop or fitCenter set above
        // stays. When it is not empty, transform replaces that crop, so only a CenterCrop placed
        // in this list, as the rounded-corner branch does, still applies.
        if (bitmapTransformations.isNotEmpty()) {
            requestBuilder.transform(*bitmapTransformations.toTypedArray())
        }

        // 自定义回调
        if (options.callbacks != null) {
            // Both handlers return false, so Glide still delivers the drawable or error to the
            // ProgressTarget; returning true would keep the target from receiving it.
            requestBuilder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The callback is looked up on each event and skipped when null; the resource
                    // is forced non-null before being passed on.
                    options.callbacks?.getDrawableCallback()?.invoke(resource!!)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // String templating turns a null exception into the text null.
                    options.callbacks?.getStringCallback()?.invoke("$e")
                    return false
                }
            })
        }

        // 图片进度
        requestBuilder.into(ProgressTarget(options.view, options.model))
        
        // 进度监听
        options.progressListener?.let {
            // The listener is keyed by the model's string form, the same model given to
            // ProgressTarget, e.g. a URL string is its own key.
            ProgressRegistry.register("${options.model}", it)
        }
    }

    /**
     * 暂停所有请求，将界面移到离屏时手动调用
     *
     * @param context 上下文一定要和正在显示正在加载图片的View绑定的上下文保持一致
     */
    @JvmStatic
    fun pauseRequests2(context: Any?) {
        // Dispatches through getRequestManager, so a null or unsupported argument throws; paused
        // requests wait until resumeRequests2 reaches the same manager.
        getRequestManager(context).pauseRequests()
    }

    /**
     * 恢复所有暂停的请求，将界面移到前台后手动调用
     *
     * @param context 上下文一定要和正在显示正在加载图片的View绑定的上下文保持一致
     */
    @JvmStatic
    fun resumeRequests2(context: Any?) {
        getRequestManager(context).resumeRequests()
    }

    /**
     * 预加载图片
     */
    @JvmStatic
    fun preloadImage(context: Any?, url: String?) {
        // preload fetches at original size into Glide's caches with no view attached.
        getRequestManager(context).load(url).preload()
    }

    /**
     * 清理Disk Cache
     */
    suspend fun clearDiskCache(context: Context) = withContext(Dispatchers.IO) {
        // Glide requires clearDiskCache off the main thread, hence the IO dispatcher.
        Glide.get(context).clearDiskCache()
    }

    /**
     * 保存图片操作
     * @param imgUrl 图片链接
     * @return 保存后的本地文件
     */
    suspend fun downloadImage(context: Context, imgUrl: String?): File? = withContext(Dispatchers.IO) {
        // The extension is read from the URL path, e.g. a URL ending in photo.png gives png; when
        // none is found, a preset suffix is used.
        var suffix = MimeTypeMap.getFileExtensionFromUrl(imgUrl)
        if (suffix.isNullOrEmpty()) {
            suffix = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }

        // submit().get() blocks this IO thread until Glide has the file on disk and throws if the
        // download fails.
        val sourceFile = Glide.with(context).download(imgUrl).submit().get()

        val externalFilesDir = context.getExternalFilesDir(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        // mkdirs recreates the directory if it has been removed.
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs()
        }
        // The name is a fixed prefix plus System.nanoTime and the suffix, so repeated saves of the
        // same URL get distinct names; copyTo throws if the target file already exists.
        val newFile = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + System.nanoTime() + "." + suffix
        val finalFile = File(externalFilesDir, newFile)
        sourceFile.copyTo(finalFile)
        // The MIME type is derived from the same suffix and passed to the media scanner so the
        // saved file gets indexed.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        MediaScannerConnection.scanFile(context, arrayOf(finalFile.absolutePath), arrayOf(mime), null)
        return@withContext finalFile
    }
}
