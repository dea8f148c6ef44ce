/*
 * Holds the mutable state of one face-merge task: its source, ids, progress, status code, result
 * URLs and error text. The manager posts one instance to a task's live data and then edits its
 * fields in place on each callback, so observers keep receiving the same object. Equality and
 * hashing cover all ten fields, while the text form leaves out model, workId and firstFrameUrl.
 */
package com.lanlatec.ttmj.network.facemerge

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.WorkModel

/**
 * The default status 0 matches none of the constants below, and taskId and workId start at -1
 * until they are known.
 */
data class FaceMergeState(
    var key: String = "",
    var sourcePath: String = "",
    var model: WorkModel? = null,
    var taskId: Int = -1,
    var workId: Int = -1,
    var progress: Int = 0,
    var status: Int = 0,
    var videoUrl: String = "",
    var firstFrameUrl: String = "",
    var errorMessage: String = ""
) {
    /**
     * onFail stores whatever status it is given, so a state can hold a code outside this list.
     */
    companion object {
        const val STATUS_NONE = -1
        const val STATUS_QUEUED = 1
        const val STATUS_RUNNING = 2
        const val STATUS_DONE = 3
        const val STATUS_ERROR = 4
        const val STATUS_CANCELLED = 5
        const val STATUS_TIMEOUT = 6
    }

    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + key +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + sourcePath +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + taskId +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + progress +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + status +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + errorMessage +
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FaceMergeState) return false
        if (key != other.key) return false
        if (sourcePath != other.sourcePath) return false
        if (model != other.model) return false
        if (taskId != other.taskId) return false
        if (workId != other.workId) return false
        if (progress != other.progress) return false
        if (status != other.status) return false
        if (videoUrl != other.videoUrl) return false
        if (firstFrameUrl != other.firstFrameUrl) return false
        if (errorMessage != other.errorMessage) return false
        return true
    }

    /**
     * Every field is var, so the hash changes as soon as a field is edited. An instance must
     * therefore not be changed while it sits in a hash-based set or map.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + sourcePath.hashCode()
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + taskId
        result = 31 * result + workId
        result = 31 * result + progress
        result = 31 * result + status
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + firstFrameUrl.hashCode()
        result = 31 * result + errorMessage.hashCode()
        return result
    }
}
