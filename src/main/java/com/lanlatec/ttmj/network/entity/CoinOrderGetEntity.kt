/*
 * Response wrapping a single coin order two levels deep, so callers must null-check both data and
 * coinOrder before reading the order.
 */
package com.lanlatec.ttmj.network.entity

class CoinOrderGetEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * 金币订单信息
         */
        var coinOrder: CoinOrder? = null

        class CoinOrder {
            /**
             * 支付金额
             */
            var amount = 0

            /**
             * 订单id
             */
            var id = 0

            /**
             * payStatus and payType are raw Ints that default to 0, so an unsent value reads the
             * same as 0.
             */
            var payStatus = 0

            var payType = 0

            var serialNo = ""

            /**
             * 用户ID
             */
            var uid = 0
        }
    }
}
