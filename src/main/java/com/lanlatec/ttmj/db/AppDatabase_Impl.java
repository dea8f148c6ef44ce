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

public final class AppDatabase_Impl extends AppDatabase {
    private volatile FaceDao userDao;
    private volatile TagDao settingsDao;
    private volatile HomeBannerDao historyDao;
    private volatile DownloadVideoDao bookmarkDao;
    private volatile DownloadMusicDao cacheDao;
    private volatile MemberTemplateDao favoriteDao;
    private volatile PayConfigDao syncDao;
    private volatile MagicFaceTemplateDao downloadDao;
    private volatile CoinEventDao pageDao;

    @Override
    public CoinEventDao coinEventDao() {
        if (this.pageDao != null) {
            return this.pageDao;
        }
        synchronized (this) {
            if (this.pageDao == null) {
                this.pageDao = new CoinEventDaoImpl(this);
            }
        }
        return this.pageDao;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `face_model`");
            writableDatabase.execSQL("DELETE FROM `tag_model`");
            writableDatabase.execSQL("DELETE FROM `home_banner_model`");
            writableDatabase.execSQL("DELETE FROM `download_video_model`");
            writableDatabase.execSQL("DELETE FROM `member_template_model`");
            writableDatabase.execSQL("DELETE FROM `pay_config_model`");
            writableDatabase.execSQL("DELETE FROM `magic_face_template_model`");
            writableDatabase.execSQL("DELETE FROM `download_music_model`");
            writableDatabase.execSQL("DELETE FROM `coin_event_model`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2,
                "face_model",
                "tag_model",
                "home_banner_model",
                "download_video_model",
                "member_template_model",
                "pay_config_model",
                "magic_face_template_model",
                "download_music_model",
                "coin_event_model");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `face_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `operationTime` INTEGER NOT NULL, `uploadUrl` TEXT NOT NULL, `md5` TEXT NOT NULL DEFAULT '')");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tag_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `home_banner_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imgUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `jumpProtocolType` INTEGER NOT NULL, `jumpProtocolUrl` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `download_video_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workId` INTEGER NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `md5` TEXT NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `member_template_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `groupName` TEXT NOT NULL, `name` TEXT NOT NULL, `originPrice` INTEGER NOT NULL, `originPriceDisplay` TEXT NOT NULL, `realPrice` INTEGER NOT NULL, `realPriceDisplay` TEXT NOT NULL, `memberLength` INTEGER NOT NULL, `referencePrice1` TEXT NOT NULL, `referencePrice2` TEXT NOT NULL, `referencePrice3` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `pay_config_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `magic_face_template_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `uploadUrl` TEXT NOT NULL, `videoPath` TEXT NOT NULL, `musicId` INTEGER NOT NULL, `musicUrl` TEXT NOT NULL, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `download_music_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `coin_event_model` (`uuid` TEXT NOT NULL, `eventStartTime` INTEGER NOT NULL, `eventDuration` INTEGER NOT NULL, `eventCloseTime` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{StringDecoder.decode(new byte[]{}, new byte[]{})});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `face_model`");
                db.execSQL("DROP TABLE IF EXISTS `tag_model`");
                db.execSQL("DROP TABLE IF EXISTS `home_banner_model`");
                db.execSQL("DROP TABLE IF EXISTS `download_video_model`");
                db.execSQL("DROP TABLE IF EXISTS `member_template_model`");
                db.execSQL("DROP TABLE IF EXISTS `pay_config_model`");
                db.execSQL("DROP TABLE IF EXISTS `magic_face_template_model`");
                db.execSQL("DROP TABLE IF EXISTS `download_music_model`");
                db.execSQL("DROP TABLE IF EXISTS `coin_event_model`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(5);
                hashMap.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
                hashMap.put("operationTime", new TableInfo.Column("operationTime", "INTEGER", true, 0, null, 1));
                hashMap.put("uploadUrl", new TableInfo.Column("uploadUrl", "TEXT", true, 0, null, 1));
                hashMap.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, "''", 1));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                TableInfo tableInfo = new TableInfo("face_model", hashMap, hashSet, hashSet2);
                TableInfo read = TableInfo.read(db, "face_model");
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo + StringDecoder.decode(new byte[]{}, new byte[]{}) + read);
                }
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(4);
                hashMap2.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", 1));
                HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
                TableInfo tableInfo2 = new TableInfo("tag_model", hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(db, "tag_model");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo2 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read2);
                }
                HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(5);
                hashMap3.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap3.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", true, 0, null, 1));
                hashMap3.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap3.put("jumpProtocolType", new TableInfo.Column("jumpProtocolType", "INTEGER", true, 0, null, 1));
                hashMap3.put("jumpProtocolUrl", new TableInfo.Column("jumpProtocolUrl", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet5 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet6 = new HashSet<>(0);
                TableInfo tableInfo3 = new TableInfo("home_banner_model", hashMap3, hashSet5, hashSet6);
                TableInfo read3 = TableInfo.read(db, "home_banner_model");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo3 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read3);
                }
                HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(8);
                hashMap4.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap4.put("workId", new TableInfo.Column("workId", "INTEGER", true, 0, null, 1));
                hashMap4.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                hashMap4.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap4.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, 1));
                hashMap4.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap4.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                hashMap4.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", 1));
                HashSet<TableInfo.ForeignKey> hashSet7 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet8 = new HashSet<>(0);
                TableInfo tableInfo4 = new TableInfo("download_video_model", hashMap4, hashSet7, hashSet8);
                TableInfo read4 = TableInfo.read(db, "download_video_model");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo4 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read4);
                }
                HashMap<String, TableInfo.Column> hashMap5 = new HashMap<>(14);
                hashMap5.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                hashMap5.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
                hashMap5.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, 1));
                hashMap5.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap5.put("originPrice", new TableInfo.Column("originPrice", "INTEGER", true, 0, null, 1));
                hashMap5.put("originPriceDisplay", new TableInfo.Column("originPriceDisplay", "TEXT", true, 0, null, 1));
                hashMap5.put("realPrice", new TableInfo.Column("realPrice", "INTEGER", true, 0, null, 1));
                hashMap5.put("realPriceDisplay", new TableInfo.Column("realPriceDisplay", "TEXT", true, 0, null, 1));
                hashMap5.put("memberLength", new TableInfo.Column("memberLength", "INTEGER", true, 0, null, 1));
                hashMap5.put("referencePrice1", new TableInfo.Column("referencePrice1", "TEXT", true, 0, null, 1));
                hashMap5.put("referencePrice2", new TableInfo.Column("referencePrice2", "TEXT", true, 0, null, 1));
                hashMap5.put("referencePrice3", new TableInfo.Column("referencePrice3", "TEXT", true, 0, null, 1));
                hashMap5.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet9 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet10 = new HashSet<>(0);
                TableInfo tableInfo5 = new TableInfo("member_template_model", hashMap5, hashSet9, hashSet10);
                TableInfo read5 = TableInfo.read(db, "member_template_model");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo5 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read5);
                }
                HashMap<String, TableInfo.Column> hashMap6 = new HashMap<>(4);
                hashMap6.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap6.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap6.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap6.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet11 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet12 = new HashSet<>(0);
                TableInfo tableInfo6 = new TableInfo("pay_config_model", hashMap6, hashSet11, hashSet12);
                TableInfo read6 = TableInfo.read(db, "pay_config_model");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo6 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read6);
                }
                HashMap<String, TableInfo.Column> hashMap7 = new HashMap<>(9);
                hashMap7.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap7.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                hashMap7.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
                hashMap7.put("uploadUrl", new TableInfo.Column("uploadUrl", "TEXT", true, 0, null, 1));
                hashMap7.put("videoPath", new TableInfo.Column("videoPath", "TEXT", true, 0, null, 1));
                hashMap7.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 0, null, 1));
                hashMap7.put("musicUrl", new TableInfo.Column("musicUrl", "TEXT", true, 0, null, 1));
                hashMap7.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                hashMap7.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet13 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet14 = new HashSet<>(0);
                TableInfo tableInfo7 = new TableInfo("magic_face_template_model", hashMap7, hashSet13, hashSet14);
                TableInfo read7 = TableInfo.read(db, "magic_face_template_model");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo7 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read7);
                }
                HashMap<String, TableInfo.Column> hashMap8 = new HashMap<>(7);
                hashMap8.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, 1));
                hashMap8.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                hashMap8.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap8.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                hashMap8.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap8.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap8.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet15 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet16 = new HashSet<>(0);
                TableInfo tableInfo8 = new TableInfo("download_music_model", hashMap8, hashSet15, hashSet16);
                TableInfo read8 = TableInfo.read(db, "download_music_model");
                if (!tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo8 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read8);
                }
                HashMap<String, TableInfo.Column> hashMap9 = new HashMap<>(4);
                hashMap9.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                hashMap9.put("eventStartTime", new TableInfo.Column("eventStartTime", "INTEGER", true, 0, null, 1));
                hashMap9.put("eventDuration", new TableInfo.Column("eventDuration", "INTEGER", true, 0, null, 1));
                hashMap9.put("eventCloseTime", new TableInfo.Column("eventCloseTime", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet17 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet18 = new HashSet<>(0);
                TableInfo tableInfo9 = new TableInfo("coin_event_model", hashMap9, hashSet17, hashSet18);
                TableInfo read9 = TableInfo.read(db, "coin_event_model");
                if (!tableInfo9.equals(read9)) {
                    return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(new byte[]{}, new byte[]{}) + tableInfo9 + StringDecoder.decode(new byte[]{}, new byte[]{}) + read9);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))).build());
    }

    @Override
    public DownloadMusicDao downloadMusicDao() {
        if (this.cacheDao != null) {
            return this.cacheDao;
        }
        synchronized (this) {
            if (this.cacheDao == null) {
                this.cacheDao = new DownloadMusicDaoImpl(this);
            }
        }
        return this.cacheDao;
    }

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

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[]{new AutoMigrationOne(), new AutoMigrationTwo(), new AutoMigrationThree(), new AutoMigrationFour(), new AutoMigrationFive()});
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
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
        return this.settingsDao;
    }
}
