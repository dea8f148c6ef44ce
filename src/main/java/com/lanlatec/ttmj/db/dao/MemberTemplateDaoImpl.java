/*
 * Stores, reads and clears MemberTemplateModel rows through a RoomDatabase. insertAll binds
 * fourteen fields of each model to an insert statement. getAllTemplates (a one-off read) and
 * observeAll (a LiveData read) map each cursor row back into a model from the same fourteen fields
 * in the same order. deleteAll runs a shared prepared statement. The SQL texts and column names
 * come from StringDecoder.decode at run time. The database, the insertion adapter and the delete
 * statement are created once in the constructor and reused by every call; both writes run inside a
 * transaction.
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
import com.lanlatec.ttmj.db.model.MemberTemplateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MemberTemplateDaoImpl implements MemberTemplateDao {
  // Every query, transaction and statement goes through this database; it is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call; its bind method fixes which model field goes to
  // which parameter position.
  private final EntityInsertionAdapter<MemberTemplateModel> __insertionAdapterOfMemberTemplateModel;

  // Holds one compiled delete statement that deleteAll acquires and releases on each call, so the
  // statement is not rebuilt every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // No SQL runs here; each holder asks its createQuery for the text only when a statement is
  // needed.
  public MemberTemplateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemberTemplateModel = new EntityInsertionAdapter<MemberTemplateModel>(__db) {
      @Override
      public String createQuery() {
        // The insert text must have exactly fourteen parameter positions, in the order that bind
        // fills them.
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberTemplateModel value) {
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getGroupId());
        // Nullable string fields are bound as SQL NULL explicitly rather than passing null to
        // bindString; the queries below turn NULL back into a null field.
        if (value.getGroupName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupName());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getOriginPrice());
        if (value.getOriginPriceDisplay() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginPriceDisplay());
        }
        stmt.bindLong(8, value.getRealPrice());
        if (value.getRealPriceDisplay() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRealPriceDisplay());
        }
        stmt.bindLong(10, value.getMemberLength());
        if (value.getReferencePrice1() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReferencePrice1());
        }
        if (value.getReferencePrice2() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReferencePrice2());
        }
        if (value.getReferencePrice3() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReferencePrice3());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false; the readers treat any
        // nonzero value as true.
        final int _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(14, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }
    };
  }

  // Returns an empty list because every field is an int, a String or a boolean mapped by hand, so
  // no type converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<MemberTemplateModel> models) {
    // Room check that stops this blocking call from running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemberTemplateModel.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when an insert throws, so the transaction is always closed.
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MemberTemplateModel>> observeAll() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the Callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<List<MemberTemplateModel>>() {
      @Override
      public List<MemberTemplateModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the row loop.
          // getColumnIndexOrThrow throws if the result lacks a column, so the query must return
          // all fourteen names.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfOriginPrice = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfOriginPriceDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfRealPrice = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfRealPriceDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfMemberLength = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfReferencePrice1 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfReferencePrice2 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfReferencePrice3 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          // Sized to the cursor's row count, so an empty result gives an empty list without
          // reallocation.
          final List<MemberTemplateModel> _result = new ArrayList<MemberTemplateModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MemberTemplateModel _item;
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGroupId;
            _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            final String _tmpGroupName;
            // A NULL column becomes a null String; a non-null column is copied with getString.
            if (_cursor.isNull(_cursorIndexOfGroupName)) {
              _tmpGroupName = null;
            } else {
              _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpOriginPrice;
            _tmpOriginPrice = _cursor.getInt(_cursorIndexOfOriginPrice);
            final String _tmpOriginPriceDisplay;
            if (_cursor.isNull(_cursorIndexOfOriginPriceDisplay)) {
              _tmpOriginPriceDisplay = null;
            } else {
              _tmpOriginPriceDisplay = _cursor.getString(_cursorIndexOfOriginPriceDisplay);
            }
            final int _tmpRealPrice;
            _tmpRealPrice = _cursor.getInt(_cursorIndexOfRealPrice);
            final String _tmpRealPriceDisplay;
            if (_cursor.isNull(_cursorIndexOfRealPriceDisplay)) {
              _tmpRealPriceDisplay = null;
            } else {
              _tmpRealPriceDisplay = _cursor.getString(_cursorIndexOfRealPriceDisplay);
            }
            final int _tmpMemberLength;
            _tmpMemberLength = _cursor.getInt(_cursorIndexOfMemberLength);
            final String _tmpReferencePrice1;
            if (_cursor.isNull(_cursorIndexOfReferencePrice1)) {
              _tmpReferencePrice1 = null;
            } else {
              _tmpReferencePrice1 = _cursor.getString(_cursorIndexOfReferencePrice1);
            }
            final String _tmpReferencePrice2;
            if (_cursor.isNull(_cursorIndexOfReferencePrice2)) {
              _tmpReferencePrice2 = null;
            } else {
              _tmpReferencePrice2 = _cursor.getString(_cursorIndexOfReferencePrice2);
            }
            final String _tmpReferencePrice3;
            if (_cursor.isNull(_cursorIndexOfReferencePrice3)) {
              _tmpReferencePrice3 = null;
            } else {
              _tmpReferencePrice3 = _cursor.getString(_cursorIndexOfReferencePrice3);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            // Any nonzero stored value means true: 1 gives true and 0 gives false.
            _tmpIsDefault = _tmp != 0;
            // The arguments follow the model constructor's parameter order, which matches the bind
            // order used when inserting.
            _item = new MemberTemplateModel(_tmpDbId,_tmpId,_tmpGroupId,_tmpGroupName,_tmpName,_tmpOriginPrice,_tmpOriginPriceDisplay,_tmpRealPrice,_tmpRealPriceDisplay,_tmpMemberLength,_tmpReferencePrice1,_tmpReferencePrice2,_tmpReferencePrice3,_tmpIsDefault);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it even if mapping a row throws. The statement
          // stays alive because the Callable may run again.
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
  public List<MemberTemplateModel> getAllTemplates() {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked before the query so a call inside a suspending transaction fails before any cursor
    // is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfOriginPrice = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfOriginPriceDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfRealPrice = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfRealPriceDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfMemberLength = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfReferencePrice1 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfReferencePrice2 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfReferencePrice3 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      // Presized from the row count, as in observeAll.
      final List<MemberTemplateModel> _result = new ArrayList<MemberTemplateModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MemberTemplateModel _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpOriginPrice;
        _tmpOriginPrice = _cursor.getInt(_cursorIndexOfOriginPrice);
        final String _tmpOriginPriceDisplay;
        if (_cursor.isNull(_cursorIndexOfOriginPriceDisplay)) {
          _tmpOriginPriceDisplay = null;
        } else {
          _tmpOriginPriceDisplay = _cursor.getString(_cursorIndexOfOriginPriceDisplay);
        }
        final int _tmpRealPrice;
        _tmpRealPrice = _cursor.getInt(_cursorIndexOfRealPrice);
        final String _tmpRealPriceDisplay;
        if (_cursor.isNull(_cursorIndexOfRealPriceDisplay)) {
          _tmpRealPriceDisplay = null;
        } else {
          _tmpRealPriceDisplay = _cursor.getString(_cursorIndexOfRealPriceDisplay);
        }
        final int _tmpMemberLength;
        _tmpMemberLength = _cursor.getInt(_cursorIndexOfMemberLength);
        final String _tmpReferencePrice1;
        if (_cursor.isNull(_cursorIndexOfReferencePrice1)) {
          _tmpReferencePrice1 = null;
        } else {
          _tmpReferencePrice1 = _cursor.getString(_cursorIndexOfReferencePrice1);
        }
        final String _tmpReferencePrice2;
        if (_cursor.isNull(_cursorIndexOfReferencePrice2)) {
          _tmpReferencePrice2 = null;
        } else {
          _tmpReferencePrice2 = _cursor.getString(_cursorIndexOfReferencePrice2);
        }
        final String _tmpReferencePrice3;
        if (_cursor.isNull(_cursorIndexOfReferencePrice3)) {
          _tmpReferencePrice3 = null;
        } else {
          _tmpReferencePrice3 = _cursor.getString(_cursorIndexOfReferencePrice3);
        }
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        // Same rule as observeAll: nonzero is true, zero is false.
        _tmpIsDefault = _tmp != 0;
        _item = new MemberTemplateModel(_tmpDbId,_tmpId,_tmpGroupId,_tmpGroupName,_tmpName,_tmpOriginPrice,_tmpOriginPriceDisplay,_tmpRealPrice,_tmpRealPriceDisplay,_tmpMemberLength,_tmpReferencePrice1,_tmpReferencePrice2,_tmpReferencePrice3,_tmpIsDefault);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Unlike observeAll, this read is used once, so both the cursor and the statement are
      // released here. The finally block does this even when the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released after it ends, so the same compiled
    // statement can be handed out on the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is ignored, so deleting from an empty table
      // completes normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement to its holder after endTransaction keeps it available for the next
      // call, whether this one succeeded or threw.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
