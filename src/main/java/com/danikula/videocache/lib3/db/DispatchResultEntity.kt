/*
 * Room row for dispatch_result: per-id JSON text plus network type and dispatch source codes.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "dispatch_result")
data class DispatchResultEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "bean_json")
    var json: String?,
    @ColumnInfo(name = "network_type")
    val networkType: Int
) {

    companion object {
        const val FROM_PRE_DISPATCH = 0x01 //来源 预分发
        const val FROM_REAL_DISPATCH = 0x02 //来源 真实分发
    }

    /**
     * Body property: stored as a column but ignored by equals, hashCode and copy; starts at 0,
     * matching neither FROM constant.
     */
    @ColumnInfo(name = "dispatch_from")
    var dispatchFrom: Int = 0


    override fun toString(): String {
        return "id:${id},bean_json:${json}"
    }
}
