/*
 * transform paints the source through a BitmapShader into a pooled ARGB_8888 bitmap of the same
 * size, filling only a rounded rectangle inset by margin. Everything outside that path stays
 * transparent. outWidth and outHeight are ignored, so the result keeps the input's size. equals,
 * hashCode and updateDiskCacheKey are all built from radius, margin and cornerType, so Glide's
 * caches can tell different settings apart.
 */
package com.lanlatec.ttmj.util.image.glide.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.lanlatec.ttmj.util.image.core.ImageOptions.CornerType
import java.security.MessageDigest

/**
 * Rounds the corners named by [cornerType] with [radius] px, leaving [margin] px around the image.
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val margin: Int,
    private val cornerType: CornerType = CornerType.ALL
) : BitmapTransformation() {

    private val cacheKey = RoundedCornersTransformation::class.java.name

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Set explicitly so the cut corners and margin count as transparent even when the pool
        // hands back a bitmap that was opaque.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = radius.toFloat()
        // top-left, top-right, bottom-right, bottom-left
        val (tl, tr, br, bl) = when (cornerType) {
            // OTHER_X rounds every corner except X, and DIAGONAL_FROM_X rounds X and the opposite
            // corner; DIAGONAL_FROM_TOP_RIGHT, for example, rounds top-right and bottom-left.
            CornerType.ALL -> listOf(r, r, r, r)
            CornerType.TOP_LEFT -> listOf(r, 0f, 0f, 0f)
            CornerType.TOP_RIGHT -> listOf(0f, r, 0f, 0f)
            CornerType.BOTTOM_LEFT -> listOf(0f, 0f, 0f, r)
            CornerType.BOTTOM_RIGHT -> listOf(0f, 0f, r, 0f)
            CornerType.TOP -> listOf(r, r, 0f, 0f)
            CornerType.BOTTOM -> listOf(0f, 0f, r, r)
            CornerType.LEFT -> listOf(r, 0f, 0f, r)
            CornerType.RIGHT -> listOf(0f, r, r, 0f)
            CornerType.OTHER_TOP_LEFT -> listOf(0f, r, r, r)
            CornerType.OTHER_TOP_RIGHT -> listOf(r, 0f, r, r)
            CornerType.OTHER_BOTTOM_LEFT -> listOf(r, r, r, 0f)
            CornerType.OTHER_BOTTOM_RIGHT -> listOf(r, r, 0f, r)
            CornerType.DIAGONAL_FROM_TOP_LEFT -> listOf(r, 0f, r, 0f)
            CornerType.DIAGONAL_FROM_TOP_RIGHT -> listOf(0f, r, 0f, r)
        }
        val path = Path()
        // addRoundRect takes an x and a y radius per corner, hence each value twice, clockwise
        // from top-left. With margin 10 on a 100x80 image, the shape spans x 10..90 and y 10..70.
        path.addRoundRect(
            RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat()),
            floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW
        )
        // Only the path is painted; the margin and cut corners keep the pool bitmap's cleared
        // pixels.
        Canvas(bitmap).drawPath(path, paint)
        return bitmap
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin && other.cornerType == cornerType

    /**
     * Example: radius 8, margin 0 and ALL (ordinal 0) give the key's hash plus 80000; equal
     * objects hash alike because the same three values go in.
     */
    override fun hashCode(): Int = cacheKey.hashCode() + radius * 10000 + margin * 1000 + cornerType.ordinal * 10

    override fun toString(): String = "RoundedTransformation(radius=$radius, margin=$margin, cornerType=${cornerType.name})"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key string joins the class name, radius, margin and enum name; radius 8, margin 0
        // and TOP append 80TOP.
        messageDigest.update((cacheKey + radius + margin + cornerType).toByteArray(Key.CHARSET))
    }
}
