/*
 * Carries one payment outcome as a numeric status code with an optional message; the companion
 * lists the codes that payment helpers such as AliPayHelper post.
 */
package com.lanlatec.pay

/**
 * 支付结果事件
 */
data class PayEvent(
        var type: Int = 0,
        var message: String? = ""
) {

    companion object {
        const val STATUS_SUCCESS: Int = 20
        const val STATUS_PROCESSING: Int = 21
        const val STATUS_FAILED: Int = 22
        const val STATUS_CANCELLED: Int = 24
        const val STATUS_PENDING: Int = 40
        const val STATUS_INVALID: Int = 41
        const val STATUS_NO_ALIPAY: Int = 42
        /**
         * 加载中
         */
        const val STATUS_LOADING: Int = 11
        const val STATUS_ERROR: Int = 10
    }
}
