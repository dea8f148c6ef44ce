/*
 * Runs an audit query for the id in the worker's input through MagicFaceAuditDispatcher and
 * records the outcome in the local template table. startWork stores the start time, reads the int
 * id (0 when absent) and calls startQueryAudit. startQueryAudit builds a listener, keeps it in
 * ringCommand and sends the first request with retry count 0. On success the future succeeds with
 * the input data and the row's state becomes 1 on a background executor. On failure the future
 * fails, the state becomes 2 and all pending dispatcher requests are cancelled. onRetry re-sends
 * with the same listener until the configured retry limit is reached, then fails the work.
 */
package com.lanlatec.ttmj.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.network.facemerge.MagicFaceAuditDispatcher
import com.lanlatec.ttmj.network.facemerge.RequestListener2
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger

class QueryAuditWorker(context: Context, params: WorkerParameters) :
    ListenableWorker(context, params) {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())!!
    }

    /**
     * The same id serves both as the audit request id and as the key of the database row to
     * update.
     */
    private fun startQueryAudit(id: Int, future: SettableFuture<Result>) {

        // The listener is kept in a field so that onRetry can pass it back into requestAudit for
        // the next attempt.
        ringCommand = object : RequestListener2<Any> {
            override fun onSuccess(result: Any) {
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))


                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))

                // The future is completed before the database update is queued, so the work can be
                // reported as finished before the row changes.
                future.set(Result.success(Data.Builder().putAll(inputData).build()))

                // The database write runs on the executor, and if no row has this id nothing is
                // written.
                Executors.executeWork {
                    val dao = AppDatabaseManager.getInstance().getMagicFaceTemplateDao()
                    val bean = AppDatabaseManager.getInstance().getMagicFaceTemplateDao().findById(id) ?: return@executeWork
                    bean.state = 1 // 设置为审核通过
                    dao.insert(bean)
                }

            }

            override fun onFail(code: Int, result: String) {

                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + result)
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))


                // The failure output carries none of the input entries, and its second string is
                // the result text from the request.
                future.set(
                    Result.failure(
                        Data.Builder()
                            .putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            .putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), result).build()
                    )
                )

                Executors.executeWork {

                    val dao = AppDatabaseManager.getInstance().getMagicFaceTemplateDao()
                    val bean = AppDatabaseManager.getInstance().getMagicFaceTemplateDao().findById(id) ?: return@executeWork
                    bean.state = 2 // 设置为审核失败
                    dao.insert(bean)
                }

                // This cancels every pending dispatcher request, not only the one for this id.
                MagicFaceAuditDispatcher.cancelAll()

            }

            override fun onRetry(retryCount: Int, requestId: Int, p: Any?) {

                val retryTimes = AppConstants.magicFaceQueryAuditRetryTimes
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + retryTimes)

                // With a limit of 3, a call with retryCount 2 sends another request, while
                // retryCount 3 fails the work; on this path the database state is left unchanged.
                if (retryCount >= retryTimes) {

                    Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))

                    // 退出工作
                    future.set(Result.failure(Data.Builder().putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).build())
                    )
                    return
                }

                // The dispatcher's requestId and retryCount are passed back unchanged, together
                // with the same listener.
                MagicFaceAuditDispatcher.requestAudit(requestId, retryCount, false, ringCommand)

            }

        }

        // The first request starts with retry count 0, and later attempts come only through
        // onRetry.
        MagicFaceAuditDispatcher.requestAudit(id, 0, false, ringCommand)
    }

    private var ringCommand: RequestListener2<Any>? = null

    /**
     * This field is set in startWork and read by the listener for its elapsed-time logs.
     */
    private var startTime: Long = 0L

    override fun startWork(): ListenableFuture<Result> {
        startTime = System.currentTimeMillis()

        // 创建返回对象
        val future = SettableFuture.create<Result>()

        // A missing key yields 0, and that id is still used for the request and the database
        // lookup.
        val orderId = inputData.getInt(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0
        )

        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + orderId)


        startQueryAudit(orderId, future)

        // The future is returned unset and is completed only from the listener's callbacks.
        return future
    }

}
