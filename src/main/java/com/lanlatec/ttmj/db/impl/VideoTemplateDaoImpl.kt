/*
 * Keeps video templates in an in-memory list and publishes that same list through live data after
 * a bulk insert and on each observe.
 */
package com.lanlatec.ttmj.db.impl

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.db.dao.VideoTemplateDao
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

class VideoTemplateDaoImpl : VideoTemplateDao {

    private val templateLiveData =
        UnPeekLiveData.Builder<List<VideoTemplateModel>>().setAllowNullValue(true).create()

    private val templates = ArrayList<VideoTemplateModel>()

    override fun insertAll(list: List<VideoTemplateModel>) {
        templates.addAll(list)
        templateLiveData.postValue(templates)
    }

    /**
     * Removes every template matching both listType and tagId in two passes: matches are marked
     * with listType -1, then the list is walked from the end so removeAt never shifts indices
     * still to be checked. A template already holding -1 is removed as well.
     */
    override fun updateStatus(listType: Int, tagId: Int) {
        templates.forEach {
            if (it.listType == listType && it.tagId == tagId) {
                it.listType = -1
            }
        }
        for (index in templates.lastIndex downTo 0) {
            if (templates[index].listType == -1) templates.removeAt(index)
        }
    }

    override fun observeAll(): LiveData<List<VideoTemplateModel>> {
        templateLiveData.postValue(templates)
        return templateLiveData
    }

    override fun insert(model: VideoTemplateModel) {
        templates.add(model)
    }

}
