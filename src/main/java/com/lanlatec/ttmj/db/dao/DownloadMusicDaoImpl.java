/*
 * Implements DownloadMusicDao over the download_music_model table. Writes go through one insertion
 * adapter per conflict rule and three reusable update or delete statements, each run in its own
 * transaction. Reads turn cursor rows into DownloadMusicModel through readModel. Lookups by url
 * share the statement builder byUrl, and the two LiveData methods re-run their query whenever the
 * table changes. Every blocking call first checks that it is not inside a suspending transaction.
 */
package com.lanlatec.ttmj.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.ttmj.db.model.DownloadMusicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadMusicDaoImpl implements DownloadMusicDao {
    private final RoomDatabase __db;

    /**
     * Used by insert: with OR ABORT, a row whose dbId already exists fails with a constraint
     * error.
     */
    private final EntityInsertionAdapter<DownloadMusicModel> __insertionAdapterOfDownloadMusicModel;

    /**
     * Used by insertAll: OR REPLACE deletes any row with the same dbId before inserting, so a
     * known dbId overwrites that row.
     */
    private final EntityInsertionAdapter<DownloadMusicModel> __insertionAdapterOfDownloadMusicModel_1;

    /**
     * Each shared statement is compiled once and handed out by acquire; release must follow in
     * finally so the next caller can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProgressAndStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    public DownloadMusicDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadMusicModel = new EntityInsertionAdapter<DownloadMusicModel>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a dbId of 0 into NULL, which lets SQLite assign the next
                // autoincrement id; a model with dbId 7 is written as row 7.
                return "INSERT OR ABORT INTO `download_music_model` (`dbId`,`id`,`name`,`url`,`path`,`progress`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadMusicModel value) {
                bindModel(stmt, value);
            }
        };
        this.__insertionAdapterOfDownloadMusicModel_1 = new EntityInsertionAdapter<DownloadMusicModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `download_music_model` (`dbId`,`id`,`name`,`url`,`path`,`progress`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadMusicModel value) {
                bindModel(stmt, value);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM download_music_model";
            }
        };
        this.__preparedStmtOfUpdateProgressAndStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE download_music_model SET progress = ?, status = ? WHERE url = ?";
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE download_music_model SET status = ? WHERE url = ?";
            }
        };
    }

    private static void bindModel(SupportSQLiteStatement stmt, DownloadMusicModel value) {
        // Positions 1 to 7 follow the column list of both INSERT queries. The table declares name,
        // url and path NOT NULL, so binding NULL for any of them makes the insert throw.
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getId());
        if (value.getName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getName());
        }
        if (value.getUrl() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getUrl());
        }
        if (value.getPath() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getPath());
        }
        stmt.bindLong(6, value.getProgress());
        stmt.bindLong(7, value.getStatus());
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final DownloadMusicModel model) {
        // Room's check that this blocking call is not made inside a suspending transaction block.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A failure throws before setTransactionSuccessful, so endTransaction rolls the insert
            // back.
            __insertionAdapterOfDownloadMusicModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<DownloadMusicModel> models) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction: if any row fails, no row from the list is
            // kept.
            __insertionAdapterOfDownloadMusicModel_1.insert(models);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Deletes every row; the count that executeUpdateDelete returns is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void updateProgressAndStatus(final int progress, final String url, final int status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgressAndStatus.acquire();
        _stmt.bindLong(1, progress);
        _stmt.bindLong(2, status);
        // A null url binds NULL, and url = NULL is never true in SQL, so no row changes.
        if (url == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, url);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateProgressAndStatus.release(_stmt);
        }
    }

    @Override
    public void updateStatus(final int status, final String url) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        _stmt.bindLong(1, status);
        if (url == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, url);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public DownloadMusicModel getByUrl(final String url) {
        // Blocking lookup: returns null when no row has this url; otherwise, because of LIMIT 1,
        // it returns the first row SQLite yields.
        final RoomSQLiteQuery _statement = byUrl(url);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? readModel(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<DownloadMusicModel> observeByUrl(final String url) {
        final RoomSQLiteQuery _statement = byUrl(url);
        // The same bound query runs again on each change to download_music_model while the
        // LiveData is active. It is released only in finalize, since every run needs it.
        return __db.getInvalidationTracker().createLiveData(new String[]{"download_music_model"}, false, new Callable<DownloadMusicModel>() {
            @Override
            public DownloadMusicModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return _cursor.moveToFirst() ? readModel(_cursor) : null;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<DownloadMusicModel> getAll() {
        // Returns an empty list, never null, when the table is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_music_model", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return readList(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<DownloadMusicModel>> observeAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_music_model", 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"download_music_model"}, false, new Callable<List<DownloadMusicModel>>() {
            @Override
            public List<DownloadMusicModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return readList(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    private static RoomSQLiteQuery byUrl(final String url) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_music_model WHERE url = ? LIMIT 1", 1);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        return _statement;
    }

    private static List<DownloadMusicModel> readList(final Cursor _cursor) {
        // The row count sizes the list up front. moveToNext starts from before the first row, so
        // each row is read once.
        final List<DownloadMusicModel> _result = new ArrayList<DownloadMusicModel>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            _result.add(readModel(_cursor));
        }
        return _result;
    }

    private static DownloadMusicModel readModel(final Cursor _cursor) {
        // Indices are looked up by column name for each row, so SELECT * works whatever the column
        // order on disk.
        final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
        final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
        final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        // getInt narrows the INTEGER columns to int, and the text columns map SQL NULL to a null
        // field.
        return new DownloadMusicModel(
                _cursor.getInt(_cursorIndexOfDbId),
                _cursor.getInt(_cursorIndexOfId),
                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl),
                _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath),
                _cursor.getInt(_cursorIndexOfProgress),
                _cursor.getInt(_cursorIndexOfStatus));
    }
}
