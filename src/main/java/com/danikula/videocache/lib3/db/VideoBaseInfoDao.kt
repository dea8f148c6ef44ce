/*
 * Room access to video_base_info rows: insert, update, read or delete by id, or clear all.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Keep
@Dao
interface VideoBaseInfoDao {
    @Insert
    fun insert(video: VideoInfoEntity);

    /**
     * Matches on id; an absent row is left unchanged without error.
     */
    @Update
    fun update(video: VideoInfoEntity)

    @Query("select * from video_base_info where id=:id limit 0,1")
    fun getOne(id: String): VideoInfoEntity?;

    @Query("delete from video_base_info where id=:id")
    fun deleteOne(id: String)

    @Query("delete from video_base_info ")
    fun deleteAll()
}
