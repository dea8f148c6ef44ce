/*
 * When an EasyPhotosActivity is created, sends one page event to LanlatecReport, with the event
 * name, page_id and page_from taken from StringDecoder. The class is an
 * Application.ActivityLifecycleCallbacks that MainApplication registers, and all its other
 * callbacks are empty.
 */
package com.lanlatec.ttmj

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPageEntity

class ActivityPageReporter : Application.ActivityLifecycleCallbacks {
    /**
     * Savedinstancestate is not checked, so this fires again each time the activity is recreated.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Compares the exact runtime class, so a subclass of EasyPhotosActivity does not match and
        // sends nothing.
        when (activity::class.java) {
            EasyPhotosActivity::class.java -> {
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
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
