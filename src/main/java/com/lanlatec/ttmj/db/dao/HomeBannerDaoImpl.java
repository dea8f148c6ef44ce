/*
 * Writes and reads HomeBannerModel rows through a Room database. insertAll writes a whole list in
 * one transaction, deleteAll runs a shared statement that takes no parameters, getAll reads
 * synchronously, and observeAll returns LiveData backed by the invalidation tracker. Writes bind
 * fields in the order dbId, imgUrl, title, jumpProtocolType, jumpProtocolUrl, and both read paths
 * rebuild models with constructor arguments in that same order. getAll acquires and releases its
 * pooled query within one call, whereas observeAll keeps its query alive for as long as the
 * LiveData callable exists.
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

import com.lanlatec.ttmj.db.model.HomeBannerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class HomeBannerDaoImpl implements HomeBannerDao {
    /**
     * Database supplying the transactions and the query pool used by every method here.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once; each insertAll call reuses this statement for every banner in the list.
     */
    private final EntityInsertionAdapter<HomeBannerModel> __insertionAdapterOfHomeBannerModel;

    /**
     * Shared statement with no bound parameters; each deleteAll acquires it and must release it so
     * the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public HomeBannerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHomeBannerModel = new EntityInsertionAdapter<HomeBannerModel>(__db) {
            @Override
            public String createQuery() {
                return com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HomeBannerModel value) {
                // Positions 1 to 5 must match the placeholder order of the query from createQuery.
                // dbId and jumpProtocolType are always bound, and the three string fields fall
                // back to bindNull, so a null title or URL is stored as SQL NULL.
                stmt.bindLong(1, value.getDbId());
                if (value.getImgUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImgUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                // jumpProtocolType is an int widened to long for bindLong; both read paths bring
                // it back with getInt.
                stmt.bindLong(4, value.getJumpProtocolType());
                if (value.getJumpProtocolUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getJumpProtocolUrl());
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
                final String _query = com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<HomeBannerModel> banners) {
        // Room rejects this blocking write inside a suspending transaction before the transaction
        // is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The list overload executes the insert once per element inside this single
            // transaction. An exception on any banner rolls back the ones already written by this
            // call, and an empty list commits without writing anything.
            __insertionAdapterOfHomeBannerModel.insert(banners);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Nothing is bound after acquire because this statement takes no arguments.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows is ignored, so deleting when nothing matches is not
            // treated as an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction and inside the finally, so the shared statement is
            // returned even if execution throws.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    /**
     * Blocking read that returns a fresh list each call. Unlike observeAll, it does not follow
     * later changes.
     */
    @Override
    public List<HomeBannerModel> getAll() {
        com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        final String _sql = com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        // An argument count of 0 means the query has no placeholders, so nothing is bound before
        // it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Passing false for maybeCopy keeps the cursor as returned rather than copying it, and
        // null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws if the result lacks that column, so the query must return all
            // five names read here.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfJumpProtocolType = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfJumpProtocolUrl = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
            // Presized to the row count; no rows gives an empty list rather than null.
            final List<HomeBannerModel> _result = new ArrayList<HomeBannerModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final HomeBannerModel _item;
                final int _tmpDbId;
                _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                final String _tmpImgUrl;
                // String columns are tested with isNull first, so SQL NULL becomes a null field
                // instead of going through getString.
                if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                    _tmpImgUrl = null;
                } else {
                    _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpJumpProtocolType;
                // Read without a null check, unlike the string columns.
                _tmpJumpProtocolType = _cursor.getInt(_cursorIndexOfJumpProtocolType);
                final String _tmpJumpProtocolUrl;
                if (_cursor.isNull(_cursorIndexOfJumpProtocolUrl)) {
                    _tmpJumpProtocolUrl = null;
                } else {
                    _tmpJumpProtocolUrl = _cursor.getString(_cursorIndexOfJumpProtocolUrl);
                }
                // The constructor takes dbId, imgUrl, title, jumpProtocolType, jumpProtocolUrl,
                // matching the positions bound on insert.
                _item = new HomeBannerModel(_tmpDbId,_tmpImgUrl,_tmpTitle,_tmpJumpProtocolType,_tmpJumpProtocolUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the pooled query are both released here because nothing uses them
            // after this call returns, unlike in observeAll.
            _statement.release();
        }
    }

    /**
     * The returned LiveData runs the query only when call() is invoked on a refresh. Each emission
     * is a new list built from the current rows.
     */
    @Override
    public LiveData<List<HomeBannerModel>> observeAll() {
        com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        final String _sql = com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{});
        // Acquired once here and reused by every run of call() below, so it is not released in
        // this method.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<List<HomeBannerModel>>() {
            @Override
            public List<HomeBannerModel> call() throws Exception {
                // Each refresh opens a new cursor on the shared query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfJumpProtocolType = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    final int _cursorIndexOfJumpProtocolUrl = CursorUtil.getColumnIndexOrThrow(_cursor, com.lanlatec.ttmj.StringDecoder.a(new byte[]{}, new byte[]{}));
                    // Presized to the row count; an empty result is emitted as an empty list.
                    final List<HomeBannerModel> _result = new ArrayList<HomeBannerModel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final HomeBannerModel _item;
                        final int _tmpDbId;
                        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                        final String _tmpImgUrl;
                        // The same isNull checks as getAll keep SQL NULL strings null in the
                        // emitted models.
                        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                            _tmpImgUrl = null;
                        } else {
                            _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpJumpProtocolType;
                        _tmpJumpProtocolType = _cursor.getInt(_cursorIndexOfJumpProtocolType);
                        final String _tmpJumpProtocolUrl;
                        if (_cursor.isNull(_cursorIndexOfJumpProtocolUrl)) {
                            _tmpJumpProtocolUrl = null;
                        } else {
                            _tmpJumpProtocolUrl = _cursor.getString(_cursorIndexOfJumpProtocolUrl);
                        }
                        // The argument order matches getAll, so both read paths build identical
                        // models from the same row.
                        _item = new HomeBannerModel(_tmpDbId,_tmpImgUrl,_tmpTitle,_tmpJumpProtocolType,_tmpJumpProtocolUrl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the query stays alive for the next refresh.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back only when this callable is garbage collected.
                // Releasing it earlier would break later runs of call().
                _statement.release();
            }
        });
    }

    /**
     * Reports that no type converters are needed, since every column is an int or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
