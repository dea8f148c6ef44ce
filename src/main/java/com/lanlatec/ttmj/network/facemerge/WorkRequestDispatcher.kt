/*
 * Polls the server for a work's detail until its display status reaches the finished state, using
 * the same scheme as the audit poller. requestWork sends one request, and WorkResponseCallback
 * maps the returned status. Statuses 0 and 1 post a delayed main-thread message tagged with the
 * id, and that message carries the latest model in its Bundle. WorkHandler then passes the next
 * retry count, the id and that model to onRetry, leaving the next requestWork call to the
 * listener.
 */
package com.lanlatec.ttmj.network.facemerge

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.os.bundleOf
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.app.util.AppConstants

object WorkRequestDispatcher {

    /**
     * Ids marked by markCancelled; one retrying success is discarded for each mark.
     */
    private val pendingIds: HashSet<Int> = HashSet()
    private val handler = WorkHandler()

    fun requestWork(id: Int, retryCount: Int, noRetry: Boolean = false, listener: RequestListener2<WorkModel>?) {
        HttpNetworkManager.instance.getWorkDetail(
            id,
            WorkResponseCallback(id, noRetry, retryCount, listener)
        )
    }

    /**
     * A failure also clears any queued retries for that id.
     */
    private fun notifyFailure(code: Int, msg: String, id: Int, listener: RequestListener2<WorkModel>?) {
        listener?.onFail(code, msg)
        removeMessages(id)
    }

    private fun removeMessages(id: Int) {
        handler.removeMessages(id)
    }

    fun markCancelled(id: Int) {
        pendingIds.add(id)
        removeMessages(id)
    }

    fun cancelAll() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Handles messages on the main looper, so onRetry is delivered on the main thread.
     */
    private class WorkHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Non-positive what values are ignored, so only positive ids produce onRetry.
            if (msg.what > 0) {
                (msg.obj as RequestListener2<WorkModel>).onRetry(
                    msg.arg1,
                    msg.what,
                    msg.data.getParcelable(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                )
            }
        }
    }

    private class WorkResponseCallback(
        private val id: Int,
        private val noRetry: Boolean,
        private val retryCount: Int,
        private val listener: RequestListener2<WorkModel>?
    ) : ResultCallback<WorkModel> {

        /**
         * Every error collapses to code -1 with a fixed decoded message.
         */
        override fun onError(code: Int, msg: String, model: WorkModel?) {
            notifyFailure(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), id, listener)
        }

        override fun onSuccess(model: WorkModel) {
            // Cancellation suppresses only retrying requests; a noRetry request still reports its
            // status.
            if (pendingIds.contains(id) && !noRetry) {
                pendingIds.remove(id)
                return
            }
            // Statuses 0 and 1 count as still in progress, 2 as done, and any other value as a
            // failure.
            when (val status = WorkModel.getDisplayStatus(model)) {
                0, 1 -> {
                    // With a limit of 5, counts 0 through 5 reschedule, and the response for count
                    // 6 fails here.
                    if (retryCount > AppConstants.mergeFaceRetryTimes) {
                        notifyFailure(
                            -1,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            id,
                            listener
                        )
                        return
                    }
                    if (noRetry) {
                        notifyFailure(
                            -1,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + status,
                            id,
                            listener
                        )
                        return
                    }
                    // Schedule another poll; the handler reports it through onRetry.
                    val handler = handler
                    val msg = Message.obtain()
                    msg.what = id
                    msg.arg1 = retryCount + 1
                    msg.obj = listener
                    // The model is stored under the same decoded key that WorkHandler reads back
                    // with getParcelable, so the two keys must stay equal.
                    msg.data = bundleOf(StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model)
                    // The delay is the interval in seconds times 1000, so an interval of 3 gives
                    // 3000 ms.
                    handler.sendMessageDelayed(msg, AppConstants.mergeFaceRetryInterval * 1000L)
                }

                2 -> {
                    // Done: cancel any queued retry, then hand the final model to onSuccess.
                    removeMessages(id)
                    if (listener != null) {
                        listener.onSuccess(model)
                    }
                }

                else -> {
                    // Unknown statuses fail with code -1 and have the status appended to the
                    // message.
                    notifyFailure(
                        -1,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + status,
                        id,
                        listener
                    )
                }
            }
        }
    }
}
