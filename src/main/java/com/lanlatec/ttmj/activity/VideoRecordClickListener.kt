/*
 * Throttled click listener, allowing one click per minInterval milliseconds unless the view is
 * Checkable, that closes any open FaceVideoRecordActivity, starts a new one reporting back to the
 * activity, then finishes the submit activity.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.Button
import android.widget.Checkable
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

internal class VideoRecordClickListener(
    private val target: View,
    private val minInterval: Long,
    private val activity: MagicFaceSubmitActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        if (curTime - target.getClickTime() > minInterval || target is Checkable) {
            target.setClickTime(curTime)
            target as Button

            AppActivityManager.getInstance()
                .finishActivity(FaceVideoRecordActivity::class.java)
            // The old recorder is closed first so only the newly started one remains.
            FaceVideoRecordActivity.startWithCallback(activity)

            activity.finish()
        }
    }
}
