/*
 * Throttles clicks on the merge button. A click counts only if more than interval milliseconds
 * have passed since the time stored on target, or if target is Checkable. A counted click stores
 * the new time, sends an analytics event with the current template's id, and calls onMergeClick.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.Button
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.view.clickTime

class ThrottledAnalyticsClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: FaceDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Example: with interval 1000 and a last click at 5000, a click at 5800 is ignored and one
        // at 6100 goes through.
        if (now - target.clickTime > interval || target is android.widget.Checkable) {
            target.clickTime = now
            (target as Button).let {
                MTFPAnalyticsUtil.onEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    activity.getCurrentTemplate()?.id ?: -1
                )
                activity.onMergeClick()
            }
        }
    }
}
