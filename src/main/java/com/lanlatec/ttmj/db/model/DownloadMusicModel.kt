package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * 下载音乐表
 */
@Parcelize
@Entity(tableName = "download_music_model")
data class DownloadMusicModel constructor(
    @PrimaryKey(autoGenerate = true) var dbId: Int = 0,
    var id: Int,
    var name: String,
    var url: String,
    var path: String,
    val progress: Int = 0,
    var status: Int//下载状态
) : Parcelable {
    companion object {
        /**
         * Builds a row with dbId 0 so Room assigns the key on insert, and progress 0 and status 1
         * unless given; the constructor itself has no default for status.
         */
        fun create(
            id: Int,
            name: String,
            url: String,
            path: String,
            progress: Int = 0,
            status: Int = 1
        ): DownloadMusicModel {
            return DownloadMusicModel(
                id = id,
                name = name,
                url = url,
                path = path,
                progress = progress,
                status = status
            )
        }
    }
}
