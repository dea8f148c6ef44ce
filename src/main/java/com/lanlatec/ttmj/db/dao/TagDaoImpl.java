/*
 * Stores and loads TagModel rows through a Room database. insertAll writes a list through the
 * insertion adapter inside one transaction, and deleteAll runs the shared delete statement inside
 * its own transaction. observeAll returns LiveData whose Callable maps query rows into TagModel
 * objects, and getAll does the same mapping once and returns the list directly. SQL text and
 * column names come from StringDecoder.decode where they are used. The adapter and delete
 * statement are built in the constructor and shared by all later calls on this instance.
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
import com.lanlatec.ttmj.db.model.TagModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TagDaoImpl implements TagDao {
  private final RoomDatabase database;

  /**
   * Holds the compiled insert SQL and turns each TagModel into bound parameters; insertAll is its
   * only user here.
   */
  private final EntityInsertionAdapter<TagModel> insertionAdapter;

  /**
   * Reusable compiled delete; deleteAll must release what it acquires so later calls can take the
   * statement again.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public TagDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<TagModel>(__db) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TagModel value) {
        // Parameters are bound in the order dbId, id, name, type at positions 1 to 4, which must
        // match the column order of the insert SQL's placeholders.
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getId());
        // bindString rejects null, so a missing name is written as SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getType());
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
   * The list is empty because the columns hold only ints and a String, so no conversion step is
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<TagModel> list) {
    // Blocking call; it throws if run inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so a failing row leaves none of the list written, and
    // an empty list commits nothing.
    database.beginTransaction();
    try {
      insertionAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<TagModel>> observeAll() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    // No bind arguments are needed; the statement outlives single queries because the LiveData may
    // re-run call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{},false,new Callable<List<TagModel>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<TagModel> call() throws Exception {
        // Opens a new uncopied cursor each time call runs, with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are resolved by name each run; a missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          // Capacity equals the row count; zero rows give an empty list rather than null.
          final List<TagModel> _result = new ArrayList<TagModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TagModel _item;
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            // A NULL name column becomes a null name, matching how the insert writes a null name.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item = new TagModel(_tmpDbId,_tmpId,_tmpName,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping fails, but the statement is kept for later
          // runs.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, so no other caller shares the
    // statement mid-delete.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // The returned count of deleted rows is discarded; a failure skips setTransactionSuccessful
      // and rolls the delete back.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<TagModel> getAll() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked before the cursor opens; it prevents this blocking read inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      // Sized from the cursor's row count, so an empty result is an empty list.
      final List<TagModel> _result = new ArrayList<TagModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TagModel _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new TagModel(_tmpDbId,_tmpId,_tmpName,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // A one-shot read, so the statement goes back to the pool here instead of waiting for
      // garbage collection as in observeAll.
      _statement.release();
    }
  }
}
