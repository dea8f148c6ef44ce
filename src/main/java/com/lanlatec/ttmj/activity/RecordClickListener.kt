/*
 * Throttles taps on the record button. An accepted tap reads the selected countdown value from the
 * activity's adapter, starts camera video capture into a new file path for that length scaled by
 * 1000, and logs an analytics event. A missing adapter or an out-of-range selection leaves the tap
 * with no effect.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.Checkable
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import java.io.File

/**
 * 录制按钮
 */
class RecordClickListener constructor(
    private val targetView: View,
    private val throttleMillis: Long,
    private val activity: FaceVideoRecordActivity,
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // With throttleMillis 1000, a second tap within that second is ignored, which avoids
        // starting two captures. A Checkable view bypasses this.
        if (now - targetView.getClickTime() > throttleMillis || targetView is Checkable) {
            targetView.setClickTime(now)
            // 启动录制
            val adapter = FaceVideoRecordActivity.getCountdownAdapterOf(activity)
            if (null != adapter) {
                // getOrNull yields null for an index outside the data, such as -1, and the return
                // then skips capture and analytics.
                val duration = adapter.data
                    .getOrNull(adapter.getSelectedPosition()) ?: return
                val durationInt: Int = duration
                val cameraView = FaceVideoRecordActivity.getCameraViewOf(activity)
                // Example: a selected value of 15 becomes 15000, which is passed as the capture
                // duration.
                val capturingDuration = durationInt * 1000
                // Without a camera view this call is skipped, but the analytics event below is
                // still sent.
                cameraView?.takeVideo(
                    File(AppStorageUtils.newVideoFilePath()),
                    capturingDuration
                )
                MTFPAnalyticsUtil
                    .onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        }
    }
}
