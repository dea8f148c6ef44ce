/*
 * Holds an optional data object with a nullable list of member templates, each with group, default
 * flag, length, prices and three reference strings.
 */
package com.lanlatec.ttmj.network.entity

class MemberTemplateEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var memberTemplateList: List<MemberTemplateList>? = null

        class MemberTemplateList {
            var groupId = 0
            var id = 0
            var isDefault = false
            var memberLength = 0
            /**
             * Each price is kept both as an integer and as a display string, and nothing in this
             * class keeps the two in step.
             */
            var originPrice = 0
            var realPrice = 0
            var groupName: String = ""
            var name: String = ""
            var originPriceDisplay: String = ""
            var realPriceDisplay: String = ""
            var referencePrice1: String = ""
            var referencePrice2: String = ""
            var referencePrice3: String = ""
        }
    }
}
