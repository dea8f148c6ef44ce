/*
 * Base SQLiteOpenHelper for a single table described by a SqlTable that the subclass supplies;
 * subclasses also provide row mapping and upgrade handling. Every data method is synchronized on
 * the helper and goes through that table object.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqliteTableHelper<T> extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 3;
    private SqlTable table;

    /**
     * The table is assigned before the database is first opened, so an onUpgrade triggered by that
     * open can already call recreateTable. createTableSpec runs before subclass fields are
     * initialised. The create SQL runs on every construction, so it has to succeed when the table
     * already exists.
     */
    public SqliteTableHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        table = createTableSpec();
        getWritableDatabase().execSQL(table.createTableSql());
    }

    protected abstract SqlTable createTableSpec();

    protected abstract T readRow(Cursor cursor);

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created in the constructor.
    }

    @Override
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected synchronized void clearTable() {
        table.clear(getWritableDatabase());
    }

    /**
     * Returns the first matching row mapped by readRow, or null when nothing matches or the query
     * throws; the cursor is closed in every case.
     */
    protected synchronized T queryFirst(String whereClause, String whereArgs) {
        Cursor cursor = null;
        try {
            cursor = table.query(getWritableDatabase(), whereClause, whereArgs);
            return (cursor != null && cursor.moveToFirst()) ? readRow(cursor) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected synchronized void insertRow(ContentValues values) {
        table.insert(getWritableDatabase(), values);
    }

    /**
     * Drops and recreates the table in one transaction. On SQLException the transaction is never
     * marked successful, so endTransaction rolls it back.
     */
    protected synchronized void recreateTable(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            table.dropTable(db);
            db.execSQL(table.createTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException ew) {
            ew.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks for a matching row first and updates only if one exists; false means nothing was
     * written.
     */
    protected synchronized boolean updateIfExists(String whereClause, String whereArgs,
                                                  ContentValues values) {
        boolean hasValue = queryFirst(whereClause, whereArgs) != null;
        if (hasValue) {
            table.update(getReadableDatabase(), whereClause, whereArgs, values);
            return true;
        }
        return false;
    }

    protected synchronized void deleteRow(String whereClause, String whereArgs) {
        table.deleteWhere(getWritableDatabase(), whereClause, whereArgs);
    }
}
