/*
 * One page of coin records: the items, their count and a flag for whether more pages follow.
 */
package com.lanlatec.ttmj.network.entity

class CoinSendEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * 是否还有下一页
         */
        var isHasNextPage: Boolean? = null

        var itemCount = 0

        /**
         * Nullable, so a missing list differs from an empty one.
         */
        var itemList: List<ItemList>? = null

        class ItemList {
            var displayCreateTime = ""

            var displayOrderAmount = ""

            var displayTitle = ""

            var id = 0

            /**
             * A String here, unlike the Int coinNum in LoginEntity.
             */
            var coinNum = ""

        }
    }
}
