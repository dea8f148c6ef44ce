/*
 * Room access to pay_config_model as a whole table, bulk written with replacement, cleared, and
 * read once or as LiveData.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.PayConfigModel

@Dao
interface PayConfigDao {
    /**
     * The LiveData emits the full list again whenever Room sees the table change.
     */
    @Query("SELECT * FROM pay_config_model")
    fun observeAll(): LiveData<List<PayConfigModel>>


    @Query("SELECT * FROM pay_config_model")
    fun getAllConfigs(): List<PayConfigModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<PayConfigModel>)

    @Query("DELETE FROM pay_config_model")
    fun deleteAll()
}
