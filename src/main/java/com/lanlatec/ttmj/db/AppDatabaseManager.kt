/*
 * Process-wide holder of the Room AppDatabase plus three DAO implementation objects, reached only
 * through getInstance. The first getInstance call initializes the companion, which creates
 * SingletonHolder.instance; JVM class initialization runs this once, and the constructor builds
 * the database and the three objects. The DAO getters forward to the database on every call, while
 * the three source getters return the objects made in init.
 */
package com.lanlatec.ttmj.db

import androidx.room.Room
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.dao.CoinEventDao
import com.lanlatec.ttmj.db.dao.DownloadMusicDao
import com.lanlatec.ttmj.db.dao.DownloadVideoDao
import com.lanlatec.ttmj.db.dao.FaceDao
import com.lanlatec.ttmj.db.dao.HomeBannerDao
import com.lanlatec.ttmj.db.dao.MagicFaceTemplateDao
import com.lanlatec.ttmj.db.dao.MemberTemplateDao
import com.lanlatec.ttmj.db.dao.PayConfigDao
import com.lanlatec.ttmj.db.dao.TagDao
import com.lanlatec.ttmj.db.dao.UserDao
import com.lanlatec.ttmj.db.dao.VideoTemplateDao
import com.lanlatec.ttmj.db.impl.UserDaoImpl
import com.lanlatec.ttmj.db.impl.VersionDaoImpl
import com.lanlatec.ttmj.db.impl.VideoTemplateDaoImpl

class AppDatabaseManager private constructor() {

    private val database: AppDatabase

    private val localSource: UserDaoImpl
    private val remoteSource: VideoTemplateDaoImpl
    private val coinSource: VersionDaoImpl

    init {
        // Uses the application context from BaseApplication, so that must be available before the
        // first getInstance call; the file name is the decoded value passed third. build() does
        // not open the file, so schema or migration errors appear on the first query.
        database = Room.databaseBuilder(
            BaseApplication.getApplication(),
            AppDatabase::class.java,
            StringDecoder.decode(
                byteArrayOf(), byteArrayOf()
            )
        )
            .build()
        localSource = UserDaoImpl()
        remoteSource = VideoTemplateDaoImpl()
        coinSource = VersionDaoImpl()
    }

    fun getDatabase(): AppDatabase {
        return database
    }

    fun getCoinEventDao(): CoinEventDao {
        return database.coinEventDao()
    }

    fun getDownloadMusicDao(): DownloadMusicDao {
        return database.downloadMusicDao()
    }

    fun getDownloadVideoDao(): DownloadVideoDao {
        return database.downloadVideoDao()
    }

    fun getFaceDao(): FaceDao {
        return database.faceDao()
    }

    fun getHomeBannerDao(): HomeBannerDao {
        return database.homeBannerDao()
    }

    fun getMagicFaceTemplateDao(): MagicFaceTemplateDao {
        return database.magicFaceTemplateDao()
    }

    fun getMemberTemplateDao(): MemberTemplateDao {
        return database.memberTemplateDao()
    }

    fun getPayConfigDao(): PayConfigDao {
        return database.payConfigDao()
    }

    fun getTagDao(): TagDao {
        return database.tagDao()
    }

    fun getLocalSource(): UserDao {
        return this.localSource
    }

    /**
     * Returns the concrete VersionDaoImpl type, unlike the other two source getters, which return
     * interface types.
     */
    fun getCoinSource(): VersionDaoImpl {
        return this.coinSource
    }

    fun getRemoteSource(): VideoTemplateDao {
        return this.remoteSource
    }

    companion object {
        private val INSTANCE = SingletonHolder.instance
        private val DB_NAME = StringDecoder.decode(
            byteArrayOf(), byteArrayOf()
        )

        @JvmStatic
        fun getInstance(): AppDatabaseManager = INSTANCE
    }

    private object SingletonHolder {
        val instance = AppDatabaseManager()
    }
}
