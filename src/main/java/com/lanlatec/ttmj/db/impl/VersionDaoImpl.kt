/*
 * Holds the latest VersionModel only in memory: saveVersion posts it to a nullable live stream,
 * nothing is persisted, and observers see no value until a save.
 */
package com.lanlatec.ttmj.db.impl

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.db.dao.VersionDao
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

class VersionDaoImpl : VersionDao {

    private val versionLiveData = UnPeekLiveData.Builder<VersionModel>().setAllowNullValue(true).create()

    override fun observeVersion(): LiveData<VersionModel?> = versionLiveData

    override fun saveVersion(model: VersionModel) {
        versionLiveData.postValue(model)
    }

}
