/*
 * Starts the app under Robolectric and checks what MainApplication's start-up chain left behind: a
 * stored first-launch time and IjkPlayer's factory in the video player config. It then sets up
 * SplashActivity to resumed and checks its video fragment and mute control. Finally it advances
 * the paused main looper by 3 seconds to release the delayed fade-in of the button and background.
 */
package com.lanlatec.ttmj

import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.ttmj.activity.SplashActivity
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory
import xyz.doikki.videoplayer.player.VideoViewManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun startRunsTheChainAndResumesTheSplashWithItsViews() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric creates the Application class the manifest names, so this confirms it is
        // MainApplication.
        assertTrue(app is MainApplication)
        // the first-launch time is stored once (the MMKV key is hidden)
        assertTrue(MmkvStore.getLong(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0L) > 0L)
        // the chain ran its enabled VideoPlayerInitTask: the player factory is IjkPlayer's
        assertTrue(VideoViewManager.getConfig().mPlayerFactory is IjkPlayerFactory)

        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        assertEquals(Lifecycle.State.RESUMED, splash.lifecycle.currentState)
        // The video fragment must already sit in the fl_video_view container once setup() returns.
        assertTrue(splash.supportFragmentManager.findFragmentById(R.id.fl_video_view) is FaceVideoFragment)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.iv_mute_controller).visibility)

        // the intro video plays first; background and button fade in after 3 s
        val button = splash.findViewById<View>(R.id.view_button_bg)
        // Before the 3 s delay has passed, the button background is present but not yet visible.
        assertEquals(View.INVISIBLE, button.visibility)
        // Moves the main looper's clock forward 3 seconds and runs every task that falls due,
        // including the delayed fade-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.fl_splash_bg).visibility)
    }
}
