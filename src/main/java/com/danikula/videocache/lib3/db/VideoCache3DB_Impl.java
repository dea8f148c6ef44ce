/*
 * Wires the five-table cache database into Room. It creates the SQLite open helper, whose delegate
 * creates, drops, opens and validates the schema; builds the invalidation tracker for the same
 * tables; empties them on request; and hands out the three DAOs. On open, the helper compares the
 * hash stored in the file with IDENTITY_HASH and creates tables in a new file. After migrations,
 * it checks each table's actual layout against the expected one. Each DAO is created lazily, at
 * most once, and all three share this database object.
 */
package com.danikula.videocache.lib3.db;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link VideoCache3DB} (the build runs no Room annotation processor, so
 * it is written here as Room 2.6 would generate it): tables video_base_info, dispatch_result,
 * VideoDispatchState, url_download_info and raw_dispatch_result, schema version 4.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoCache3DB_Impl extends VideoCache3DB {
  /** Identifies schema version 4; Room stores it in room_master_table and checks it on open. */
  private static final String IDENTITY_HASH = "2e07c2ceff2916291c53a2785ba95ba0";

  // Volatile so that the unlocked first check in getDispatchDao sees a fully built DAO once
  // another thread has published it.
  private volatile DispatchDao _dispatchDao;

  private volatile VideoBaseInfoDao _videoBaseInfoDao;

  private volatile UrlDownloadDao _urlDownloadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 4 given to the delegate is the schema version. The two IDENTITY_HASH arguments at the
    // end are the identity hash and the legacy hash, which are compared with the value kept in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets creation run over a file that already holds some of these tables
        // without failing. Every table is keyed on a non-null text id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video_base_info` (`id` TEXT NOT NULL, `content_length` INTEGER NOT NULL, `mime` TEXT, `source_url` TEXT NOT NULL, `url` TEXT NOT NULL, `header_url` TEXT, `dispatch_url_exists_before` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_result` (`id` TEXT NOT NULL, `bean_json` TEXT, `network_type` INTEGER NOT NULL, `dispatch_from` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoDispatchState` (`id` TEXT NOT NULL, `dispatch_state` INTEGER NOT NULL, `error_log` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `url_download_info` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `raw_dispatch_result` (`id` TEXT NOT NULL, `bean_json` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with id 42, whose identity_hash is checked on later
        // opens; INSERT OR REPLACE overwrites that row rather than adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the five entity tables are dropped, and room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `video_base_info`");
        db.execSQL("DROP TABLE IF EXISTS `dispatch_result`");
        db.execSQL("DROP TABLE IF EXISTS `VideoDispatchState`");
        db.execSQL("DROP TABLE IF EXISTS `url_download_info`");
        db.execSQL("DROP TABLE IF EXISTS `raw_dispatch_result`");
        // Callbacks hear of the destructive migration only after every table is gone; mCallbacks
        // is null when none were registered.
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
        // mDatabase is set and the invalidation tracker started before the user callbacks run, so
        // those callbacks can already work through this database.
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
        // Removes Room's full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each Column takes the name, declared type, not-null flag, position in the primary key
        // and default value. For example, id is TEXT, not null, key position 1; mime is TEXT,
        // nullable, position 0 (not in the key).
        final HashMap<String, TableInfo.Column> _columnsVideoInfoEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsVideoInfoEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("mime", new TableInfo.Column("mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("source_url", new TableInfo.Column("source_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("header_url", new TableInfo.Column("header_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfoEntity.put("dispatch_url_exists_before", new TableInfo.Column("dispatch_url_exists_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVideoInfoEntity = new TableInfo("video_base_info", _columnsVideoInfoEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVideoInfoEntity = TableInfo.read(db, "video_base_info");
        // Equality compares the columns, foreign keys and indices. The first table that differs
        // ends validation with an Expected/Found message, and Room then fails the open with it.
        if (!_infoVideoInfoEntity.equals(_existingVideoInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "video_base_info(com.danikula.videocache.lib3.db.VideoInfoEntity).\n"
                  + " Expected:\n" + _infoVideoInfoEntity + "\n"
                  + " Found:\n" + _existingVideoInfoEntity);
        }
        // dispatch_result expects four columns, of which only bean_json may be NULL.
        final HashMap<String, TableInfo.Column> _columnsDispatchResultEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsDispatchResultEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchResultEntity.put("bean_json", new TableInfo.Column("bean_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchResultEntity.put("network_type", new TableInfo.Column("network_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchResultEntity.put("dispatch_from", new TableInfo.Column("dispatch_from", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDispatchResultEntity = new TableInfo("dispatch_result", _columnsDispatchResultEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDispatchResultEntity = TableInfo.read(db, "dispatch_result");
        if (!_infoDispatchResultEntity.equals(_existingDispatchResultEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_result(com.danikula.videocache.lib3.db.DispatchResultEntity).\n"
                  + " Expected:\n" + _infoDispatchResultEntity + "\n"
                  + " Found:\n" + _existingDispatchResultEntity);
        }
        // VideoDispatchState expects error_log to be NOT NULL, like its other two columns.
        final HashMap<String, TableInfo.Column> _columnsDispatchStateEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsDispatchStateEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchStateEntity.put("dispatch_state", new TableInfo.Column("dispatch_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchStateEntity.put("error_log", new TableInfo.Column("error_log", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDispatchStateEntity = new TableInfo("VideoDispatchState", _columnsDispatchStateEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDispatchStateEntity = TableInfo.read(db, "VideoDispatchState");
        if (!_infoDispatchStateEntity.equals(_existingDispatchStateEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoDispatchState(com.danikula.videocache.lib3.db.DispatchStateEntity).\n"
                  + " Expected:\n" + _infoDispatchStateEntity + "\n"
                  + " Found:\n" + _existingDispatchStateEntity);
        }
        // url_download_info expects both of its columns to be NOT NULL, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsUrlDownloadEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsUrlDownloadEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUrlDownloadEntity.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoUrlDownloadEntity = new TableInfo("url_download_info", _columnsUrlDownloadEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingUrlDownloadEntity = TableInfo.read(db, "url_download_info");
        if (!_infoUrlDownloadEntity.equals(_existingUrlDownloadEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "url_download_info(com.danikula.videocache.lib3.db.UrlDownloadEntity).\n"
                  + " Expected:\n" + _infoUrlDownloadEntity + "\n"
                  + " Found:\n" + _existingUrlDownloadEntity);
        }
        // raw_dispatch_result expects an id key and a nullable bean_json.
        final HashMap<String, TableInfo.Column> _columnsDispatchResultRawEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsDispatchResultRawEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchResultRawEntity.put("bean_json", new TableInfo.Column("bean_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDispatchResultRawEntity = new TableInfo("raw_dispatch_result", _columnsDispatchResultRawEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDispatchResultRawEntity = TableInfo.read(db, "raw_dispatch_result");
        if (!_infoDispatchResultRawEntity.equals(_existingDispatchResultRawEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "raw_dispatch_result(com.danikula.videocache.lib3.db.DispatchResultRawEntity).\n"
                  + " Expected:\n" + _infoDispatchResultRawEntity + "\n"
                  + " Found:\n" + _existingDispatchResultRawEntity);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration, and the factory chosen on the builder makes the
    // real SQLite helper, with RoomOpenHelper as its callback for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables or views, so both maps are empty. The tracker watches
    // the five listed tables so that observers hear of changes to them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_base_info", "dispatch_result", "VideoDispatchState", "url_download_info", "raw_dispatch_result");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table ends up empty or none
      // changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `video_base_info`");
      _db.execSQL("DELETE FROM `dispatch_result`");
      _db.execSQL("DELETE FROM `VideoDispatchState`");
      _db.execSQL("DELETE FROM `url_download_info`");
      _db.execSQL("DELETE FROM `raw_dispatch_result`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies the log into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when this call was not nested
      // in an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO returns an empty list, so Room has no converters to check for any of them.
    _typeConvertersMap.put(DispatchDao.class, DispatchDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VideoBaseInfoDao.class, VideoBaseInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UrlDownloadDao.class, UrlDownloadDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations exist, so both methods return empty collections.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public DispatchDao getDispatchDao() {
    // Double-checked creation: once the DAO exists, the fast path skips the lock. The second check
    // under the lock stops two threads that both saw null from each building an instance.
    if (_dispatchDao != null) {
      return _dispatchDao;
    }
    synchronized (this) {
      if (_dispatchDao == null) {
        _dispatchDao = new DispatchDaoImpl(this);
      }
      return _dispatchDao;
    }
  }

  @Override
  public VideoBaseInfoDao getVideoBaseInfoDao() {
    // Same double-checked creation as getDispatchDao, for the video info DAO.
    if (_videoBaseInfoDao != null) {
      return _videoBaseInfoDao;
    }
    synchronized (this) {
      if (_videoBaseInfoDao == null) {
        _videoBaseInfoDao = new VideoBaseInfoDaoImpl(this);
      }
      return _videoBaseInfoDao;
    }
  }

  @Override
  public UrlDownloadDao getUrlDownloadDao() {
    // Same double-checked creation as getDispatchDao, for the URL download DAO.
    if (_urlDownloadDao != null) {
      return _urlDownloadDao;
    }
    synchronized (this) {
      if (_urlDownloadDao == null) {
        _urlDownloadDao = new UrlDownloadDaoImpl(this);
      }
      return _urlDownloadDao;
    }
  }
}
