/*
 * Pairs an immutable name with an integer code and declares four type constants numbered 0 to 3,
 * plus a default name built by StringDecoder.
 */
package com.lanlatec.ttmj.livedata

import com.lanlatec.ttmj.StringDecoder

/**
 * key 名称 code
 **/
data class NamedCode(val name: String, val code: Int) {
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_SINGLE = 1
        const val TYPE_MULTI = 2
        const val TYPE_OTHER = 3

        @JvmField
        val DEFAULT_NAME = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun toString(): String {
        // Name and code appear in that order between decoded fragments, and a literal closing
        // parenthesis follows the code.
        return "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$name${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$code)"
    }
}
