/*
 * Applies the same per-view click throttle to an image, toggling the like state at the activity's
 * current position for each accepted click.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.ImageView
import com.lanlatec.ttmj.view.clickTime

class ThrottledImageClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: FaceDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // The stamp is updated only for accepted clicks, so taps that are ignored do not extend
        // the waiting window.
        if (now - target.clickTime > interval || target is android.widget.Checkable) {
            target.clickTime = now
            (target as ImageView).let {
                activity.toggleLike(activity.currentPosition)
            }
        }
    }
}
