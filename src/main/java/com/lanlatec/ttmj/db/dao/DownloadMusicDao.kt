/*
 * Room access to download_music_model rows addressed by url: rows are inserted one at a time or in
 * bulk, read or observed by url or in full, and have their progress and status columns updated by
 * url.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.DownloadMusicModel

@Dao
interface DownloadMusicDao {
    /**
     * No conflict strategy is set, so Room's default ABORT makes a duplicate key throw instead of
     * replacing the row, unlike insertAll.
     */
    @Insert
    fun insert(model: DownloadMusicModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<DownloadMusicModel>)

    @Query("SELECT * FROM download_music_model WHERE url = :url LIMIT 1")
    fun getByUrl(url: String): DownloadMusicModel?

    @Query("SELECT * FROM download_music_model WHERE url = :url LIMIT 1")
    fun observeByUrl(url: String): LiveData<DownloadMusicModel?>

    @Query("SELECT * FROM download_music_model")
    fun getAll(): List<DownloadMusicModel>

    @Query("DELETE FROM download_music_model")
    fun deleteAll()

    /**
     * The status defaults to 4 when only progress is given, and every row with the given url is
     * changed.
     */
    @Query("UPDATE download_music_model SET progress = :progress, status = :status WHERE url = :url")
    fun updateProgressAndStatus(progress: Int, url: String, status: Int = 4)

    @Query("UPDATE download_music_model SET status = :status WHERE url = :url")
    fun updateStatus(status: Int, url: String)

    @Query("SELECT * FROM download_music_model")
    fun observeAll(): LiveData<List<DownloadMusicModel>>

}
