/*
 * Mutable video template record built from an upload response list item. Factory.create copies
 * each field of the item one-to-one and returns null when given null, so callers mapping a list
 * must handle null results.
 */
package com.lanlatec.ttmj.db.model

import com.lanlatec.ttmj.network.entity.UploadVideoTemplateEntity

data class VideoTemplate(
    var id: Int,
    var videoUrl: String,
    var firstFrameUrl: String,
    var status: Int,
    var createTime: Int,
    var updateTime: Int
) {
    companion object Factory {
        fun create(item: UploadVideoTemplateEntity.Data.ItemList?): VideoTemplate? {
            return if (item == null) {
                null
            } else VideoTemplate(
                item.id,
                item.videoUrl,
                item.firstFrameUrl,
                item.status,
                item.createTime,
                item.updateTime
            )
        }
    }
}
