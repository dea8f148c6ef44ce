/*
 * Contract to store video templates singly or in bulk, set a status by id, and observe them all.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.db.model.VideoTemplateModel

interface VideoTemplateDao {

    fun insertAll(models: List<VideoTemplateModel>)

    fun insert(model: VideoTemplateModel)

    fun updateStatus(id: Int, status: Int)

    fun observeAll(): LiveData<List<VideoTemplateModel>>

}
