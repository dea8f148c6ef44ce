/*
 * Stores and reads FaceModel rows through a Room database. The constructor builds an insertion
 * adapter, a deletion adapter and a shared update statement, all tied to one RoomDatabase, and
 * each write method runs its adapter or statement inside its own transaction. Writes bind fields
 * in the order dbId, uuid, operationTime, uploadUrl, md5, and the read path passes values to the
 * FaceModel constructor in that same order. observeByUuid returns LiveData that re-runs its query
 * on each refresh, so its query object is kept until the callable is finalized instead of being
 * released after one read.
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

import com.lanlatec.ttmj.db.model.FaceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class FaceDaoImpl implements FaceDao {
    /**
     * Database that owns every adapter and statement below and supplies the transactions each
     * write opens.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once and reused for every insert call; binds all five FaceModel fields.
     */
    private final EntityInsertionAdapter<FaceModel> __insertionAdapterOfFaceModel;

    /**
     * Only dbId is bound into this statement, so two models with the same dbId target the same
     * rows whatever their other fields hold.
     */
    private final EntityDeletionOrUpdateAdapter<FaceModel> __deletionAdapterOfFaceModel;

    /**
     * A single compiled statement shared across calls; every acquire must be matched by a release
     * so a later call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateOperationTime;

    public FaceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFaceModel = new EntityInsertionAdapter<FaceModel>(__db) {
            @Override
            public String createQuery() {
                return com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FaceModel value) {
                // Positions 1 to 5 must match the placeholder order of the query from createQuery.
                // The primitives dbId and operationTime are always bound, and each string field
                // goes through bindNull when null, so it is stored as SQL NULL rather than passed
                // to bindString.
                stmt.bindLong(1, value.getDbId());
                if (value.getUuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUuid());
                }
                stmt.bindLong(3, value.getOperationTime());
                if (value.getUploadUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUploadUrl());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMd5());
                }
            }
        };
        this.__deletionAdapterOfFaceModel = new EntityDeletionOrUpdateAdapter<FaceModel>(__db) {
            @Override
            public String createQuery() {
                return com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FaceModel value) {
                stmt.bindLong(1, value.getDbId());
            }
        };
        this.__preparedStmtOfUpdateOperationTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
                final String _query = com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
                return _query;
            }
        };
    }

    @Override
    public void insert(final FaceModel faceModel) {
        // Room rejects this blocking call inside a suspending transaction before any work starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFaceModel.insert(faceModel);
            // If the insert throws, this line is skipped and endTransaction in the finally rolls
            // the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final FaceModel faceModel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the dbId and executes the delete; the affected-row count it returns is
            // not used.
            __deletionAdapterOfFaceModel.handle(faceModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Binds operationTime to placeholder 1 and uploadUrl to placeholder 2, then executes the
     * shared statement in a transaction; a null uploadUrl is bound as SQL NULL.
     */
    @Override
    public void updateOperationTime(final String uploadUrl, final long operationTime) {
        __db.assertNotSuspendingTransaction();
        // The statement is taken before the transaction and handed back in the finally only after
        // endTransaction, so it is returned even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOperationTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, operationTime);
        _argIndex = 2;
        if (uploadUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uploadUrl);
        }
        __db.beginTransaction();
        try {
            // The returned row count is discarded, so zero matching rows is not reported as an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateOperationTime.release(_stmt);
        }
    }

    /**
     * The query runs only when the LiveData calls call(), and it runs again on each refresh; every
     * run binds the same uuid captured here.
     */
    @Override
    public LiveData<List<FaceModel>> observeByUuid(final String uuid) {
        com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        final String _sql = com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        // Takes a pooled query object sized for one argument. It is not released in this method,
        // because every later run of call() reuses it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<List<FaceModel>>() {
            @Override
            public List<FaceModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // getColumnIndexOrThrow throws if the result lacks a named column, so the
                    // query must return all five columns.
                    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfOperationTime = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    // Presized to the row count; a query with no rows yields an empty list, not
                    // null.
                    final List<FaceModel> _result = new ArrayList<FaceModel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final FaceModel _item;
                        final int _tmpDbId;
                        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                        final String _tmpUuid;
                        // Nullable string columns are checked with isNull so SQL NULL stays null
                        // in the model; dbId and operationTime are read directly.
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        final long _tmpOperationTime;
                        _tmpOperationTime = _cursor.getLong(_cursorIndexOfOperationTime);
                        final String _tmpUploadUrl;
                        if (_cursor.isNull(_cursorIndexOfUploadUrl)) {
                            _tmpUploadUrl = null;
                        } else {
                            _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
                        }
                        final String _tmpMd5;
                        if (_cursor.isNull(_cursorIndexOfMd5)) {
                            _tmpMd5 = null;
                        } else {
                            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        }
                        // The argument order dbId, uuid, operationTime, uploadUrl, md5 mirrors the
                        // bind order used by the insertion adapter.
                        _item = new FaceModel(_tmpDbId,_tmpUuid,_tmpOperationTime,_tmpUploadUrl,_tmpMd5);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Each run closes its own cursor but keeps _statement for the next refresh.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is returned only when the callable is garbage collected.
                // Releasing it after the first run would leave later refreshes using a query
                // object already given back to the pool.
                _statement.release();
            }
        });
    }

    /**
     * Reports that no type converters are required, since every column maps to an int, long or
     * String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
