/*
 * Builds an ImageOptions object from the arguments of ImageView extension functions and hands it
 * to GlideImageLoader.loadImage, which performs the load. loadWithOptions first checks that the
 * context is alive, then fills the object through a caller lambda. loadFull fills every field from
 * its own parameters, and every other function here reaches loadFull, either directly or through
 * another shorthand. The long-parameter wrappers pass a leading run of loadFull's parameters
 * positionally and leave the rest at loadFull's defaults, so the options they can set depend only
 * on how far that run reaches. Nothing is kept between calls, because each call builds a fresh
 * ImageOptions.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Transformation
import com.lanlatec.app.util.ActivityUtil
import com.lanlatec.ttmj.util.image.core.ImageCallbackHolder
import com.lanlatec.ttmj.util.image.core.ImageOptions
import com.lanlatec.ttmj.util.image.core.ImageOptions.ImageOptionsDefaults
import com.lanlatec.ttmj.util.image.core.ImageOptions.ImageOptionsSize
import com.lanlatec.ttmj.util.image.glide.GlideImageLoader

/**
 * [ImageView] extension functions to load with callback
 */

fun ImageView.loadWithOptions(
    model: Any?,
    configure: (ImageOptions.() -> Unit)? = null
) {
    // Returns without loading when ActivityUtil.isAlive reports the view's context as not alive.
    // Only this function makes that check, since loadFull calls the loader without one.
    if (!ActivityUtil.isAlive(context)) return
    // The ImageOptions is built inside let and passed straight to loadImage, so the loader sees it
    // only after configure has run.
    GlideImageLoader.loadImage(ImageOptions().let {
        it.model = model
        it.view = this
        // configure runs after model and view are set, so it can read or replace them. A null
        // configure leaves the options exactly as set above.
        configure?.invoke(it)
        return@let it
    })
}

/**
 * Forwards to loadFull with only the model, placeholder and error resources set, and loadFull
 * stores configure on the options' configure field. errorRes defaults to the placeholderRes
 * argument, so loadResWithOptions(url, r) uses r for both. The placeholder default is read from
 * ImageOptionsDefaults.defaults at each call.
 */
fun ImageView.loadResWithOptions(
    url: String?,
    @DrawableRes placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes,
    @DrawableRes errorRes: Int = placeholderRes,
    configure: (ImageCallbackHolder.() -> Unit)? = null
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = errorRes, configure = configure
)

/**
 * Sets preload and forwards width as blurRadius and height as blurSampling, with no size or
 * override set. Example: loadSized(url, 10) gives blurRadius 10, blurSampling 4 and preload true,
 * and placeholderRes is also used as errorRes.
 */
fun ImageView.loadSized(
    url: String?,
    width: Int = 25,
    height: Int = 4,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes, preload = true,
    blurRadius = width, blurSampling = height
)

/**
 * Passes overrideWidth and overrideHeight to loadFull and reuses placeholderRes as errorRes. No
 * other option differs from loadFull's defaults, so with both overrides left at 0 the call matches
 * loadFull's own override defaults.
 */
fun ImageView.loadTinted(
    url: String?,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes,
    overrideWidth = overrideWidth, overrideHeight = overrideHeight
)

/**
 * Attaches the progress callback, whose four parameters reach ImageOptions.progress unchanged, and
 * reuses the placeholder resource as the error resource. A null progress leaves the field null, as
 * loadFull's default would.
 */
fun ImageView.loadWithProgress(
    url: String?,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes,
    progress: ((Boolean, Int, Long, Long) -> Unit)? = null
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes, progress = progress
)

/**
 * Wraps width and height in an ImageOptionsSize for the size option and leaves overrideWidth and
 * overrideHeight at 0. Neither width nor height has a default, so both must be given.
 */
fun ImageView.loadResized(
    url: String?,
    width: Int,
    height: Int,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes,
    size = ImageOptionsSize(width, height)
)

/**
 * Handles the overrides the same way as loadTinted but also sets blur = true. blurRadius and
 * blurSampling stay at loadFull's defaults of 25 and 4.
 */
fun ImageView.loadFaded(
    url: String?,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes,
    blur = true, overrideWidth = overrideWidth, overrideHeight = overrideHeight
)

/**
 * Sets gray = true and reuses the placeholder as the error drawable, while all other options keep
 * loadFull's defaults.
 */
fun ImageView.loadGrayscale(
    url: String?,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes,
    gray = true
)

