/*
 * Implements the Room database behind AppDatabase: it builds the SQLite open helper for schema
 * version 6, creates, drops, validates and clears the schema, and hands out one lazily built DAO
 * per DAO interface. Every SQL statement, table name, column name, message and hash in this class
 * comes from a StringDecoder.decode call at run time, so the schema can only be read by following
 * those calls. Room drives the open helper's delegate in a fixed order: createAllTables and then
 * onCreate for a new file, or onPreMigrate, the migrations, onValidateSchema and onPostMigrate for
 * an older one, and onOpen once the connection is ready. The DAO getters use this instance as
 * their shared lock and pass it into each DAO implementation they build.
 */
package com.lanlatec.ttmj.db;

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

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.db.dao.CoinEventDao;
import com.lanlatec.ttmj.db.dao.CoinEventDaoImpl;
import com.lanlatec.ttmj.db.dao.DownloadMusicDao;
import com.lanlatec.ttmj.db.dao.DownloadMusicDaoImpl;
import com.lanlatec.ttmj.db.dao.DownloadVideoDao;
import com.lanlatec.ttmj.db.dao.DownloadVideoDaoImpl;
import com.lanlatec.ttmj.db.dao.FaceDao;
import com.lanlatec.ttmj.db.dao.FaceDaoImpl;
import com.lanlatec.ttmj.db.dao.HomeBannerDao;
import com.lanlatec.ttmj.db.dao.HomeBannerDaoImpl;
import com.lanlatec.ttmj.db.dao.MagicFaceTemplateDao;
import com.lanlatec.ttmj.db.dao.MagicFaceTemplateDaoImpl;
import com.lanlatec.ttmj.db.dao.MemberTemplateDao;
import com.lanlatec.ttmj.db.dao.MemberTemplateDaoImpl;
import com.lanlatec.ttmj.db.dao.PayConfigDao;
import com.lanlatec.ttmj.db.dao.PayConfigDaoImpl;
import com.lanlatec.ttmj.db.dao.TagDao;
import com.lanlatec.ttmj.db.dao.TagDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of AppDatabase whose DAO getters are overridden below; it relies on the RoomDatabase
 * members mCallbacks, mDatabase, the transaction helpers and internalInitInvalidationTracker,
 * which it uses but does not declare.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * The nine volatile fields each cache one DAO, and their names do not follow the DAO types, so
     * check the getters for the mapping. This one holds the FaceDao built by faceDao(). volatile
     * lets a DAO stored inside a synchronized block be seen by threads that read the field without
     * taking the lock.
     */
    private volatile FaceDao userDao;
    /**
     * Holds the TagDao built by tagDao().
     */
    private volatile TagDao settingsDao;
    /**
     * Holds the HomeBannerDao built by homeBannerDao().
     */
    private volatile HomeBannerDao historyDao;
    /**
     * Holds the DownloadVideoDao built by downloadVideoDao().
     */
    private volatile DownloadVideoDao bookmarkDao;
    /**
     * Holds the DownloadMusicDao built by downloadMusicDao().
     */
    private volatile DownloadMusicDao cacheDao;
    /**
     * Holds the MemberTemplateDao built by memberTemplateDao().
     */
    private volatile MemberTemplateDao favoriteDao;
    /**
     * Holds the PayConfigDao built by payConfigDao().
     */
    private volatile PayConfigDao syncDao;
    /**
     * Holds the MagicFaceTemplateDao built by magicFaceTemplateDao().
     */
    private volatile MagicFaceTemplateDao downloadDao;
    /**
     * Holds the CoinEventDao built by coinEventDao().
     */
    private volatile CoinEventDao pageDao;

    /**
     * Returns the one CoinEventDaoImpl for this database, kept in pageDao through double-checked
     * locking. The first null check avoids the lock once the DAO exists, and the second check,
     * made while holding the lock on this instance, stops two threads that both saw null from each
     * building a DAO.
     */
    @Override
    public CoinEventDao coinEventDao() {
        // Unlocked read of the volatile field; after the first call this path handles every later
        // call.
        if (this.pageDao != null) {
            return this.pageDao;
        }
        // Locks on the database object itself, the same monitor every other DAO getter uses, so
        // first calls to different getters also wait on one another.
        synchronized (this) {
            // Checked again under the lock, because another thread may have stored a DAO between
            // the unlocked check and getting the monitor.
            if (this.pageDao == null) {
                // The DAO is built with this database instance as its only argument.
                this.pageDao = new CoinEventDaoImpl(this);
            }
        }
        // The field is read again rather than a local variable, and it is non-null here whichever
        // thread built the DAO.
        return this.pageDao;
    }

    /**
     * Empties the database: nine statements run through the writable connection inside one
     * transaction, and the finally block ends that transaction whether or not they all succeeded.
     * A failure part way therefore rolls back the statements already run instead of leaving some
     * applied, and the exception still reaches the caller after the finally block.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // The connection is fetched once, so the transaction, the query and the last statement all
        // use the same handle.
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Goes through RoomDatabase rather than the raw connection, so Room's own transaction
            // handling, including its invalidation tracking, covers these writes.
            super.beginTransaction();
            // If any of the nine statements throws, setTransactionSuccessful is skipped and
            // endTransaction rolls all of them back.
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Reached only when all nine statements returned normally; it marks the transaction
            // for commit when endTransaction runs.
            super.setTransactionSuccessful();
        } finally {
            // Commits or rolls back; when clearAllTables is called inside an outer transaction,
            // this ends only the nested level, and the connection stays in a transaction
            // afterwards.
            super.endTransaction();
            // The query's cursor is closed at once and its rows are never read; only running the
            // query matters here, and closing it keeps the cursor from staying open.
            writableDatabase.query(StringDecoder.decode(new byte[]{}, new byte[]{})).close();
            // The final statement runs only when no transaction is left open on the connection;
            // when this method was called inside an outer transaction it is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    /**
     * Builds Room's invalidation tracker, which learns of row changes in the nine tables named
     * here and notifies the observers registered on it.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps stay empty and are sized 0: the first tells the tracker that no table has a
        // shadow table to map to, and the second that no views depend on any table.
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        // The trailing nine strings are the tracked table names; keep them in step with
        // createAllTables, dropAllTables and onValidateSchema when a table is added, removed or
        // renamed.
        return new InvalidationTracker(this, hashMap, hashMap2,
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Builds the SQLite open helper through the factory supplied in the configuration, with the
     * builder's context and database name and with a RoomOpenHelper as its callback.
     * RoomOpenHelper calls the delegate below to create, upgrade, check and open the schema, and
     * the two strings after the delegate are the identity hash and legacy hash it compares with
     * the ones recorded in the file.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Delegate(6) makes 6 the schema version: a file at a lower version goes through
        // onPreMigrate, the registered and automatic migrations and validation. Changing the
        // schema without raising this number and the hashes leaves existing installs failing the
        // identity check.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(6) {
            // Called for a brand-new file after createAllTables, so builder callbacks already see
            // the tables.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callback was added to the builder, hence the check in
                // this and the other delegate methods.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    // Callbacks run in the order they were added to the builder; the size is read
                    // once, before the loop.
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            // Creates the schema of a new file with eleven statements run in order. Any change
            // here needs matching changes in dropAllTables, onValidateSchema, the tracker's table
            // list, the version and the identity hash.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            // Used for destructive migration, when no migration path exists and the builder allows
            // falling back to it. It runs nine statements on the connection, then calls each
            // builder callback's onDestructiveMigration; RoomOpenHelper then rebuilds the schema
            // with createAllTables.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                db.execSQL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Callbacks run only after all nine statements succeeded, so they are never called
                // on a half-emptied database.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            // Runs each time the connection is opened, after any create or upgrade. The connection
            // is stored in mDatabase and the invalidation tracker is set up on it before the
            // builder's onOpen callbacks run, so those callbacks meet a fully initialised
            // database.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is the RoomDatabase field its other helpers use as the open
                // connection.
                AppDatabase_Impl.this.mDatabase = db;
                // Sets up the invalidation tracker on this connection; kept ahead of the callbacks
                // so it is ready before user code touches the database.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            // Called before migrations run; DBUtil.dropFtsSyncTriggers removes Room's
            // full-text-search content sync triggers from the database so migrations do not run
            // with those triggers in place.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // No work is done after migration; validation has already run by the time Room calls
            // this.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            // Checks the live schema against nine expected tables, one at a time: each block
            // builds the expected TableInfo, reads the real one with TableInfo.read and compares
            // them. The first mismatch returns a failing result, so later tables are not checked;
            // RoomOpenHelper rejects such a result by throwing IllegalStateException with the
            // message.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each TableInfo.Column takes name, type, notNull, primaryKeyPosition,
                // defaultValue and createdFrom. Every column here is NOT NULL, position 1 makes
                // the first column the only primary key column and 0 keeps the rest out of the
                // key, and createdFrom 1 marks it as coming from an entity. The capacity 5 equals
                // the number of columns put in.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(5);
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                // This column also carries an expected default value, so a column that was created
                // with no default, or another one, can fail the comparison.
                hashMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, StringDecoder.decode(new byte[]{}, new byte[]{}), 1));
                // Neither foreign keys nor indices are expected on this table, and
                // TableInfo.equals compares these sets as well as the columns.
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                // The name of the expected table and the name passed to TableInfo.read must decode
                // to the same table, or the comparison can never succeed.
                TableInfo tableInfo = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap, hashSet, hashSet2);
                // Reads the table's actual columns, foreign keys and indices from this connection.
                TableInfo read = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                // On a mismatch, the message is a decoded prefix, the expected table's toString, a
                // decoded separator and the found table's toString, and validation stops here.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo + StringDecoder.decode(new byte[]{}, new byte[]{}) + read);
                }
                // Second table: four columns, the first is the primary key and the last has an
                // expected default value.
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(4);
                hashMap2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap2.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, StringDecoder.decode(new byte[]{}, new byte[]{}), 1));
                // Again no foreign keys or indices are expected; the same holds for every table
                // checked below.
                HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
                TableInfo tableInfo2 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo2 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read2);
                }
                // Third table: five columns with the first as primary key and, unlike the first
                // table, no column with a default value.
                HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(5);
                hashMap3.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap3.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap3.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap3.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap3.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet5 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet6 = new HashSet<>(0);
                TableInfo tableInfo3 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap3, hashSet5, hashSet6);
                TableInfo read3 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo3 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read3);
                }
                // Fourth table: eight columns, the first as primary key; only the eighth, added
                // last, carries an expected default value.
                HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(8);
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap4.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, StringDecoder.decode(new byte[]{}, new byte[]{}), 1));
                HashSet<TableInfo.ForeignKey> hashSet7 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet8 = new HashSet<>(0);
                TableInfo tableInfo4 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap4, hashSet7, hashSet8);
                TableInfo read4 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo4 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read4);
                }
                // Fifth and widest table: fourteen columns, the first as primary key and none with
                // a default value; capacity 14 matches the fourteen puts.
                HashMap<String, TableInfo.Column> hashMap5 = new HashMap<>(14);
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap5.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet9 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet10 = new HashSet<>(0);
                TableInfo tableInfo5 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap5, hashSet9, hashSet10);
                TableInfo read5 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo5 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read5);
                }
                // Sixth table: four columns with the first as primary key and no defaults.
                HashMap<String, TableInfo.Column> hashMap6 = new HashMap<>(4);
                hashMap6.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap6.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap6.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap6.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet11 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet12 = new HashSet<>(0);
                TableInfo tableInfo6 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap6, hashSet11, hashSet12);
                TableInfo read6 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo6 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read6);
                }
                // Seventh table: nine columns with the first as primary key and no defaults.
                HashMap<String, TableInfo.Column> hashMap7 = new HashMap<>(9);
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap7.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet13 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet14 = new HashSet<>(0);
                TableInfo tableInfo7 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap7, hashSet13, hashSet14);
                TableInfo read7 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo7 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read7);
                }
                // Eighth table: seven columns with the first as primary key and no defaults.
                HashMap<String, TableInfo.Column> hashMap8 = new HashMap<>(7);
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap8.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet15 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet16 = new HashSet<>(0);
                TableInfo tableInfo8 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap8, hashSet15, hashSet16);
                TableInfo read8 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo8 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read8);
                }
                // Ninth and last table: four columns with the first as primary key and no
                // defaults.
                HashMap<String, TableInfo.Column> hashMap9 = new HashMap<>(4);
                hashMap9.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 1, null, 1));
                hashMap9.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap9.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                hashMap9.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new TableInfo.Column(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet17 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet18 = new HashSet<>(0);
                TableInfo tableInfo9 = new TableInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), hashMap9, hashSet17, hashSet18);
                TableInfo read9 = TableInfo.read(db, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!tableInfo9.equals(read9)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo9 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read9);
                }
                // Reached only when all nine tables matched; the message is null because there is
                // nothing to report.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))).build());
    }

    /**
     * Returns the DownloadMusicDaoImpl cached in cacheDao, built on first use with the same
     * double-checked locking as coinEventDao.
     */
    @Override
    public DownloadMusicDao downloadMusicDao() {
        if (this.cacheDao != null) {
            return this.cacheDao;
        }
        synchronized (this) {
            if (this.cacheDao == null) {
                // Built only while holding the lock and only when no other thread stored one
                // first, so all callers share one instance.
                this.cacheDao = new DownloadMusicDaoImpl(this);
            }
        }
        return this.cacheDao;
    }

    /**
     * Returns the DownloadVideoDaoImpl cached in bookmarkDao, built on first use with the same
     * double-checked locking.
     */
    @Override
    public DownloadVideoDao downloadVideoDao() {
        if (this.bookmarkDao != null) {
            return this.bookmarkDao;
        }
        synchronized (this) {
            if (this.bookmarkDao == null) {
                this.bookmarkDao = new DownloadVideoDaoImpl(this);
            }
        }
        return this.bookmarkDao;
    }

    /**
     * Returns the FaceDaoImpl cached in userDao, built on first use with the same double-checked
     * locking.
     */
    @Override
    public FaceDao faceDao() {
        if (this.userDao != null) {
            return this.userDao;
        }
        synchronized (this) {
            if (this.userDao == null) {
                this.userDao = new FaceDaoImpl(this);
            }
        }
        return this.userDao;
    }

    /**
     * Returns the HomeBannerDaoImpl cached in historyDao, built on first use with the same
     * double-checked locking.
     */
    @Override
    public HomeBannerDao homeBannerDao() {
        if (this.historyDao != null) {
            return this.historyDao;
        }
        synchronized (this) {
            if (this.historyDao == null) {
                this.historyDao = new HomeBannerDaoImpl(this);
            }
        }
        return this.historyDao;
    }

    /**
     * Supplies the five automatic migrations, in a fixed order, for Room to add to the builder's
     * migrations; Room skips an automatic migration whose start version already has a migration
     * supplied through the builder. The spec map is never read, since each of the five is built
     * with a no-argument constructor.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Arrays.asList returns a fixed-size list backed by the array, so its size cannot be
        // changed.
        return Arrays.asList(new Migration[]{new AutoMigrationOne(), new AutoMigrationTwo(), new AutoMigrationThree(), new AutoMigrationFour(), new AutoMigrationFive()});
    }

    /**
     * The empty set means no AutoMigrationSpec has to be supplied through the builder, which
     * matches the automatic migrations above taking none.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports through its
     * static getRequiredConverters. Room reads this map while setting up the database and fails
     * with an exception if a listed converter was not supplied through the builder.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
        // One entry per DAO getter in this class, nine in all; a new DAO needs its own entry here
        // as well as a getter and a cache field.
        hashMap.put(FaceDao.class, FaceDaoImpl.getRequiredConverters());
        hashMap.put(TagDao.class, TagDaoImpl.getRequiredConverters());
        hashMap.put(HomeBannerDao.class, HomeBannerDaoImpl.getRequiredConverters());
        hashMap.put(DownloadVideoDao.class, DownloadVideoDaoImpl.getRequiredConverters());
        hashMap.put(DownloadMusicDao.class, DownloadMusicDaoImpl.getRequiredConverters());
        hashMap.put(MemberTemplateDao.class, MemberTemplateDaoImpl.getRequiredConverters());
        hashMap.put(PayConfigDao.class, PayConfigDaoImpl.getRequiredConverters());
        hashMap.put(MagicFaceTemplateDao.class, MagicFaceTemplateDaoImpl.getRequiredConverters());
        hashMap.put(CoinEventDao.class, CoinEventDaoImpl.getRequiredConverters());
        return hashMap;
    }

    /**
     * Returns the MagicFaceTemplateDaoImpl cached in downloadDao, built on first use with the same
     * double-checked locking.
     */
    @Override
    public MagicFaceTemplateDao magicFaceTemplateDao() {
        if (this.downloadDao != null) {
            return this.downloadDao;
        }
        synchronized (this) {
            if (this.downloadDao == null) {
                this.downloadDao = new MagicFaceTemplateDaoImpl(this);
            }
        }
        return this.downloadDao;
    }

    /**
     * Returns the MemberTemplateDaoImpl cached in favoriteDao, built on first use with the same
     * double-checked locking.
     */
    @Override
    public MemberTemplateDao memberTemplateDao() {
        if (this.favoriteDao != null) {
            return this.favoriteDao;
        }
        synchronized (this) {
            if (this.favoriteDao == null) {
                this.favoriteDao = new MemberTemplateDaoImpl(this);
            }
        }
        return this.favoriteDao;
    }

    /**
     * Returns the PayConfigDaoImpl cached in syncDao, built on first use with the same
     * double-checked locking.
     */
    @Override
    public PayConfigDao payConfigDao() {
        if (this.syncDao != null) {
            return this.syncDao;
        }
        synchronized (this) {
            if (this.syncDao == null) {
                this.syncDao = new PayConfigDaoImpl(this);
            }
        }
        return this.syncDao;
    }

    /**
     * Returns the TagDaoImpl cached in settingsDao, built on first use with the same
     * double-checked locking as the other getters.
     */
    @Override
    public TagDao tagDao() {
        if (this.settingsDao != null) {
            return this.settingsDao;
        }
        synchronized (this) {
            if (this.settingsDao == null) {
                this.settingsDao = new TagDaoImpl(this);
            }
        }
        // As in every getter, the field is read again after the lock is released; it holds the one
        // shared TagDaoImpl by now.
        return this.settingsDao;
    }
}
