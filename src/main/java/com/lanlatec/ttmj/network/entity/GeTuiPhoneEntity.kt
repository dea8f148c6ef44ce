/*
 * Response carrying one phone number in data.pn, empty when not sent.
 */
package com.lanlatec.ttmj.network.entity

class GeTuiPhoneEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * 手机号
         */
        var pn = ""
    }
}
