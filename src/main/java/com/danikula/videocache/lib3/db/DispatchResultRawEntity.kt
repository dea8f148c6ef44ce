/*
 * Room row for raw_dispatch_result, one nullable JSON text per id, read and written by the
 * raw-result queries in DispatchDao.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "raw_dispatch_result")
data class DispatchResultRawEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "bean_json")
    var json: String?
) {
    override fun toString(): String {
        return "id:${id},bean_json:${json}"
    }
}
