/*
 * Contract to save a version record and to observe it, possibly as null.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.db.model.VersionModel

interface VersionDao {
    fun observeVersion(): LiveData<VersionModel?>

    fun saveVersion(model: VersionModel)

}
