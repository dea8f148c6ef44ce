/*
 * Moves a banner ad's view into a host container when the ad is shown and empties that container
 * when the ad is closed. The container is held only through a WeakReference, so if it has already
 * been collected, both events only log.
 */
package com.lanlatec.ttmj.util

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.renvozo.openad.data.core.banner.BannerAdData
import com.lanlatec.ttmj.StringDecoder

import java.lang.ref.WeakReference

/**
 * Handles banner ad interaction callbacks.
 */
class BannerInteractionHandler(
    private val groupRef: WeakReference<ViewGroup>
) : BannerAdData.BannerInteractionListener {

    override fun onAdClick(view: View) {
        AdLogger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + view)
    }

    override fun onClose() {
        AdLogger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // get() returns null once the container has been garbage collected, and the null check
        // then skips all view work.
        val container = groupRef.get()
        if (container != null) {
            ViewHelper.releaseContainer(container)
            container.removeAllViews()
            container.background = null
        }
    }

    override fun onAdShow(view: View) {
        AdLogger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + view)
        val container = groupRef.get()
        if (container != null) {
            ViewHelper.prepareContainer(container)
            // Clearing first leaves the new ad view as the container's only child, even if an
            // earlier ad view was still attached.
            container.removeAllViews()
            container.setBackgroundColor(Color.WHITE)
            container.addView(view)
        }
    }
}
