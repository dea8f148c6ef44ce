/*
 * Throttles taps on targetView and, when a tap is accepted, switches the activity's camera between
 * its facings.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.Checkable
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

/**
 * 切换摄像头
 */
class CameraActionClickListener constructor(
    private val targetView: View,
    private val throttleMillis: Long,
    private val activity: FaceVideoRecordActivity
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // A tap passes once more than throttleMillis has gone since the last stamp, or always for
        // a Checkable view.
        if (now - targetView.getClickTime() > throttleMillis || targetView is Checkable) {
            targetView.setClickTime(now)
            // The ?. call does nothing while the activity has no camera view.
            FaceVideoRecordActivity.getCameraViewOf(activity)?.toggleFacing()
        }
    }
}
