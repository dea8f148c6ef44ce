/*
 * Room row for url_download_info, keyed by file name with its URL; both columns are non-null, and
 * toString prints both.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "url_download_info")
data class UrlDownloadEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "url")
    val url:String
) {
    override fun toString(): String {
        return  "UrlDownloadEntity=> id:$id , url:$url "
    }

}
