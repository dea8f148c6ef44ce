/*
 * Stores lists of video file descriptions in a FileBean table of the chaos.db database, grouped
 * under a source string. saveBeans turns each bean into a row tagged with the source and inserts
 * it. getBeansBySource queries by that column, and the base helper's readRow hook decodes the
 * cursor through readBeans. deleteBySource and clear remove rows. UrlBeanDao passes the same
 * database name for its own table.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.renvozo.openad.ads.reward.module.videocache.library.extend.SqlTable
import com.renvozo.openad.ads.reward.module.videocache.library.extend.SqliteTableHelper
import com.renvozo.openad.common.util.LogUtils

class FileBeanDao(context: Context) : SqliteTableHelper<Array<FileBean>>(context, "chaos.db") {
    companion object {
        private const val ID_COLUMN = "id"
        private const val SOURCE_COLUMN = "source"
        private const val FILENAME_COLUMN = "filename"
        private const val CODEC_COLUMN = "codec"
        private const val RESOLUTION_COLUMN = "resolution"
        private const val BITRATE_COLUMN = "bitrate"
    }

    /**
     * The source column is added here because the bean does not carry it, and later lookups group
     * rows by it; id is not set here.
     */
    private fun toContentValues(bean: FileBean, source: String) = ContentValues().apply {
        put(SOURCE_COLUMN, source)
        put(FILENAME_COLUMN, bean.filename)
        put(CODEC_COLUMN, bean.codec)
        put(RESOLUTION_COLUMN, bean.resolution)
        put(BITRATE_COLUMN, bean.bitrate)
    }

    override fun readRow(cursor: Cursor): Array<FileBean>? = cursor.readBeans()

    override fun createTableSpec(): SqlTable = SqlTable()
            .setTableName("FileBean")
            .addColumn(ID_COLUMN, SqlTable.ColumnType.INTEGER, true, false)
            .addColumn(SOURCE_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(FILENAME_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(CODEC_COLUMN, SqlTable.ColumnType.TEXT, false, false)
            .addColumn(RESOLUTION_COLUMN, SqlTable.ColumnType.INTEGER, false, false)
            .addColumn(BITRATE_COLUMN, SqlTable.ColumnType.INTEGER, false, false)
            .buildColumns()

    /**
     * Null or empty input writes nothing; otherwise there is one insert per element, all under the
     * same source, so three beans give three rows.
     */
    fun saveBeans(source: String, video: Array<FileBean>?) {
        if (video != null && video.isNotEmpty()) {
            for (i in video.indices) {
                insertRow(toContentValues(video[i], source))
            }
        }
    }

    fun getBeansBySource(source: String): Array<FileBean>? = queryFirst(SOURCE_COLUMN, source)

    // 删除数据
    fun deleteBySource(source: String) {
        deleteRow(SOURCE_COLUMN, source)
    }

    /**
     * Reads from the current position with a do-while, so the cursor must already sit on the first
     * row. An empty cursor returns null, and three rows give an array of three beans in cursor
     * order. The id and source columns are not read back.
     */
    protected fun Cursor.readBeans(): Array<FileBean>? {
        val count = count
        return if (count <= 0) null else {
            val beans = ArrayList<FileBean>()
            do {
                val filename = getString(getColumnIndexOrThrow(FILENAME_COLUMN))
                val codec = getString(getColumnIndexOrThrow(CODEC_COLUMN))
                val resolution = getInt(getColumnIndexOrThrow(RESOLUTION_COLUMN))
                val bitrate = getInt(getColumnIndexOrThrow(BITRATE_COLUMN))

                val bean = FileBean(filename = filename, codec = codec, resolution = resolution, bitrate = bitrate)
                beans.add(bean)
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
