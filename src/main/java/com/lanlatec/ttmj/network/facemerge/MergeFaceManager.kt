/*
 * Runs face-merge tasks from a process-wide singleton. Each task id maps to its own live data, and
 * the task started last is published through resultLiveData. startTask marks the state queued and
 * sends a main-looper message, delayed 15 seconds, that carries a listener. The handler then asks
 * WorkRequestDispatcher for the work, and the listener edits and reposts the same state. The
 * cancel methods drop entries and post fresh states.
 */
package com.lanlatec.ttmj.network.facemerge

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.network.http.HttpClientManager
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

class MergeFaceManager private constructor() {
    private val handlerLazy = lazy { MergeHandler() }
    /**
     * Entries are replaced by startTask and removed on success, failure or cancel, so an id
     * missing here no longer receives cancel states.
     */
    private val tasks = mutableMapOf<Int, FaceMergeLiveData>()

    val resultLiveData = UnPeekLiveData.Builder<FaceMergeLiveData>().setAllowNullValue(true).create()

    /**
     * -1 means no task, and cancelTask ignores that value.
     */
    private var currentTaskId = -1

    private val handler: MergeHandler by handlerLazy

    val hasTasks: Boolean
        get() = tasks.size >= MIN_TASK_COUNT

    // 任务查找或创建逻辑
    private fun getOrCreateTask(taskId: Int): FaceMergeLiveData {
        return tasks.getOrPut(taskId) { FaceMergeLiveData() }
    }

    fun startTask(
        sourcePath: String,
        taskId: Int,
        liveData: FaceMergeLiveData = FaceMergeLiveData()
    ): FaceMergeLiveData {
        currentTaskId = taskId
        tasks[taskId] = liveData
        resultLiveData.postValue(liveData)

        // A state already held by the passed live data is reused. getValue only sees values
        // already set, not a postValue still waiting to run.
        val state = liveData.getValue() ?: FaceMergeState(sourcePath = sourcePath, taskId = taskId)

        Logger.debug(
            TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + taskId +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + state
        )

        // A task whose held state is an error is returned as is, with no new poll scheduled.
        if (state.status == FaceMergeState.STATUS_ERROR) {
            return liveData
        }

        state.status = FaceMergeState.STATUS_QUEUED
        liveData.postValue(state)

        val workListener = object : RequestListener2<WorkModel> {

            override fun onSuccess(model: WorkModel) {
                tasks.remove(taskId)
                state.model = model
                state.status = FaceMergeState.STATUS_RUNNING
                state.workId = model.id
                state.videoUrl = model.videoUrl
                state.firstFrameUrl = model.videoUrlFirstFrameUrl
                liveData.postValue(state)
            }

            // Asks for the work again at once with the given ids, then posts an error status with
            // the model it received.
            override fun onRetry(workId: Int, taskId: Int, model: WorkModel?) {
                WorkRequestDispatcher.requestWork(taskId, workId, false, this)
                state.status = FaceMergeState.STATUS_ERROR
                state.model = model
                liveData.postValue(state)
            }

            override fun onFail(status: Int, errorMessage: String) {
                tasks.remove(taskId)
                state.errorMessage = errorMessage
                state.status = status
                liveData.postValue(state)
            }
        }

        // 延迟 15 秒后请求作品结果
        val message = Message.obtain()
        message.what = taskId
        // each task's poll carries its own listener
        message.obj = workListener
        handler.sendMessageDelayed(message, 15 * 1000L)

        return liveData
    }

    fun cancelTask(taskId: Int) {
        if (taskId == -1) return

        WorkRequestDispatcher.markCancelled(taskId)

        tasks[taskId]?.let {
            it.postValue(FaceMergeState(taskId = taskId, status = FaceMergeState.STATUS_DONE))
        }
        tasks.remove(taskId)
    }

    fun clearAll() {
        // Keys are copied first because cancelTask removes entries from the map being walked.
        tasks.keys.toList().forEach { cancelTask(it) }
        tasks.clear()
        // Drops every pending delayed poll for every task.
        handler.removeCallbacksAndMessages(null)
        currentTaskId = -1

        WorkRequestDispatcher.cancelAll()

        resultLiveData.postValue(null)
    }

    fun cancelWork(tag: String) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + tag)
        HttpClientManager.getInstance().cancelByTag(tag)
        cancelTask(currentTaskId)
        currentTaskId = -1
    }

    fun cancelTaskStatus(taskId: Int) {
        // Posts the cancelled state only when the published task matches and is not already
        // cancelled, so repeated calls post once.
        val currentState = resultLiveData.value?.getValue() ?: return
        if (taskId == currentState.taskId &&
            currentState.status != FaceMergeState.STATUS_CANCELLED
        ) {
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + taskId)
            resultLiveData.value?.postValue(
                FaceMergeState(taskId = taskId, status = FaceMergeState.STATUS_CANCELLED)
            )
        }
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        private const val MIN_TASK_COUNT = 1

        /**
         * The holder creates the instance on the first getInstance call.
         */
        private object SingletonHolder {
            val INSTANCE = MergeFaceManager()
        }

        @JvmStatic
        fun getInstance(): MergeFaceManager {
            return SingletonHolder.INSTANCE
        }
    }

    // ==================== 私有内部类 ====================

    private inner class MergeHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val taskId = msg.what
            // The listener put in obj by startTask is cast back, and workId 0 is used for this
            // first request.
            WorkRequestDispatcher.requestWork(taskId, 0, false, msg.obj as RequestListener2<WorkModel>)
        }
    }
}
