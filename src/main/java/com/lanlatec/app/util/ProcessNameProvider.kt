package com.lanlatec.app.util

import com.blankj.utilcode.util.m0_2
import com.lanlatec.ttmj.StringDecoder

object ProcessNameProvider {
    fun get(): String {
        val processName = m0_2.j()
        if (processName.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            return processName
        }
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
