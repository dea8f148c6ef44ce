/*
 * Stores cached URL entries that carry a time-to-live in a UrlBean table of chaos.db, grouped by a
 * source string. saveUrls writes one row per bean tagged with the source. getUrlsBySource queries
 * by source and decodes the cursor through readUrls, which drops entries whose lifetime has
 * passed. Expired rows stay in the table until deleteBySource or clear removes them.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.renvozo.openad.ads.reward.module.videocache.library.extend.SqlTable
import com.renvozo.openad.ads.reward.module.videocache.library.extend.SqliteTableHelper
import com.renvozo.openad.common.util.LogUtils

class UrlBeanDao(context: Context) : SqliteTableHelper<Array<UrlBean>>(context, "chaos.db") {
    companion object {
        private const val ID_COLUMN = "id"
        private const val SOURCE_COLUMN = "source"
        private const val URL_COLUMN = "url"
        private const val TTL_COLUMN = "ttl"
        private const val UPDATE_TIME_COLUMN = "updateTime"
        private const val URL_PREFIX_COLUMN = "url_prefix"
    }

    /**
     * The source column is added here because the bean does not hold it; updateTime must be
     * numeric text, because isExpired parses it when the row is read.
     */
    private fun toContentValues(bean: UrlBean, source: String) = ContentValues().apply {
        put(SOURCE_COLUMN, source)
        put(URL_COLUMN, bean.url)
        put(TTL_COLUMN, bean.ttl)
        put(UPDATE_TIME_COLUMN, bean.updateTime)
        put(URL_PREFIX_COLUMN, bean.urlPrefix)
    }

    override fun readRow(cursor: Cursor): Array<UrlBean>? = cursor.readUrls()

    override fun createTableSpec(): SqlTable = SqlTable()
            .setTableName("UrlBean")
            .addColumn(ID_COLUMN, SqlTable.ColumnType.INTEGER, true, false)
            .addColumn(SOURCE_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(URL_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(TTL_COLUMN, SqlTable.ColumnType.INTEGER, false, false)
            .addColumn(UPDATE_TIME_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(URL_PREFIX_COLUMN, SqlTable.ColumnType.TEXT, false, true)
            .buildColumns()

    /**
     * Null or empty input writes nothing; each element becomes its own row under the given source.
     */
    fun saveUrls(source: String, urls: Array<UrlBean>?) {
        if (urls != null && urls.isNotEmpty()) {
            for (i in urls.indices) {
                insertRow(toContentValues(urls[i], source))
            }
        }
    }

    fun getUrlsBySource(source: String): Array<UrlBean>? = queryFirst(SOURCE_COLUMN, source)

    // 删除数据
    fun deleteBySource(source: String) {
        deleteRow(SOURCE_COLUMN, source)
    }

    /**
     * Treats updateTime as epoch milliseconds and ttl as seconds: an updateTime of 1000000 with a
     * ttl of 60 expires once the clock passes 1060000. The Long multiply avoids Int overflow for a
     * large ttl, and a non-numeric updateTime makes toLong throw.
     */
    private fun isExpired(updateTimeString: String, ttl: Int): Boolean {
        val updateTime = updateTimeString.toLong()
        return updateTime + ttl * 1000L < System.currentTimeMillis()
    }

    /**
     * Like the file reader, it expects the cursor on the first row. It returns null for an empty
     * cursor and also when every row has expired, so callers cannot tell the two cases apart.
     */
    protected fun Cursor.readUrls(): Array<UrlBean>? {
        val count = count
        return if (count <= 0) null else {
            val beans = ArrayList<UrlBean>()
            do {
                val url = getString(getColumnIndexOrThrow(URL_COLUMN))
                val ttl = getInt(getColumnIndexOrThrow(TTL_COLUMN))
                val updateTime = getString(getColumnIndexOrThrow(UPDATE_TIME_COLUMN))
                val urlPrefix = getString(getColumnIndexOrThrow(URL_PREFIX_COLUMN))
                if (!isExpired(updateTime, ttl)) {
                    //如果过期了过滤掉
                    beans.add(UrlBean(url = url, ttl = ttl, urlPrefix = urlPrefix, updateTime = updateTime))
                }
            } while (moveToNext())
            if (beans.size <= 0) null else beans.toTypedArray()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (LogUtils.isEnabled) {
            LogUtils.d("url bean upgrade $oldVersion $newVersion")
        }
        recreateTable(db)
    }

    fun clear() {
        clearTable()
    }
}
