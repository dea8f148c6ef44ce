/*
 * Wraps one order record in two nullable layers, data and memberOrder, so both must be checked
 * before reading the amount or status.
 */
package com.lanlatec.ttmj.network.entity

class OrderGetEntity : BaseEntity() {

    var data: Data? = null

    class Data {

        var memberOrder: MemberOrder? = null

        class MemberOrder {
            var amount: Int = 0
            var id: Int = 0
            var payStatus: Int = 0
            var payType: Int = 0
            var serialNo: String = ""
            var uid: Int = 0
        }
    }
}
