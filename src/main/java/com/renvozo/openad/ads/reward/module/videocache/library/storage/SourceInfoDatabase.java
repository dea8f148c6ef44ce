/*
 * Stores per-source metadata (key, length and MIME type) in the SourceInfo table of
 * AndroidVideoCache.db and looks rows up by the source_url column. After release every public
 * operation returns early, and database errors are caught and logged, so a failure looks like a
 * missing entry or a skipped write. Any version upgrade drops and recreates the table, losing
 * stored rows.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.openad.ads.reward.module.videocache.library.Preconditions2;
import com.renvozo.openad.ads.reward.module.videocache.library.SourceInfo;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.Preconditions;

class SourceInfoDatabase extends SQLiteOpenHelper implements SourceInfoCache {

    private static final String TABLE_NAME = "SourceInfo";
    private static final String ID_COLUMN = "_id";
    private static final String URL_COLUMN = "source_url";
    private static final String MIME_COLUMN = "mime";
    private static final String LENGTH_COLUMN = "length";
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    URL_COLUMN + " TEXT NOT NULL," +
                    MIME_COLUMN + " TEXT," +
                    LENGTH_COLUMN + " INTEGER);";
    private static final int DATABASE_VERSION = 2;
    /**
     * Columns are read by name in toSourceInfo, so their order here does not matter.
     */
    private static final String[] COLUMNS = {ID_COLUMN, URL_COLUMN, LENGTH_COLUMN, MIME_COLUMN};

    /**
     * Volatile so a release on one thread is seen by the others; once set, it is never cleared.
     */
    private volatile boolean released = false;

    SourceInfoDatabase(Context context) {
        super(context, "AndroidVideoCache.db", null, DATABASE_VERSION);
        Preconditions.checkNotNull(context);
    }

    /**
     * The url column receives sourceInfo.cacheKey, not put's url argument, so later lookups must
     * use that key.
     */
    private ContentValues toContentValues(SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put(URL_COLUMN, sourceInfo.cacheKey);
        values.put(LENGTH_COLUMN, sourceInfo.length);
        values.put(MIME_COLUMN, sourceInfo.mime);
        return values;
    }

    private SourceInfo toSourceInfo(Cursor cursor) {
        return new SourceInfo(cursor.getString(cursor.getColumnIndexOrThrow(URL_COLUMN)),
                cursor.getInt(cursor.getColumnIndexOrThrow(LENGTH_COLUMN)),
                cursor.getString(cursor.getColumnIndexOrThrow(MIME_COLUMN)));
    }

    /**
     * Returns the first matching row only, or null after release, on no match or on error; a null
     * url fails the precondition check.
     */
    @Override
    public SourceInfo get(String url) {
        if (released) return null;
        Preconditions.checkNotNull(url);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase()
                    .query(TABLE_NAME, COLUMNS, URL_COLUMN + "=?", new String[]{url}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? toSourceInfo(cursor) : null;
        } catch (Exception e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] get error", e);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void clear() {
        if (released) return;
        try {
            getWritableDatabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] removeAll error", e);
            }
        }
    }

    /**
     * Rejects a null url or info. An existing row is updated and otherwise a new one is inserted;
     * if the lookup itself fails, it counts as absent and an insert is attempted.
     */
    @Override
    public void put(String url, SourceInfo sourceInfo) {
        if (released) return;
        Preconditions2.checkNotNullElements(url, sourceInfo);
        boolean exists = get(url) != null;
        ContentValues values = toContentValues(sourceInfo);
        try {
            if (exists) {
                getWritableDatabase().update(TABLE_NAME, values, URL_COLUMN + "=?", new String[]{url});
            } else {
                getWritableDatabase().insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] put error", e);
            }
        }
    }

    /**
     * Sets the flag before closing so concurrent calls start returning early.
     */
    @Override
    public void release() {
        released = true;
        try {
            close();
        } catch (Exception e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] release error", e);
            }
        }
    }

    /**
     * Deletes every row whose url column equals the argument.
     */
    @Override
    public void remove(String url) {
        if (released) return;
        try {
            getWritableDatabase().delete(TABLE_NAME, URL_COLUMN + "=?", new String[]{url});
        } catch (Exception e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] remove error", e);
            }
        }
    }

    /**
     * Runs on the first open of a new database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Preconditions.checkNotNull(db);
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Any version change drops the table and recreates it empty. If the DROP fails, for example
     * because the table is absent, the transaction rolls back and no table is created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] Source Info onUpgrade " + oldVersion + " " + newVersion);
        }
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE " + TABLE_NAME);
            db.execSQL(CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
