package com.lanlatec.ttmj.livedata

/**
 * Wraps one private string, exposed only through getValue.
 */
data class ValueHolder(private val value: String) {
    fun getValue() = value
}
