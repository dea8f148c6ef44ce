package com.danikula.videocache.lib3.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The video cache's database (file "Lib3DB", schema version 4; DatabaseHelper holds the
 * migrations from 1).
 */
@Database(
        entities = [VideoInfoEntity::class, DispatchResultEntity::class, DispatchStateEntity::class,
            UrlDownloadEntity::class, DispatchResultRawEntity::class],
        version = 4,
        exportSchema = false
)
abstract class VideoCache3DB : RoomDatabase() {

    abstract val dispatchDao: DispatchDao

    abstract val videoBaseInfoDao: VideoBaseInfoDao

    abstract val urlDownloadDao: UrlDownloadDao
}
