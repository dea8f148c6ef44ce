/*
 * Room access to member_template_model as a cached list: rows are bulk inserted with replacement,
 * read once or observed, and cleared.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.MemberTemplateModel

@Dao
interface MemberTemplateDao {
    @Query("SELECT * FROM member_template_model")
    fun observeAll(): LiveData<List<MemberTemplateModel>>


    @Query("SELECT * FROM member_template_model")
    fun getAllTemplates(): List<MemberTemplateModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<MemberTemplateModel>)

    /**
     * This removes every row, so calling it before insertAll also drops rows that are absent from
     * the new list.
     */
    @Query("DELETE FROM member_template_model")
    fun deleteAll()
}
