/*
 * Stores and removes ConfigModel rows in the config_model table, where dbId is the only column
 * written. Insert and delete each open their own transaction and mark it successful only after the
 * adapter returns. An exception therefore ends the transaction without success, and the change is
 * not kept.
 */
package com.lanlatec.report.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanlatec.report.db.model.ConfigModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDaoImpl implements ConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConfigModel> __insertionAdapterOfConfigModel;

  private final EntityDeletionOrUpdateAdapter<ConfigModel> __deletionAdapterOfConfigModel;

  public ConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigModel = new EntityInsertionAdapter<ConfigModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a dbId of 0 into NULL so the database can assign an id instead of storing
        // 0; OR ABORT makes an insert with an id already in the table throw.
        return "INSERT OR ABORT INTO `config_model` (`dbId`) VALUES (nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConfigModel value) {
        statement.bindLong(1, value.getDbId());
      }
    };
    this.__deletionAdapterOfConfigModel = new EntityDeletionOrUpdateAdapter<ConfigModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by dbId alone; a model whose id is not in the table deletes nothing.
        return "DELETE FROM `config_model` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConfigModel value) {
        statement.bindLong(1, value.getDbId());
      }
    };
  }

  @Override
  public void insert(final ConfigModel config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigModel.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ConfigModel config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfigModel.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
