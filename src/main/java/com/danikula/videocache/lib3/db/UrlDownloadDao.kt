/*
 * Room access to url_download_info, mapping a file name (the row id) to a URL.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Keep
@Dao
interface UrlDownloadDao {
    /**
     * Yields just the url column, or null if the file name has no row.
     */
    @Query("select url from url_download_info where id=:fileName limit 0,1")
     fun getUrlDownload(fileName: String):String?
    @Insert
    fun addUrlDownloadInfo(entity:UrlDownloadEntity);
    @Query("delete from url_download_info where id=:fileName")
    fun delete(fileName:String)
    @Query("delete from url_download_info")
    fun deleteAll();
}
