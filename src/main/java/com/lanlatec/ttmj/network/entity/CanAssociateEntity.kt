/*
 * Response saying whether association is allowed, plus a customer service WeChat ID. data is null
 * when absent.
 */
package com.lanlatec.ttmj.network.entity

class CanAssociateEntity : BaseEntity() {
    var data: Data? = null


    class Data {
        /**
         * 是否可以关联 true-可以 false-不可以
         */
        var canAssociate: Boolean = false

        /**
         * 客服微信号
         */
        var customerServiceWeChat = ""
    }
}
