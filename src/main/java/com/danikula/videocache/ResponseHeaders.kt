/*
 * Assembles the header block of an HTTP response as one string: the status line, a fixed
 * byte-range advertisement, then optional header lines appended verbatim.
 */
package com.danikula.videocache

abstract class ResponseHeaders private constructor() {
    companion object {
        fun buildResponseHeaders(partial: kotlin.String, contentLength: kotlin.String, range: kotlin.String, mime: kotlin.String): kotlin.String {
            //1 響應狀態
            val field1 = StringBuilder(32)
            field1.append(partial).append("\n")
            //2 響應頭
            field1.append("Accept-Ranges: bytes").append("\n")
            field1.append(if (contentLength.isNullOrEmpty()) "" else (contentLength + "\n"))
            field1.append(if (range.isNullOrEmpty()) "" else (range + "\n"))
            // The headers end with a blank line: an empty mime still emits the terminating
            // newline, so the block is always closed.
            field1.append(if (mime.isNullOrEmpty()) "\n" else (mime + "\n\n"))
            return field1.toString()
        }
    }
}
