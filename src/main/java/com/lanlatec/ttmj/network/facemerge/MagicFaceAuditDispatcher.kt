/*
 * Polls the server for a magic-face audit result and turns each answer into a listener callback.
 * requestAudit sends one request, and its MagicFaceAuditCallback reads the audit status. A pending
 * status posts a delayed main-thread message tagged with the id, and MagicFaceAuditHandler then
 * calls the listener's onRetry with the next count, leaving the next requestAudit call to the
 * listener. pendingIds and handler are shared by every request, so markCancelled and cancelAll
 * affect all polls.
 */
package com.lanlatec.ttmj.network.facemerge

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.MagicFaceAuditResultEntity
import com.lanlatec.app.util.AppConstants

object MagicFaceAuditDispatcher {

    /**
     * Ids flagged by markCancelled; the next retrying success for such an id is dropped and its
     * flag cleared, so each mark swallows one response.
     */
    private val pendingIds: HashSet<Int> = HashSet()
    private val handler = MagicFaceAuditHandler()

    fun requestAudit(id: Int, retryCount: Int, noRetry: Boolean = false, listener: RequestListener2<Any>?) {
        HttpNetworkManager.instance.getMagicFaceAudit(
            id,
            MagicFaceAuditCallback(id, noRetry, retryCount, listener)
        )
    }

    /**
     * Reports the failure and drops any queued retry for the id, so a failed poll cannot later
     * fire onRetry.
     */
    private fun notifyFailure(code: Int, msg: String, id: Int, listener: RequestListener2<Any>?) {
        listener?.onFail(code, msg)
        removeMessages(id)
    }

    private fun removeMessages(id: Int) {
        // Removes only messages whose what equals the id, which is how retry messages are tagged.
        handler.removeMessages(id)
    }

    fun markCancelled(id: Int) {
        pendingIds.add(id)
        removeMessages(id)
    }

    fun cancelAll() {
        // Clears every queued retry for all ids, but leaves pendingIds untouched.
        handler.removeCallbacksAndMessages(null)
    }

    private class MagicFaceAuditHandler : Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main looper, so onRetry always arrives on the main thread.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only positive what values, and therefore only positive ids, lead to onRetry; other
            // messages are ignored.
            if (msg.what > 0) {
                (msg.obj as RequestListener2<Any>).onRetry(
                    msg.arg1,
                    msg.what,
                    Any()
                )
            }
        }
    }

    private class MagicFaceAuditCallback(
        private val id: Int,
        private val noRetry: Boolean,
        private val retryCount: Int,
        private val listener: RequestListener2<Any>?
    ) : ResultCallback<MagicFaceAuditResultEntity> {

        /**
         * Any error becomes code -1 with a fixed decoded message; the incoming code and msg are
         * not passed on.
         */
        override fun onError(code: Int, msg: String, entity: MagicFaceAuditResultEntity?) {
            notifyFailure(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), id, listener)
        }

        override fun onSuccess(entity: MagicFaceAuditResultEntity) {
            // A cancelled id is skipped only when retrying is allowed; with noRetry the response
            // is still handled and the flag stays set.
            if (pendingIds.contains(id) && !noRetry) {
                pendingIds.remove(id)
                return
            }
            val auditStatus =
                entity.data?.magicFaceVideoTemplate?.auditStatus
            // A missing data, template or status yields null, which falls to the else branch.
            when (auditStatus) {
                0 -> {
                    // With a limit of 3, a retryCount of 3 still schedules a poll with count 4,
                    // and the response for count 4 fails here.
                    if (retryCount > AppConstants.magicFaceQueryAuditRetryTimes) {
                        notifyFailure(
                            -1,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            id,
                            listener
                        )
                        return
                    }
                    // When retries are off, a still-pending status is itself a failure, with the
                    // status appended to the message.
                    if (noRetry) {
                        notifyFailure(
                            -1,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + auditStatus,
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
                    // The interval is read as seconds: an interval of 5 delays onRetry by 5000 ms.
                    handler.sendMessageDelayed(msg, AppConstants.magicFaceQueryAuditRetryInterval * 1000L)
                }

                1 -> {
                    // Approved: drop any queued retry before reporting success with a placeholder
                    // value.
                    removeMessages(id)
                    if (listener != null) {
                        listener.onSuccess(Any())
                    }
                }

                2 -> {
                    // Rejection is the only outcome reported with code 6 rather than -1.
                    notifyFailure(
                        6,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + auditStatus,
                        id,
                        listener
                    )
                }

                else -> {
                    notifyFailure(
                        -1,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + auditStatus,
                        id,
                        listener
                    )
                }
            }
        }
    }
}
