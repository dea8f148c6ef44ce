/*
 * Keeps one shared Room database for the video cache and wraps each read and write in a lock held
 * on one private object. Callers pass a Context and a file name or entity; each method builds the
 * database on first use, runs DAO calls and returns plain values or entities. Video info rows are
 * also kept in a small in-memory LRU cache, which every write, delete, clear and close updates or
 * evicts so that reads do not return stale rows. Schema upgrades from version 1 to 4 run as
 * chained migrations when the database is built.
 */
package com.danikula.videocache.lib3.db

import android.content.Context
import androidx.collection.LruCache
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.renvozo.chaos.utils.LogUtils2

object DatabaseHelper {

    /**
     * Null until getDatabase builds it and again after closeDatabase, so the next call reopens the
     * file.
     */
    private var database: VideoCache3DB? = null
    /**
     * Guards the database field, the entity cache and the DAO call sequences; JVM monitors are
     * reentrant, so locked methods may call other locked methods.
     */
    private val lock = Any()
    /**
     * Holds up to 20 video info entities keyed by id, the same key that getVideoInfo and
     * deleteVideoBaseInfo use as file name.
     */
    private val entityCache = LruCache<String, VideoInfoEntity>(20)

    /**
     * Inline, so a return inside the body leaves the calling method, and the lambda's last value
     * becomes that method's result.
     */
    @JvmStatic
    private inline fun <T> runSynchronized(body: () -> T): T {
        return synchronized(lock, body)
    }

