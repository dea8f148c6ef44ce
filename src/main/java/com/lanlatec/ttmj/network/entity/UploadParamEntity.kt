/*
 * Holds upload parameters under a nullable data field, extending BaseEntity; every Data string
 * starts empty rather than null.
 */
package com.lanlatec.ttmj.network.entity

class UploadParamEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var xxa: String = ""
        var xxs: String = ""
        var xxk: String = ""
        var bucket: String = ""
        var endpoint: String = ""
        var handle_endpoint: String = ""
        var xxst: String = ""
        var filename: String = ""
        var section: String = ""
    }
}
