/*
 * Persists ReportModel rows, each an id plus a nullable data string, in report_model and reads
 * them back in batches. Insert and delete each run inside their own transaction, which is
 * committed only if the adapter call returns. Delete takes any number of models, so a batch read
 * by getReportModelList can be removed in one transaction. The read path builds ReportModel
 * objects straight from the cursor's dbId and data columns.
 */
package com.lanlatec.report.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.report.db.model.ReportModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportDaoImpl implements ReportDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReportModel> __insertionAdapterOfReportModel;

  private final EntityDeletionOrUpdateAdapter<ReportModel> __deletionAdapterOfReportModel;

  public ReportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportModel = new EntityInsertionAdapter<ReportModel>(__db) {
      @Override
      public String createQuery() {
        // A dbId of 0 is bound as NULL through nullif so the database can assign the id; a null
        // data value is bound as SQL NULL rather than as a string.
        return "INSERT OR ABORT INTO `report_model` (`dbId`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ReportModel value) {
        statement.bindLong(1, value.getDbId());
        if (value.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getData());
        }
      }
    };
    this.__deletionAdapterOfReportModel = new EntityDeletionOrUpdateAdapter<ReportModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `report_model` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ReportModel value) {
        statement.bindLong(1, value.getDbId());
      }
    };
  }

  @Override
  public void insert(final ReportModel reportModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReportModel.insert(reportModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReportModel... reportModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given models are deleted inside the single transaction opened above, so either every
      // matching row goes or, on an exception, none do; an empty array deletes nothing.
      __deletionAdapterOfReportModel.handleMultiple(reportModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReportModel> getReportModelList(final int limit) {
    // There is no ORDER BY, so which rows come back for a given limit is up to SQLite; a negative
    // limit returns all rows, since SQLite treats it as no limit.
    final String _sql = "SELECT * FROM report_model LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<ReportModel> _result = new ArrayList<ReportModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReportModel _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _item = new ReportModel(_tmpDbId,_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