/**
 * Corner rounding is switched on only for a positive radius. cornerRadius 12 gives cornerEnabled
 * true, while 0 (the default) or any negative value gives false; the radius and cornerType are
 * stored in either case.
 */
fun ImageView.loadRounded(
    url: String?,
    cornerRadius: Int = 0,
    cornerType: ImageOptions.CornerType = ImageOptions.CornerType.ALL,
    placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes
) = loadFull(
    model = url, placeholderRes = placeholderRes, errorRes = placeholderRes,
    cornerEnabled = cornerRadius > 0, cornerRadius = cornerRadius, cornerType = cornerType
)

/**
 * Loads a drawable resource id as the model and shows the same id as the placeholder. errorRes
 * defaults to resId, so without a second argument a failed load also shows it.
 */
fun ImageView.loadResource(
    @DrawableRes resId: Int,
    @DrawableRes errorRes: Int = resId
) = loadFull(
    model = resId, placeholderRes = resId, errorRes = errorRes
)

/**
 * Loads [model] with every option of [ImageOptions]; the other functions of this file are shorter forms of it.
 */
fun ImageView.loadFull(
    model: Any?,
    key: Any? = this,
    @DrawableRes placeholderRes: Int = ImageOptionsDefaults.defaults.placeholderRes,
    placeholder: Drawable? = ImageOptionsDefaults.defaults.placeholder,
    @DrawableRes errorRes: Int = ImageOptionsDefaults.defaults.errorRes,
    error: Drawable? = ImageOptionsDefaults.defaults.error,
    @DrawableRes fallbackRes: Int = ImageOptionsDefaults.defaults.fallbackRes,
    fallback: Drawable? = ImageOptionsDefaults.defaults.fallback,
    skipMemoryCache: Boolean = false,
    diskCache: ImageOptions.DiskCache = ImageOptions.DiskCache.AUTOMATIC,
    priority: ImageOptions.LoadPriority = ImageOptions.LoadPriority.NORMAL,
    thumbnail: Float = 0f,
    thumbnailModel: Any? = null,
    size: ImageOptionsSize? = null,
    animate: Boolean = true,
    dontAnimate: Boolean = false,
    gray: Boolean = false,
    blur: Boolean = false,
    sample: Boolean = false,
    crop: Boolean = false,
    bitmapConfig: Bitmap.Config? = null,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    preload: Boolean = false,
    blurRadius: Int = 25,
    blurSampling: Int = 4,
    cornerEnabled: Boolean = false,
    cornerRadius: Int = 0,
    cornerType: ImageOptions.CornerType = ImageOptions.CornerType.ALL,
    vararg transformations: Transformation<Bitmap>,
    progress: ((Boolean, Int, Long, Long) -> Unit)? = null,
    configure: (ImageCallbackHolder.() -> Unit)? = null
) = GlideImageLoader.loadImage(with(ImageOptions()) {
    // Each field is copied from the parameter of the same name. Any parameter left out takes its
    // default expression, which Kotlin evaluates on every call, so drawable defaults come from
    // ImageOptionsDefaults.defaults at that moment.
    this.model = model
    // The label this@loadFull is needed because inside with the bare this is the ImageOptions;
    // view is the receiving ImageView.
    view = this@loadFull
    // key defaults to the ImageView itself, so callers that skip it use the view as the key. A
    // wrapper that passes null explicitly stores null instead.
    this.key = key
    this.placeholderRes = placeholderRes
    this.placeholder = placeholder
    this.errorRes = errorRes
    this.error = error
    this.fallbackRes = fallbackRes
    this.fallback = fallback
    this.dontAnimate = dontAnimate
    this.skipMemoryCache = skipMemoryCache
    this.animate = animate
    this.diskCache = diskCache
    this.priority = priority
    this.thumbnail = thumbnail
    this.thumbnailModel = thumbnailModel
    this.size = size
    this.gray = gray
    this.blur = blur
    this.crop = crop
    this.sample = sample
    this.bitmapConfig = bitmapConfig
    // The override dimensions default to 0 and are stored separately from size, so a caller can
    // set both.
    this.overrideWidth = overrideWidth
    this.overrideHeight = overrideHeight
    this.preload = preload
    this.blurRadius = blurRadius
    this.blurSampling = blurSampling
    // cornerEnabled is stored independently of cornerRadius; only loadRounded derives one from the
    // other.
    this.cornerEnabled = cornerEnabled
    this.cornerRadius = cornerRadius
    this.cornerType = cornerType
    // The vararg arrives as Array<out Transformation<Bitmap>>. With no transformations passed it
    // is an empty array, not null.
    this.transformations = transformations
    this.progress = progress
    // configure is assigned only when non-null, so otherwise the fresh ImageOptions keeps whatever
    // configure value it starts with.
    if (configure != null) this.configure = configure
    // Returning this makes with yield the filled ImageOptions, which becomes the argument to
    // loadImage. The function's result is whatever loadImage returns.
    this
})

