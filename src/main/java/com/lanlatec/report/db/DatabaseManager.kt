/*
 * Keeps one Room database for the whole process and hands out its DAOs. Callers reach it through
 * getInstance, which returns the same object on every call.
 */
package com.lanlatec.report.db

import androidx.room.Room
import com.blankj.utilcode.util.Utils
import com.lanlatec.report.db.dao.ConfigDao
import com.lanlatec.report.db.dao.ReportDao

class DatabaseManager private constructor() {

    /**
     * The database is built on the application context from Utils.getApp(), so it is not tied to
     * any single screen.
     */
    private val database = Room.databaseBuilder(Utils.getApp(), AppDatabase::class.java, DATABASE_NAME).build()

    val reportDao: ReportDao get() = database.getReportDao()

    fun getConfigDao(): ConfigDao = database.getConfigDao()

    /**
     * The JVM initialises this holder on first access, so the manager is created lazily and
     * thread-safely without locks.
     */
    private object SingletonHolder {
        private val instance = DatabaseManager()
        fun getInstance() = instance
    }

    companion object {

        private const val DATABASE_NAME = "lanlatec_report"

        @JvmStatic
        fun getInstance() = SingletonHolder.getInstance()
    }
}
