/*
 * Response holding a coin activity's settings. data may be null, numbers default to 0 and strings
 * to empty.
 */
package com.lanlatec.ttmj.network.entity

class CoinActivityConfigEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var coinActivityCountdown:Long = 0

        var coinActivityIconImg = ""

        var coinActivityImg = ""

        var coinActivityJumpUrl = ""

        var coinActivitySwitch:Int = 0

        var goodsId = 0
    }
}
