/*
 * Both methods write the result back into the given bitmap, which therefore has to be mutable, and
 * then return it. renderScriptBlur clamps the radius to the 1..25 range that RenderScript's
 * intrinsic blur accepts and destroys its RenderScript context even on failure. stackBlur averages
 * each pixel with up to radius neighbours on each side, first along rows and then along columns,
 * three rounds in total, through a temporary array.
 */
package com.lanlatec.ttmj.util.image.util

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/** Blurs a bitmap in place: with RenderScript's blur, or in plain code (three box passes per axis). */
@Suppress("DEPRECATION")
object BitmapBlur {

    @JvmStatic
    fun renderScriptBlur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            blur.setInput(input)
            // For example, radius 40 becomes 25 and radius 0 becomes 1.
            blur.setRadius(radius.coerceIn(1, 25).toFloat())
            blur.forEach(output)
            output.copyTo(bitmap)
        } finally {
            rs.destroy()
        }
        return bitmap
    }

    @JvmStatic
    fun stackBlur(bitmap: Bitmap, radius: Int): Bitmap? {
        // A radius below 1 returns null and leaves the bitmap untouched.
        if (radius < 1) return null
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        // Three box passes per axis approximate a Gaussian blur; each round goes horizontally into
        // tmp and vertically back into pixels, so pixels ends up holding the result.
        repeat(3) {
            boxPass(pixels, tmp, w, h, radius, true)
            boxPass(tmp, pixels, w, h, radius, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    private fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until len) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                // The window is cut off at the edges and n counts only the pixels inside it: with
                // r 2, index 0 averages 3 values and a middle index averages 5.
                for (k in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                    val p = if (horizontal) src[line * w + k] else src[k * w + line]
                    // ushr reads alpha without sign extension, so an opaque pixel counts 255
                    // instead of a negative number.
                    a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff; n++
                }
                // Integer division truncates, so every channel average rounds down.
                val out = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                if (horizontal) dst[line * w + i] = out else dst[i * w + line] = out
            }
        }
    }
}
