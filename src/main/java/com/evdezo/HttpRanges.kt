/*
 * Joins ready-made HTTP response header lines into one header block, with a fixed Accept-Ranges:
 * bytes line after the status line.
 */
package com.evdezo

/**
 * 实现http range协议相关的工具类 将对文件的range请求转化成http协议的报文
 */
abstract class HttpRanges private constructor() {
    companion object Builder {
        /**
         * 构建http的头部响应消息
         * 这个代码用来实现按照这些信息组装成合适的http按位响应头部
         */
        fun buildHeaders(
            partial: String,
            contentLength: String,
            range: String,
            mime: String
        ): String {
            // Empty optional lines are skipped, but the closing blank line is always added; with
            // all three empty the result ends "Accept-Ranges: bytes\n\n".
            return (partial + "\n"
                    + "Accept-Ranges: bytes" + "\n"
                    + (if (contentLength.isEmpty()) "" else contentLength + "\n")
                    + (if (range.isEmpty()) "" else range + "\n")
                    + (if (mime.isEmpty()) "\n" else mime + "\n\n"))
        }
    }
}