    /**
     * Columns added as NOT NULL carry a default because SQLite cannot add such a column to a table
     * with existing rows without one.
     */
    private class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE video_base_info ADD COLUMN `header_url` text")
            database.execSQL("ALTER TABLE dispatch_result ADD COLUMN `dispatch_from` INTEGER not null default 0 ")
        }
    }


    /**
     * Adds the error log column, filled with an empty string on old rows, and creates the raw
     * dispatch table if it is not there yet.
     */
    private class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE VideoDispatchState ADD COLUMN `error_log` text not null default ''")
            database.execSQL("CREATE TABLE IF NOT EXISTS raw_dispatch_result(`id` text not null primary key,`bean_json` text)")
        }

    }

    /**
     * Old rows get 0 in the new flag column.
     */
    private class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE video_base_info ADD COLUMN `dispatch_url_exists_before` INTEGER not null default 0")
        }

    }

    /** Returns the open database, building it on first use. */
    @JvmStatic
    private fun getDatabase(context: Context): VideoCache3DB {
        var instance = database
        if (instance != null) {
            return instance
        }

        // The application context keeps the database from holding an Activity; main-thread queries
        // are allowed, the three migrations let Room step a version 1 file up to 4, and
        // multi-instance invalidation tells other instances that open the same file about changes.
        instance = Room.databaseBuilder(
            context.applicationContext,
            VideoCache3DB::class.java,
            "Lib3DB"
        )
            .allowMainThreadQueries()
            .addMigrations(Migration1To2(), Migration2To3(), Migration3To4())
            .enableMultiInstanceInvalidation()
            .build()

        // Stored so that later calls reuse this instance.
        database = instance
        return instance
    }

    @Deprecated(
        "Use clear() instead.",
        replaceWith = ReplaceWith(
            "clear(context)",
            "com.danikula.videocache.lib3.db.VideoCacheDBHelper.clear"
        )
    )
    @JvmStatic
    fun clear2(context: Context) {
        clearAllData(context)
    }

    @JvmStatic
    fun closeDatabase() {
        runSynchronized {
            database?.close()
            database = null
            // Cached entities came from the closed instance, so they are dropped along with it.
            entityCache.evictAll()
            LogUtils2.debug("---- Close DB ----")
        }
    }

    @JvmStatic
    fun clearAllData(context: Context) {
        runSynchronized {
            LogUtils2.info("clear all db start")
            // Empties the dispatch results, states and raw data, then video info and download URL
            // rows, all while holding the lock.
            val dispatchDao = getDatabase(context).dispatchDao
            dispatchDao.deleteDispatchResults()
            dispatchDao.deleteDispatchStates()
            dispatchDao.deleteRawDispatchData()
            getDatabase(context).videoBaseInfoDao.deleteAll()
            getDatabase(context).urlDownloadDao.deleteAll()
            // Without this, getVideoInfo would keep returning rows that were just deleted.
            entityCache.evictAll()
            LogUtils2.info("clear all db success")
        }
    }

    @JvmStatic
    fun appendErrorLog(context: Context, fileName: String?, errorLog: String) {
        runSynchronized {
            // New text is joined to the stored log with ";", so "a" then "b" gives "a;b"; with no
            // prior log the result is ";b".
            val oldLog = getErrorLog(context, fileName) ?: ""
            fileName?.let {
                getDatabase(context).dispatchDao.updateDispatchLog(it, "$oldLog;$errorLog")
            }
        }
    }

    @JvmStatic
    fun getErrorLog(context: Context, fileName: String?): String? =
        runSynchronized {
            fileName?.let {
                getDatabase(context).dispatchDao.getDispatchState(it)?.errorLog
            }
        }

    @JvmStatic
    fun saveVideoInfo(context: Context, videoInfo: VideoInfoEntity) {
        runSynchronized {
            try {
                // Dropped first, so if the database work below throws, no stale entry remains in
                // the cache.
                entityCache.remove(videoInfo.id)
                val oldInfo = getDatabase(context).videoBaseInfoDao.getOne(videoInfo.id)
                // An existing row is updated field by field, so any stored columns not copied here
                // keep their values.
                if (oldInfo != null) {
                    oldInfo.length = videoInfo.length
                    oldInfo.mime = videoInfo.mime
                    oldInfo.url = videoInfo.url
                    oldInfo.sourceUrl = videoInfo.sourceUrl
                    // A null header URL is stored as an empty string.
                    oldInfo.headerUrl = videoInfo.headerUrl ?: ""
                    getDatabase(context).videoBaseInfoDao.update(oldInfo)
                } else {
                    getDatabase(context).videoBaseInfoDao.insert(videoInfo)
                }
                // Caches the merged row when one existed, otherwise the entity just inserted.
                entityCache.put(videoInfo.id, oldInfo ?: videoInfo)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun saveDispatchResult2(context: Context, dispatchResultEntity: DispatchResultEntity) {
        runSynchronized {
            try {
                // Delete then insert replaces any row with the same id.
                getDatabase(context).dispatchDao.deleteDispatchResult(dispatchResultEntity.id)
                getDatabase(context).dispatchDao.saveDispatchResult(dispatchResultEntity)
            } catch (ex: Throwable) {
            }
        }
    }

    @JvmStatic
    fun saveDispatchRawResult2(
        context: Context, dispatchResultRawEntity: DispatchResultRawEntity
    ) {
        runSynchronized {
            try {
                getDatabase(context).dispatchDao.deleteDispatchRawResult(dispatchResultRawEntity.id)
                getDatabase(context).dispatchDao.saveDispatchRawResult(dispatchResultRawEntity)
            } catch (ex: Throwable) {
            }
        }
    }

    @JvmStatic
    fun saveDispatchState2(
        context: Context,
        fileName: String?,
        state: Int,
        errorLog: String?
    ) {
        // A null file name writes nothing.
        fileName?.let {
            runSynchronized {
                // For an existing row a null errorLog keeps the stored log and a non-null one
                // replaces it; a new row gets an empty log when errorLog is null.
                if (getDatabase(context).dispatchDao.countDispatchState(it) > 0) {
                    if (errorLog == null) {
                        getDatabase(context).dispatchDao.updateDispatchState(it, state)
                    } else {
                        getDatabase(context).dispatchDao.updateDispatchState(it, state, errorLog)
                    }
                } else {
                    getDatabase(context).dispatchDao.saveDispatchState(
                        DispatchStateEntity(
                            it,
                            state,
                            errorLog ?: ""
                        )
                    )
                }
            }
        }

    }

    @JvmStatic
    fun getDispatchState2(context: Context, fileName: String?): Int = runSynchronized {
        // Returns 0 when the file name is null or no state row exists.
        var anInt = 0
        fileName?.let {
            anInt = getDatabase(context).dispatchDao.getDispatchState(it)?.state ?: 0
        }
        anInt
    }

    @JvmStatic
    fun hasDispatchResult(context: Context, fileName: String?): Boolean {
        var exist = false
        fileName?.let {
            runSynchronized {
                // True only when at least one result row matches the file name.
                val anInt = getDatabase(context).dispatchDao.countDispatchResult(it)
                exist = anInt > 0
            }
        }
        return exist
    }

    @JvmStatic
    fun getDispatchResult2(context: Context, fileName: String?): DispatchResultEntity? {
        fileName?.let {
            return runSynchronized { getDatabase(context).dispatchDao.getDispatchResult(it) }
        }
        return null
    }

    @JvmStatic
    fun getDispatchRawResult2(context: Context, fileName: String?): DispatchResultRawEntity? {
        fileName?.let {
            return runSynchronized { getDatabase(context).dispatchDao.getDispatchRawResult(it) }
        }
        return null
    }

    @JvmStatic
    fun getVideoInfo(context: Context, fileName: String?): VideoInfoEntity? {
        fileName?.let {
            return runSynchronized {
                // The cache is checked first; a database miss is not cached, so each later lookup
                // of an absent key queries again.
                var s = entityCache.get(it)
                if (s == null) {
                    s = getDatabase(context).videoBaseInfoDao.getOne(it)
                    if (s != null) {
                        entityCache.put(it, s)
                    }
                }
                s
            }
        }
        return null
    }


    @JvmStatic
    fun getUrlDownload2(context: Context, fileName: String?): String? {
        fileName?.let {
            // Null file name returns null without touching the database.
            return runSynchronized { getDatabase(context).urlDownloadDao.getUrlDownload(it) }
        }
        return null
    }

    @JvmStatic
    fun setLastDownloadUrl(context: Context, urlDownloadEntity: UrlDownloadEntity) {
        runSynchronized {
            try {
                val urlDownloadDao = getDatabase(context).urlDownloadDao
                // Removing the old row first leaves a single download URL row for this id.
                urlDownloadDao.delete(urlDownloadEntity.id)
                urlDownloadDao.addUrlDownloadInfo(urlDownloadEntity)
                LogUtils2.debug("setLastDownloadUrl $urlDownloadEntity")
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtils2.error("setLastDownloadUrl fail." + e.message)
            }
        }
    }

    @JvmStatic
    fun deleteVideoBaseInfo(context: Context, fileName: String?) {
        fileName?.let {
            runSynchronized {
                // The cache entry goes first so that a later read cannot bring back the row being
                // deleted.
                entityCache.remove(it)
                getDatabase(context).videoBaseInfoDao.deleteOne(it)
                LogUtils2.debug("VideoBaseInfo delete with key:$it")
            }
        }
    }

    @JvmStatic
    fun deleteDispatchResult2(context: Context, fileName: String?) {
        LogUtils2.info("deleteDispatchResult -> $fileName ")
        fileName?.let {
            runSynchronized {
                getDatabase(context).dispatchDao.deleteDispatchResult(it)
            }
        }
    }

    @JvmStatic
    fun deleteAllWithFileName(context: Context, fileName: String?) {
        // Removes video info with its cache entry, then the dispatch result, then the download URL
        // row; each step takes the lock on its own.
        deleteVideoBaseInfo(context, fileName)
        deleteDispatchResult2(context, fileName)
        fileName?.let {
            // Same lock that runSynchronized uses.
            synchronized(lock) {
                getDatabase(context).urlDownloadDao.delete(it)
            }
        }
        LogUtils2.debug("deleteAllWithFileName $fileName")
    }

}
