/*
 * Five-level logging contract, from verbose to error, where each call takes a tag and a message.
 */
package com.lanlatec.report.logger

/**
 * 一个基本的日志记录器接口
 *
 */
interface Logger {

    fun v(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun e(tag: String, msg: String)
}
