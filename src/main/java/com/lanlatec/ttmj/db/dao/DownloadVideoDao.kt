/*
 * Room access to download_video_model rows, where each download is matched by url together with a
 * type that defaults to 0; rows are inserted, observed, updated and deleted.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lanlatec.ttmj.db.model.DownloadVideoModel

@Dao
interface DownloadVideoDao {
    @Insert
    fun insert(model: DownloadVideoModel)

    @Query("SELECT * FROM download_video_model WHERE url = :url and type= :type  LIMIT 1")
    fun observeByUrlAndType(url: String, type: Int = 0): LiveData<DownloadVideoModel?>


    /**
     * The status defaults to 4 as it does for music downloads, and a row changes only when both
     * its url and its type match.
     */
    @Query("UPDATE download_video_model SET progress = :progress, status = :status WHERE url = :url and type= :type ")
    fun updateProgressAndStatusByType(
        progress: Int,
        url: String,
        type: Int = 0,
        status: Int = 4
    )

    @Query("UPDATE download_video_model SET  status = :status WHERE url = :url and type= :type ")
    fun updateStatusByType(
        status: Int,
        url: String,
        type: Int = 0
    )

    @Delete
    fun delete(model: DownloadVideoModel)

}
