/*
 * Declares the Room database that holds the report_model and config_model tables, and exposes one
 * DAO for each table.
 */
package com.lanlatec.report.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.lanlatec.report.db.dao.ConfigDao
import com.lanlatec.report.db.dao.ReportDao
import com.lanlatec.report.db.model.ConfigModel
import com.lanlatec.report.db.model.ReportModel

/**
 * With autoMigrations empty, any change to either entity's columns needs a raised version and a
 * hand-written migration.
 */
@Database(
        entities = [ReportModel::class, ConfigModel::class],
        version = 1,
        autoMigrations = [],
        exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getReportDao(): ReportDao

    abstract fun getConfigDao(): ConfigDao
}
