package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.dialog.FaceMergeLoadingDialog
import com.lanlatec.ttmj.dialog.NoFaceDetectDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A photo picked from the album is checked for a face before it is uploaded and stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceMediaStoreImages::class])
class FaceCameraActivityTest {

    private fun pickAndConfirm(picture: Bitmap, beforeConfirm: (FaceCameraActivity) -> Unit = {}): FaceCameraActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // Android starts the manifest's MlKitInitProvider with the process; Robolectric creates providers on first use.
        MlKitContext.initializeIfNeeded(app)
        // The user grants the camera and storage permissions (their names are hidden strings).
        shadowOf(app).grantPermissions("")
        val activity = Robolectric.buildActivity(FaceCameraActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.iv_select_picture).performClick()
        // The album returns the picked photo, as EasyPhotos does.
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val data = Intent().putParcelableArrayListExtra("", arrayListOf(Photo(file.path)))
        shadowOf(activity).callOnActivityResult(0x2000, Activity.RESULT_OK, data)
        val confirm = activity.findViewById<View>(R.id.iv_camera_result_confirm)
        assertTrue(waitFor { confirm.isShown })
        beforeConfirm(activity)
        confirm.performClick()
        return activity
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun noFaceDialog(activity: FaceCameraActivity) =
        activity.supportFragmentManager.fragments.any { it is NoFaceDetectDialog }

    @Test
    fun blankPictureOpensNoFaceDialog() {
        val blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val activity = pickAndConfirm(blank)
        assertTrue(waitFor { noFaceDialog(activity) })
    }

    @Test
    fun facePicturePassesCheckAndGoesToUpload() {
        val face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GRAY)
            for (x in 20 until 44) for (y in 16 until 48) setPixel(x, y, Color.rgb(230, 190, 160))
        }
        val loadingEvents = ArrayList<String>()
        val activity = pickAndConfirm(face) {
            it.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                    if (f is FaceMergeLoadingDialog) loadingEvents.add("shown")
                }
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    if (f is FaceMergeLoadingDialog) loadingEvents.add("closed")
                }
            }, false)
        }
        // The face passes; the upload's server is hidden, so the upload ends in its failure path: the
        // loading dialog closes, no face is stored and no result is returned.
        assertTrue(waitFor { loadingEvents == listOf("shown", "closed") })
        assertFalse(noFaceDialog(activity))
        assertFalse(activity.isFinishing)
    }
}
