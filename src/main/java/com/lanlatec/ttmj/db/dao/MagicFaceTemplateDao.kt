/*
 * Room access to magic_face_template_model rows, read singly by id or listed per user and state
 * with the newest createTime first, and offered in both one-shot and LiveData forms.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.livedata.UserDataManager

@Dao
interface MagicFaceTemplateDao {

    /**
     * The defaults select state 1 for the current user from UserDataManager, and an empty list
     * comes back when nothing matches.
     */
    @Query("SELECT * FROM magic_face_template_model WHERE uuid = :uuid and state = :state ORDER BY createTime DESC ")
    fun getByUuidAndState(
        state: Int = 1,
        uuid: String = UserDataManager.userId
    ): List<MagicFaceTemplateModel>

    /**
     * A row whose key already exists is replaced, so saving an existing template overwrites it
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: MagicFaceTemplateModel)

    @Query("SELECT * FROM magic_face_template_model WHERE id = :id LIMIT 1")
    fun findById(id: Int): MagicFaceTemplateModel?


    @Query("SELECT * FROM magic_face_template_model WHERE id = :id LIMIT 1")
    fun observeById(id: Int): LiveData<MagicFaceTemplateModel?>

    @Query("SELECT * FROM magic_face_template_model WHERE uuid = :uuid and state = :state ORDER BY createTime DESC ")
    fun observeByUuidAndState(
        state: Int = 1,
        uuid: String = UserDataManager.userId
    ): LiveData<List<MagicFaceTemplateModel>>

    @Delete
    fun delete(model: MagicFaceTemplateModel)
}
