/*
 * Room data-access interface over three dispatch tables keyed by a string id: VideoDispatchState
 * holds a state code and error log, dispatch_result holds JSON text with network type and source
 * codes, and raw_dispatch_result holds only JSON text. Callers insert a row once, then change it
 * through the update queries or remove it by id or wholesale.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Keep
@Dao
interface DispatchDao {
    @Insert
    fun saveDispatchState(state: DispatchStateEntity)

    @Insert
    fun saveDispatchResult(result: DispatchResultEntity)

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from dispatch_result where id=:id limit 0,1")
    fun getDispatchResult(id: String): DispatchResultEntity?

    @Query("delete from dispatch_result where id=:id")
    fun deleteDispatchResult(id: String)

    @Query("delete from dispatch_result ")
    fun deleteDispatchResults()

    @Query("delete from VideoDispatchState where id=:id")
    fun deleteDispatchState(id: String)

    @Query("delete from VideoDispatchState")
    fun deleteDispatchStates()

    @Query("select * from VideoDispatchState  where id=:id limit 0,1")
    fun getDispatchState(id: String): DispatchStateEntity?

    @Query("update VideoDispatchState set dispatch_state=:state where id=:id")
    fun updateDispatchState(id: String, state: Int)

    /**
     * Update queries on an absent id change no rows and raise no error.
     */
    @Query("update VideoDispatchState set error_log =:error  where id=:id")
    fun updateDispatchLog(id: String, error: String)

    @Query("update VideoDispatchState set dispatch_state=:state,error_log =:error where id=:id")
    fun updateDispatchState(id: String, state: Int, error: String)

    @Query("update dispatch_result set bean_json=:value where id=:id")
    fun updateDispatchResult(id: String, value: String)

    /**
     * Since id is the primary key, the count is only 0 or 1.
     */
    @Query("select count(*) as cc from dispatch_result where id=:id")
    fun countDispatchResult(id: String): Int

    @Query("select count(*) as cc from VideoDispatchState where id=:id")
    fun countDispatchState(id: String): Int


    @Query("select * from raw_dispatch_result where id=:id limit 0,1")
    fun getDispatchRawResult(id: String): DispatchResultRawEntity?


    @Query("delete from raw_dispatch_result where id=:id")
    fun deleteDispatchRawResult(id: String)

    @Query("delete from raw_dispatch_result")
    fun deleteRawDispatchData()

    @Insert
    fun saveDispatchRawResult(rawResult: DispatchResultRawEntity)


}
