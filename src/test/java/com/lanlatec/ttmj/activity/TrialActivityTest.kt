/*
 * Shows TrialActivity before consent and works its privacy dialog both ways. Agreeing sets
 * MainApplication.isAppInitialized and starts the post-consent tasks. AdInitTask's listener
 * reaching the ad SDK's params is polled, and closing the trial then starts HomeActivity.
 * Disagreeing finishes the activity with the flag still false.
 */
package com.lanlatec.ttmj.activity

import android.os.Looper
import android.view.View
import com.lanlatec.ttmj.MainApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.dialog.PrivacyProtocolDialog
import com.lanlatec.ttmj.init.AdInitTask
import com.renvozo.openad.data.MeituAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrialActivityTest {

    private fun showPrivacyDialog(): Pair<TrialActivity, PrivacyProtocolDialog> {
        // isAppInitialized is a static flag that outlives a single test. It is cleared so the
        // trial opens in its pre-consent state.
        MainApplication.isAppInitialized = false
        val trial = Robolectric.buildActivity(TrialActivity::class.java).setup().get()
        // Runs the posted work that adds the dialog fragment. single() then fails unless exactly
        // one PrivacyProtocolDialog was added.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = trial.supportFragmentManager.fragments.filterIsInstance<PrivacyProtocolDialog>().single()
        return trial to dialog
    }

    @Test
    fun agreeRunsThePostConsentTasksAndShowsTheTrial() {
        val (trial, dialog) = showPrivacyDialog()

        dialog.requireView().findViewById<View>(R.id.bt_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(MainApplication.isAppInitialized)
        // AdInitTask of the post-consent chain (async) hands its parameters to the ad SDK
        val deadline = System.currentTimeMillis() + 5000
        // The ad task runs asynchronously. So its listener is polled every 20 ms for up to 5
        // seconds until it shows up in the ad SDK's params.
        fun adInitRan() = MeituAdManager.getParams()?.initListener is AdInitTask.AdInitListener
        while (!adInitRan() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(adInitRan())
        assertNotNull(trial.findViewById(R.id.bt_take_photo))
        assertFalse(trial.isFinishing)

        // closing the trial goes home
        trial.findViewById<View>(R.id.iv_close).performClick()
        // Robolectric records the started intent, and its target must be HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(trial).nextStartedActivity.component?.className)
        assertTrue(trial.isFinishing)
    }

    @Test
    fun disagreeClosesTheApp() {
        val (trial, dialog) = showPrivacyDialog()

        dialog.requireView().findViewById<View>(R.id.tv_disagree).performClick()

        assertTrue(trial.isFinishing)
        // Disagreeing finishes the screen without marking the app initialized.
        assertFalse(MainApplication.isAppInitialized)
    }
}
