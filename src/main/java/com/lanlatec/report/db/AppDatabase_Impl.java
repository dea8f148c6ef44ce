/*
 * Builds the SQLite helper for AppDatabase. On first open it creates both tables and stores the
 * identity hash; on every open it checks the tables on disk against the expected columns and
 * starts the invalidation tracker. The two DAO getters create their implementations lazily against
 * this database. clearAllTables empties both tables in one transaction and then compacts the file.
 * No auto-migrations are supplied, so the tables on disk must match the ones built here.
 */
package com.lanlatec.report.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanlatec.report.db.dao.ConfigDao;
import com.lanlatec.report.db.dao.ConfigDaoImpl;
import com.lanlatec.report.db.dao.ReportDao;
import com.lanlatec.report.db.dao.ReportDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link AppDatabase} (the build runs no Room annotation processor, so
 * it is written here as Room 2.6 would generate it): tables report_model and config_model,
 * schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  /** Identifies schema version 1; Room stores it in room_master_table and checks it on open. */
  private static final String IDENTITY_HASH = "a008589402908ae2ca458f2d55cd9782";

  // Volatile, so the unsynchronized null check in getReportDao sees an instance that another
  // thread has fully built.
  private volatile ReportDao _reportDao;

  private volatile ConfigDao _configDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper compares the hash stored in room_master_table with IDENTITY_HASH, which is
    // passed twice below as the current and the legacy hash. It calls this delegate to create,
    // validate or drop the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `report_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `config_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is what later opens compare with IDENTITY_HASH; a mismatch stops
        // the open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs only on a destructive migration; the registered callbacks are told after both
        // tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `report_model`");
        db.execSQL("DROP TABLE IF EXISTS `config_model`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker is initialized on this connection
        // and before the user callbacks run, so that both can issue queries.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears FTS sync triggers before any migration; no FTS tables are created here.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsReportModel = new HashMap<String, TableInfo.Column>(2);
        // The Column arguments are name, type, not-null and primary-key position. dbId is key
        // column 1, data is not in the key (0), and neither column has a default.
        _columnsReportModel.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportModel.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoReportModel = new TableInfo("report_model", _columnsReportModel,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingReportModel = TableInfo.read(db, "report_model");
        // Any difference in the on-disk columns, foreign keys or indices fails validation. The
        // message lists the expected and found tables, and Room then refuses to open the database.
        if (!_infoReportModel.equals(_existingReportModel)) {
          return new RoomOpenHelper.ValidationResult(false, "report_model(com.lanlatec.report.db.model.ReportModel).\n"
                  + " Expected:\n" + _infoReportModel + "\n"
                  + " Found:\n" + _existingReportModel);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigModel = new HashMap<String, TableInfo.Column>(1);
        _columnsConfigModel.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoConfigModel = new TableInfo("config_model", _columnsConfigModel,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingConfigModel = TableInfo.read(db, "config_model");
        if (!_infoConfigModel.equals(_existingConfigModel)) {
          return new RoomOpenHelper.ValidationResult(false, "config_model(com.lanlatec.report.db.model.ConfigModel).\n"
                  + " Expected:\n" + _infoConfigModel + "\n"
                  + " Found:\n" + _existingConfigModel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The factory from the configuration builds the real helper, using config.name as the file and
    // the callback above for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so observers can watch only report_model and
    // config_model.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "report_model", "config_model");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so neither table is emptied unless both are. If the
      // caller is already inside a transaction, the deletes commit with it.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `report_model`");
      _db.execSQL("DELETE FROM `config_model`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint writes the WAL back into the main file so that the VACUUM below can
      // shrink it; the cursor returned by query must be closed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is listed with the type converters it needs; Room checks these against the
    // converters given to the builder.
    _typeConvertersMap.put(ReportDao.class, ReportDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConfigDao.class, ConfigDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // This database declares no auto-migrations, so it needs no specs and returns none.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ReportDao getReportDao() {
    if (_reportDao != null) {
      return _reportDao;
    }
    // Double-checked locking: after the volatile read misses, the check is repeated under the
    // lock, so two racing threads share one ReportDaoImpl.
    synchronized (this) {
      if (_reportDao == null) {
        _reportDao = new ReportDaoImpl(this);
      }
      return _reportDao;
    }
  }

  @Override
  public ConfigDao getConfigDao() {
    if (_configDao != null) {
      return _configDao;
    }
    synchronized (this) {
      if (_configDao == null) {
        _configDao = new ConfigDaoImpl(this);
      }
      return _configDao;
    }
  }
}
