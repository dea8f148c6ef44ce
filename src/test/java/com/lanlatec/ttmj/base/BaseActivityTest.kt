/*
 * Calls show twice on a VerifyCodeActivity, with two different descriptions. It then checks that
 * one FaceMergeLoadingDialog fragment is attached and that it displays the second text. The looper
 * is drained after each call so that fragment transactions commit before the fragments are listed.
 */
package com.lanlatec.ttmj.base

import android.os.Looper
import android.widget.TextView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.activity.VerifyCodeActivity
import com.lanlatec.ttmj.dialog.FaceMergeLoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private val activity = Robolectric.buildActivity(VerifyCodeActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadingDialogShowsItsNewDescription() {
        activity.show("uploading")
        idle()
        activity.show("merging")
        idle()
        // filterIsInstance collects every attached loading dialog, so a second dialog would appear
        // as a second list entry and fail the assertion.
        val shown = activity.supportFragmentManager.fragments.filterIsInstance<FaceMergeLoadingDialog>()
        assertEquals(listOf("merging"), shown.map { it.requireView().findViewById<TextView>(R.id.tv_desc).text.toString() })
    }
}
