/*
 * Glide bitmap transformation that cuts a centered circle from the image and rings it with a
 * border. cropCircle takes a centered square slightly smaller than the short side and fills a
 * circle with it through a clamped BitmapShader. It then strokes the border inside that circle.
 * Output size follows the input, not outWidth and outHeight.
 */
package com.lanlatec.ttmj.util.image.glide.transformation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import androidx.annotation.ColorInt
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleCropTransformation(width: Int, @ColorInt color: Int) : BitmapTransformation() {
    private val borderWidth: Float = width * Resources.getSystem().displayMetrics.density
    private val cacheKey = CircleCropTransformation::class.java.name

    private val borderPaint: Paint

    init {
        borderPaint = Paint()
        borderPaint.isDither = true
        borderPaint.isAntiAlias = true
        borderPaint.color = color
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
    }

    /**
     * Bitmap圆形区域处理
     *
     * @param toTransform 待处理图片
     * @return 圆形图片
     */
    private fun cropCircle(pool: BitmapPool, toTransform: Bitmap?): Bitmap? {
        if (toTransform == null)
            return null

        // The diameter is the short side minus half the border, truncated. A 200x300 image with a
        // 6 px border gives 197, cropped from x 1, y 51.
        val diameter = (toTransform.width.coerceAtMost(toTransform.height).toFloat() - borderWidth / 2).toInt()
        val cropResult = Bitmap.createBitmap(toTransform, (toTransform.width - diameter) / 2,
            (toTransform.height - diameter) / 2, diameter, diameter)
        var resultBmp: Bitmap? = pool[diameter, diameter, Bitmap.Config.ARGB_8888]
        if (resultBmp == null) {
            resultBmp = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        }

        val canvas = resultBmp?.let { Canvas(it) }

        val paint = Paint()
        paint.shader = BitmapShader(cropResult, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true

        val r = diameter / 2f

        canvas?.drawCircle(r, r, r, paint)
        // The radius shrinks by half the stroke so the ring lies within the image. With r 98.5 and
        // a 6 px stroke, the ring spans 92.5 to 98.5.
        canvas?.drawCircle(r, r, r - (borderWidth / 2), borderPaint)
        return resultBmp
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // cropCircle returns null only for null input, which a non-null toTransform rules out.
        return cropCircle(pool, toTransform)!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((cacheKey + borderWidth * 10 + borderPaint.color).toByteArray(Key.CHARSET))
    }
}
