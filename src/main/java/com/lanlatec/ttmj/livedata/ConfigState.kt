/*
 * Holds a mutable configuration record of type, page size, text and offset, together with integer
 * state constants and a text built by StringDecoder. The page size defaults to STATE_ONE, and the
 * state constants run from -1 through 4.
 */
package com.lanlatec.ttmj.livedata

import com.lanlatec.ttmj.StringDecoder

data class ConfigState(var type: Int = 0, var pageSize: Int = STATE_ONE, var text: String = "", var offset: Int = 0) {
    companion object {
        const val STATE_NONE = -1
        const val STATE_ONE = 1
        const val STATE_TWO = 2
        const val STATE_THREE = 3
        const val STATE_FOUR = 4

        @JvmField
        val DEFAULT_TEXT = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun toString(): String {
        // Decoded fragments are interleaved with type, pageSize and text, so offset never appears
        // in this output.
        return "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$type${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$pageSize${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$text${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
    }
}
