/*
 * Holds the parameters for placing an order inside a nullable data object: a set of signing fields
 * and a separate content string.
 */
package com.lanlatec.ttmj.network.entity

class OrderBuyEntity : BaseEntity() {

    var data: Data? = null

    class Data {

        var alipayContent: String = ""
        var appId: String = ""
        /**
         * Defaults to -1 rather than 0, unlike the ids in the other entities here.
         */
        var id: Int = -1
        var noncestr: String = ""
        var packageValue: String = ""
        var partnerId: String = ""
        var prepayId: String = ""
        var serialNo: String = ""
        var sign: String = ""
        var timestamp: String = ""
    }
}
