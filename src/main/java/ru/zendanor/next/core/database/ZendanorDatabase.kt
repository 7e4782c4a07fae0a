/*
 * Room database that ties the six entity tables to their DAOs. Room generates the implementation
 * behind each abstract accessor, and all DAOs taken from one instance work on the same tables.
 */
package ru.zendanor.next.core.database

import androidx.room.Database
import androidx.room.RoomDatabase

import ru.zendanor.next.core.database.dao.FavoriteDao
import ru.zendanor.next.core.database.dao.FolderDao
import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.database.dao.SearchHistoryDao
import ru.zendanor.next.core.database.dao.SearchIndexDao
import ru.zendanor.next.core.database.dao.WatchHistoryDao
import ru.zendanor.next.core.database.entity.FavoriteEntity
import ru.zendanor.next.core.database.entity.FolderEntity
import ru.zendanor.next.core.database.entity.ListCacheEntity
import ru.zendanor.next.core.database.entity.SearchHistoryEntity
import ru.zendanor.next.core.database.entity.SearchIndexEntity
import ru.zendanor.next.core.database.entity.WatchHistoryEntity

/**
 * Version 4 is the schema version recorded on the device. Changing any entity's tables or columns
 * requires raising this number and providing a migration for existing installs. exportSchema makes
 * Room write the schema out at build time so versions can be compared.
 */
@Database(
    entities = [
        FavoriteEntity::class,
        FolderEntity::class,
        WatchHistoryEntity::class,
        ListCacheEntity::class,
        SearchHistoryEntity::class,
        SearchIndexEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
abstract class ZendanorDatabase : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao

    abstract fun folderDao(): FolderDao

    abstract fun watchHistoryDao(): WatchHistoryDao

    abstract fun listCacheDao(): ListCacheDao

    abstract fun searchHistoryDao(): SearchHistoryDao

    abstract fun searchIndexDao(): SearchIndexDao
}
