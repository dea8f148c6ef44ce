/*
 * Room access to face_model rows, which are inserted, deleted, stamped with an operation time by
 * uploadUrl, and observed per user.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.livedata.UserDataManager

@Dao
interface FaceDao {

    @Insert
    fun insert(model: FaceModel)

    @Delete
    fun delete(model: FaceModel)

    /**
     * Stamping with the default current time in milliseconds moves the row to the top of
     * observeByUuid's descending order.
     */
    @Query("UPDATE face_model SET operationTime = :operationTime WHERE uploadUrl = :uploadUrl")
    fun updateOperationTime(
        uploadUrl: String,
        operationTime: Long = System.currentTimeMillis()
    )

    /**
     * Rows with an empty uuid are returned for every user, alongside that user's own rows.
     */
    @Query("SELECT * FROM face_model WHERE uuid = :uuid or uuid = '' ORDER BY operationTime DESC ")
    fun observeByUuid(uuid: String = UserDataManager.userId): LiveData<List<FaceModel>>
}
