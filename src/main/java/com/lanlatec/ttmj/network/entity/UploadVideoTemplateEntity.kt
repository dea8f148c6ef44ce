/*
 * Wraps a paged list of uploaded video items in a nullable data field, extending BaseEntity.
 */
package com.lanlatec.ttmj.network.entity

class UploadVideoTemplateEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * This is a nullable Boolean, so a null here stays distinct from false.
         */
        var isHasNextPage: Boolean? = null
        var itemCount = 0
        var itemList: List<ItemList>? = null

        class ItemList {
            var createTime = 0
            var id = 0
            var status = 0
            var updateTime = 0
            var videoUrl: String = ""
            var firstFrameUrl: String = ""
        }
    }
}
