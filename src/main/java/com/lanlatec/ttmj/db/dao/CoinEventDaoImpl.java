/*
 * Stores and looks up coin event records, each a uuid string plus three long values (start time,
 * duration, close time), through a Room database. insert binds a model's fields into the insertion
 * adapter's statement inside a transaction. findByUuid binds the uuid into a pooled query, maps
 * the first returned row into a new model, and returns null when no row matches. Both methods call
 * assertNotSuspendingTransaction before touching the database. The SQL text and column names are
 * produced by StringDecoder each time they are needed.
 */
package com.lanlatec.ttmj.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.db.model.CoinEventModel;

import java.util.Collections;
import java.util.List;

public final class CoinEventDaoImpl implements CoinEventDao {
    /**
     * The database shared by every method here for transactions, statements and queries.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for every insert; Room compiles the statement from
     * createQuery and rebinds it for each entity.
     */
    private final EntityInsertionAdapter<CoinEventModel> __insertionAdapterOfCoinEventModel;

    public CoinEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCoinEventModel = new EntityInsertionAdapter<CoinEventModel>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, new byte[]{});
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CoinEventModel value) {
                // A null uuid is bound with bindNull because bindString does not accept null.
                // Indices 1 to 4 must follow the placeholder order in the insert statement.
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }
                stmt.bindLong(2, value.getEventStartTime());
                stmt.bindLong(3, value.getEventDuration());
                stmt.bindLong(4, value.getEventCloseTime());
            }
        };
    }

    /**
     * No type converters are needed because every bound field is a String or a long.
     */
    @SuppressWarnings("unchecked")
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final CoinEventModel dbBean) {
        this.__db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCoinEventModel.insert(dbBean);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public CoinEventModel findByUuid(String uuid) {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Takes a query from Room's pool sized for one argument; it must go back through release
        // in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        this.__db.assertNotSuspendingTransaction();
        // Passing false and null means the cursor is not copied and the query has no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Each lookup throws if the result set lacks that column, so a schema mismatch fails
            // here, not with a wrong value.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfEventStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfEventDuration = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
            final int _cursorIndexOfEventCloseTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
            final CoinEventModel _result;
            // Only the first row is read; any further rows with the same uuid are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpEventStartTime;
                _tmpEventStartTime = _cursor.getLong(_cursorIndexOfEventStartTime);
                final long _tmpEventDuration;
                _tmpEventDuration = _cursor.getLong(_cursorIndexOfEventDuration);
                final long _tmpEventCloseTime;
                _tmpEventCloseTime = _cursor.getLong(_cursorIndexOfEventCloseTime);
                _result = new CoinEventModel(_tmpUuid,_tmpEventStartTime,_tmpEventDuration,_tmpEventCloseTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled query is
            // returned on every path.
            _cursor.close();
            _statement.release();
        }
    }
}
