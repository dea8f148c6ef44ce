/*
 * Room entity for one face_model row, also Parcelable; uuid and operationTime default to
 * UserDataManager.userId and System.currentTimeMillis() at construction.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.livedata.UserDataManager
import kotlinx.android.parcel.Parcelize

/**
 * The md5 column has an empty-string default in the table schema, but Kotlin callers must still
 * pass md5.
 */
@Entity(tableName = "face_model")
@Parcelize
data class FaceModel(@PrimaryKey(autoGenerate = true) var dbId: Int = 0,
                     var uuid: String = UserDataManager.userId,
                     var operationTime: Long = System.currentTimeMillis(),
                     var uploadUrl: String,
                     @ColumnInfo(defaultValue = "")
                     var md5: String) : Parcelable {
}
