/*
 * Runs a WorkManager job that asks the server for a video template audit, using an id and an
 * integer category from the job's input, and completes a SettableFuture from the network callback.
 * On success, the returned audit id goes into two places. It is written to the MagicFaceTemplate
 * table on an Executors work thread, and it is put in the output Data together with all input
 * values. On error, the future fails with two string entries, one of which holds the server
 * message.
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
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.VideoTemplateAuditEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger

/**
 * 相关素材提交审核
 */
class SubmitAuditWorker(context: Context, params: WorkerParameters)
    : ListenableWorker(context, params) {

    /**
     * Returns the future at once; WorkManager sees the job as finished only when onError or
     * onSuccess sets it.
     */
    override fun startWork(): ListenableFuture<Result> {
        // Captured here so that both callbacks can log the elapsed milliseconds since the job
        // began.
        val start = System.currentTimeMillis()//开始时间
        val futureResult = SettableFuture.create<Result>()
        // The !! makes startWork throw before any request is sent if this key is absent from the
        // input Data.
        val id = inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        // Defaults to 0 when the key is absent.
        val category = inputData.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + id + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + category)
        HttpNetworkManager.getVideoTemplateAudit(id, category, object : ResultCallback<VideoTemplateAuditEntity> {
            override fun onError(code: Int, msg: String, response: VideoTemplateAuditEntity?) {
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - start))
                // The failure Data holds only the two error entries, and the input values are not
                // carried over, unlike the success path.
                futureResult.set(Result.failure(Data.Builder().putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), msg).build()))
            }

            override fun onSuccess(data: VideoTemplateAuditEntity) {
                // A null data payload or a null id both give -1, and that -1 is still inserted and
                // reported as a success.
                val auditId = data.data?.id ?: -1
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + auditId)
                // The insert runs through Executors.executeWork and is not awaited, so the future
                // below can be set before the row is written.
                Executors.executeWork {
                    insert(auditId)
                }
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - start))
                // putAll copies every input entry so that a chained worker can read it; the
                // putString and putInt calls come after it, so they replace any input entries with
                // the same keys.
                futureResult.set(Result.success(Data.Builder().putAll(inputData).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), id).putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), auditId).build()))
            }
        })
        return futureResult
    }

    /**
     * Builds a model with state 0 from three input strings and the audit id; each !! throws inside
     * the executor task if its key is missing.
     */
    private fun insert(auditId: Int) {
        val templateDao = AppDatabaseManager.getInstance().getMagicFaceTemplateDao()
        val path = inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        val userId = inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        val fullPath = inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        val category = inputData.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
        templateDao.insert(MagicFaceTemplateModel(id = auditId, uuid = userId, videoPath = path, uploadUrl = fullPath, state = 0))
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
