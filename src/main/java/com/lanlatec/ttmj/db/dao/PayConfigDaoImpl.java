/*
 * Reads and writes PayConfigModel rows through a Room database. insertAll sends a whole list
 * through the insertion adapter inside one transaction, and deleteAll runs the shared delete
 * statement inside its own transaction. getAllConfigs maps query rows into a list right away,
 * while observeAll puts the same row mapping inside a Callable that backs LiveData from the
 * invalidation tracker. All SQL text and column names come from StringDecoder.decode at the point
 * of use. The constructor builds the insertion adapter and the delete statement once, and every
 * later call on this instance reuses them.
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

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.db.model.PayConfigModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PayConfigDaoImpl implements PayConfigDao {
  private final RoomDatabase database;

  /**
   * Compiles the insert SQL once and binds one PayConfigModel per row; in the shown code only
   * insertAll uses it.
   */
  private final EntityInsertionAdapter<PayConfigModel> insertionAdapter;

  /**
   * Compiled delete statement reused across deleteAll calls; each acquire must be paired with a
   * release so the statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public PayConfigDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<PayConfigModel>(__db) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PayConfigModel value) {
        // Bind positions start at 1 and follow the order dbId, type, name, isDefault, so the
        // placeholders in the insert SQL must list the columns in this same order.
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getType());
        // A null name is bound as SQL NULL, because SQLite's bindString rejects null with an
        // IllegalArgumentException.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // SQLite has no boolean type, so isDefault is stored as 1 or 0; the read paths turn any
        // nonzero value back into true.
        _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        final String _query = StringDecoder.decode(new byte[]{}, new byte[]{});
        return _query;
      }
    };
  }

  /**
   * No type converters are listed because every column is read back as an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<PayConfigModel> list) {
    // Throws if called inside a suspending transaction, so this blocking write cannot run there.
    database.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if the third of five rows fails, endTransaction runs
    // without setTransactionSuccessful and the first two rows are rolled back too.
    database.beginTransaction();
    try {
      insertionAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<PayConfigModel>> observeAll() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    // The query takes zero bind arguments, and the pooled statement is kept for the life of the
    // LiveData instead of being released after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{},false,new Callable<List<PayConfigModel>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PayConfigModel> call() throws Exception {
        // Each run opens a fresh cursor that is not copied into memory and has no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indices are looked up by name on every run; getColumnIndexOrThrow throws
          // IllegalArgumentException if a name is missing, so a renamed column breaks this
          // mapping.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          // Sized to the row count; a query with no rows gives an empty list, never null.
          final List<PayConfigModel> _result = new ArrayList<PayConfigModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PayConfigModel _item;
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            // Example: a stored 1 gives true, 0 gives false, and any other nonzero value such as 2
            // also gives true.
            _tmpIsDefault = _tmp != 0;
            _item = new PayConfigModel(_tmpDbId,_tmpType,_tmpName,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping throws; the statement stays open
          // for the next run.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<PayConfigModel> getAllConfigs() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read; it fails if called inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final List<PayConfigModel> _result = new ArrayList<PayConfigModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PayConfigModel _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp != 0;
        _item = new PayConfigModel(_tmpDbId,_tmpType,_tmpName,_tmpIsDefault);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike observeAll, this one-shot read returns the statement to the pool as soon as the
      // cursor is closed.
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is held for the whole delete.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // The affected row count returned here is ignored; on failure the transaction is not marked
      // successful and the delete is rolled back.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }
}
