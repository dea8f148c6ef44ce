/*
 * Handles the making-job response itself rather than forwarding it: failures are only logged, and
 * a success starts a face merge task for the first returned job.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MakingJobEntity
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.app.util.Logger

class MakingJobCallback : GsonResponseCallback<MakingJobEntity>() {

    /**
     * No callback is notified on failure, so nothing beyond this log line reacts to an error.
     */
    override fun onFailure(code: Int, message: String, entity: MakingJobEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
    }

    /**
     * Null data, a null job list or an empty list all skip the merge silently after logging.
     */
    override fun onSuccess(entity: MakingJobEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        // Start merging the face for the first job in the list, if any
        entity.data?.jobList?.firstOrNull()?.let {
            // Only the first job's face URL and id are passed to the merge manager singleton; any
            // later jobs in the list are ignored.
            MergeFaceManager.getInstance().startTask(it.videoTemplateFaceUrl, it.id)
        }
    }
}
