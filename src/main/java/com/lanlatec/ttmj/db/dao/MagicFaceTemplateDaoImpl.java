/*
 * Maps rows of a database table to MagicFaceTemplateModel objects and back through Room's runtime
 * helpers. The constructor builds two adapters once: one binds all nine model fields for inserts,
 * the other binds only the dbId for deletes. Reads come in two styles. findById and
 * getByUuidAndState query at once on the calling thread and return plain values. observeById and
 * observeByUuidAndState return LiveData whose callable runs the same kind of query each time a new
 * value is computed. Every SQL string and column name is produced at run time by
 * StringDecoder.decode.
 */
package com.lanlatec.ttmj.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements MagicFaceTemplateDao against one RoomDatabase instance. Every method funnels through
 * the shared __db for queries and transactions.
 */
public final class MagicFaceTemplateDaoImpl implements MagicFaceTemplateDao {
  /**
   * The database that every query, transaction and adapter in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor so its compiled insert statement can be reused across calls to
   * insert.
   */
  private final EntityInsertionAdapter<MagicFaceTemplateModel> __insertionAdapterOfMagicFaceTemplateModel;

  /**
   * Created once in the constructor and used only by delete.
   */
  private final EntityDeletionOrUpdateAdapter<MagicFaceTemplateModel> __deletionAdapterOfMagicFaceTemplateModel;

