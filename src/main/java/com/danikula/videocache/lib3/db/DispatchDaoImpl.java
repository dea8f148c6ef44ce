/*
 * Stores dispatch data in three SQLite tables through Room: VideoDispatchState (id,
 * dispatch_state, error_log), dispatch_result (id, bean_json, network_type, dispatch_from) and
 * raw_dispatch_result (id, bean_json). The constructor prepares one insertion adapter per table
 * and one shared statement per update or delete query. Inserts go through the adapters inside a
 * transaction, updates and deletes bind their arguments through execute, lookups return the first
 * row for an id or null, and counts return how many rows match an id. Every call runs
 * synchronously on the caller's thread.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * The Room implementation of {@link DispatchDao} (the build runs no Room annotation processor, so
 * it is written here as Room 2.6 would generate it from the DAO's queries).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchDaoImpl implements DispatchDao {
  // The database that compiles every statement and runs every transaction.
  private final RoomDatabase __db;

  // In each insertion adapter, createQuery lists the columns in the order that bind fills the
  // placeholders.
  private final EntityInsertionAdapter<DispatchStateEntity> __insertionAdapterOfDispatchStateEntity;

  private final EntityInsertionAdapter<DispatchResultEntity> __insertionAdapterOfDispatchResultEntity;

  private final EntityInsertionAdapter<DispatchResultRawEntity> __insertionAdapterOfDispatchResultRawEntity;

  // Each shared statement keeps a compiled statement for reuse and is paired with the SQL given in
  // the constructor.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDispatchResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDispatchResults;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDispatchState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDispatchStates;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDispatchState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDispatchLog;

  // The _1 suffix marks the second updateDispatchState overload, which also writes error_log.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDispatchState_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDispatchResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDispatchRawResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRawDispatchData;

  public DispatchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDispatchStateEntity = new EntityInsertionAdapter<DispatchStateEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: on a constraint conflict the statement fails and throws; the enclosing
        // transaction then ends without being marked successful, so nothing is kept.
        return "INSERT OR ABORT INTO `VideoDispatchState` (`id`,`dispatch_state`,`error_log`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DispatchStateEntity value) {
        // Placeholders 1 to 3 follow the column list (id, dispatch_state, error_log), and the
        // strings may be null.
        bindString(statement, 1, value.getId());
        statement.bindLong(2, value.getState());
        bindString(statement, 3, value.getErrorLog());
      }
    };
    this.__insertionAdapterOfDispatchResultEntity = new EntityInsertionAdapter<DispatchResultEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `dispatch_result` (`id`,`bean_json`,`network_type`,`dispatch_from`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DispatchResultEntity value) {
        bindString(statement, 1, value.getId());
        bindString(statement, 2, value.getJson());
        // network_type and dispatch_from are bound as integers.
        statement.bindLong(3, value.getNetworkType());
        statement.bindLong(4, value.getDispatchFrom());
      }
    };
    this.__insertionAdapterOfDispatchResultRawEntity = new EntityInsertionAdapter<DispatchResultRawEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `raw_dispatch_result` (`id`,`bean_json`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DispatchResultRawEntity value) {
        bindString(statement, 1, value.getId());
        bindString(statement, 2, value.getJson());
      }
    };
    this.__preparedStmtOfDeleteDispatchResult = statement(__db, "delete from dispatch_result where id=?");
    // No where clause, so this empties the table.
    this.__preparedStmtOfDeleteDispatchResults = statement(__db, "delete from dispatch_result ");
    this.__preparedStmtOfDeleteDispatchState = statement(__db, "delete from VideoDispatchState where id=?");
    this.__preparedStmtOfDeleteDispatchStates = statement(__db, "delete from VideoDispatchState");
    // For each of these queries the arguments follow placeholder order, with the new value first
    // and the id last.
    this.__preparedStmtOfUpdateDispatchState = statement(__db, "update VideoDispatchState set dispatch_state=? where id=?");
    this.__preparedStmtOfUpdateDispatchLog = statement(__db, "update VideoDispatchState set error_log =?  where id=?");
    this.__preparedStmtOfUpdateDispatchState_1 = statement(__db, "update VideoDispatchState set dispatch_state=?,error_log =? where id=?");
    this.__preparedStmtOfUpdateDispatchResult = statement(__db, "update dispatch_result set bean_json=? where id=?");
    this.__preparedStmtOfDeleteDispatchRawResult = statement(__db, "delete from raw_dispatch_result where id=?");
    this.__preparedStmtOfDeleteRawDispatchData = statement(__db, "delete from raw_dispatch_result");
  }

  // Room's SharedSQLiteStatement hands out its cached compiled statement when it is free, or a
  // fresh one while it is in use; release gives it back.
  private static SharedSQLiteStatement statement(RoomDatabase db, final String query) {
    return new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return query;
      }
    };
  }

  // A null becomes SQL NULL instead of being passed to bindString.
  private static void bindString(SupportSQLiteProgram statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /** Binds args in order (String, Integer or null) and runs the update or delete in a transaction. */
  private void execute(SharedSQLiteStatement prepared, Object... args) {
    // Example: updateDispatchState("a", 2) passes (2, "a"), which binds 2 with bindLong at index 1
    // and "a" at index 2 of "set dispatch_state=? where id=?". An argument that is neither Integer
    // nor String fails the cast; a null passes it and is bound as NULL.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = prepared.acquire();
    int _argIndex = 1;
    for (Object arg : args) {
      if (arg instanceof Integer) {
        _stmt.bindLong(_argIndex, (Integer) arg);
      } else {
        bindString(_stmt, _argIndex, (String) arg);
      }
      _argIndex++;
    }
    // The write is committed only if executeUpdateDelete returns; if it throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Giving the statement back in finally lets the next call reuse it even after a failure.
      prepared.release(_stmt);
    }
  }

  @Override
  public void saveDispatchState(final DispatchStateEntity state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert fills the adapter's INSERT through its bind and runs it.
      __insertionAdapterOfDispatchStateEntity.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveDispatchResult(final DispatchResultEntity result) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDispatchResultEntity.insert(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveDispatchRawResult(final DispatchResultRawEntity rawResult) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDispatchResultRawEntity.insert(rawResult);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DispatchResultEntity getDispatchResult(final String id) {
    // limit 0,1 returns at most the first matching row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from dispatch_result where id=? limit 0,1", 1);
    bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly, not copied first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the table lacks a column the entity needs.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "bean_json");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDispatchFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_from");
      final DispatchResultEntity _result;
      if (_cursor.moveToFirst()) {
        // Only bean_json is checked for NULL; id is read with getString and network_type with
        // getInt as stored.
        final String _tmpJson = _cursor.isNull(_cursorIndexOfJson) ? null : _cursor.getString(_cursorIndexOfJson);
        _result = new DispatchResultEntity(_cursor.getString(_cursorIndexOfId), _tmpJson,
            _cursor.getInt(_cursorIndexOfNetworkType));
        // dispatch_from is not a constructor argument, so it is set afterwards.
        _result.setDispatchFrom(_cursor.getInt(_cursorIndexOfDispatchFrom));
      } else {
        // No row for the id gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DispatchStateEntity getDispatchState(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from VideoDispatchState  where id=? limit 0,1", 1);
    bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_state");
      final int _cursorIndexOfErrorLog = CursorUtil.getColumnIndexOrThrow(_cursor, "error_log");
      final DispatchStateEntity _result;
      if (_cursor.moveToFirst()) {
        // error_log is read with getString directly, without an explicit null check.
        _result = new DispatchStateEntity(_cursor.getString(_cursorIndexOfId),
            _cursor.getInt(_cursorIndexOfState), _cursor.getString(_cursorIndexOfErrorLog));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DispatchResultRawEntity getDispatchRawResult(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from raw_dispatch_result where id=? limit 0,1", 1);
    bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "bean_json");
      final DispatchResultRawEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpJson = _cursor.isNull(_cursorIndexOfJson) ? null : _cursor.getString(_cursorIndexOfJson);
        _result = new DispatchResultRawEntity(_cursor.getString(_cursorIndexOfId), _tmpJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first column by index, so the cc alias is not used; count(*) yields one row, which
  // holds 0 when no id matches.
  private int count(final String sql, final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countDispatchResult(final String id) {
    return count("select count(*) as cc from dispatch_result where id=?", id);
  }

  @Override
  public int countDispatchState(final String id) {
    return count("select count(*) as cc from VideoDispatchState where id=?", id);
  }

  @Override
  public void deleteDispatchResult(final String id) {
    execute(__preparedStmtOfDeleteDispatchResult, id);
  }

  @Override
  public void deleteDispatchResults() {
    // Deletes every row in dispatch_result.
    execute(__preparedStmtOfDeleteDispatchResults);
  }

  @Override
  public void deleteDispatchState(final String id) {
    execute(__preparedStmtOfDeleteDispatchState, id);
  }

  @Override
  public void deleteDispatchStates() {
    // Deletes every row in VideoDispatchState.
    execute(__preparedStmtOfDeleteDispatchStates);
  }

  @Override
  public void updateDispatchState(final String id, final int state) {
    // state is autoboxed to Integer, so execute binds it as a long.
    execute(__preparedStmtOfUpdateDispatchState, state, id);
  }

  @Override
  public void updateDispatchLog(final String id, final String error) {
    // A null error sets the column to NULL.
    execute(__preparedStmtOfUpdateDispatchLog, error, id);
  }

  @Override
  public void updateDispatchState(final String id, final int state, final String error) {
    // Binds state, error and id, in that order, to "set dispatch_state=?,error_log =? where id=?".
    execute(__preparedStmtOfUpdateDispatchState_1, state, error, id);
  }

  @Override
  public void updateDispatchResult(final String id, final String value) {
    // Replaces bean_json only; network_type and dispatch_from keep their values.
    execute(__preparedStmtOfUpdateDispatchResult, value, id);
  }

  @Override
  public void deleteDispatchRawResult(final String id) {
    execute(__preparedStmtOfDeleteDispatchRawResult, id);
  }

  @Override
  public void deleteRawDispatchData() {
    // Empties raw_dispatch_result.
    execute(__preparedStmtOfDeleteRawDispatchData);
  }

  // Room asks for the type converters this DAO needs; it needs none.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
