/*
 * Holds a nullable list of selectable options, each with a name, an integer type and a default
 * flag.
 */
package com.lanlatec.ttmj.network.entity

class PayConfigEntity : BaseEntity() {

    var data: Data? = null

    class Data {
        var payTypeList: MutableList<PayTypeList>? = null

        class PayTypeList {

            var isDefault: Boolean = false
            var name: String = ""
            var type: Int = 0
        }
    }
}
