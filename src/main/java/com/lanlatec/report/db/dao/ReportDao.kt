/*
 * Inserts, deletes and reads report_model rows; delete matches each given model by dbId.
 */
package com.lanlatec.report.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lanlatec.report.db.model.ReportModel

@Dao
interface ReportDao {

    @Insert
    fun insert(reportModel: ReportModel)

    @Delete
    fun delete(vararg reportModels: ReportModel)

    /**
     * There is no ORDER BY, so which rows come back under a small limit is up to SQLite.
     */
    @Query("SELECT * FROM report_model LIMIT :limit")
    fun getReportModelList(limit: Int = Int.MAX_VALUE): List<ReportModel>
}
