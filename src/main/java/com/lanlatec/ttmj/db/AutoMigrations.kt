package com.lanlatec.ttmj.db

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.room.migration.Migration

/*
 * The auto-migrations that AppDatabase declares (1->2 ... 5->6), by the names AppDatabase_Impl gives
 * them. Each brings an older database to the tables of AppDatabase's entities: it creates the tables
 * that are missing and adds the columns that the entities give a default value (md5 of face_model,
 * type of tag_model and of download_video_model) where they are missing.
 */

private val ENTITY_TABLES = listOf(
    "CREATE TABLE IF NOT EXISTS `face_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `operationTime` INTEGER NOT NULL, `uploadUrl` TEXT NOT NULL, `md5` TEXT NOT NULL DEFAULT '')",
    "CREATE TABLE IF NOT EXISTS `tag_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS `home_banner_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imgUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `jumpProtocolType` INTEGER NOT NULL, `jumpProtocolUrl` TEXT NOT NULL)",
    "CREATE TABLE IF NOT EXISTS `download_video_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workId` INTEGER NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `md5` TEXT NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS `member_template_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `groupName` TEXT NOT NULL, `name` TEXT NOT NULL, `originPrice` INTEGER NOT NULL, `originPriceDisplay` TEXT NOT NULL, `realPrice` INTEGER NOT NULL, `realPriceDisplay` TEXT NOT NULL, `memberLength` INTEGER NOT NULL, `referencePrice1` TEXT NOT NULL, `referencePrice2` TEXT NOT NULL, `referencePrice3` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)",
    "CREATE TABLE IF NOT EXISTS `pay_config_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)",
    "CREATE TABLE IF NOT EXISTS `magic_face_template_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `uploadUrl` TEXT NOT NULL, `videoPath` TEXT NOT NULL, `musicId` INTEGER NOT NULL, `musicUrl` TEXT NOT NULL, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)",
    "CREATE TABLE IF NOT EXISTS `download_music_model` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL)",
    "CREATE TABLE IF NOT EXISTS `coin_event_model` (`uuid` TEXT NOT NULL, `eventStartTime` INTEGER NOT NULL, `eventDuration` INTEGER NOT NULL, `eventCloseTime` INTEGER NOT NULL, PRIMARY KEY(`uuid`))"
)

/**
 * Each entry holds the table, the column and the column definition. The definition carries a
 * default because SQLite rejects ADD COLUMN of a NOT NULL column without a non-null default;
 * existing rows take that value ('' or 0).
 */
private val DEFAULTED_COLUMNS = listOf(
    Triple("face_model", "md5", "TEXT NOT NULL DEFAULT ''"),
    Triple("tag_model", "type", "INTEGER NOT NULL DEFAULT 0"),
    Triple("download_video_model", "type", "INTEGER NOT NULL DEFAULT 0")
)

private fun migrateToEntities(db: SupportSQLiteDatabase) {
    // Tables are created first, so a table that was missing is built with all its columns and the
    // check below finds nothing to add to it.
    ENTITY_TABLES.forEach { db.execSQL(it) }
    DEFAULTED_COLUMNS.forEach { (table, column, definition) ->
        val present = db.query("PRAGMA table_info(`$table`)").use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            // Reads column names row by row until the cursor ends; any stops at the first match,
            // and use closes the cursor either way.
            generateSequence { if (cursor.moveToNext()) cursor.getString(nameIndex) else null }.any { it == column }
        }
        // Only a missing column is added, so repeated runs never fail on a duplicate column.
        if (!present) db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $definition")
    }
}

/**
 * These classes differ only in the versions they bridge. Room chains them: for example, going from
 * 2 to 6 runs Two, Three, Four and Five in that order.
 */
class AutoMigrationOne : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) = migrateToEntities(db)
}

class AutoMigrationTwo : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) = migrateToEntities(db)
}

class AutoMigrationThree : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) = migrateToEntities(db)
}

class AutoMigrationFour : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) = migrateToEntities(db)
}

class AutoMigrationFive : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) = migrateToEntities(db)
}
