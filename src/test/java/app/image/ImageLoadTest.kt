/*
 * Robolectric tests of the image-loading extensions: each loads into a fresh ImageView in a themed
 * activity, runs the main looper, then reads the Bitmap transformation back out of the Glide
 * request to check which effect the loader chose. The last test checks that border and circle-crop
 * transformations of different colours produce different disk cache keys.
 */
package app.image

import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.SingleRequest
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.util.image.glide.transformation.BlurTransformation
import com.renvozo.library.application.BaseApplication
import jp.wasabeef.glide.transformations.GrayscaleTransformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.MultiTransformation
import com.lanlatec.ttmj.util.image.glide.transformation.BorderTransformation
import com.lanlatec.ttmj.util.image.glide.transformation.CircleCropTransformation
import java.security.MessageDigest
import org.junit.Assert.assertNotEquals

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ImageLoadTest {

    /**
     * The theme is set on the activity before setup() runs its creation.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()

    /** The bitmap transformation of the Glide request the image view was given. */
    private fun bitmapTransformation(view: ImageView): Any? {
        // Glide keeps the request on the view under this tag; requestOptions is private, hence the
        // reflection, and the map is keyed by resource class, so a load with no bitmap
        // transformation gives null.
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as SingleRequest<*>
        val field = SingleRequest::class.java.getDeclaredField("requestOptions").apply { isAccessible = true }
        return (field.get(request) as BaseRequestOptions<*>).transformations[Bitmap::class.java]
    }

    private fun imageView() = ImageView(activity).also { activity.setContentView(it) }

    @Test
    fun grayscaleLoadGraysAndFadedLoadBlurs() {
        val gray = imageView()
        gray.loadGrayscale("file:///android_asset/none.png")
        // Runs whatever the load posted to the main looper before the request is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bitmapTransformation(gray) is GrayscaleTransformation)

        val faded = imageView()
        faded.loadFaded("file:///android_asset/none.png")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bitmapTransformation(faded) is BlurTransformation)
    }

    @Test
    fun defaultLoadNeitherBlursNorGrays() {
        val view = imageView()
        view.loadDefault("file:///android_asset/none.png")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, bitmapTransformation(view))
    }

    @Test
    fun roundedCornersWithBlurKeepBothEffects() {
        val view = imageView()
        view.loadFull("file:///android_asset/none.png", blur = true, cornerEnabled = true, cornerRadius = 8)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bitmapTransformation(view).toString(), bitmapTransformation(view) is MultiTransformation<*>)
    }

    @Test
    fun bordersOfOtherColoursAreCachedApart() {
        // Feeds each key's disk cache data into SHA-256 and compares the digests as lists, since
        // arrays compare by identity; equal digests for two colours would let Glide's disk cache
        // serve one border for the other.
        fun diskKey(key: Key) = MessageDigest.getInstance("SHA-256").also { key.updateDiskCacheKey(it) }.digest().toList()
        assertNotEquals(diskKey(BorderTransformation(2, Color.RED)), diskKey(BorderTransformation(2, Color.BLUE)))
        assertNotEquals(diskKey(CircleCropTransformation(2, Color.RED)), diskKey(CircleCropTransformation(2, Color.BLUE)))
    }
}
