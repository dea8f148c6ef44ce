/*
 * Uploads one local file through UploadUtil as a WorkManager job and turns the callback's uri into
 * the job result. A null uri fails the job with a fixed pair of error entries. A non-null uri
 * succeeds with all input values plus the uri, so a following worker in a chain can read them.
 */
package com.lanlatec.ttmj.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.UploadUtil

class UploadFileWorker(context: Context, params: WorkerParameters)
    : ListenableWorker(context, params) {

    override fun startWork(): ListenableFuture<Result> {
        val start = System.currentTimeMillis()
        val futureResult = SettableFuture.create<Result>()
        // The !! makes startWork throw before the upload starts if the path key is missing.
        val filePath = inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + filePath)
        UploadUtil.uploadFile(filePath, StringDecoder.decode(byteArrayOf(), byteArrayOf())) { uri ->
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + uri)
            // UploadUtil reports a failed upload as a null uri.
            if (uri == null) {
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - start))
                futureResult.set(Result.failure(Data.Builder().putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).build()))
                // Leaves the lambda so that the success branch below does not set the future a
                // second time.
                return@uploadFile
            }
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - start))
            // Input entries are copied first, so the uri entry replaces any input value stored
            // under the same key.
            futureResult.set(Result.success(Data.Builder().putAll(inputData).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uri).build()))
        }
        // Returned immediately; it completes only when the upload callback fires.
        return futureResult
    }


    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

}
