/*
 * Hands out one shared ImageEngine. The three load methods put the URI straight on the ImageView,
 * while getCacheBitmap opens the image twice: first to learn its size, then to decode it reduced
 * by a power of two.
 */
package com.lanlatec.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The image engine handed to the album picker (PhotoPickerBuilder.createAlbum): photos and GIFs
 * are shown from their content URI; getCacheBitmap decodes the picture scaled down to about the
 * asked size.
 */
object MediaPickUtil {

    private val imageEngine: ImageEngine = object : ImageEngine {
        override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
            imageView.setImageURI(uri)
        }

        override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
            imageView.setImageURI(gifUri)
        }

        override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
            imageView.setImageURI(gifUri)
        }

        override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap? {
            val resolver = context.contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // The sample doubles while halving again still leaves both sides at least the asked
            // size. For example, 4000x3000 asked at 1000x700 goes to 2, then to 4 (giving
            // 1000x750), and stops before 8. A zero or negative width or height keeps 1, which
            // decodes the full size.
            var sample = 1
            while (width > 0 && height > 0 &&
                bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        }
    }

    @JvmStatic
    fun getImageEngine(): ImageEngine = imageEngine
}
