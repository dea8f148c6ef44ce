/*
 * Room entity for one download_video_model row, Parcelable so it can travel between Android
 * components; dbId stays 0 until Room generates a key on insert, and type marks a work or template
 * download.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "download_video_model")
@Parcelize
data class DownloadVideoModel(@PrimaryKey(autoGenerate = true) var dbId: Int = 0,
                              val workId: Int,
                              val url: String,
                              val path: String,
                              val md5: String = "",
                              val progress: Int = 0,
                              val status: Int,
                              @ColumnInfo(defaultValue = "0") val type:Int = 0) : Parcelable {
    companion object {
        const val DOWNLOAD_TYPE_WORK = 0//下载的是作品
        const val DOWNLOAD_TYPE_TEMPLATE = 1//下载的是原视频

        /**
         * Builds a row with no linked work: workId is -1, md5 is empty, progress is 0, and status
         * is 1 unless given.
         */
        fun create(url: String, path: String, status: Int = 1, type: Int = DOWNLOAD_TYPE_WORK): DownloadVideoModel {
            return DownloadVideoModel(workId = -1, url = url, path = path, status = status, type = type)
        }
    }
}
