/*
 * Inserts and deletes config_model rows; delete matches rows by the dbId primary key.
 */
package com.lanlatec.report.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import com.lanlatec.report.db.model.ConfigModel

@Dao
interface ConfigDao {

    @Insert
    fun insert(configModel: ConfigModel)

    @Delete
    fun delete(configModel: ConfigModel)
}