/**
 * Passes every parameter positionally up to cornerEnabled, while cornerRadius and cornerType fall
 * back to 0 and CornerType.ALL. Because transformations comes after those skipped parameters in
 * loadFull, it must be passed by name with the spread operator. Example: cornerEnabled true here
 * still yields a radius of 0.
 */
fun ImageView.loadWithAllTransforms(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    blurSampling: Int,
    cornerEnabled: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius, blurSampling, cornerEnabled,
    transformations = *transformations
)

/**
 * The positional run stops after blurSampling, so every call has cornerEnabled false, cornerRadius
 * 0 and cornerType ALL.
 */
fun ImageView.loadWithTransformsNoCorner(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    blurSampling: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius, blurSampling,
    transformations = *transformations
)

/**
 * Stops after blurRadius, so blurSampling falls back to 4 and all corner options are off.
 */
fun ImageView.loadWithTransformsNoMaxSize(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius,
    transformations = *transformations
)

/**
 * Stops after preload, leaving blurRadius at 25, blurSampling at 4 and corners off.
 */
fun ImageView.loadWithTransformsNoRadius(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload,
    transformations = *transformations
)

/**
 * Stops after overrideHeight, so preload is false and the blur and corner parameters take
 * loadFull's defaults.
 */
fun ImageView.loadWithTransformsNoFlag(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    transformations = *transformations
)

/**
 * Stops after overrideWidth, so overrideHeight is 0 whatever overrideWidth is, and preload is
 * false.
 */
fun ImageView.loadWithTransformsSimple(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth,
    transformations = *transformations
)

/**
 * Stops after bitmapConfig, so both override dimensions are 0.
 */
fun ImageView.loadWithTransformsBasic(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig,
    transformations = *transformations
)

/**
 * Stops after crop, so bitmapConfig is null along with every later default.
 */
fun ImageView.loadWithTransformsNoConfig(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample, crop,
    transformations = *transformations
)

/**
 * Stops after sample, so crop is false and bitmapConfig is null.
 */
fun ImageView.loadWithTransformsNoBlur(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    transformations = *transformations
)

/**
 * Stops after blur, leaving sample false.
 */
fun ImageView.loadWithTransformsNoSample(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur,
    transformations = *transformations
)

/**
 * Stops after gray, so blur and sample are both false.
 */
fun ImageView.loadWithTransformsNoFade(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray,
    transformations = *transformations
)

/**
 * Stops after dontAnimate, so gray is false along with every later flag.
 */
fun ImageView.loadWithTransformsNoCrop(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate,
    transformations = *transformations
)

/**
 * Stops after animate, so dontAnimate is false.
 */
fun ImageView.loadWithTransformsNoSkip(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate,
    transformations = *transformations
)

/**
 * Stops after size, so animate keeps its default of true and dontAnimate is false.
 */
fun ImageView.loadWithTransformsNoSize(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    transformations = *transformations
)

/**
 * Stops after thumbnailModel, so size is null.
 */
fun ImageView.loadWithTransformsNoCallback(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel,
    transformations = *transformations
)

/**
 * Stops after thumbnail, so thumbnailModel is null.
 */
fun ImageView.loadWithTransformsNoExtras(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail,
    transformations = *transformations
)

/**
 * Stops after priority, so thumbnail is 0f.
 */
fun ImageView.loadWithTransformsNoProgress(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority,
    transformations = *transformations
)

/**
 * Stops after diskCache, so priority is NORMAL.
 */
fun ImageView.loadWithTransformsNoPriority(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    transformations = *transformations
)

/**
 * Stops after skipMemoryCache, so diskCache is AUTOMATIC.
 */
fun ImageView.loadWithTransformsNoDiskCache(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache,
    transformations = *transformations
)

