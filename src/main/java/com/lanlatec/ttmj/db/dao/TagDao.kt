/*
 * Room access to tag_model rows as one list, read once or observed, bulk inserted and cleared.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.TagModel

@Dao
interface TagDao {

    @Query("SELECT * FROM tag_model")
    fun getAll(): List<TagModel>

    @Query("SELECT * FROM tag_model")
    fun observeAll(): LiveData<List<TagModel>>

    /**
     * Rows that share a primary key with existing ones overwrite them instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<TagModel>)

    @Query("DELETE FROM tag_model")
    fun deleteAll()

}
