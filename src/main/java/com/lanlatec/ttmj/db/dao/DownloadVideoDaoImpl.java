/*
 * Persists download records, each holding a db id, work id, url, path, md5, progress, status and
 * type, through a Room database. Inserts and deletes go through entity adapters. Two updates,
 * keyed by url and type, use shared prepared statements that each call acquires and then releases
 * in a finally block. observeByUrlAndType returns a LiveData whose value comes from re-running one
 * bound query and mapping its first row. Each write runs in its own transaction, which rolls back
 * if the statement throws.
 */
package com.lanlatec.ttmj.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.db.model.DownloadVideoModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadVideoDaoImpl implements DownloadVideoDao {
    private final RoomDatabase __db;

    /**
     * Binds all eight model fields into the insert statement built from createQuery.
     */
    private final EntityInsertionAdapter<DownloadVideoModel> __insertionAdapterOfDownloadVideoModel;

    /**
     * Delete matches rows by dbId alone; the other fields of the model passed in do not affect
     * which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadVideoModel> __deletionAdapterOfDownloadVideoModel;

    /**
     * A SharedSQLiteStatement reuses one compiled statement across calls, so every acquire must be
     * paired with a release or later calls compile a fresh one each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByType;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProgressAndStatusByType;

    public DownloadVideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadVideoModel = new EntityInsertionAdapter<DownloadVideoModel>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadVideoModel value) {
                // The int ids are bound with bindLong. Positions 1 to 8 must match the placeholder
                // order of the insert statement.
                stmt.bindLong(1, value.getDbId());
                stmt.bindLong(2, value.getWorkId());
                // Nullable strings go through bindNull, since bindString does not accept null.
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPath());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMd5());
                }
                // Progress, status and type are plain ints, so they never need a null check.
                stmt.bindLong(6, value.getProgress());
                stmt.bindLong(7, value.getStatus());
                stmt.bindLong(8, value.getType());
            }
        };
        this.__deletionAdapterOfDownloadVideoModel = new EntityDeletionOrUpdateAdapter<DownloadVideoModel>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadVideoModel value) {
                // Only the dbId is bound, so the delete statement has exactly one placeholder.
                stmt.bindLong(1, value.getDbId());
            }
        };
        this.__preparedStmtOfUpdateStatusByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                StringDecoder.decode(new byte[]{}, new byte[]{});
                final String _query = StringDecoder.decode(new byte[]{}, new byte[]{});
                return _query;
            }
        };
        this.__preparedStmtOfUpdateProgressAndStatusByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                StringDecoder.decode(new byte[]{}, new byte[]{});
                final String _query = StringDecoder.decode(new byte[]{}, new byte[]{});
                return _query;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final DownloadVideoModel dbBean) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDownloadVideoModel.insert(dbBean);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(final DownloadVideoModel dbBean) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows deleted, and that count is dropped here, so
            // deleting a model with no stored row does not raise an error.
            this.__deletionAdapterOfDownloadVideoModel.handle(dbBean);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateStatusByType(int newStatus, String url, int type) {
        this.__db.assertNotSuspendingTransaction();
        // Gets the shared compiled statement, or a new one if another caller is still holding it.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateStatusByType.acquire();
        int _argIndex = 1;
        // Binding order is newStatus, url, type, matching the placeholders of the status update.
        _stmt.bindLong(_argIndex, newStatus);
        _argIndex = 2;
        if (url == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, url);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, type);
        this.__db.beginTransaction();
        try {
            // The affected row count is ignored, so a url and type pair that matches nothing
            // leaves the table unchanged without any signal.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release comes after endTransaction in the same finally block, so the statement goes
            // back to the share even when the update throws.
            this.__preparedStmtOfUpdateStatusByType.release(_stmt);
        }
    }

    @Override
    public void updateProgressAndStatusByType(int newProgress, String url, int type, int newStatus) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateProgressAndStatusByType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newProgress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, newStatus);
        _argIndex = 3;
        if (url == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, url);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, type);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateProgressAndStatusByType.release(_stmt);
        }
    }

    @Override
    public LiveData<DownloadVideoModel> observeByUrlAndType(String url, int type) {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Takes a pooled query sized for two arguments. It is not released here, because the
        // LiveData re-runs the same bound query each time it computes a value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        // The false argument marks the query as not needing a transaction; Room runs the callable
        // off the main thread to produce each value.
        return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<DownloadVideoModel>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public DownloadVideoModel call() throws Exception {
                // A fresh cursor is opened on every run of the callable, reusing the same bound
                // query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    final DownloadVideoModel _result;
                    // Only the first matching row is mapped; when none match, the LiveData emits
                    // null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpDbId;
                        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                        final int _tmpWorkId;
                        _tmpWorkId = _cursor.getInt(_cursorIndexOfWorkId);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }
                        final String _tmpPath;
                        if (_cursor.isNull(_cursorIndexOfPath)) {
                            _tmpPath = null;
                        } else {
                            _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        }
                        final String _tmpMd5;
                        if (_cursor.isNull(_cursorIndexOfMd5)) {
                            _tmpMd5 = null;
                        } else {
                            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        }
                        final int _tmpProgress;
                        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        // Constructor argument order must match the model's constructor, the same
                        // field order the insertion adapter binds.
                        _result = new DownloadVideoModel(_tmpDbId,_tmpWorkId,_tmpUrl,_tmpPath,_tmpMd5,_tmpProgress,_tmpStatus,_tmpType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closes this run's cursor but keeps the query, which the next run still
                    // needs.
                    _cursor.close();
                }
            }
        });
    }
}
