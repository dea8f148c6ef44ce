/*
 * Requests a full-width banner ad for a logged-in user and passes its display to
 * BannerInteractionHandler. showBanner first registers a destroy observer on the activity, then
 * sizes the banner and starts the load. If the load succeeds, the ad data is stored in a local
 * variable that the observer also reads, so destroying the activity also destroys the ad. The
 * activity and the container are held only weakly while the request is pending.
 */
package com.lanlatec.ttmj.util

import com.blankj.utilcode.util.ScreenUtils
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.renvozo.openad.data.MeituAdException
import com.renvozo.openad.data.MeituAdManager
import com.renvozo.openad.data.bean.MtAdSlot
import com.renvozo.openad.data.bean.adn.AdSize
import com.renvozo.openad.data.callback.BannerAdListener
import com.renvozo.openad.data.core.banner.BannerAdData
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.UserDataManager

import java.lang.ref.WeakReference

object UnionAdUtil {

    private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Displays a banner ad in the given container.
     */
    @JvmOverloads
    @JvmStatic
    fun showBanner(
        activity: AppCompatActivity,
        container: ViewGroup,
        adKey: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    ) {
        AdLogger.info(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + activity + " " + adKey)
        // When the user is not logged in, nothing happens: no observer is added and no ad is
        // requested.
        if (!UserDataManager.isLoggedIn()) return

        val activityRef = WeakReference(activity)
        val containerRef = WeakReference(container)
        // Stays null until onSuccess runs, so if the activity is destroyed before the load
        // finishes, there is nothing to destroy.
        var adData: BannerAdData? = null

        activityRef.get()?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                AdLogger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                adData?.destroy()
                adData = null
                // Removing the observer inside its own callback makes it run at most once.
                activityRef.get()?.lifecycle?.removeObserver(this)
            }
        })

        val screenWidth = ScreenUtils.getScreenWidth()
        // Banner keeps an 375:80 aspect ratio
        val bannerHeight = (ScreenUtils.getScreenWidth() * 80f / 375f).toInt()

        MeituAdManager.getMtAdTemplate().loadBanner(
            MtAdSlot.Builder(adKey).adSize(AdSize(screenWidth, bannerHeight)).build(),
            activityRef.get(),
            object : BannerAdListener {
                override fun onSuccess(data: BannerAdData) {
                    adData = data
                    // The handler gets only the weak container reference, and the ad view is added
                    // later, in its onAdShow.
                    data.setBannerInteractionListener(BannerInteractionHandler(containerRef))
                }

                override fun onAdLoadFailed(exception: MeituAdException) {
                    AdLogger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + exception)
                }
            }
        )
    }
}
