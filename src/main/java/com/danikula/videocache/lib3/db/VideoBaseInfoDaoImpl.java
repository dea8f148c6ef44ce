/*
 * Stores one VideoInfoEntity per id in video_base_info: a content length, mime type, source and
 * final URLs, an optional header URL and an integer flag. The insert and update adapters share
 * bindEntity, so both write the seven columns in the same order; the update also binds the id a
 * second time as its WHERE argument. Writes each run in their own transaction after checking the
 * caller is not inside a suspending transaction. getOne maps a single row back into an entity, or
 * returns null when there is none.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * The Room implementation of {@link VideoBaseInfoDao} (no Room annotation processor runs in the
 * build, so it is written here as Room 2.6 would generate it).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoBaseInfoDaoImpl implements VideoBaseInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoInfoEntity> __insertionAdapterOfVideoInfoEntity;

  private final EntityDeletionOrUpdateAdapter<VideoInfoEntity> __updateAdapterOfVideoInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOne;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VideoBaseInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoInfoEntity = new EntityInsertionAdapter<VideoInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes inserting an id that is already stored fail with a constraint
        // error, and the transaction in insert is then rolled back. An existing row changes only
        // through update.
        return "INSERT OR ABORT INTO `video_base_info` (`id`,`content_length`,`mime`,`source_url`,`url`,`header_url`,`dispatch_url_exists_before`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoInfoEntity value) {
        bindEntity(statement, value);
      }
    };
    this.__updateAdapterOfVideoInfoEntity = new EntityDeletionOrUpdateAdapter<VideoInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched. With an id that has no row, the statement changes zero
        // rows and update still returns normally.
        return "UPDATE OR ABORT `video_base_info` SET `id` = ?,`content_length` = ?,`mime` = ?,`source_url` = ?,`url` = ?,`header_url` = ?,`dispatch_url_exists_before` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoInfoEntity value) {
        bindEntity(statement, value);
        // Parameter 8 is the WHERE id, bound after the seven SET values that bindEntity fills.
        statement.bindString(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOne = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from video_base_info where id=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from video_base_info ";
      }
    };
  }

  // Fills parameters 1 to 7 in the column order shared by the INSERT and the UPDATE. mime and
  // header_url are the only nullable columns, so each of them gets bindNull when absent.
  private static void bindEntity(SupportSQLiteStatement statement, VideoInfoEntity value) {
    statement.bindString(1, value.getId());
    statement.bindLong(2, value.getLength());
    if (value.getMime() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getMime());
    }
    statement.bindString(4, value.getSourceUrl());
    statement.bindString(5, value.getUrl());
    if (value.getHeaderUrl() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.getHeaderUrl());
    }
    statement.bindLong(7, value.getDispatchUrlExistsBefore());
  }

  @Override
  public void insert(final VideoInfoEntity video) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoInfoEntity.insert(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VideoInfoEntity video) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once for this entity and returns the number of rows changed, which
      // this method ignores.
      __updateAdapterOfVideoInfoEntity.handle(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VideoInfoEntity getOne(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from video_base_info where id=? limit 0,1", 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name makes the mapping independent of the order "select *" returns;
      // a column missing from the table throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHeaderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "header_url");
      final int _cursorIndexOfDispatchUrlExistsBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_url_exists_before");
      final VideoInfoEntity _result;
      // An id with no row leads to a null result.
      if (_cursor.moveToFirst()) {
        final String _tmpMime = _cursor.isNull(_cursorIndexOfMime) ? null : _cursor.getString(_cursorIndexOfMime);
        // The constructor takes the five base fields, and the header URL and flag are set
        // afterwards. A NULL mime or header_url comes back as null.
        _result = new VideoInfoEntity(_cursor.getString(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfLength),
            _tmpMime, _cursor.getString(_cursorIndexOfSourceUrl), _cursor.getString(_cursorIndexOfUrl));
        _result.setHeaderUrl(_cursor.isNull(_cursorIndexOfHeaderUrl) ? null : _cursor.getString(_cursorIndexOfHeaderUrl));
        _result.setDispatchUrlExistsBefore(_cursor.getInt(_cursorIndexOfDispatchUrlExistsBefore));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run in finally, so the cursor is closed and the pooled query returned even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOne(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOne.acquire();
    _stmt.bindString(1, id);
    __db.beginTransaction();
    try {
      // An id that has no row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOne.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // The empty list tells the database that this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
