/*
 * Defines a Room table row that is also Parcelable, pairing a video path and music choice with an
 * upload URL, a state code and a creation time.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.livedata.UserDataManager
import kotlinx.android.parcel.Parcelize

/**
 * The defaults for uuid and createTime are read when each instance is constructed, so they reflect
 * the user id and clock at that moment.
 */
@Entity(tableName = "magic_face_template_model")
@Parcelize
data class MagicFaceTemplateModel(
    @PrimaryKey(autoGenerate = true) var dbId: Int = 0,
    var id: Int,
    var uuid: String = UserDataManager.userId,
    var uploadUrl: String = "",
    var videoPath: String,
    var musicId: Int = 0,
    var musicUrl: String = "",
    var state: Int = STATE_START,
    var createTime: Long = System.currentTimeMillis()
): Parcelable {
    /**
     * These are the values `state` takes, and new rows start at STATE_START.
     */
    companion object {
        const val STATE_START= 0
        const val STATE_SUCCESS= 1
        const val STATE_ERROR= 2
    }
}
