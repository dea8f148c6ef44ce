/*
 * Room access to the home_banner_model table as a whole: rows are replaced in bulk, cleared, and
 * read either once or as LiveData.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.HomeBannerModel

@Dao
interface HomeBannerDao {

    @Query("SELECT * FROM home_banner_model")
    fun observeAll(): LiveData<List<HomeBannerModel>>

    /**
     * Rows whose key already exists are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<HomeBannerModel>)

    @Query("DELETE FROM home_banner_model")
    fun deleteAll()

    @Query("SELECT * FROM home_banner_model")
    fun getAll(): List<HomeBannerModel>
}
