/*
 * Wraps an OkHttp response body so that each read reports progress. Reads pass through
 * ProgressSource, which counts bytes and posts a callback to the main thread. The callback hands
 * the listener the URL, the count and the upstream content length. Length and type come unchanged
 * from the wrapped body.
 */
package com.lanlatec.ttmj.util.image.glide.progress

import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * 封装了ResponseBody，用于统计进度
 */

class ProgressResponseBody(private val url: String, private val listener: ProgressListener?, private val upstream: ResponseBody): ResponseBody() {
    private var bufferedSource: BufferedSource? = null
    override fun contentLength(): Long {
        return upstream.contentLength()
    }
    override fun contentType(): MediaType? {
        return upstream.contentType()
    }

    override fun source(): BufferedSource {
        // Created once and cached, so every caller shares one stream and one byte count.
        if (bufferedSource == null) {
            bufferedSource = wrapSource(upstream.source()).buffer()
        }
        return bufferedSource!!
    }
    private fun wrapSource(source: Source): Source {
        return ProgressSource(source)
    }

    inner class ProgressSource(source: Source) : ForwardingSource(source) {
        var bytesRead: Long = 0
        var lastReported: Long = 0

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesJustRead = super.read(sink, byteCount)

            // End of stream (-1) adds nothing to the total.
            bytesRead += if (bytesJustRead == -1L) 0 else bytesJustRead

            // Posts only when the count has changed, so the final -1 read posts nothing.
            if (listener != null && lastReported != bytesRead) {
                lastReported = bytesRead
                val progressSource = this
                // The posted task reads bytesRead when it runs, so it may report a later count
                // than this read produced.
                mainHandler.post { notifyProgressTo(this@ProgressResponseBody, progressSource) }
            }
            return bytesJustRead
        }
    }

    private fun notifyProgressTo(body: ProgressResponseBody, progressSource: ProgressSource) {
        body.listener?.onProgress(url, progressSource.bytesRead, contentLength())
    }

    interface ProgressListener {
        fun onProgress(url: String, bytesRead: Long, totalBytes: Long)
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

}
