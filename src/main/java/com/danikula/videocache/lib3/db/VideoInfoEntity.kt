/*
 * Room row for video_base_info, keyed by id, recording a video's content length, MIME type, source
 * URL and URL.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "video_base_info")
data class VideoInfoEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "content_length")
    var length: Int,
    @ColumnInfo(name = "mime")
    var mime: String?,
    @ColumnInfo(name = "source_url")
    var sourceUrl: String,
    @ColumnInfo(name = "url")
    var url: String
) {
    /**
     * These two body properties are stored as columns but ignored by equals, hashCode, copy and
     * toString; dispatchUrlExistsBefore is an Int defaulting to 0.
     */
    @ColumnInfo(name = "header_url")
    var headerUrl: String? = null
    @ColumnInfo(name = "dispatch_url_exists_before")
    var dispatchUrlExistsBefore: Int = 0

    override fun toString(): String {
        return "source:$sourceUrl,id:$id,content-length:$length,mime:$mime,url:$url"
    }

}
