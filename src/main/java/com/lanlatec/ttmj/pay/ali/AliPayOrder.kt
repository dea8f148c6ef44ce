/*
 * Wraps the order string that AliPayHelper passes to PayTask.payV2, with a factory that builds it
 * from a purchase response entity.
 */
package com.lanlatec.ttmj.pay.ali

import com.lanlatec.ttmj.network.entity.OrderBuyEntity

/**
 * 支付宝支付订单
 */
data class AliPayOrder(
        /**
         * 支付信息
         */
        var payInfo: String = ""
) {

    companion object {
        fun fromOrderEntity(entity: OrderBuyEntity?): AliPayOrder? {
            // Returns null when either the entity or its data is null; otherwise alipayContent
            // becomes payInfo.
            return entity?.data?.run {
                    AliPayOrder(alipayContent)
            }
        }
    }
}
