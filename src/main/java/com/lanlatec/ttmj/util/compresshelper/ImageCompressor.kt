/*
 * compressToFile first reads only the image bounds and picks a power-of-two sample size that keeps
 * the decoded bitmap at or above the limits. It then rotates the bitmap by the EXIF orientation
 * and scales it down to fit, keeping the aspect ratio. The Builder starts from 612x816, quality 80
 * and an images folder under the cache directory; it has no setter for the size limits.
 */
package com.lanlatec.ttmj.util.compresshelper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a picture to at most [maxWidth] x [maxHeight] (upright, as its EXIF says) and writes it
 * as JPEG of [quality] into [destinationDirectoryPath]/[fileName].
 */
class ImageCompressor private constructor(
    private val maxWidth: Int,
    private val maxHeight: Int,
    private val quality: Int,
    private val destinationDirectoryPath: String,
    private val fileName: String?
) {

    fun compressToFile(imageFile: File): File {
        // Without fileName, the output keeps the source's name, but its contents are always JPEG.
        val out = File(destinationDirectoryPath, fileName ?: imageFile.name)
        out.parentFile?.mkdirs()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        var sample = 1
        // Doubles sample while one more halving still leaves both sides at or above the limits.
        // Example: 4000x3000 against 612x816 gives sample 2 (2000x1500), because at sample 4 the
        // height 750 falls below 816.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
        var bitmap = BitmapFactory.decodeFile(imageFile.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        val degrees = when (ExifInterface(imageFile.absolutePath)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        // Rotation happens before the fit scaling, so the limits apply to the upright width and
        // height.
        if (degrees != 0f) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        }
        // Continuing the example, 2000x1500 gives min(0.306, 0.544) = 0.306, so the result is
        // 612x459; pictures already within the limits are never enlarged.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale < 1f) {
            // coerceAtLeast(1) keeps a very thin side from rounding down to 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        }
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out
    }

    class Builder(context: Context) {
        private var maxWidth = 612
        private var maxHeight = 816
        private var quality = 80
        private var destinationDirectoryPath: String = context.cacheDir.path + File.separator + "images"
        private var fileName: String? = null

        fun setQuality(quality: Int) = apply { this.quality = quality }
        fun setDestinationDirectoryPath(path: String?) = apply { if (path != null) destinationDirectoryPath = path }
        fun setFileName(name: String?) = apply { fileName = name }
        fun build() = ImageCompressor(maxWidth, maxHeight, quality, destinationDirectoryPath, fileName)
    }
}
