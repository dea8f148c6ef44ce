/*
 * Combines a video file and an audio file named in the worker's input into a new video file by
 * running an FFmpeg command, and completes asynchronously through a SettableFuture. startWork
 * checks that both inputs exist, builds the command and hands a MuxCallback to FFmpegInvoker. The
 * callback resolves the future with success, carrying the input data plus the output path, or with
 * failure, carrying FFmpeg's message. If either input file is missing, the future fails at once
 * without running FFmpeg. onStopped tells FFmpeg to exit and deletes the output, and also the
 * video input unless the template flag is set.
 */
package com.lanlatec.ttmj.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.blankj.utilcode.util.FileUtils
import com.google.common.util.concurrent.ListenableFuture
import com.lanlatec.rxffmpeg.FFmpegInvoker
import com.lanlatec.rxffmpeg.FFmpegListener
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.FFmpegCommands
import com.lanlatec.app.util.Logger
import java.io.File

/**
 * @Description 混合音频
 *
 * **/
class MuxAudioWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())!!
    }

    /**
     * The input paths are read lazily from the worker's input data on first access and are null
     * when the key is absent.
     */
    private val videoFile: String? by lazy { inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
    private val audioFile: String? by lazy { inputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
    /**
     * This flag defaults to false when absent, and when it is false onStopped deletes the video
     * input along with the output.
     */
    private val isTemplate: Boolean by lazy { inputData.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false) }
    /**
     * The output path is generated once on first use, so startWork, the success result and
     * onStopped all refer to the same file.
     */
    private val muxFile by lazy { AppStorageUtils.newVideoFilePath() }

    /**
     * Bridges FFmpeg's listener callbacks to the worker's future and holds the worker so the
     * success result can read its inputData and muxFile.
     */
    class MuxCallback(
            private val startTime: Long,
            private val future: SettableFuture<Result>,
            private val worker: MuxAudioWorker
    ) : FFmpegListener {
        override fun onFinish() {
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))
            // The success output copies every input entry and then adds the mux path, so work
            // chained after this one still sees the original inputs.
            future.set(
                    Result.success(
                            Data.Builder().putAll(worker.inputData).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), worker.muxFile).build()
                    )
            )
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            // progressTime is divided with integer division, so for example 4500 is logged as 4.
            Logger.verbose(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + progress + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (progressTime / 1000))
        }

        override fun onCancel() {}
        override fun onError(msg: String?) {
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))
            // The failure output carries none of the input entries, only two string fields, and
            // the second one ends with FFmpeg's message.
            future.set(
                    Result.failure(
                            Data.Builder().putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())).putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg).build()
                    )
            )
        }
    }

    /**
     * FFmpeg is told to exit before the output file is deleted; the video input is kept when it
     * belongs to a template.
     */
    override fun onStopped() {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        FFmpegInvoker.exit()
        // 删除文件
        FileUtils.delete(muxFile)
        if (!isTemplate) {
            FileUtils.delete(videoFile)
        }
    }

    override fun startWork(): ListenableFuture<Result> {

        // The start time is passed to the callback and used only in the elapsed-time logs.
        val startTime = System.currentTimeMillis()

        val future = SettableFuture.create<Result>()

        val TAG = MuxAudioWorker.TAG
        Logger.debug(
                TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf())!! + videoFile + StringDecoder.decode(byteArrayOf(), byteArrayOf())!! + audioFile
        )
        // Both inputs must exist on disk before any command is built; otherwise the future fails
        // immediately.
        if (File(videoFile).exists() && File(audioFile).exists()) {

            Logger.debug(
                    TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )

            val inputArgs =
                    FFmpegCommands.buildMuxAudioCommand(videoFile!!, audioFile!!, muxFile)

            // The future is left unset on this path, and only MuxCallback's onFinish or onError
            // completes it.
            FFmpegInvoker.runCommand(inputArgs, MuxCallback(startTime, future, this))
        }
        else {
            future.set(
                    Result.failure(
                            Data.Builder().putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                                    .putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            .build()
                    )
            )
        }
        // The future is returned right away, and WorkManager waits on it for the result.
        return future
    }


}
