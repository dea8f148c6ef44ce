/*
 * Room access to the coin_event_model table, writing rows and reading back at most one row for a
 * given uuid.
 */
package com.lanlatec.ttmj.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.CoinEventModel
import com.lanlatec.ttmj.livedata.UserDataManager

@Dao
interface CoinEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: CoinEventModel)

    /**
     * The uuid defaults to the current user's id from UserDataManager, and the result is null when
     * no row has that uuid.
     */
    @Query("SELECT * FROM coin_event_model WHERE uuid = :uuid LIMIT 1")
    fun findByUuid(uuid: String = UserDataManager.userId): CoinEventModel?

}
