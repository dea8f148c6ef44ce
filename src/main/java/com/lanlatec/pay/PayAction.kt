/*
 * Gives payment flows one entry point, start(), that begins a payment.
 */
package com.lanlatec.pay

/**
 * 支付操作类
 */
interface PayAction {
    fun start()
}
