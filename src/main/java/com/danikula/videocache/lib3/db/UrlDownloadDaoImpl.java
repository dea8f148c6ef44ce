/*
 * Keeps one download URL per file name in url_download_info, with the name as the table's primary
 * key id. The constructor builds an insert adapter and two shared delete statements once, all tied
 * to the database it is given. Each method first checks that the caller is not inside a suspending
 * transaction. Writes each run in their own transaction, and the single read uses a pooled query
 * object that it hands back when done.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * The Room implementation of {@link UrlDownloadDao} (no Room annotation processor runs in the
 * build, so it is written here as Room 2.6 would generate it).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UrlDownloadDaoImpl implements UrlDownloadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UrlDownloadEntity> __insertionAdapterOfUrlDownloadEntity;

  // Compiled once and reused; each use must acquire it and release it afterwards, which delete
  // does in its finally block even when the update fails.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UrlDownloadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUrlDownloadEntity = new EntityInsertionAdapter<UrlDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a second insert for an id already stored fails with a constraint
        // error instead of replacing the row. The transaction in addUrlDownloadInfo then ends
        // without being marked successful, so nothing is written.
        return "INSERT OR ABORT INTO `url_download_info` (`id`,`url`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UrlDownloadEntity value) {
        // Binds parameters in the column order of the query above: 1 is id, 2 is url.
        statement.bindString(1, value.getId());
        statement.bindString(2, value.getUrl());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from url_download_info where id=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from url_download_info";
      }
    };
  }

  @Override
  public String getUrlDownload(final String fileName) {
    // "limit 0,1" keeps at most the first row; the 1 passed to acquire is the number of bind
    // arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select url from url_download_info where id=? limit 0,1", 1);
    _statement.bindString(1, fileName);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // When no row exists for the name, or its url is NULL, the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run in finally, so a failing read still closes the cursor and returns the query
      // object to its pool; it must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void addUrlDownloadInfo(final UrlDownloadEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUrlDownloadEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindString(1, fileName);
    __db.beginTransaction();
    try {
      // Deleting a name that has no row changes zero rows and is not treated as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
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
