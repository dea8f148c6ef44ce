/*
 * Checks that VerifyCodeActivity's login button starts disabled, and that a real touch on it sends
 * nothing. The check is that no fragment, such as the loading dialog, was added after the tap.
 */
package com.lanlatec.ttmj.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import com.lanlatec.ttmj.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifyCodeActivityTest {

    @Test
    fun emptyCodeIsNotSent() {
        val activity = Robolectric.buildActivity(VerifyCodeActivity::class.java).setup().get()
        val login = activity.findViewById<Button>(R.id.bt_login)
        // With no code typed, the login button is disabled.
        assertFalse(login.isEnabled)
        val now = SystemClock.uptimeMillis()
        // A touch down and up goes through the view's enabled check. performClick would call the
        // click listener even on a disabled button.
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        login.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // login() shows the loading dialog before it sends; nothing was shown
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