/**
 * Stops after fallback, so skipMemoryCache is false and the disk cache setting is AUTOMATIC.
 */
fun ImageView.loadWithTransformsTwoDrawables(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback,
    transformations = *transformations
)

/**
 * Stops after fallbackRes, so the fallback Drawable comes from ImageOptionsDefaults.defaults.
 */
fun ImageView.loadWithTransformsOneDrawable(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes,
    transformations = *transformations
)

/**
 * Stops after error, so fallbackRes and fallback both come from ImageOptionsDefaults.defaults.
 */
fun ImageView.loadWithTransformsIdsOnly(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    transformations = *transformations
)

/**
 * Stops after errorRes, so the error Drawable and both fallback values come from
 * ImageOptionsDefaults.defaults.
 */
fun ImageView.loadWithTransformsOneId(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes,
    transformations = *transformations
)

/**
 * Passes model, key and both placeholder values, while the error and fallback values come from
 * ImageOptionsDefaults.defaults.
 */
fun ImageView.loadWithTransformsDrawableOnly(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder,
    transformations = *transformations
)

/**
 * Passes only model, key and placeholderRes, and the placeholder Drawable comes from the defaults
 * holder.
 */
fun ImageView.loadWithTransformsResOnly(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes,
    transformations = *transformations
)

/**
 * Passes model and key, and every drawable comes from ImageOptionsDefaults.defaults.
 */
fun ImageView.loadWithTransformsObjects(
    model: Any?, key: Any?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key,
    transformations = *transformations
)

/**
 * Passes only the model, so key falls back to the ImageView itself, unlike the wrappers above,
 * which always pass a key.
 */
fun ImageView.loadTransformOnly(
    model: Any?,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model,
    transformations = *transformations
)

/**
 * Makes the same call as loadDefault: loadResWithOptions with the default placeholder, which also
 * serves as the error resource.
 */
fun ImageView.loadCustomOnly(url: String?) =
    loadResWithOptions(url)

/**
 * Behaves exactly like loadCustomOnly.
 */
fun ImageView.loadDefault(url: String?) =
    loadResWithOptions(url)

/**
 * errorRes is not passed, so loadResWithOptions reuses placeholderRes for it.
 */
fun ImageView.loadPlaceholderOnly(
    url: String?,
    @DrawableRes placeholderRes: Int
) = loadResWithOptions(url, placeholderRes)

/**
 * Goes through loadSized, so width becomes blurRadius, blurSampling is 4 and preload is on. For
 * example, width 15 gives blurRadius 15.
 */
fun ImageView.loadWithPlaceholder(url: String?, width: Int) =
    loadSized(url, width)

/**
 * Passes both resources explicitly and leaves configure null.
 */
fun ImageView.loadPlaceholderPair(
    url: String?,
    @DrawableRes placeholderRes: Int,
    @DrawableRes errorRes: Int
) = loadResWithOptions(url, placeholderRes, errorRes)

/**
 * Goes through loadSized, so width becomes blurRadius and height becomes blurSampling. For
 * example, (url, 20, 2) gives radius 20 and sampling 2.
 */
fun ImageView.loadWithPlaceholderAndError(
    url: String?,
    width: Int,
    height: Int
) = loadSized(url, width, height)

/**
 * Calls loadTinted with both overrides at 0 and the default placeholder, and crop stays false.
 */
fun ImageView.loadCropped(url: String?) =
    loadTinted(url)

/**
 * overrideHeight stays 0 while overrideWidth takes the given value.
 */
fun ImageView.loadCroppedWithPlaceholder(url: String?, overrideWidth: Int) =
    loadTinted(url, overrideWidth)

/**
 * Goes through loadWithProgress with no callback, so progress is null and the default placeholder
 * is still shown.
 */
fun ImageView.loadNoPlaceholder(url: String?) =
    loadWithProgress(url)

/**
 * Forwards both override dimensions to loadTinted.
 */
fun ImageView.loadCroppedTinted(
    url: String?, overrideWidth: Int, overrideHeight: Int
) = loadTinted(url, overrideWidth, overrideHeight)

/**
 * Goes through loadWithProgress with progress left null, and placeholderRes also serves as
 * errorRes.
 */
fun ImageView.loadPlaceholderRes(
    url: String?,
    @DrawableRes placeholderRes: Int
) = loadWithProgress(url, placeholderRes)

/**
 * Calls loadFaded with both overrides at 0, so blur is on with radius 25 and sampling 4.
 */
