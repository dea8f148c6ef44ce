/*
 * Wraps one mutable integer code and declares three consecutive code constants starting at 100000,
 * plus a message built by StringDecoder.
 */
package com.lanlatec.ttmj.livedata

import com.lanlatec.ttmj.StringDecoder

data class ErrorCode(
    var code: Int,
) {
    companion object {
        const val CODE_FIRST = 100000
        const val CODE_SECOND = 100001
        const val CODE_THIRD = 100002

        @JvmField
        val DEFAULT_MESSAGE = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun toString(): String {
        // The output ends with a literal closing parenthesis after the code.
        return "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$code)"
    }
}