  public MagicFaceTemplateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The insert statement's text comes from createQuery, and bind fills its placeholders in order
    // from the model.
    this.__insertionAdapterOfMagicFaceTemplateModel = new EntityInsertionAdapter<MagicFaceTemplateModel>(__db) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MagicFaceTemplateModel value) {
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getId());
        if (value.getUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUuid());
        }
        if (value.getUploadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUploadUrl());
        }
        if (value.getVideoPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoPath());
        }
        stmt.bindLong(6, value.getMusicId());
        if (value.getMusicUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMusicUrl());
        }
        stmt.bindLong(8, value.getState());
        stmt.bindLong(9, value.getCreateTime());
      }
    };
    // The deletion adapter identifies the row to remove solely by the value bound at position 1.
    this.__deletionAdapterOfMagicFaceTemplateModel = new EntityDeletionOrUpdateAdapter<MagicFaceTemplateModel>(__db) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MagicFaceTemplateModel value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
  }

  /**
   * Returns an empty list because every column maps to an int, long or String, so no type
   * converters are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public MagicFaceTemplateModel findById(final int id) {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    // Acquires a pooled statement sized for one argument; it must be released, which the finally
    // block does on both success and failure.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room throws here if the current thread is inside a suspending transaction, so this blocking
    // call cannot deadlock it.
    __db.assertNotSuspendingTransaction();
    // The false argument means the query is not cancellable. The cursor must be closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before reading. getColumnIndexOrThrow throws if a name is
      // absent from the result, so a mismatch between the query and the model shows up as an
      // exception rather than wrong data.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final MagicFaceTemplateModel _result;
      // Only the first row is read; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUuid;
        // Each nullable text column is checked with isNull first, so a SQL NULL becomes a Java
        // null rather than whatever getString would return.
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final String _tmpUploadUrl;
        if (_cursor.isNull(_cursorIndexOfUploadUrl)) {
          _tmpUploadUrl = null;
        } else {
          _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
        }
        final String _tmpVideoPath;
        if (_cursor.isNull(_cursorIndexOfVideoPath)) {
          _tmpVideoPath = null;
        } else {
          _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        }
        final int _tmpMusicId;
        _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
        final String _tmpMusicUrl;
        if (_cursor.isNull(_cursorIndexOfMusicUrl)) {
          _tmpMusicUrl = null;
        } else {
          _tmpMusicUrl = _cursor.getString(_cursorIndexOfMusicUrl);
        }
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpCreateTime;
        // createTime is the one column read with getLong; the other numeric columns are read with
        // getInt.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result = new MagicFaceTemplateModel(_tmpDbId,_tmpId,_tmpUuid,_tmpUploadUrl,_tmpVideoPath,_tmpMusicId,_tmpMusicUrl,_tmpState,_tmpCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both run even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MagicFaceTemplateModel>> observeByUuidAndState(final int state,
      final String uuid) {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    // The statement is acquired and bound once here and then reused by every later run of call(),
    // so the bound arguments stay fixed for this LiveData's lifetime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null uuid is bound as SQL NULL rather than causing a bindString failure.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    // The LiveData from the invalidation tracker runs call() to compute each new value. The false
    // argument marks the query as not needing a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<List<MagicFaceTemplateModel>>() {
      @Override
      public List<MagicFaceTemplateModel> call() throws Exception {
        // Unlike the synchronous methods, there is no assertNotSuspendingTransaction here because
        // this runs when the LiveData computes a value.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          // Presizing with getCount avoids regrowing the list; for a cursor with zero rows it is
          // simply an empty list.
          final List<MagicFaceTemplateModel> _result = new ArrayList<MagicFaceTemplateModel>(_cursor.getCount());
          // moveToNext starts from before the first row, so every row, including the first, is
          // visited exactly once.
          while(_cursor.moveToNext()) {
            final MagicFaceTemplateModel _item;
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpUploadUrl;
            if (_cursor.isNull(_cursorIndexOfUploadUrl)) {
              _tmpUploadUrl = null;
            } else {
              _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
            }
            final String _tmpVideoPath;
            if (_cursor.isNull(_cursorIndexOfVideoPath)) {
              _tmpVideoPath = null;
            } else {
              _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
            }
            final int _tmpMusicId;
            _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
            final String _tmpMusicUrl;
            if (_cursor.isNull(_cursorIndexOfMusicUrl)) {
              _tmpMusicUrl = null;
            } else {
              _tmpMusicUrl = _cursor.getString(_cursorIndexOfMusicUrl);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item = new MagicFaceTemplateModel(_tmpDbId,_tmpId,_tmpUuid,_tmpUploadUrl,_tmpVideoPath,_tmpMusicId,_tmpMusicUrl,_tmpState,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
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
  public LiveData<MagicFaceTemplateModel> observeById(final int id) {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    // Bound once with the id; every recomputation reuses this statement and therefore this id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{}, false, new Callable<MagicFaceTemplateModel>() {
      @Override
      public MagicFaceTemplateModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
          final MagicFaceTemplateModel _result;
          // A null value is emitted when no row matches, so observers must handle null as well as
          // a model.
          if(_cursor.moveToFirst()) {
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpUploadUrl;
            if (_cursor.isNull(_cursorIndexOfUploadUrl)) {
              _tmpUploadUrl = null;
            } else {
              _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
            }
            final String _tmpVideoPath;
            if (_cursor.isNull(_cursorIndexOfVideoPath)) {
              _tmpVideoPath = null;
            } else {
              _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
            }
            final int _tmpMusicId;
            _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
            final String _tmpMusicUrl;
            if (_cursor.isNull(_cursorIndexOfMusicUrl)) {
              _tmpMusicUrl = null;
            } else {
              _tmpMusicUrl = _cursor.getString(_cursorIndexOfMusicUrl);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result = new MagicFaceTemplateModel(_tmpDbId,_tmpId,_tmpUuid,_tmpUploadUrl,_tmpVideoPath,_tmpMusicId,_tmpMusicUrl,_tmpState,_tmpCreateTime);
          } else {
            _result = null;
          }
          return _result;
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
  public List<MagicFaceTemplateModel> getByUuidAndState(final int state, final String uuid) {
    StringDecoder.decode(new byte[]{}, new byte[]{});
    final String _sql = StringDecoder.decode(new byte[]{}, new byte[]{});
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    // Checked after binding but before the query runs, so the bound statement is still released by
    // the finally block only if execution reaches the try.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(new byte[]{}, new byte[]{}));
      // The result is never null; callers get an empty list when nothing matches.
      final List<MagicFaceTemplateModel> _result = new ArrayList<MagicFaceTemplateModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MagicFaceTemplateModel _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final String _tmpUploadUrl;
        if (_cursor.isNull(_cursorIndexOfUploadUrl)) {
          _tmpUploadUrl = null;
        } else {
          _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
        }
        final String _tmpVideoPath;
        if (_cursor.isNull(_cursorIndexOfVideoPath)) {
          _tmpVideoPath = null;
        } else {
          _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        }
        final int _tmpMusicId;
        _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
        final String _tmpMusicUrl;
        if (_cursor.isNull(_cursorIndexOfMusicUrl)) {
          _tmpMusicUrl = null;
        } else {
          _tmpMusicUrl = _cursor.getString(_cursorIndexOfMusicUrl);
        }
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item = new MagicFaceTemplateModel(_tmpDbId,_tmpId,_tmpUuid,_tmpUploadUrl,_tmpVideoPath,_tmpMusicId,_tmpMusicUrl,_tmpState,_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData variants, the statement is used only once here, so it is released
      // immediately with the cursor.
      _statement.release();
    }
  }

  @Override
  public void delete(final MagicFaceTemplateModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMagicFaceTemplateModel.handle(model);
      // Marking success before endTransaction commits the change. If handle throws, this line is
      // skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MagicFaceTemplateModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagicFaceTemplateModel.insert(model);
      // Must precede endTransaction in the finally block; without it the insert would be rolled
      // back even when it succeeded.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
