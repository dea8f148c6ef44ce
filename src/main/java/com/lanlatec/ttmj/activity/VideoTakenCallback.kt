/*
 * Receives the outcome of video processing as a nullable string. A null result shows a confirm
 * dialog, and confirming it cancels the recording. A non-null result moves the activity to record
 * state 3, starts playback and then starts the submit work, in that order.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.dialog.CommonConfirmDialog

/**
 * 视频处理完成回调
 */
class VideoTakenCallback internal constructor(
        private val activity: FaceVideoRecordActivity
) : (String?) -> Unit {
    override fun invoke(result: String?) {
        // Null is the failure branch, and only the dialog's confirm action leads on to a cancel.
        if (result == null) {
            val dialog = CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    , "")
            dialog.show(activity.supportFragmentManager, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // The recording is cancelled only when the user confirms. Until then the activity's
            // recording state is left as it is.
            dialog.setConfirmListener {
                FaceVideoRecordActivity.cancelRecordingFor(activity) }
        } else {
            // The state changes first, then playback begins, then the submit work is started.
            FaceVideoRecordActivity.setRecordStateFor(activity, 3)
            FaceVideoRecordActivity.playVideoFor(activity)
            FaceVideoRecordActivity.startSubmitWorkFor(activity)
        }
    }

}
