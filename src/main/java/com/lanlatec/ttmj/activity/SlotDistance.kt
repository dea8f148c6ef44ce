/*
 * Holds a list position and its distance from the list's midpoint, as compared when the dial
 * snaps. toString joins both numbers between decoded text pieces and a closing parenthesis.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.StringDecoder

/**
 * 滑动位置
 */
data class SlotDistance constructor(val position: Int, val distance: Int) {
    fun getDistanceValue(): Int = this.distance

    fun getPositionIndex(): Int = this.position

    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + this.getPositionIndex() + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + this.getDistanceValue() + ")"
    }
}
