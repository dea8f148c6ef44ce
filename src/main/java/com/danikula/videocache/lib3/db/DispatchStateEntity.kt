/*
 * Room row for VideoDispatchState, pairing each id with an integer state code from the companion
 * constants and an error log text.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "VideoDispatchState")
data class DispatchStateEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "dispatch_state")
    val state: Int,
    @ColumnInfo(name = "error_log")
    val errorLog: String
) {
    /**
     * These are the values stored in dispatch_state; the column is a plain Int, so nothing stops
     * other numbers being saved.
     */
    companion object {
        @Deprecated("will delete ")
        const val STATE_UNKNOWN = 0
        const val STATE_OK = 2 //success
        const val STATE_USE_SOURCE_URL = 3
        const val STATE_REDISPATCH_USE_SOURCE_URL = 4
        const val STATE_NO_NETWORK = 5
        const val STATE_NO_PREFIX = 6
        const val STATE_URL_PREFIX_INDEX_ERROR = 7 //url prefix index
        const val STATE_NO_BACK_URL_INDEX_ERROR = 8
    }


}
