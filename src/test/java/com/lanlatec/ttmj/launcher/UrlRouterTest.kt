package com.lanlatec.ttmj.launcher

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.activity.MineActivity
import com.lanlatec.ttmj.activity.SchemeFilterActivity
import com.lanlatec.ttmj.activity.SplashActivity
import com.lanlatec.ttmj.activity.UpdateDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UrlRouterTest {

    @Test
    fun knownLinkPathOpensItsScreen() {
        // path names are hidden (empty): a link without a path matches the first route, the Mine screen
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ttmj://app"))
        val activity = Robolectric.buildActivity(SchemeFilterActivity::class.java, link).setup().get()
        val app = shadowOf(activity)
        // Each nextStartedActivity call takes the next recorded intent, so two calls read the
        // first and the second activity started.
        val started = setOf(app.nextStartedActivity.component?.className, app.nextStartedActivity.component?.className)
        assertEquals(setOf(SplashActivity::class.java.name, MineActivity::class.java.name), started)
    }

    @Test
    fun unknownLinkPathPromptsAnUpgrade() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        UrlRouter.handleUri(activity, Uri.parse("ttmj://app/unknown"))
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the router added no fragment, or more than one.
        val prompt = activity.supportFragmentManager.fragments.single() as DialogFragment
        // Clicking confirm is what should start the update screen.
        prompt.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateDialogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
