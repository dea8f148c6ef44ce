/*
 * Returns the current process name when it contains a decoded marker substring, and a decoded
 * fixed name otherwise.
 */
package com.lanlatec.app.util

import com.blankj.utilcode.util.ProcessUtils
import com.lanlatec.ttmj.StringDecoder

object ProcessNameProvider {
    fun get(): String {
        val processName = ProcessUtils.getCurrentProcessName()
        if (processName.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            return processName
        }
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
