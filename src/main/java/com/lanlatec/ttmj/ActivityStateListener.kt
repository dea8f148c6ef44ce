/*
 * Responds when the utilcode app-status listener reports that the app has moved to the foreground
 * or the background, which it does with an activity argument. If that activity is exactly
 * EasyPhotosActivity, the class writes a debug line and sends a page event to LanlatecReport; for
 * any other activity it posts an ActivityKey to the default EventBus instead. Both callbacks use
 * the same branching and differ only in the decoded strings they pass, so a change to one usually
 * needs the same change in the other.
 */
package com.lanlatec.ttmj

import android.app.Activity
import com.blankj.utilcode.util.Utils
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPageEntity
import com.lanlatec.ttmj.livedata.ActivityKey
import com.lanlatec.app.util.Logger

class ActivityStateListener : Utils.OnAppStatusChangedListener {
    companion object {
        /**
         * Decoded once, when the companion is first loaded, and reused as the log tag for both
         * debug lines.
         */
        private val reportKey: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }

    override fun onForeground(activity: Activity) {
        // Exact class comparison: subclasses of EasyPhotosActivity go to the else branch and post
        // an ActivityKey.
        when (activity::class.java) {
            EasyPhotosActivity::class.java -> {
                Logger.debug(reportKey, StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ))
                LanlatecReport.onEvent(StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), MEReportPageEntity().apply {
                    page_id = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                    page_from = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                })
            }

            else -> {
                // Carries the activity itself along with a decoded label to any subscriber for
                // ActivityKey on the default bus.
                org.greenrobot.eventbus.EventBus.getDefault()
                    .post(ActivityKey(activity, StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )))
            }
        }
    }

    /**
     * Same branching as onForeground, run when the listener reports the background transition.
     */
    override fun onBackground(activity: Activity) {
        when (activity::class.java) {
            EasyPhotosActivity::class.java -> {
                Logger.debug(reportKey, StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ))
                LanlatecReport.onEvent(StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), MEReportPageEntity().apply {
                    page_id = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                    page_from = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                })
            }

            else -> {
                org.greenrobot.eventbus.EventBus.getDefault()
                    .post(ActivityKey(activity, StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )))
            }
        }
    }
}
