/*
 * Login response with a session token, a user record holding coins, VIP state, phone and channel
 * data, and a hasChanged flag. Per its comment, a true flag means the phone changed and the user
 * must log in again, not that the data is normal.
 */
package com.lanlatec.ttmj.network.entity

class LoginEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * true-手机号改变，重新登录 false-未改变，正常数据
         */
        var hasChanged: Boolean = false

        var user: User? = null

        /**
         * Empty when not sent; nothing here checks it.
         */
        var token = ""

        class User {
            /**
             * 当前剩余金币数
             */
            var coinNum: Int = 0

            /**
             * 用户ID
             */
            var id: Int = 0

            var isVip:Boolean = false

            /**
             * Stays 0 when not sent, and nothing here ties it to isVip.
             */
            var vipDeadline:Int = 0
            /**
             * 上次开通过的VIP类型
             */
            var lastVipType = 0

            /**
             * 是否可购买金币，0-不可购买 1-可购买
             */
            var userCanBuyCoin: Int = 0

            /**
             * 登录手机号
             */
            var phone: String = ""

            var uuid = ""

            var channel = ""

            var adChannel = ""
        }
    }
}