fun ImageView.loadBlur(url: String?) =
    loadFaded(url)

/**
 * Goes through loadResized, so width and height become an ImageOptionsSize and blur stays false.
 */
fun ImageView.loadBlurSized(
    url: String?, width: Int, height: Int
) = loadResized(url, width, height)

/**
 * Blurs with overrideWidth set and overrideHeight at 0.
 */
fun ImageView.loadBlurPlaceholder(url: String?, overrideWidth: Int) =
    loadFaded(url, overrideWidth)

/**
 * Blurs with both override dimensions set.
 */
fun ImageView.loadBlurTinted(
    url: String?, overrideWidth: Int, overrideHeight: Int
) = loadFaded(url, overrideWidth, overrideHeight)

/**
 * loadRounded's radius defaults to 0, so corner rounding is disabled for this call.
 */
fun ImageView.loadRoundedDefault(url: String?) =
    loadRounded(url)

/**
 * Rounding is enabled only when cornerRadius is positive, and cornerType is ALL.
 */
fun ImageView.loadRoundedWithRadius(url: String?, cornerRadius: Int) =
    loadRounded(url, cornerRadius)

/**
 * Behaves like loadGrayscale with the default placeholder.
 */
fun ImageView.loadGray(url: String?) =
    loadGrayscale(url)

/**
 * Passes both radius and type, but a radius of 0 or less still leaves cornerEnabled false.
 */
fun ImageView.loadRoundedCustom(
    url: String?, cornerRadius: Int,
    cornerType: ImageOptions.CornerType
) = loadRounded(url, cornerRadius, cornerType)

/**
 * Uses resId as the model, the placeholder and the error resource.
 */
fun ImageView.loadResourceOnly(@DrawableRes resId: Int) =
    loadResource(resId)

/**
 * Covers every loadFull option except progress and configure, which stay null.
 */
fun ImageView.loadWithCornerTransforms(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    blurSampling: Int,
    cornerEnabled: Boolean,
    cornerRadius: Int,
    cornerType: ImageOptions.CornerType,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius, blurSampling, cornerEnabled,
    cornerRadius, cornerType,
    transformations = *transformations
)

/**
 * Takes transformations as an array and spreads it positionally into loadFull's vararg. This works
 * because every parameter before the vararg is supplied. progress must be named because it follows
 * the vararg, and configure stays null.
 */
fun ImageView.loadWithProgressAndCorner(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    blurSampling: Int,
    cornerEnabled: Boolean,
    cornerRadius: Int,
    cornerType: ImageOptions.CornerType,
    transformations: Array<out Transformation<Bitmap>>,
    progress: ((Boolean, Int, Long, Long) -> Unit)?
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius, blurSampling, cornerEnabled,
    cornerRadius, cornerType, *transformations, progress = progress
)

/**
 * Stops after cornerRadius, so cornerType is ALL. cornerEnabled is passed as given rather than
 * derived from the radius.
 */
fun ImageView.loadWithCornerNoType(
    model: Any?, key: Any?,
    @DrawableRes placeholderRes: Int,
    placeholder: Drawable?,
    @DrawableRes errorRes: Int,
    error: Drawable?,
    @DrawableRes fallbackRes: Int,
    fallback: Drawable?,
    skipMemoryCache: Boolean,
    diskCache: ImageOptions.DiskCache,
    priority: ImageOptions.LoadPriority,
    thumbnail: Float,
    thumbnailModel: Any?,
    size: ImageOptionsSize?,
    animate: Boolean,
    dontAnimate: Boolean,
    gray: Boolean,
    blur: Boolean,
    sample: Boolean,
    crop: Boolean,
    bitmapConfig: Bitmap.Config?,
    overrideWidth: Int,
    overrideHeight: Int,
    preload: Boolean,
    blurRadius: Int,
    blurSampling: Int,
    cornerEnabled: Boolean,
    cornerRadius: Int,
    vararg transformations: Transformation<Bitmap>
) = loadFull(
    model, key, placeholderRes, placeholder, errorRes, error,
    fallbackRes, fallback, skipMemoryCache, diskCache,
    priority, thumbnail, thumbnailModel, size,
    animate, dontAnimate, gray, blur, sample,
    crop, bitmapConfig, overrideWidth, overrideHeight,
    preload, blurRadius, blurSampling, cornerEnabled,
    cornerRadius,
    transformations = *transformations
)
