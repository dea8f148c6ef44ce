/*
 * Holds a login result with an error code, description and timing, plus a nested token whose
 * expiry time may be absent.
 */
package com.lanlatec.ttmj.network.entity

class OneLoginEntity {

    var clienttype: String = ""
    var costTime: Int = 0
    var data: Data? = null
    var errorCode: Int = 0
    var errorDesc: String = ""
    var operatorType: String = ""
    var process_id: String = ""

    class Data {
        var expiredTime: Long? = null
        var token: String = ""
    }
}
