/*
 * Declares the Room database: nine entity tables at schema version 6, with Room supplying the DAO
 * accessors below. An upgrade from any version 1 through 5 reaches 6 by running the chained
 * auto-migrations in order, which relies on exportSchema keeping the per-version schema files that
 * Room compares.
 */
package com.lanlatec.ttmj.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import com.lanlatec.ttmj.db.dao.CoinEventDao
import com.lanlatec.ttmj.db.dao.DownloadMusicDao
import com.lanlatec.ttmj.db.dao.DownloadVideoDao
import com.lanlatec.ttmj.db.dao.FaceDao
import com.lanlatec.ttmj.db.dao.HomeBannerDao
import com.lanlatec.ttmj.db.dao.MagicFaceTemplateDao
import com.lanlatec.ttmj.db.dao.MemberTemplateDao
import com.lanlatec.ttmj.db.dao.PayConfigDao
import com.lanlatec.ttmj.db.dao.TagDao
import com.lanlatec.ttmj.db.model.CoinEventModel
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.db.model.DownloadVideoModel
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.db.model.HomeBannerModel
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.db.model.MemberTemplateModel
import com.lanlatec.ttmj.db.model.PayConfigModel
import com.lanlatec.ttmj.db.model.TagModel

/**
 * Raising the version needs a matching AutoMigration or a manual migration from 6, otherwise Room
 * fails to open an existing version-6 file; adding or changing an entity requires that version
 * bump.
 */
@Database(
    entities = [
        FaceModel::class,
        TagModel::class,
        HomeBannerModel::class,
        DownloadVideoModel::class,
        MemberTemplateModel::class,
        PayConfigModel::class,
        MagicFaceTemplateModel::class,
        DownloadMusicModel::class,
        CoinEventModel::class
    ],
    version = 6,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6)
    ],
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Callers reach these accessors through AppDatabaseManager, which holds the single built
     * instance.
     */
    abstract fun faceDao(): FaceDao
    abstract fun tagDao(): TagDao
    abstract fun homeBannerDao(): HomeBannerDao
    abstract fun downloadVideoDao(): DownloadVideoDao
    abstract fun memberTemplateDao(): MemberTemplateDao
    abstract fun payConfigDao(): PayConfigDao
    abstract fun magicFaceTemplateDao(): MagicFaceTemplateDao
    abstract fun downloadMusicDao(): DownloadMusicDao
    abstract fun coinEventDao(): CoinEventDao
}
