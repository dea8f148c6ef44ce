/*
 * Glide bitmap transformation that copies the image at its own size and draws a rectangular border
 * of the given color along its edges. The border width is taken in dp and converted to pixels
 * once, at construction.
 */
package com.lanlatec.ttmj.util.image.glide.transformation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.ColorInt
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BorderTransformation(width: Int, @ColorInt color: Int): BitmapTransformation() {
    /**
     * Width 2 at density 3 gives 6 px.
     */
    private val borderWidth: Float = width * Resources.getSystem().displayMetrics.density
    private val cacheKey = BorderTransformation::class.java.name
    private val paint: Paint

    init {
        paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        val result = pool[width, height, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(result)
        val paintSrc = Paint()
        canvas.drawBitmap(toTransform,null, Rect(0, 0, width, height), paintSrc)
        paintSrc.isAntiAlias = true
        // A stroke straddles its path, so the rectangle is inset by half the width to keep the
        // whole border inside. A 100 px wide image with a 6 px border draws from 3 to 97.
        val radius = 0 + borderWidth
        canvas.drawRect(
            radius/2,
            radius/2,
            width - (radius/2),
            height - (radius/2),
            paint
        )
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The float is appended as text, so a 6 px border adds "60.0" followed by the color int.
        messageDigest.update((cacheKey + borderWidth * 10 + paint.color).toByteArray(Key.CHARSET))
    }
}
