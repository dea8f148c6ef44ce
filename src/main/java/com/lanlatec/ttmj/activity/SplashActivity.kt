/*
 * Decides at creation, from a stored flag, whether to route on at once or to build an intro screen
 * with a background video, a mute toggle and a button that fades in late. The button stores a flag
 * and routes either to launchHome, which asks UserDataManager for VIP status before opening
 * HomeActivity, or to TrialActivity. A splash-ad path loads an ad into adContainer; when the ad
 * times out, is clicked or is skipped, the container is cleared and launchHome runs. If the
 * activity is not resumed at that moment, pendingFinish defers the call to onResume. Mute state
 * lives in isMuted and is written back to storage on each toggle.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.renvozo.library.util.device.DeviceInfoUtils
import com.renvozo.openad.data.MeituAdException
import com.renvozo.openad.data.MeituAdManager
import com.renvozo.openad.data.bean.MtAdSlot
import com.renvozo.openad.data.bean.adn.AdSize
import com.renvozo.openad.data.bean.adn.ImageSize
import com.renvozo.openad.data.callback.SplashAdListener
import com.renvozo.openad.data.core.listener.AppDownloadListener
import com.renvozo.openad.data.core.splash.SplashAdData
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LocalFileUtil
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ViewUtils

class SplashActivity : BaseActivity() {

    private lateinit var splashHolder: ViewGroup
    private lateinit var adContainer: ViewGroup
    private lateinit var splashBgLayout: View
    private lateinit var splashBgImage: View
    private lateinit var splashSloganImage: View
    private lateinit var buttonBg: View
    private lateinit var buttonArrow: View
    private lateinit var muteButton: ImageView
    private var videoFragment: FaceVideoFragment? = null
    /**
     * True from onResume until onPause or onStop; the ad callbacks read it to choose between
     * calling launchHome now and deferring it.
     */
    private var isResumed = false
    /**
     * Set by the ad callbacks when they end the ad while the activity is in the background;
     * onResume reads it and then calls launchHome.
     */
    private var pendingFinish = false
    /**
     * Read from storage once, when the activity object is constructed, so it is already set before
     * onCreate and before the video fragment exists.
     */
    private var isMuted = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    /**
     * A true stored flag leads to launchHome, which finishes only inside its VIP callback. A false
     * flag opens TrialActivity and finishes right away.
     */
    private fun routeFromSplash() {
        if (MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            launchHome()
        } else {
            startActivity(Intent(this, TrialActivity::class.java))
            finish()
        }
    }

    /**
     * Lazy, so the intent extra is read on first use and then fixed. Missing extras default to
     * false.
     */
    private val hotStartup: Boolean by lazy {
        intent.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)
    }

    private fun isHotStartup(): Boolean = hotStartup

    /**
     * Relies on onCreate having assigned the lateinit views first; calling it earlier throws
     * UninitializedPropertyAccessException.
     */
    private fun setupSplash() {
        val muteIcon = findViewById<ImageView>(R.id.iv_mute_controller)
        // Each tap flips the in-memory value, persists it, then applies it to both the playing
        // video and the icon.
        muteIcon.setOnClickListener {
            isMuted = !isMuted
            MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isMuted)
            updateMuteIcon(muteIcon, isMuted)
        }
        ViewUtils.expandTouchArea(muteIcon, 10, 5)
        ViewUtils.setVisible(muteIcon)
        muteButton = muteIcon

        // The slogan comes back at the delayed reveal below, while the background image stays
        // gone.
        ViewUtils.setGone(splashBgImage)
        ViewUtils.setGone(splashSloganImage)

        // Fades from fully transparent to opaque over 3000 ms; fillAfter keeps the views opaque
        // once it ends.
        val alphaAnim = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 3000
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The click listener is attached only when the fade starts, so the button
                    // ignores taps before then. A tap stores true under a flag before routing.
                    buttonBg.setOnClickListener {
                        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                        routeFromSplash()
                    }
                }
                override fun onAnimationEnd(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        // The reveal runs 3000 ms after setup. With the 3000 ms fade, the button starts fading in
        // at about 3 s and is fully opaque at about 6 s.
        handler.postDelayed({
            ViewUtils.setVisible(splashBgLayout)
            ViewUtils.setVisible(splashSloganImage)
            ViewUtils.setVisible(buttonBg)
            ViewUtils.setVisible(buttonArrow)
            splashBgLayout.startAnimation(alphaAnim)
            splashSloganImage.startAnimation(alphaAnim)
            buttonBg.startAnimation(alphaAnim)
            buttonArrow.startAnimation(alphaAnim)
        }, 3000)
        // The callback's model supplies the URL for the video fragment, which is shown in
        // fl_video_view.
        LocalFileUtil.getLocalVideoTemplateModel {
            val fragment = FaceVideoFragment.createInstance(it.url)
            videoFragment = fragment
            FragmentSwitcher(supportFragmentManager, R.id.fl_video_view).showFragment(fragment)
            // Posting defers the mute update to a later main-thread pass, after the fragment has
            // been handed to the switcher. The null-safe chain in updateMuteIcon skips the video
            // call if its view is not there yet.
            muteButton.post {
                updateMuteIcon(muteButton, isMuted)
            }
        }

    }

    private fun loadSplashAd() {
        // Ad size is given in dp converted from the screen's pixel size, while the material size
        // uses the raw pixel width and height.
        val builder = MtAdSlot.Builder(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .gender(MtAdSlot.GENDER.MALE)
            .ageRange(MtAdSlot.AGE.UNDER34)
            .adSize(AdSize(DeviceInfoUtils.px2dp(DeviceInfoUtils.getScreenWidth()), DeviceInfoUtils.px2dp(DeviceInfoUtils.getScreenHeight())))
            .materialSize(ImageSize(DeviceInfoUtils.getScreenWidth(), DeviceInfoUtils.getScreenHeight()))
            .build()
        // The slot, the listener, 3000, this activity and adContainer go to the ad template;
        // adContainer is the view group handed over for the ad.
        MeituAdManager.getMtAdTemplate().loadSplash(
            builder,
            object : SplashAdListener {
                // A load failure skips the ad and goes straight to launchHome.
                override fun onAdLoadFailed(e: MeituAdException) {
                    if (LOG) Logger.debug(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e + "]"
                    )
                    launchHome()
                }

                override fun onSuccess(data: SplashAdData) {
                    if (LOG) Logger.debug(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data + "]"
                    )
                    // Both listeners are attached before splashHolder is hidden, so the ad's later
                    // events reach InteractionListener and DownloadListener.
                    data.setSplashInteractionListener(InteractionListener())
                    data.setDownloadListener(DownloadListener())
                    hideAdContainer()
                }
            },
            3000, this, adContainer
        )
    }

    private fun launchHome() {
        // Everything below runs only when the callback reports a VIP user; for any other result
        // this method does nothing more.
        UserDataManager.checkVip(this) { isVip ->
            if(!isVip) {
                return@checkVip
            }
            // On a hot startup no HomeActivity is started; finishing simply uncovers whatever was
            // beneath this activity.
            if (!isHotStartup()) {
                HomeActivity.start(this)
            }
            finish()
            // Passing 0 for both animations turns off the window transition for this finish.
            overridePendingTransition(0, 0)
        }

    }

    /**
     * Mutes or unmutes the fragment's video view when it exists, and always swaps the icon to
     * match the given state.
     */
    private fun updateMuteIcon(imageView: ImageView, isMute: Boolean) {
        videoFragment?.faceVideoView?.setMute(isMute)
        imageView.setImageResource(
            if (isMute) R.drawable.icon_trial_is_mute
            else R.drawable.icon_trial_is_not_mute
        )
    }

    /**
     * onAdTimeOver, onClick and onSkip share one ending: empty and hide adContainer, then call
     * launchHome now if resumed, or set pendingFinish so onResume calls it.
     */
    private inner class InteractionListener : SplashAdData.SplashInteractionListener {
        override fun onAdTimeOver() {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            adContainer.removeAllViews()
            ViewUtils.setGone(adContainer)
            if (isResumed) {
                launchHome()
            } else {
                pendingFinish = true
            }
        }

        override fun onClick(view: View) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + view + "]"
            )
            adContainer.removeAllViews()
            ViewUtils.setGone(adContainer)
            if (isResumed) {
                launchHome()
            } else {
                pendingFinish = true
            }
        }

        /**
         * A shown ad is only logged; the splash stays as it is.
         */
        override fun onShow(view: View) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + view + "]"
            )
        }

        override fun onSkip() {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            adContainer.removeAllViews()
            ViewUtils.setGone(adContainer)
            if (isResumed) {
                launchHome()
            } else {
                pendingFinish = true
            }
        }
    }

    /**
     * Every download callback only writes a debug log when LOG is on; none of them changes the
     * screen or the routing.
     */
    private inner class DownloadListener : AppDownloadListener {
        override fun onDownloadActive(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + totalBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + currentBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + fileName +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + appName + "]"
            )
        }

        override fun onDownloadFailed(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + totalBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + currentBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + fileName +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + appName + "]"
            )
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + totalBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + fileName +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + appName + "]"
            )
        }

        override fun onDownloadPause(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + totalBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + currentBytes +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + fileName +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + appName + "]"
            )
        }

        override fun onIdle() {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        }

        override fun onInstalled(fileName: String, appName: String) {
            if (LOG) Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + fileName +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + appName + "]"
            )
        }
    }

    /**
     * Hides splashHolder, not adContainer, which leaves the ad visible.
     */
    private fun hideAdContainer() {
        ViewUtils.setGone(splashHolder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splashHolder = findViewById(R.id.splash_holder)
        adContainer = findViewById(R.id.ad_container)
        splashBgLayout = findViewById(R.id.fl_splash_bg)
        splashBgImage = findViewById(R.id.iv_splash_bg)
        splashSloganImage = findViewById(R.id.iv_splash_slogan)
        buttonBg = findViewById(R.id.view_button_bg)
        buttonArrow = findViewById(R.id.iv_splash_button_arrow)
        // When the stored flag is true, routing happens at once and none of the intro views are
        // set up.
        if (MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            routeFromSplash()
        } else {
            setupSplash()
        }
    }

    override fun onBackPressed() {
        // While this stored flag is true, the back press is swallowed and the activity stays.
        val splashPassed = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        if (splashPassed) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Completes an ad ending that arrived while the activity was in the background.
        if (pendingFinish) {
            launchHome()
        }
    }

    override fun onStop() {
        super.onStop()
        // Also cleared on stop, so an ad ending after the activity leaves the screen is deferred
        // too.
        isResumed = false
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * Captured once, when the companion object is initialized; later changes to Logger.enabled
         * do not affect this class.
         */
        private val LOG = Logger.enabled

    }

    override fun getPageId(): String =
        ""

}
