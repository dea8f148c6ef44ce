/*
 * Starts UpdateDialogActivity with a VersionModel and then recreates it, as on a rotation. It
 * checks that the fragment manager holds exactly one VersionInfoDialog afterwards. Clicking
 * tv_later on that dialog must finish the activity.
 */
package com.lanlatec.ttmj.activity

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.dialog.VersionInfoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDialogActivityTest {

    /** The update dialog outlives a rotation: one dialog is shown, and putting it off closes the screen. */
    @Test
    fun afterARotationOneDialogIsShownAndPuttingItOffClosesTheScreen() {
        val launcher = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // The VersionModel is built directly, and start puts it in the intent that launches the
        // dialog screen.
        UpdateDialogActivity.start(launcher, VersionModel(1, "", "2.0", 20, "", "", false, true))
        val controller = Robolectric.buildActivity(UpdateDialogActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys the activity and builds a new one from saved state. The fragment
        // manager then restores the dialog fragment that was already showing.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val dialogs = activity.supportFragmentManager.fragments.filterIsInstance<VersionInfoDialog>()
        // Two dialogs here would mean the new activity added another on top of the restored one.
        assertEquals(1, dialogs.size)
        dialogs[0].requireView().findViewById<View>(R.id.tv_later).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
