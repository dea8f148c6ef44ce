/*
 * Glide bitmap transformation that blurs by drawing the source into a smaller bitmap and blurring
 * that. The result keeps the reduced size and ignores outWidth and outHeight. Equality, hash and
 * disk cache key all depend on radius and sampling, so Glide caches each setting separately.
 */
package com.lanlatec.ttmj.util.image.glide.transformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import androidx.annotation.RequiresApi
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import com.lanlatec.ttmj.util.image.util.BitmapBlur
import java.security.MessageDigest

/**
 * 高斯模糊
 */

class BlurTransformation @JvmOverloads constructor(private val context: Context, radius: Int = DEFAULT_RADIUS, sampling: Int = DEFAULT_SAMPLING): BitmapTransformation() {
    /**
     * Radius and sampling are capped at 25, so a radius of 40 becomes 25.
     */
    private val radius: Int = if(radius > 25) 25 else radius
    private val sampling: Int = if(sampling > 25) 25 else sampling
    private val cacheKey: String = BlurTransformation::class.java.name

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && radius == other.radius && sampling == other.sampling
    }

    override fun hashCode(): Int {
        return Util.hashCode(cacheKey.hashCode(), Util.hashCode(radius, Util.hashCode(sampling)))
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun transform(pool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Width 1000 with sampling 4 gives a bitmap 250 px wide. The canvas scale of 1/4 makes the
        // full-size draw fit it, and the filter flag smooths the downscale.
        val canvasBitmap = pool[width / sampling, height / sampling, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(canvasBitmap)
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        val result: Bitmap
        // API 17 and later use the renderScriptBlur path; older devices use stackBlur.
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BitmapBlur.renderScriptBlur(context, canvasBitmap, radius)
        } else {
            BitmapBlur.stackBlur(canvasBitmap, radius)!!
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // This is string concatenation, not arithmetic: radius 25 and sampling 1 append "250" and
        // then "1" to the class name.
        messageDigest.update((cacheKey + radius * 10 + sampling).toByteArray(Key.CHARSET))
    }

    companion object {
        private const val DEFAULT_RADIUS = 25
        private const val DEFAULT_SAMPLING = 1
    }
}
